/*
 * Adapts a list of time-slot records to list rows. Each row shows a one-hour range in 12-hour form
 * and the slot's free places. A row is greyed out, and also reported as disabled, when it has no
 * places left or when it starts too soon on today's date. The availability array is indexed in
 * parallel with the slot list. setApp must be called before rows are drawn or checked, because
 * both paths read the date and time formatting through that application object.
 */
package com.dorvetia.dorvetia;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

class timeslotAdapter extends BaseAdapter {
    List<ParseObject> timeSlotsArray;
    int [] slotsAvailability;

    /**
     * Static, so every new adapter replaces the inflater that all instances share.
     */
    private static LayoutInflater inflater = null;
    Context context;
    DorvetiaApplication myApp;
    boolean ignoreDisabled = false;



    public timeslotAdapter(Context context, List<ParseObject> timeSlotsArray,
                         int [] slotsAvailability) {
        this.context = context;
        this.timeSlotsArray = timeSlotsArray;
        this.slotsAvailability = slotsAvailability;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    @Override
    public int getCount() {
        return timeSlotsArray.size();
    }

    @Override
    public Object getItem(int position) {
        return timeSlotsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(R.layout.row_timeslot, null);

        TextView timeslotText = (TextView) vi.findViewById(R.id.timeslotText);
        TextView availabilityText = (TextView) vi.findViewById(R.id.availabilityText);

        ParseObject timeslot = timeSlotsArray.get(position);

        int availability = slotsAvailability[position];

        int time = timeslot.getInt("time");
        // The slot always spans exactly one hour, for example 14 to 15.
        int timeTo = timeslot.getInt("time") + 1;


        String timeStr = this.getApp().timeFrom24To12(time)+ " - " + this.getApp().timeFrom24To12(timeTo);
        timeslotText.setText(timeStr);

        // A count of zero marks the slot as full; any other value is shown as it stands.
        if (availability == 0) {
            availabilityText.setText("Full");
            availabilityText.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey));
        } else {
            availabilityText.setText("Available ("+availability+")");
            availabilityText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // checking if the time slot starts too soon or has already passed
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Log.d("time now", hour + " time now");
        Log.d("time slot", time + " time slot");


        // calculating the current date with time set to 00:00
        Calendar cal = Calendar.getInstance();
        // Clearing hour, AM/PM and the smaller fields leaves the calendar at midnight of the
        // current day in the default time zone.
        cal.clear(Calendar.HOUR_OF_DAY);
        cal.clear(Calendar.HOUR);
        cal.clear(Calendar.AM_PM);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        Date today = cal.getTime();

        // get the date from the application global variable
        Date selectedDate = myApp.getGlobalDate();

        // For a slot at 14, an hour of 13 gives 13 > 12, so the slot is unavailable, while at 12
        // it stays bookable. This replaces the text set by the availability check above.
        if (hour > time - 2 && selectedDate.equals(today)){
            availabilityText.setText("Unavailable");
            availabilityText.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey));
        }

        return vi;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Repeats the checks done in getView, so that a greyed-out row also cannot be selected.
        boolean retVal;

        ParseObject timeslot = timeSlotsArray.get(position);
        int availability = slotsAvailability[position];

        int time = timeslot.getInt("time");

        if (availability == 0) {
            retVal = false;
        } else {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            Log.d("time now", hour + " time now");
            Log.d("time slot", time + " time slot");


            // calculating the current date with time set to 00:00
            Calendar cal = Calendar.getInstance();
            cal.clear(Calendar.HOUR_OF_DAY);
            cal.clear(Calendar.HOUR);
            cal.clear(Calendar.AM_PM);
            cal.clear(Calendar.MINUTE);
            cal.clear(Calendar.SECOND);
            cal.clear(Calendar.MILLISECOND);
            Date today = cal.getTime();

            // get the date from the application global variable
            Date selectedDate = myApp.getGlobalDate();

            if (hour > time - 2 && selectedDate.equals(today)){
                retVal = false;
            } else  {
                retVal = true;
            }
        }



        return retVal;
    }

    public void setApp(DorvetiaApplication theApp) {
        this.myApp = theApp;
    }

    public DorvetiaApplication getApp() {
        return this.myApp;
    }

}
