/*
 * Shows the received message history from the "messageInboxReport" extra, each row a date followed
 * by the text on the next line. The list is filled only when initialize finds no server message; a
 * parse failure leaves it at its empty text.
 */
package ir.cydaro.partakcustomerRahanet.menu;

import android.os.Bundle;

import ir.cydaro.partakcustomerRahanet.R;

import org.json.JSONArray;

public class MessageInbox extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initialize(R.layout.menu_list, "سابقه پیامکهای دریافت شده")) {
            try {
                showList(rowsOf(new JSONArray(getIntent().getExtras().getString("messageInboxReport")),
                        "date", "text"));
            } catch (Exception ignored) {
            }
        }
    }
}
