/*
 * Maps each position of the given list to one row. getView reuses or inflates a row_country_select
 * view and sets its countryCodeText from the subclass's getText, while getItem returns the raw
 * item so the caller gets the object itself.
 */
package com.dorvetia.dorvetia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of choices, one line of text each, for the select screens. Subclasses say how an item
 * reads.
 */
abstract class selectAdapter<T> extends BaseAdapter {

    Context context;
    List<T> data;
    /**
     * Static, so every instance shares one inflater, and each new adapter's constructor replaces
     * it.
     */
    private static LayoutInflater inflater = null;

    public selectAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    abstract String getText(T item);

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, since the items carry no ids of their own.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as it is; only its text is rewritten.
        if (vi == null) {
            vi = inflater.inflate(R.layout.row_country_select, null);
        }
        TextView text = (TextView) vi.findViewById(R.id.countryCodeText);
        text.setText(getText(data.get(position)));
        return vi;
    }
}
