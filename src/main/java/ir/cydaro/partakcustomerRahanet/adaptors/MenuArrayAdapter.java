/*
 * Adapts an array of titles to drawer_row rows, each showing one title in a font loaded from the
 * app's assets when the adapter is built. MenuActivity.showList creates one of these for each list
 * it fills.
 */
package ir.cydaro.partakcustomerRahanet.adaptors;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.cydaro.partakcustomerRahanet.R;

/**
 * Rows of one title each, in the BYekan font: the dashboard's drawer and the menu screens' lists.
 */
public class MenuArrayAdapter extends ArrayAdapter<String> {

	/**
	 * Loaded once in the constructor, so getView does not read the font asset again for every row.
	 */
	private final Typeface typeFace;

	public MenuArrayAdapter(Context context, String[] titles) {
		super(context, R.layout.drawer_row, titles);
		typeFace = Typeface.createFromAsset(context.getAssets(), "BYekan.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row from the ListView is reused. Only when there is none is drawer_row
		// inflated, unattached, because the ListView adds the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_row, parent, false);
		}
		TextView txt_menu_title = (TextView) convertView.findViewById(R.id.txt_menu_title);
		txt_menu_title.setTypeface(typeFace);
		txt_menu_title.setText(getItem(position));
		return convertView;
	}
}
