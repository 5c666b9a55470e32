/*
 * Shows each region in a plain one-line list row under its name, with the current region in bold.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Region list of the region choice: each region by its name, the current one in bold.
 */
public class RegionAdapter extends ArrayAdapter<Properties> {
    private final Properties currentRegion;

    public RegionAdapter(Context context, ArrayList<Properties> regions, Properties defaultRegion, Properties currentRegion) {
        super(context, android.R.layout.simple_list_item_1, regions);
        this.currentRegion = currentRegion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Properties region = getItem(position);
        // The label is the "name" property, falling back to "region" and then to an empty string.
        view.setText(region.getProperty("name", region.getProperty("region", "")));
        // Properties compares entries, so any region with the same entries counts as current.
        // NORMAL is set explicitly so a recycled row doesn't stay bold.
        view.setTypeface(null, region.equals(currentRegion) ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
