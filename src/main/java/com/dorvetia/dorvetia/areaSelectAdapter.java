/*
 * A selectAdapter over Area ParseObjects; getItem hands back the whole row, and an Area with no
 * areaNameEn shows an empty line.
 */
package com.dorvetia.dorvetia;

import android.content.Context;

import com.parse.ParseObject;

import java.util.List;

/**
 * Shows each Area row by its areaNameEn.
 */
class areaSelectAdapter extends selectAdapter<ParseObject> {

    public areaSelectAdapter(Context context, List<ParseObject> data) {
        super(context, data);
    }

    String getText(ParseObject area) {
        return area.getString("areaNameEn");
    }
}
