/*
 * Shows a password-recovery screen that sends the entered mobile number to the web service in the
 * background and reports the server's reply. onCreate builds the views and a custom action bar,
 * then wires the send button to onClick, which starts a new ForgetPasswordCall for each tap. The
 * task shows a progress dialog, calls WebServiceEngine.forgetPassword on a worker thread, stores
 * the reply in resultJSON, and reads it back on the UI thread in onPostExecute. A reply code of 1
 * also opens the screen registered for the login action and closes this one. A null reply, or one
 * without its code and message, shows a connection-error toast.
 */
package ir.cydaro.partakcustomerGolestan.menu;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.cydaro.partakcustomerGolestan.R;
import ir.cydaro.partakcustomerGolestan.ws.WebServiceEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity implements View.OnClickListener {

    private EditText et_telephone;
    private EditText et_mobile;
    private Button btn_send_password;
    /**
     * Holds the reply of the latest request. It is written in doInBackground and read in
     * onPostExecute, which AsyncTask runs only after the background step returns, so the UI thread
     * sees the stored value. It is null when the engine hands back null.
     */
    private JSONObject resultJSON;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        // initialize assigns btn_send_password, so it has to run before the listener is attached
        // on the next lines.
        initialize();
        generateActionbar();
        btn_send_password.setOnClickListener(this);
    }

    private void initialize() {
        // Every label, field and the button get the same font loaded from assets. setRawInputType
        // asks for a numeric keyboard on both number fields.
        final Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "BYekan.ttf");
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setTypeface(typeFace);

        TextView lbl_telephone = (TextView) findViewById(R.id.lbl_telephone);
        lbl_telephone.setTypeface(typeFace);

        TextView lbl_mobile = (TextView) findViewById(R.id.lbl_mobile);
        lbl_mobile.setTypeface(typeFace);

        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_telephone.setTypeface(typeFace);
        et_telephone.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_mobile.setTypeface(typeFace);
        et_mobile.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        btn_send_password = (Button) findViewById(R.id.btn_send_password);
        btn_send_password.setTypeface(typeFace);
    }

    private void generateActionbar() {
        // Hides the default title and shows an inflated custom view carrying the page title in the
        // same font, with the up arrow turned on.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "BYekan.ttf");
        TextView page_status = (TextView) mCustomView
                .findViewById(R.id.page_status);
        page_status.setTypeface(typeFace);
        page_status.setText("فراموشی کلمه عبور");

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, closes the screen, because no item id is checked.
        finish();
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View v) {
        // An AsyncTask instance can be executed only once, so a fresh task is built for every
        // click.
        callWebService();
    }

    private void callWebService() {
        ForgetPasswordCall forgetPasswordCall = new ForgetPasswordCall(this);
        forgetPasswordCall.execute();
    }

    private class ForgetPasswordCall extends AsyncTask<String, Void, Void> {
        /**
         * The dialog is created with the activity as its context, so it belongs to this screen's
         * window.
         */
        private ProgressDialog dialog;

        public ForgetPasswordCall(ForgetPassword activity) {
            dialog = new ProgressDialog(activity);
        }

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Void doInBackground(final String... args) {
            final WebServiceEngine engine = new WebServiceEngine();
            // Only the mobile field's text goes into the request.
            resultJSON = engine.forgetPassword(et_mobile.getText().toString());
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // The dialog is dismissed only while it is still showing, so one that is already
            // closed is not dismissed a second time.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            int code;
            String message;
            try {
                if (resultJSON != null) {
                    // getInt and getString throw JSONException when a key is missing or cannot be
                    // converted. That lands in the catch below and gives the same error toast as a
                    // null reply.
                    code = resultJSON.getInt("code");
                    message = resultJSON.getString("message");
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(10000);
                            } catch (InterruptedException ignored) {

                            }
                        }
                    };
                    // Code 0 shows the server's message and leaves the user on this screen. Code 1
                    // shows the message, starts the activity for the login action string, and
                    // finishes this one so that back does not return here. Any other code shows
                    // nothing.
                    switch (code) {
                        case 0:
                            Toast.makeText(ForgetPassword.this, message,
                                    Toast.LENGTH_SHORT).show();
                            t.start();
                            break;
                        case 1:
                            Toast.makeText(ForgetPassword.this, message,
                                    Toast.LENGTH_SHORT).show();
                            t.start();
                            Intent intent = new Intent(
                                    "ir.cydaro.partakcustomerGolestan.LoginActivity");
                            startActivity(intent);
                            finish();
                            break;
                    }// end switch
                } else {
                    Toast.makeText(ForgetPassword.this, "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ForgetPassword.this, "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
