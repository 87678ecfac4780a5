/*
 * Lists the service history from the "serviceHistoryReport" extra, each row the "service" value
 * with its "date" on the next line. The list is filled only when initialize finds no server
 * message; a parse error leaves it at its empty text.
 */
package ir.cydaro.partakcustomerRahanet.menu;

import android.os.Bundle;

import ir.cydaro.partakcustomerRahanet.R;

import org.json.JSONArray;

public class ServiceHistory extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initialize(R.layout.menu_list, "سابقه سرویس ها")) {
            try {
                showList(rowsOf(new JSONArray(getIntent().getExtras().getString("serviceHistoryReport")),
                        "service", "date"));
            } catch (Exception ignored) {
            }
        }
    }
}
