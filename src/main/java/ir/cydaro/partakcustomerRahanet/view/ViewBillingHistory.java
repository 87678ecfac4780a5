/*
 * Shows a customer's account summary passed as a JSON string in the "billingHistory" extra. When
 * that extra is absent, it shows the text of the "message" extra in place of the content. onCreate
 * must inflate the layout before initialize looks up the views and applies the font, and
 * initialize must run before the JSON fills them. Amounts go through Utility's thousands grouping
 * and get a rial suffix. The custom action bar with a heading and back button is set last.
 */
package ir.cydaro.partakcustomerRahanet.view;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.cydaro.partakcustomerRahanet.R;
import ir.cydaro.partakcustomerRahanet.util.Utility;

import org.json.JSONObject;

public class ViewBillingHistory extends AppCompatActivity {

    /**
     * Value views looked up once in initialize and filled in onCreate.
     */
    private TextView txt_customer_name, txt_phoneNumber, txt_totalPay, txt_totalSales, txt_remain_cerdit, tv_message;
    private RelativeLayout layer_content;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_billing_history);

        initialize();


        // An intent started without any extras makes this line throw NullPointerException.
        String result = getIntent().getExtras().getString("billingHistory");
        if (result != null){
            // Any error, such as a missing key or a non-numeric amount, stops filling at that
            // field; earlier fields keep their new text and the rest keep the layout's.
            try {
                JSONObject jsonResult = new JSONObject(result);
                txt_customer_name.setText(jsonResult.getString("name"));
                txt_phoneNumber.setText(jsonResult.getString("adsltel"));
                txt_totalPay.setText(Utility.convertStringFormatToCurrency(jsonResult.getString("total_pay")) + " ریال");
                txt_totalSales.setText(Utility.convertStringFormatToCurrency(jsonResult.getString("total_sales")) + " ریال");
                txt_remain_cerdit.setText(Utility.convertStringFormatToCurrency(jsonResult.getString("remain_etebar")) + " ریال");
            } catch (Exception e){
            }
            // Hidden whenever the JSON extra is present, whether or not it parsed.
            tv_message.setVisibility(View.GONE);
        } else {
            String message = getIntent().getExtras().getString("message");
            // If neither extra is present, both the content layer and the message view stay as the
            // layout defines them.
            if (message != null) {
                tv_message.setText(message);
                layer_content.setVisibility(View.GONE);
            }
        }

        generateActionbar();

    }

    /**
     * Binds the value views kept in fields and sets the asset font on them and on the labels,
     * creating the typeface from the asset file on each call.
     */
    private void initialize() {

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "BYekan.ttf");

        layer_content = (RelativeLayout) findViewById(R.id.layer_content);

        txt_customer_name = (TextView) findViewById(R.id.txt_customer_name);
        txt_customer_name.setTypeface(typeFace);

        txt_phoneNumber = (TextView) findViewById(R.id.txt_phoneNumber);
        txt_phoneNumber.setTypeface(typeFace);

        txt_totalPay = (TextView) findViewById(R.id.txt_total_pay);
        txt_totalPay.setTypeface(typeFace);

        txt_totalSales = (TextView) findViewById(R.id.txt_total_sales);
        txt_totalSales.setTypeface(typeFace);

        txt_remain_cerdit = (TextView) findViewById(R.id.txt_remained_credit);
        txt_remain_cerdit.setTypeface(typeFace);


        TextView lbl_customer_name = (TextView) findViewById(R.id.lbl_customer_name);
        lbl_customer_name.setTypeface(typeFace);

        TextView lbl_phoneNumber = (TextView) findViewById(R.id.lbl_phoneNumber);
        lbl_phoneNumber.setTypeface(typeFace);

        TextView lbl_totalPay = (TextView) findViewById(R.id.lbl_total_pay);
        lbl_totalPay.setTypeface(typeFace);

        TextView lbl_totalSales = (TextView) findViewById(R.id.lbl_total_sales);
        lbl_totalSales.setTypeface(typeFace);

        TextView lbl_remain_cerdit = (TextView) findViewById(R.id.lbl_remain_cerdit);
        lbl_remain_cerdit.setTypeface(typeFace);

        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setTypeface(typeFace);

    }


    /**
     * Replaces the title with the custom action bar layout showing this screen's heading in the
     * asset font, and turns on the up button that onOptionsItemSelected handles.
     */
    private void generateActionbar() {

        ActionBar mActionBar = getSupportActionBar();
        //don't show title action bar
        mActionBar.setDisplayShowTitleEnabled(false);
        //inflate custom actionbar
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);


        Typeface typeFace = Typeface.createFromAsset(getAssets(), "BYekan.ttf");
        TextView page_status = (TextView)mCustomView.findViewById(R.id.page_status);
        page_status.setTypeface(typeFace);
        page_status.setText("گردش حساب و سوابق مالی");


        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        //set back button to action bar
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

    }

    /**
     * Any menu item, the up button included, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
