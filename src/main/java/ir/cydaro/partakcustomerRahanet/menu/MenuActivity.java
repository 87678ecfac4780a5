package ir.cydaro.partakcustomerRahanet.menu;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.cydaro.partakcustomerRahanet.R;
import ir.cydaro.partakcustomerRahanet.adaptors.MenuArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the screens of the drawer, the satellite menu and the action bar share: the custom action
 * bar with the page title, the BYekan font, back = finish, and the server's "message" shown in
 * place of the content when the dashboard sent one.
 */
public abstract class MenuActivity extends AppCompatActivity {

    protected Typeface typeFace;

    /**
     * Sets the layout and the title. Returns false when the dashboard sent a "message" instead of
     * content: the message is then shown and layer_content hidden.
     */
    protected boolean initialize(int layout, String title) {
        setContentView(layout);
        typeFace = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
        generateActionbar(title);

        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setTypeface(typeFace);
        Bundle extras = getIntent().getExtras();
        String message = extras == null ? null : extras.getString("message");
        if (message == null) {
            tv_message.setVisibility(View.GONE);
            return true;
        }
        tv_message.setText(message);
        findViewById(R.id.layer_content).setVisibility(View.GONE);
        return false;
    }

    /** One row an object of the JSON array: the values of the keys, one line each. */
    protected List<String> rowsOf(JSONArray array, String... keys) throws JSONException {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            StringBuilder row = new StringBuilder();
            for (String key : keys) {
                row.append(row.length() > 0 ? "\n" : "").append(array.getJSONObject(i).getString(key));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Fills the list of menu_list with one row a string, or its empty text when there is none. */
    protected ListView showList(List<String> rows) {
        ListView list = (ListView) findViewById(R.id.list);
        TextView txt_empty = (TextView) findViewById(R.id.txt_empty);
        txt_empty.setTypeface(typeFace);
        list.setEmptyView(txt_empty);
        list.setAdapter(new MenuArrayAdapter(this, rows.toArray(new String[rows.size()])));
        return list;
    }

    /**
     * A web service call made off the UI thread whose reply's "msg" is shown as a toast; a
     * missing reply shows the connection error instead.
     */
    protected abstract class MessageCall extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog dialog = new ProgressDialog(MenuActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(JSONObject resultJSON) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                Toast.makeText(MenuActivity.this, resultJSON.getString("msg"), Toast.LENGTH_LONG)
                        .show();
            } catch (Exception e) {
                Toast.makeText(MenuActivity.this, "خطا در ارتباط با سرور!", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void generateActionbar(String title) {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        TextView page_status = (TextView) mCustomView.findViewById(R.id.page_status);
        page_status.setTypeface(typeFace);
        page_status.setText(title);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
