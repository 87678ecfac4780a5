/*
 * Collects the current and the new internet password and sends both through a MessageCall, whose
 * reply's "msg" is shown as a toast. If either field is empty, a toast refuses the request before
 * any call is made. The result of initialize is ignored, so the fields are found and wired even
 * when a server message hides the content.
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

public class ChangeNetPassword extends MenuActivity implements View.OnClickListener {

    private EditText et_old_password, et_new_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(R.layout.change_net_password, "تغییر کلمه عبور اینترنت");
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_old_password.setTypeface(typeFace);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_new_password.setTypeface(typeFace);
        Button btn_change_password = (Button) findViewById(R.id.btn_change_password);
        btn_change_password.setTypeface(typeFace);
        btn_change_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only emptiness is checked here, so a password made of spaces passes.
        if (et_old_password.getText().length() == 0 || et_new_password.getText().length() == 0) {
            Toast.makeText(this, "کلمه عبور فعلی و جدید را وارد کنید!", Toast.LENGTH_LONG).show();
            return;
        }
        // The texts are read on the UI thread and passed as params. doInBackground therefore
        // receives the old password first and the new one second, and never touches the views.
        new MessageCall() {
            @Override
            protected JSONObject doInBackground(String... params) {
                return new WebServiceEngine().changeNetPassword(params[0], params[1]);
            }
        }.execute(et_old_password.getText().toString(), et_new_password.getText().toString());
    }
}
