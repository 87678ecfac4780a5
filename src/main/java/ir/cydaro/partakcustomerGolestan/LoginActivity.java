/*
 * Runs the login screen. It fills the form from stored preferences, then chains background tasks
 * when the login button is pressed. LoginWS posts the credentials and, on success, stores the
 * returned token in the static Pofak.lina. It then starts CheckVersionCall, which either opens the
 * update dialog or starts AsyncCallWS. AsyncCallWS fetches the customer info, saves it in the
 * CustomerInfo preferences and opens the dashboard. Each task writes the shared resultObject field
 * in doInBackground and reads it back in onPostExecute. The update dialog's download button starts
 * Downloader, which saves the package to external storage, shows progress in a notification and
 * launches the installer.
 */
package ir.cydaro.partakcustomerGolestan;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.cydaro.partakcustomerGolestan.util.Utility;
import ir.cydaro.partakcustomerGolestan.ws.WebServiceEngine;
import ir.cydaro.partakcustomerGolestan.ws.rest.Pofak;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * A single click listener serves both the screen's buttons and the update dialog's buttons, which
 * are told apart by view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the reply of whichever task wrote it last. A failed call leaves it null, so the
     * following getBoolean throws and is caught as an error in onPostExecute.
     */
    private JSONObject resultObject;
    Button btnLogin;
    TextView btn_forget_password, ivUser, ivPassword;
    EditText etUsername, etPassword;

    /**
     * Assigned only in displayNotificationOne, just before Downloader starts; Downloader then uses
     * it together with mBuilder.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Created in exitDialogGenerator and dismissed when its download button is clicked.
     */
    private Dialog dialog;

    /**
     * creating login activity
      */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
		initialize();

        // btnLogin and btn_forget_password are assigned in initialize, so the listeners can only
        // be attached after that call.
        btnLogin.setOnClickListener(this);
        btn_forget_password.setOnClickListener(this);

    }
    
    /**
     * Initialing controls and assign customerInfo to customer items
     */
    
    private void initialize() {

        // The same preferences file that AsyncCallWS writes after a successful login, from which
        // crmuser and crmpass are read back below.
        SharedPreferences customerInfo = getSharedPreferences("CustomerInfo", MODE_PRIVATE);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
        Typeface iconFace = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        TextView tvCustomer = (TextView) findViewById(R.id.tvCustomer);
        tvCustomer.setTypeface(typeFace);
        TextView tvSamane = (TextView) findViewById(R.id.tvSamane);
        tvSamane.setTypeface(typeFace);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setTypeface(typeFace);

        btn_forget_password = (TextView) findViewById(R.id.btn_forget_password);
        btn_forget_password.setTypeface(typeFace);

        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);

        ivUser = (TextView) findViewById(R.id.ivUser);
        ivUser.setTypeface(iconFace);
        ivUser.setText(R.string.font_user_login_icon);

        ivPassword = (TextView) findViewById(R.id.ivPassword);
        ivPassword.setTypeface(iconFace);
        ivPassword.setText(R.string.font_key_icon);
        
        SharedPreferences settings = getSharedPreferences("settingPref", MODE_PRIVATE);
        // Defaults to false, so both fields stay empty until the user has turned saving on.
        boolean savePasswd = settings.getBoolean("savePasswd", false);
        
        if(savePasswd) {

	        etUsername.setText(customerInfo.getString("crmuser",""));
	        // crmpass may be an empty string even with saving on now, because AsyncCallWS stores
	        // "" when saving was off at the last login.
	        etPassword.setText(customerInfo.getString("crmpass",""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.btnLogin):
                // The clicked view is passed down the task chain so that CheckVersionCall can
                // later build the update dialog from its context.
                LoginWS ws = new LoginWS(this ,v);
                ws.execute();
                break;
            case (R.id.btn_forget_password):

                Intent intent = new Intent("ir.cydaro.partakcustomerGolestan.menu.ForgetPassword");
                startActivity(intent);
                break;

            case (R.id.btn_download):
                // These two ids exist only inside the update dialog, so this branch runs only
                // after exitDialogGenerator has set the dialog field.
                dialog.dismiss();
                displayNotificationOne();
                break;

            case (R.id.btn_cancel):
                // Declining the update ends the whole process instead of continuing to the
                // dashboard.
                System.exit(1);
                break;

            default:
                break;
        }
    }

    /**
     * The manager and builder must be set before execute, because Downloader's onPreExecute uses
     * both straight away.
     */
    protected void displayNotificationOne() {

        mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("دانلود پارتاک")
                .setContentText("درحال دانلود نسخه جدید")
                .setSmallIcon(R.mipmap.logo);

        Downloader downloader = new Downloader();
        downloader.execute(Utility.generateDownloadNewVersionLink());


    }

    /**
     * Takes one URL and publishes progress as a percentage string. It returns null on success, or
     * the exception text on failure, which onPostExecute uses to choose the final message.
     */
    private class Downloader extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBuilder.setProgress(100, 0, false);
            // Every update uses notification id 1, so each notify call replaces the same
            // notification rather than adding a new one.
            mNotifyManager.notify(1, mBuilder.build());
        }

        @Override
        protected String doInBackground(String... f_url) {

            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // This connection is used only to read the length; the file itself is read through
                // a second stream opened by url.openStream.
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                File file = new File("/sdcard/partakApp.apk");
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // writing data to file
                    output.write(data, 0, count);

                    // The content length is -1 when the server does not report it, and progress is
                    // then skipped rather than dividing by it. Example: 512000 of 1024000 bytes
                    // gives (512000*100)/1024000 = 50. total is a long, so total*100 does not
                    // overflow.
                    if (lenghtOfFile > 0) {
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                    }
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // The installer is started only after both streams are closed, so it opens the
                // complete file. NEW_TASK is set because the call comes from the task's background
                // method.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(new File("/sdcard/partakApp.apk")), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            } catch (Exception e) {

                // toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this,"خطا در ارتباط با سرور!",Toast.LENGTH_LONG).show();
                    }
                });
                // The non-null result tells onPostExecute that the download failed; the UI thread
                // has already shown the error toast.
                return e.toString();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            // setting progress percentage
            mBuilder.setProgress(100, Integer.parseInt(progress[0]), false);
            mNotifyManager.notify(1, mBuilder.build());

            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            mBuilder.setContentText(result == null ? "اتمام دانلود" : "خطا در دانلود");
            // A maximum of 0 removes the progress bar, leaving only the final text in the
            // notification.
            mBuilder.setProgress(0,0,false);
            mNotifyManager.notify(1, mBuilder.build());
        }

    }


    /**
     * Shows the update dialog and routes both of its buttons to onClick. The dialog is kept in a
     * field so that the download branch can dismiss it.
     */
    private void exitDialogGenerator(View v) {

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "BYekan.ttf");

        dialog = new Dialog(v.getContext());
        dialog.setContentView(R.layout.download_dialog);

        TextView txt_exit = (TextView) dialog.findViewById(R.id.txt_exit);
        txt_exit.setTypeface(typeFace);

        Button dialogExit = (Button) dialog.findViewById(R.id.btn_download);
        dialogExit.setTypeface(typeFace);

        Button dialogCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        dialogCancel.setTypeface(typeFace);

        dialogExit.setOnClickListener(this);
        dialogCancel.setOnClickListener(this);

        dialog.show();
    }

    /**
     * Runs after the version check passes and relies on the token that LoginWS stored in
     * Pofak.lina. Its String parameters are never read.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        private ProgressDialog dialog;

        public AsyncCallWS(LoginActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine ws = new WebServiceEngine();

            resultObject = ws.getCustomerInfo();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                boolean success = resultObject.getBoolean("ok");

                if (success) {

                    JSONObject user = resultObject.getJSONObject("result").getJSONObject("userInfo");
                    JSONObject accounting = resultObject.getJSONObject("result").getJSONObject("accounting");
                    // Only Service_1 is read. If any of these keys is missing, a JSONException
                    // jumps to the catch before the editor is created, so nothing is saved and the
                    // dashboard is not opened.
                    JSONObject service = resultObject.getJSONObject("result").getJSONObject("services").getJSONObject("Service_1");

                    SharedPreferences settings = getSharedPreferences("CustomerInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    // crmuser is taken from the text field as typed at this moment, not from the
                    // server's reply.
                    editor.putString("crmuser",etUsername.getText().toString());
                    // the password is kept only when the user has turned on saving it (Setting)
                    editor.putString("crmpass", getSharedPreferences("settingPref", MODE_PRIVATE).getBoolean("savePasswd", false)
                            ? etPassword.getText().toString() : "");

                    editor.putString("fullName", user.getString("name"));
                    editor.putString("serviceName", service.getString("name"));
                    editor.putString("tel", user.getString("tel"));
                    editor.putBoolean("online", accounting.getBoolean("online"));
                    editor.putString("deposit", accounting.getString("deposit"));
                    // Backslashes are stripped from the date string before it is stored.
                    editor.putString("expireDate", accounting.getString("expireDate").replace("\\", ""));
                    editor.putString("netPassword", accounting.getString("netPass"));
                    editor.putString("totalCredit", service.getString("credit"));
                    editor.putString("remainCredit", accounting.getString("credit"));
                    editor.putString("serviceType", user.getString("type"));
                    editor.putString("totalDay", service.getString("days"));
                    editor.putString("remainDays", accounting.getString("remainDays"));

                    // apply queues the write, and the dashboard is started right after. finish
                    // removes this screen from the back stack.
                    editor.apply();

                    Intent intent = new Intent("ir.cydaro.partakcustomerGolestan.DashboardActivity");
                    startActivity(intent);

                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, resultObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Toast.makeText(LoginActivity.this, "ارتباط با اینترنت برقرار نیست!", Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    /**
     * Sends the typed credentials and, on success, hands the activity and the clicked view on to
     * CheckVersionCall.
     */
    private class LoginWS extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;
        LoginActivity loginActivity;
        View v ;

        public LoginWS(LoginActivity activity , View c) {
            loginActivity = activity;
            v = c ;
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine ws = new WebServiceEngine();

            resultObject = ws.login(etUsername.getText().toString(), etPassword.getText().toString());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                boolean success = resultObject.getBoolean("ok");

                if (success) {
                    // The token is kept statically, so every later web-service request can attach
                    // it as its auth pair.
                    Pofak.lina = resultObject.getJSONObject("result").getString("token");

                    CheckVersionCall checkVersionCall = new CheckVersionCall(loginActivity , v);
                    checkVersionCall.execute();
                } else {
                    Toast.makeText(LoginActivity.this, resultObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // Any exception, including a null reply from a failed call, ends in this fixed
                // toast instead of the server's message.
                Toast.makeText(LoginActivity.this, "نام کاربری و یا کلمه عبور اشتباه است!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }

    private class CheckVersionCall extends AsyncTask<String,Void,Void> {
        private ProgressDialog dialog;
        private LoginActivity loginActivity ;
        private View v ;

        public CheckVersionCall(LoginActivity activity , View c) {
            dialog = new ProgressDialog(activity);
            loginActivity = activity ;
            v = c ;
        }


        @Override
        protected Void doInBackground(String... params) {
            WebServiceEngine ws = new WebServiceEngine();


            resultObject = ws.checkVersion();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                boolean success = resultObject.getBoolean("ok");

                if (success) {

                    // The installed version is a literal, and the check is plain string equality.
                    // Any other latest version string, higher or lower, opens the update dialog.
                    String currentVersion = "5.0.0" ;
                    String latestVersion = resultObject.getJSONObject("result").getString("version");

                    if (!currentVersion.equals(latestVersion)){

                        // On this path AsyncCallWS never runs, so the customer info is not fetched
                        // and the dashboard is not opened.
                        exitDialogGenerator(v);
                    } else {

                        AsyncCallWS wsCall = new AsyncCallWS(loginActivity);
                        wsCall.execute();
                    }

                } else {
                    Toast.makeText(LoginActivity.this, resultObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(LoginActivity.this,"خطا در ارتباط با سرور!",Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            // Shown before the request starts and dismissed first thing in onPostExecute, whether
            // the call succeeded or not.
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }
    }
}
