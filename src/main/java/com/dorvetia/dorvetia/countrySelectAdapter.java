package com.dorvetia.dorvetia;

import android.content.Context;

import java.util.List;

/**
 * Shows each country short name by its full name.
 */
class countrySelectAdapter extends selectAdapter<String> {

    public countrySelectAdapter(Context context, List<String> data) {
        super(context, data);
    }

    String getText(String shortName) {
        return ((DorvetiaApplication) context.getApplicationContext()).getCountryName(shortName);
    }
}
