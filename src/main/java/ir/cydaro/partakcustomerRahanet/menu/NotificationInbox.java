package ir.cydaro.partakcustomerRahanet.menu;

import android.os.Bundle;

import ir.cydaro.partakcustomerRahanet.R;

import java.util.ArrayList;

/**
 * No call feeds this inbox yet: it shows its empty-list text.
 */
public class NotificationInbox extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initialize(R.layout.menu_list, "پیامها واطلاع رسانی ها")) {
            showList(new ArrayList<String>());
        }
    }
}
