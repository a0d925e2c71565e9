/*
 * Checks the date picker's seven days from today, the marking of a slot that starts too soon today
 * as unavailable, and the application's 24-to-12-hour labels. Global state is set directly on the
 * application instead of through the screens.
 */
package com.dorvetia.dorvetia;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DaysTest extends AppTest {

    static Calendar todayAtMidnight() {
        // Local time zone with the time fields cleared, so it equals the adapter's day items,
        // which also start at midnight.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    @Test
    public void dateSelectOffersSevenDaysFromTodayAndATapSetsTheDate() throws Exception {
        DateSelectActivity screen = Robolectric.buildActivity(DateSelectActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(7, list.getAdapter().getCount());
        Calendar day = todayAtMidnight();
        for (int i = 0; i < 7; i++) {
            // Item i is today plus i days at midnight.
            assertEquals(day.getTime(), ((Calendar) list.getAdapter().getItem(i)).getTime());
            day.add(Calendar.DATE, 1);
        }
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.countryCodeText);
        assertEquals(new SimpleDateFormat("EEE, MMM d, yyyy").format(todayAtMidnight().getTime()), row.getText().toString());

        // Tapping position 2 stores today plus two days as the global date and sets RESULT_OK.
        list.performItemClick(null, 2, 2);
        day = todayAtMidnight();
        day.add(Calendar.DATE, 2);
        assertEquals(day.getTime(), app().getGlobalDate());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void todaysSlotStartingWithinTwoHoursIsUnavailable() throws Exception {
        app().setGlobalDate(todayAtMidnight().getTime());
        ParseObject slot = ParseObject.create("Timeslot");
        // A slot one hour after the current hour starts within two hours of now on today's date.
        slot.put("time", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
        // The int array holds one count per slot, and the adapter is given the application
        // separately before getView is called.
        timeslotAdapter adapter = new timeslotAdapter(app(), Collections.singletonList(slot), new int[]{1});
        adapter.setApp(app());
        TextView availability = (TextView) adapter.getView(0, null, null).findViewById(R.id.availabilityText);
        assertEquals("Unavailable", availability.getText().toString());
        assertFalse(adapter.isEnabled(0));
    }

    @Test
    public void hourLabelsTurnAtNoonAndMidnight() {
        assertEquals("12:00 AM", app().timeFrom24To12(0));
        assertEquals("11:00 AM", app().timeFrom24To12(11));
        assertEquals("12:00 PM", app().timeFrom24To12(12));
        assertEquals("11:00 PM", app().timeFrom24To12(23));
        // 24 wraps to 12 AM, the same as 0.
        assertEquals("12:00 AM", app().timeFrom24To12(24));
    }
}
