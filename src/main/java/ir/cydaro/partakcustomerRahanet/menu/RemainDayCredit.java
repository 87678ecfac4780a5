/*
 * Builds one row for each field from a fixed table of label and preference-key pairs, and shows
 * the rows through showList. Each row is the label, a colon and the stored value. A key that was
 * never saved shows an empty value rather than being skipped.
 */
package ir.cydaro.partakcustomerRahanet.menu;

import android.content.SharedPreferences;
import android.os.Bundle;

import ir.cydaro.partakcustomerRahanet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The account as login saved it in the "CustomerInfo" preferences.
 */
public class RemainDayCredit extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initialize(R.layout.menu_list, "اطلاعات حساب کاربری")) {
            return;
        }
        // Only read here; this screen never writes to these preferences.
        SharedPreferences customerInfo = getSharedPreferences("CustomerInfo", MODE_PRIVATE);
        // Each entry is {label, key}, and the rows follow this order. Adding a field means adding
        // a pair here: for example, {"شماره تلفن", "tel"} gives that label, ": " and the saved
        // tel.
        String[][] fields = { { "نام مشترک", "fullName" }, { "شماره تلفن", "tel" },
                { "سرویس", "serviceName" }, { "نوع سرویس", "serviceType" },
                { "ودیعه", "deposit" }, { "تاریخ انقضا", "expireDate" },
                { "کلمه عبور اینترنت", "netPassword" }, { "حجم کل (مگابایت)", "totalCredit" },
                { "حجم باقیمانده (مگابایت)", "remainCredit" }, { "مدت سرویس (روز)", "totalDay" },
                { "روزهای باقیمانده", "remainDays" } };
        List<String> rows = new ArrayList<String>();
        for (String[] field : fields) {
            rows.add(field[0] + ": " + customerInfo.getString(field[1], ""));
        }
        showList(rows);
    }
}
