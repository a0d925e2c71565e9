/*
 * The day label follows the device's default locale and time zone, while getItem still returns the
 * Calendar itself.
 */
package com.dorvetia.dorvetia;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Shows each day as, for example, "Thu, Dec 17, 2026".
 */
class dateSelectAdapter extends selectAdapter<Calendar> {

    public dateSelectAdapter(Context context, List<Calendar> data) {
        super(context, data);
    }

    String getText(Calendar day) {
        return new SimpleDateFormat("EEE, MMM d, yyyy").format(day.getTime());
    }
}
