/*
 * A selectAdapter over City ParseObjects; getItem gives the picking screen the whole row, and a
 * City with no cityName shows an empty line.
 */
package com.dorvetia.dorvetia;

import android.content.Context;

import com.parse.ParseObject;

import java.util.List;

/**
 * Shows each City row by its cityName.
 */
class citySelectAdapter extends selectAdapter<ParseObject> {

    public citySelectAdapter(Context context, List<ParseObject> data) {
        super(context, data);
    }

    String getText(ParseObject city) {
        return city.getString("cityName");
    }
}
