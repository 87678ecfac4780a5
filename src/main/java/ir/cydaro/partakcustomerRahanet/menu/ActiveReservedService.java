/*
 * Shows the reserved service from the "serviceInfo" extra as its name, its volume in megabytes and
 * its days, and activates it when the button is tapped. The activation goes through a MessageCall,
 * which shows the reply's "msg" as a toast. When initialize finds a server message, onCreate stops
 * before the texts and the button are set up.
 */
package ir.cydaro.partakcustomerRahanet.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.cydaro.partakcustomerGolestan.ws.WebServiceEngine;
import ir.cydaro.partakcustomerRahanet.R;

import org.json.JSONObject;

/**
 * The reserved service that the dashboard found, and a button that activates it.
 */
public class ActiveReservedService extends MenuActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves the button without a listener, which does no harm because the
        // content layer is hidden and the message is shown in its place.
        if (!initialize(R.layout.active_reserved_service, "فعالسازی سرویس رزرو")) {
            return;
        }
        TextView txt_service_info = (TextView) findViewById(R.id.txt_service_info);
        txt_service_info.setTypeface(typeFace);
        try {
            // A missing extra or key throws into the empty catch, so the info text stays as the
            // layout has it. The button below is still wired.
            JSONObject serviceInfo = new JSONObject(getIntent().getExtras().getString("serviceInfo"));
            txt_service_info.setText("سرویس: " + serviceInfo.getString("name")
                    + "\nحجم: " + serviceInfo.getString("credit") + " مگابایت"
                    + "\nمدت: " + serviceInfo.getString("days") + " روز");
        } catch (Exception ignored) {
        }
        Button btn_active_service = (Button) findViewById(R.id.btn_active_service);
        btn_active_service.setTypeface(typeFace);
        btn_active_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // activeReservedService takes no arguments, so execute is called with none. MessageCall
        // shows the progress dialog and then the toast.
        new MessageCall() {
            @Override
            protected JSONObject doInBackground(String... params) {
                return new WebServiceEngine().activeReservedService();
            }
        }.execute();
    }
}
