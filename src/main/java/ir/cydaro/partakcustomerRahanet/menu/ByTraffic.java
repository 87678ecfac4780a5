/*
 * Lists the items passed as a JSON array under getListKey, each row being the name plus the price
 * formatted as currency in rials. Tapping a row fetches that item's pre-invoice off the UI thread
 * through FactorCall. A reply with "ok" true opens the screen named by getFactorAction and passes
 * the "result" object under getFactorKey; any other reply toasts the server's "msg" or a
 * connection error. ByService overrides only the title, list key, action and key, so the list, tap
 * and fetch path is shared.
 */
package ir.cydaro.partakcustomerRahanet.menu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ir.cydaro.partakcustomerGolestan.ws.WebServiceEngine;
import ir.cydaro.partakcustomerRahanet.R;
import ir.cydaro.partakcustomerRahanet.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The traffic for sale (the ByTraffic and ByTimeTraffic actions): tapping a row asks the server
 * for its pre-invoice and opens it.
 */
public class ByTraffic extends MenuActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept so that onItemClick can look up the tapped row's id by its position. Rows are built in
     * this array's order, so position i in the ListView is index i here.
     */
    private JSONArray services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initialize(R.layout.menu_list, getPageTitle())) {
            return;
        }
        try {
            // Any failure here (no extra, bad JSON, an item without "name" or "price") lands in
            // the empty catch before showList runs. The list then stays unfilled and no row can be
            // tapped.
            services = new JSONArray(getIntent().getExtras().getString(getListKey()));
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < services.length(); i++) {
                rows.add(services.getJSONObject(i).getString("name") + "\n"
                        + Utility.convertStringFormatToCurrency(services.getJSONObject(i).getString("price"))
                        + " ریال");
            }
            showList(rows).setOnItemClickListener(this);
        } catch (Exception ignored) {
        }
    }

    protected String getPageTitle() {
        // The title is chosen by the intent's action: an action ending in "ByTimeTraffic" gets
        // ic_3, and any other action, such as one ending in "ByTraffic", gets ic_2.
        return getString(getIntent().getAction().endsWith("ByTimeTraffic") ? R.string.ic_3 : R.string.ic_2);
    }

    protected String getListKey() {
        return "trafficList";
    }

    /** The action of the pre-invoice screen, which takes the details under the same name. */
    protected String getFactorAction() {
        return getFactorPackage() + "ViewTrafficFactor";
    }

    /** A list started by a Dabco action opens Golestan's pre-invoices, any other Rahanet's. */
    protected String getFactorPackage() {
        return getIntent().getAction().startsWith("ir.cydaro.partakcustomerDabco.")
                ? "ir.cydaro.partakcustomerGolestan.view." : "ir.cydaro.partakcustomerRahanet.view.";
    }

    protected String getFactorKey() {
        return "factorTrafficDetails";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The item's "id" is the only argument FactorCall sends. A row without an id is
            // dropped silently by the catch.
            new FactorCall(this).execute(services.getJSONObject(position).getString("id"));
        } catch (Exception ignored) {
        }
    }

    /**
     * A new task is created for each tap. Its dialog is built against the activity so that
     * onPreExecute can show it on the UI thread.
     */
    private class FactorCall extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog dialog;

        public FactorCall(ByTraffic activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("درحال دریافت اطلاعات. لطفا کمی صبر کنید...");
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // getTrafficFactor serves services as well, because ByService changes only where the
            // reply is sent.
            return new WebServiceEngine().getTrafficFactor(params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject resultJSON) {
            // The dialog is closed before the reply is read, whatever the outcome.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // A null reply, or one without "ok" or "result", throws into the catch. The catch
                // toasts the connection error and opens nothing.
                if (resultJSON.getBoolean("ok")) {
                    // An implicit intent built from an action string. For example, ByService
                    // yields the chosen view package plus "ViewServiceFactor".
                    Intent intent = new Intent(getFactorAction());
                    Bundle bundle = new Bundle();
                    bundle.putString(getFactorKey(), resultJSON.getJSONObject("result").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(ByTraffic.this, resultJSON.getString("msg"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(ByTraffic.this, "خطا در ارتباط با سرور!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
