/*
 * Mirrors one checkbox to the "savePasswd" boolean in the "settingPref" preferences. The stored
 * value, false by default, sets the box, and each change is written back at once.
 */
package ir.cydaro.partakcustomerRahanet.menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ir.cydaro.partakcustomerRahanet.R;

/**
 * "Save password": LoginActivity fills its form with the saved user and password when it is on.
 */
public class Setting extends MenuActivity implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences settingPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(R.layout.setting, "تنظیمات");
        settingPref = getSharedPreferences("settingPref", MODE_PRIVATE);
        CheckBox chk_save_password = (CheckBox) findViewById(R.id.chk_save_password);
        chk_save_password.setTypeface(typeFace);
        // The saved state is set before the listener is attached, so restoring it does not trigger
        // a write.
        chk_save_password.setChecked(settingPref.getBoolean("savePasswd", false));
        chk_save_password.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // later read in the same process already sees the change.
        settingPref.edit().putBoolean("savePasswd", isChecked).apply();
    }
}
