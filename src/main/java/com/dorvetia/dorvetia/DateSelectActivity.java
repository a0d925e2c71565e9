/*
 * Offers the next seven calendar days, starting with today, as a list. The tapped day is stored in
 * DorvetiaApplication through setGlobalDate, then the activity finishes with RESULT_OK. onCreate
 * sets up the toolbar and ListView, getDays fills listDates and attaches dateSelectAdapter, and
 * the click listener reads the Calendar at the tapped position from the same list.
 */
package com.dorvetia.dorvetia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSelectActivity extends AppCompatActivity {
    ListView listview;
    DorvetiaApplication myApp;
    /**
     * Filled only by getDays. Index i holds today plus i days, so position 0 is today and position
     * 6 is six days ahead.
     */
    List<Calendar> listDates = new ArrayList<>();

    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up leaves the stored date unchanged and the result canceled.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_select);

        myApp = (DorvetiaApplication)getApplicationContext();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Select Date");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listview = (ListView) findViewById(R.id.listview);

        getDays();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // getTime() turns the Calendar into a Date. Example: tapping position 2 on a
                // Monday stores that Wednesday.
                Calendar selectedCal = listDates.get(position);

                myApp.setGlobalDate(selectedCal.getTime());

                if (myApp.getGlobalDate()!=null){
                    Log.d("LISTACTIVITY", "!=null!");
                } else {
                    Log.d("LISTACTIVITY", "==null");
                }

                // The result carries no extras. The caller reads the chosen date from
                // DorvetiaApplication.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });
    }

    public void getDays() {

        long date = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("MMM MM dd, yyyy h:mm a");
        sdf.format(date);

        // Each pass makes a fresh Calendar for the current moment, marks the time-of-day fields
        // unset, then adds i days. add() recomputes the whole calendar, so month and year ends
        // roll over: i=3 on 30 December gives 2 January. listDates is only appended to, so calling
        // getDays twice would give fourteen rows.
        for (int i=0;i<7;i++){
            Calendar cal = Calendar.getInstance();
            cal.clear(Calendar.HOUR_OF_DAY);
            cal.clear(Calendar.HOUR);
            cal.clear(Calendar.AM_PM);
            cal.clear(Calendar.MINUTE);
            cal.clear(Calendar.SECOND);
            cal.clear(Calendar.MILLISECOND);

            cal.add(Calendar.DATE, i);

            listDates.add(cal);

        }

        listview.setAdapter(new dateSelectAdapter(this, listDates));
        listview.invalidate();


    }
}
