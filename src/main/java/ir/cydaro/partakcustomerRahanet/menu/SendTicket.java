/*
 * Collects a subject and a body and sends them through a MessageCall, showing the reply's "msg" as
 * a toast. Both fields must be filled; otherwise a toast asks for them and nothing is sent. The
 * result of initialize is ignored, so the form is wired even when a server message is shown.
 */
package ir.cydaro.partakcustomerRahanet.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.cydaro.partakcustomerGolestan.ws.WebServiceEngine;
import ir.cydaro.partakcustomerRahanet.R;

import org.json.JSONObject;

public class SendTicket extends MenuActivity implements View.OnClickListener {

    private EditText et_subject, et_body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(R.layout.send_ticket, "ارسال تیکت پشتیبانی");
        et_subject = (EditText) findViewById(R.id.et_subject);
        et_subject.setTypeface(typeFace);
        et_body = (EditText) findViewById(R.id.et_body);
        et_body.setTypeface(typeFace);
        Button btn_send_ticket = (Button) findViewById(R.id.btn_send_ticket);
        btn_send_ticket.setTypeface(typeFace);
        btn_send_ticket.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only length zero counts as empty, so a single space counts as filled.
        if (et_subject.getText().length() == 0 || et_body.getText().length() == 0) {
            Toast.makeText(this, "موضوع و متن تیکت را وارد کنید!", Toast.LENGTH_LONG).show();
            return;
        }
        // The subject and body are read on the UI thread and reach sendTicket as params[0] and
        // params[1], in that order.
        new MessageCall() {
            @Override
            protected JSONObject doInBackground(String... params) {
                return new WebServiceEngine().sendTicket(params[0], params[1]);
            }
        }.execute(et_subject.getText().toString(), et_body.getText().toString());
    }
}
