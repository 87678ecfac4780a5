/*
 * Shows a traffic-purchase invoice that the starting intent passes as a JSON string under
 * "factorTrafficDetails", and leads the user to online payment. onCreate opens the app-private
 * "CustomerInfo" preferences, parses the extra into factorDetails, and then runs initialize and
 * the action-bar setup. initialize writes the order id, the service name and four amounts, each
 * grouped with Utility.convertStringFormatToCurrency and followed by a currency word. The pay
 * button builds a payment URL from orderId and customerId, hands it to WebViewActivity, and closes
 * this screen. A toast is shown when those ids cannot be read.
 */
package ir.cydaro.partakcustomerGolestan.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ir.cydaro.partakcustomerGolestan.R;
import ir.cydaro.partakcustomerGolestan.util.Utility;
import ir.cydaro.partakcustomerRahanet.view.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTrafficFactor extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened from the "CustomerInfo" preferences file in private mode, so only this app can read
     * it.
     */
    SharedPreferences customerInfo;
    /**
     * Remains null when the extra is absent or is not valid JSON. The reads below catch
     * NullPointerException, so a null simply leaves the invoice blank.
     */
    JSONObject factorDetails;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_factor_traffic);
        customerInfo = getSharedPreferences("CustomerInfo", MODE_PRIVATE);
        // Receive data from sender intent ===============================//
        final String result = getIntent().getExtras().getString("factorTrafficDetails");
        try {
            factorDetails = new JSONObject(result);
        } catch (NullPointerException | JSONException ignored) {
        }
        // The parse must come before initialize, which reads factorDetails to fill the views.
        initialize();
        generateActionbar();
    }

    private void initialize() {
        // initialize typeFace
        final Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "BYekan.ttf");

        // The pay button gets this activity as its click listener, and onClick sorts clicks by
        // view id.
        final TextView tv_orderId = (TextView) findViewById(R.id.tv_order_id);
        tv_orderId.setTypeface(typeFace);
        final Button btn_pay_factor = (Button) findViewById(R.id.btn_pay_factor);
        btn_pay_factor.setTypeface(typeFace);
        btn_pay_factor.setOnClickListener(this);

        final TextView txt_service_name = (TextView) findViewById(R.id.txt_service_name);
        txt_service_name.setTypeface(typeFace);
        final TextView txt_price = (TextView) findViewById(R.id.txt_price);
        txt_price.setTypeface(typeFace);
        final TextView txt_abonman = (TextView) findViewById(R.id.txt_abonman);
        txt_abonman.setTypeface(typeFace);
        final TextView txt_tax = (TextView) findViewById(R.id.txt_tax);
        txt_tax.setTypeface(typeFace);
        final TextView txt_pay_price = (TextView) findViewById(R.id.txt_pay_price);
        txt_pay_price.setTypeface(typeFace);

        // Keys are read one after another, and a missing one ends the block. For example, if "tax"
        // is absent, the order id, name, price and abonman show, while the tax and total fields
        // keep their layout text. A non-numeric amount makes the currency helper throw a
        // NumberFormatException, which this catch does not take.
        try {
            tv_orderId.setText("شناسه پرداخت: "
                    + factorDetails.getString("orderId"));
            txt_service_name.setText(factorDetails.getString("serviceName"));
            txt_price.setText(Utility.convertStringFormatToCurrency(factorDetails
                    .getString("price"))
                    + " ریال");
            txt_abonman.setText(Utility.convertStringFormatToCurrency(factorDetails
                    .getString("abonman"))
                    + " ریال");
            txt_tax.setText(Utility.convertStringFormatToCurrency(factorDetails
                    .getString("tax")) + " ریال");
            txt_pay_price.setText(Utility.convertStringFormatToCurrency(factorDetails
                    .getString("total"))
                    + " ریال");
        } catch (NullPointerException | JSONException ignored) {
        }

        // These labels get the font after the try, so they are styled even when the fill above
        // stops at a missing key.
        final TextView lbl_abonman = (TextView) findViewById(R.id.lbl_abonman);
        lbl_abonman.setTypeface(typeFace);
        final TextView lbl_pay_price = (TextView) findViewById(R.id.lbl_pay_price);
        lbl_pay_price.setTypeface(typeFace);
        final TextView lbl_price = (TextView) findViewById(R.id.lbl_price);
        lbl_price.setTypeface(typeFace);
        final TextView lbl_service_name = (TextView) findViewById(R.id.lbl_service_name);
        lbl_service_name.setTypeface(typeFace);
        final TextView lbl_tax = (TextView) findViewById(R.id.lbl_tax);
        lbl_tax.setTypeface(typeFace);
    }

    private void generateActionbar() {
        // Hides the default title and shows an inflated custom view with this page's title and the
        // up arrow.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "BYekan.ttf");
        TextView page_status = (TextView) mCustomView
                .findViewById(R.id.page_status);
        page_status.setTypeface(typeFace);
        page_status.setText("پیش فاکتور خرید ترافیک");

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, finishes the activity.
        finish();
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the pay button's id is matched, and other views do nothing.
            case R.id.btn_pay_factor:
                try {
                    // Both ids must be present. The URL carries them encoded, and "orderId" is
                    // also passed as its own extra to the web-view screen.
                    final String link = Utility.generatePaymentLink(factorDetails.getString("orderId"), factorDetails.getString("customerId"));
                    final Intent intent = new Intent(v.getContext(),
                            WebViewActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putString("link", link);
                    bundle.putString("orderId", factorDetails.getString("orderId"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing here keeps the invoice off the back stack, so back from the
                    // payment page skips it.
                    finish();
                } catch (NullPointerException | JSONException e) {
                    // This runs when factorDetails is null or has no orderId or customerId, and
                    // nothing is opened.
                    Toast.makeText(this, "اطلاعات پیش فاکتور ناقص است!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
