/*
 * Loads the "link" extra in a WebView that keeps navigation inside the app. Both back and the
 * action bar's up button go through onBackPressed. That method asks the server for the payment
 * result of "orderId" in a MessageCall, toasts its "msg" and only then finishes, so the page never
 * closes at once on back.
 */
package ir.cydaro.partakcustomerRahanet.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.cydaro.partakcustomerGolestan.ws.WebServiceEngine;
import ir.cydaro.partakcustomerRahanet.R;
import ir.cydaro.partakcustomerRahanet.menu.MenuActivity;

import org.json.JSONObject;

/**
 * The payment page of an order (extras "link" and "orderId"). Leaving it asks the server for the
 * payment's result, shows it and closes the page.
 */
public class WebViewActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(R.layout.web_view, "پرداخت");
        WebView web_view = (WebView) findViewById(R.id.layer_content);
        // With a plain client set, links load in this WebView instead of being handed to a
        // browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(getIntent().getExtras().getString("link"));
    }

    @Override
    public void onBackPressed() {
        new MessageCall() {
            @Override
            protected JSONObject doInBackground(String... params) {
                return new WebServiceEngine().getPaymentResult(params[0]);
            }

            @Override
            protected void onPostExecute(JSONObject resultJSON) {
                // The super call dismisses the dialog and shows the toast. finish follows even
                // when the reply was missing and the connection error was shown.
                super.onPostExecute(resultJSON);
                finish();
            }
        }.execute(getIntent().getExtras().getString("orderId"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Replaces MenuActivity's finish-on-up, so the up button also waits for the payment
        // result.
        onBackPressed();
        return true;
    }
}
