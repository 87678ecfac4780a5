/*
 * Fills the list with its own adapter over three extras: the day strings, the usage for each day
 * and the largest usage. Each row turns its "yyyy-MM-dd" day into a Persian date and sets a
 * progress bar whose maximum is maxUsage and whose progress is that day's value, so the largest
 * day shows a full bar. It does not use showList because its rows carry a bar as well as text.
 */
package ir.cydaro.partakcustomerRahanet.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.cydaro.partakcustomerRahanet.R;
import ir.cydaro.partakcustomerRahanet.util.Utility;

/**
 * The daily usage: a row a day with its Persian date and its usage as a bar scaled to the
 * largest day.
 */
public class ReportUserUsage extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initialize(R.layout.menu_list, "گزارش مصرف روزانه")) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        // daysArray and hajmArray are read at the same position, so they must have the same
        // length. The adapter's row count comes from daysArray alone.
        final String[] daysArray = extras.getStringArray("daysArray");
        final int[] hajmArray = extras.getIntArray("hajmArray");
        // With maxUsage 500 and a day of 125, that day's bar is a quarter full.
        final int maxUsage = extras.getInt("maxUsage");

        ListView list = (ListView) findViewById(R.id.list);
        // Unlike in showList, the empty text here keeps its layout font.
        list.setEmptyView(findViewById(R.id.txt_empty));
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.usage_row, daysArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.usage_row, parent, false);
                }
                TextView txt_date = (TextView) convertView.findViewById(R.id.txt_date);
                txt_date.setTypeface(typeFace);
                // The date is parsed and converted on every bind, so scrolling converts each
                // visible day again.
                txt_date.setText(Utility.parseDateToPersian(Utility.parseDate(daysArray[position], "yyyy-MM-dd")));
                ProgressBar progress_usage = (ProgressBar) convertView.findViewById(R.id.progress_usage);
                progress_usage.setMax(maxUsage);
                progress_usage.setProgress(hajmArray[position]);
                TextView txt_usage = (TextView) convertView.findViewById(R.id.txt_usage);
                txt_usage.setTypeface(typeFace);
                // The usage is shown as the raw integer with the megabyte unit, without currency
                // formatting.
                txt_usage.setText(hajmArray[position] + " مگابایت");
                return convertView;
            }
        });
    }
}
