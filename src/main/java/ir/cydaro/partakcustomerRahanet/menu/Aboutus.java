/*
 * The about screen runs MenuActivity's setup with its title, then puts the shared font on the
 * app-name and version texts. The texts get the font even when initialize reports a server
 * message.
 */
package ir.cydaro.partakcustomerRahanet.menu;

import android.os.Bundle;
import android.widget.TextView;

import ir.cydaro.partakcustomerRahanet.R;

public class Aboutus extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(R.layout.aboutus, "درباره ما");
        ((TextView) findViewById(R.id.txt_app_name)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.txt_version)).setTypeface(typeFace);
    }
}
