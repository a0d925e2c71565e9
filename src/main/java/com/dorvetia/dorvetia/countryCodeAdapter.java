/*
 * Shows a list of countries as "short name (code)" rows. The rows are read directly from a
 * two-column string array supplied by the caller.
 */
package com.dorvetia.dorvetia;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class countryCodeAdapter extends BaseAdapter {

    Context context;
    /**
     * getCount always reports this fixed 232. The supplied array therefore needs at least 232
     * rows, each with the short name at index 0 and the code at index 1.
     */
    int arraySize = 232;
    String[][] coupleArray = new String[arraySize][];
    private static LayoutInflater inflater = null;

    public countryCodeAdapter(Context context, String[][] coupleArray) {
        this.context = context;
        // Replaces the empty array created at construction with the caller's array, which getItem
        // and getView then index directly.
        this.coupleArray=coupleArray;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return arraySize;
    }

    public Object getItem(int position) {
        return coupleArray[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(R.layout.row_country_select, null);
        }
        TextView countryCodeText = (TextView) vi.findViewById(R.id.countryCodeText);
        String countryShortName = coupleArray[position][0];
        String countryCode = coupleArray[position][1];
        Log.d("countryCode", "countryCode");
        // A row {"A", "1"} is shown as "A (1)".
        countryCodeText.setText(countryShortName + " (" + countryCode + ")");
        return vi;
    }
}
