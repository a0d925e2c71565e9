/*
 * Builds the list of bookable time slots for the date held in the application object and marks
 * each slot with how many companies can serve it. Loading is a chain of background Parse queries:
 * first active time slots, then that day's availability rows, then offers from the qualifying
 * companies for the chosen vehicle. Each step starts from the previous step's callback. The slots
 * are stored in the application object and the other results in activity fields, and
 * checkAvailableCompanies turns them into per-slot company counts for the adapter. One progress
 * dialog spans the chain and is dismissed by whichever step ends it; leaving by back or home
 * cancels the queries. Tapping a slot with a nonzero count stores it as the selected slot and
 * opens OffersActivity.
 */
package com.dorvetia.dorvetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

public class TimeSlotActivity extends AppCompatActivity {

    ListView listview;
    DorvetiaApplication myApp;
    ParseQuery<ParseObject> queryTimeslots;
    ParseQuery<ParseObject> queryOffers;
    ParseQuery<ParseObject> queryAvailability;
    List<ParseObject> availabilityArray;
    List<ParseObject> offersArray;
    List<ParseObject> availableOffers;
    List<ParseObject> companiesArray;
    /**
     * Holds one count per slot index, in the same order as the application's slot list. Each count
     * is the number of distinct companies with a fitting offer starting at that slot, and zero
     * makes the slot untappable.
     */
    int[] slotsAvailability;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Cancels each of the three queries that may still be running before the screen
                // closes, so none of them carries the chain on.
                if (queryAvailability != null) {
                    queryAvailability.cancel();
                }
                if (queryOffers != null) {
                    queryOffers.cancel();
                }
                if (queryTimeslots != null) {
                    queryTimeslots.cancel();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.d("onBackPressed1", "onBackPressed1");
        // Follows the home-button path: cancel any outstanding queries, then finish.
        if (queryAvailability != null) {
            queryAvailability.cancel();
        }
        if (queryOffers != null) {
            queryOffers.cancel();
        }
        if (queryTimeslots != null) {
            queryTimeslots.cancel();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        myApp = (DorvetiaApplication) getApplicationContext();
        slotsAvailability = new int[24];
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");

        // The title shows the chosen date as weekday, abbreviated month, day and year.
        toolbar.setTitle(dateFormat.format(myApp.getGlobalDate().getTime()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listview = (ListView) findViewById(R.id.listview);

        loadTimeSlots();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeslotAdapter adapter = (timeslotAdapter) listview.getAdapter();
                // Taps on slots with no available company are ignored. Any other slot is looked up
                // by the same index in the application's slot list, which is the list the adapter
                // was built from.
                if (adapter.slotsAvailability[position] == 0) {
                } else {

                    ParseObject time = myApp.getTimeSlots().get(position);
                    myApp.setGlobalSelectedTimeSlot(time);

                    Intent myIntent = new Intent(getApplicationContext(), OffersActivity.class);
                    startActivity(myIntent);
                }
            }
        });
    }

    public void loadTimeSlots() {
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        Date selectedDate = myApp.getGlobalDate();

        queryTimeslots = ParseQuery.getQuery("Timeslot");
        queryTimeslots.whereEqualTo("isActive", true);
        Log.e("hour", "hour: " + currentHour);
        // For today, only slots whose time value is above the current hour plus one are requested.
        // For example, at 14:30 currentHour is 14, so only slots with time 16 and later are
        // returned.
        if (DateUtils.isSameDay(today, selectedDate)) {
            Log.e("isSameDay", "isSameDay: yes");
            queryTimeslots.whereGreaterThan("time", currentHour + 1);
        }
        queryTimeslots.orderByAscending("time");

        // The dialog opened here stays up across all three queries, but cancelling it only cancels
        // the slot query.
        progressDialog = ProgressDialog.show(TimeSlotActivity.this, "",
                "Loading Timeslots");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (queryTimeslots != null) {
                    queryTimeslots.cancel();
                }

            }
        });
        queryTimeslots.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // With no slots the chain stops here and no availability or offers are loaded.
                    if (objects.size() == 0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        myApp.setTimeSlots(objects);

                        availability();
                    }
                    Log.d("timeslots", "Retrieved " + myApp.getTimeSlots().size() + " time slots");
                } else {
                    Log.d("timeslot_error", "Error: " + e.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    public void availability() {

        if (myApp.getTimeSlots().size() != 0) {

            queryAvailability = ParseQuery.getQuery("Availability");

            queryAvailability.whereNotEqualTo("isDeleted", true);
            queryAvailability.whereGreaterThan("ordersCapacity", 0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(myApp.getGlobalDate());
            // Setting HOUR, HOUR_OF_DAY and the smaller fields to zero gives local midnight of the
            // chosen day. A row matches only if its stored dayDate equals that instant exactly.
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            queryAvailability.whereEqualTo("dayDate", calendar.getTime());

            // include brings the company and slot objects back with each row, so the filter below
            // and checkAvailableCompanies can read them without further queries.
            queryAvailability.include("companyObj");
            queryAvailability.include("timeslotObj");

            // Raises the result cap above the default page size so a whole day's rows arrive in
            // one response.
            queryAvailability.setLimit(9999);

            queryAvailability.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> availability, ParseException e) {
                    if (e == null) {
                        availabilityArray = availability;

                        Log.d("availability", "Retrieved " + availabilityArray.size() + " availability");
                        companiesArray = new ArrayList<>();
                        for (int i = 0; i < availabilityArray.size(); i++) {
                            // A row's company goes into companiesArray if it is not already
                            // listed, is active, has the same country as the address, and its
                            // blockedAreas list of object ids does not contain the address area's
                            // id. A company with no blockedAreas list is treated as blocking
                            // nothing.
                            ParseObject company = availabilityArray.get(i).getParseObject("companyObj");
                            // Check if area is in Blocked areas
                            List<Object> blockedAreasObjectsIds = new ArrayList<>();
                            if (company.getList("blockedAreas") != null) {
                                blockedAreasObjectsIds.addAll(company.getList("blockedAreas"));
                            }
                            ParseObject selectedArea = myApp.getGlobalSelectedAddress().getParseObject("areaObj");
                            String country = myApp.getGlobalSelectedAddress().getString("country");

                            Log.d("XXX COUNTRY: ", country);
                            Log.d("blockedAreasObjectsIds: ", "XXX size: " + blockedAreasObjectsIds.size());
                            if (!companiesArray.contains(company) && company.getBoolean("isActive") && !blockedAreasObjectsIds.contains(selectedArea.getObjectId()) && country.equals(company.getString("country"))) {
                                Log.d("XXX 1", "XXX 1");
                                companiesArray.add(company);
                            }
                        }
                        // Offers are requested only after every row has been filtered, because the
                        // offer query depends on the finished companiesArray.
                        getOffers();
                    } else {
                        Log.d("offers", "Error: " + e.getMessage());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    public void getOffers() {

        queryOffers = ParseQuery.getQuery("Offer");
        queryOffers.include("companyObj");
        // Fetches only offers from the companies kept above that match the chosen vehicle,
        // cheapest first.
        queryOffers.whereContainedIn("companyObj", companiesArray);
        queryOffers.whereEqualTo("vehicleType", myApp.getGlobalVehicle());
        queryOffers.whereNotEqualTo("isDeleted", true);
        queryOffers.orderByAscending("price");
        queryOffers.setLimit(9999);
        queryOffers.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> offersList, ParseException e) {
                if (e == null) {
                    offersArray = offersList;
                    // An empty offer list leaves the list view without a new adapter; the dialog
                    // is still dismissed at the end of this callback.
                    if (offersArray.size() == 0) {
                    } else {
                        // Must run before the adapter is built, because it fills
                        // slotsAvailability, the array the adapter receives.
                        checkAvailableCompanies();

                        // setApp comes first: setAdapter already asks the adapter's isEnabled.
                        timeslotAdapter myAdapter = new timeslotAdapter(TimeSlotActivity.this, myApp.getTimeSlots(), slotsAvailability);
                        myAdapter.setApp(myApp);
                        listview.setAdapter(myAdapter);
                        listview.invalidate();

                        String country = myApp.getGlobalSelectedAddress().getString("country");
                        // Compares the short display name of the device's default time zone with a
                        // fixed offset string. A mismatch for a kw or ae address only shows a
                        // toast, and the list stays usable.
                        String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                        if (country.equals("kw") && !tz.equals("GMT+03:00")) {
                            CharSequence text = "Sorry, you need to set the device timeing to Kuwait";
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                            toast.show();
                        }
                        if (country.equals("ae") && !tz.equals("GMT+04:00")) {
                            CharSequence text = "Sorry, you need to set the device timeing to UAE";
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                            toast.show();
                        }

                    }
                } else {
                    Log.d("offers", "Error: " + e.getMessage());
                }

                // Runs after success, an empty result and an error alike, so the dialog closes
                // here whenever the chain reaches this step.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * For each slot index x, an offer fits if its company has availability rows on enough
     * consecutive slots starting at x. For k from 0 to duration-1, each row whose slot is slot x+k
     * and whose company is the offer's company adds one to freeHours, and the offer fits once
     * freeHours reaches duration. For example, duration 2 with one row at x and one at x+1 gives
     * 2, which fits; with only the row at x it gives 1, which does not. Slots past the end of the
     * list add nothing, and a duration of zero always fits.
     */
    public void checkAvailableCompanies() {
        // Timeslot check each
        for (int x = 0; x < myApp.getTimeSlots().size(); x++) {
            List<String> availableCompaniesArray = new ArrayList<>();
            // availableOffers is rebuilt for every slot, so after the loop it holds only the
            // fitting offers for the last slot.
            availableOffers = new ArrayList<>();

            // Offer check each and if duration is more than one check the second slot
            for (int i = 0; i < offersArray.size(); i++) {
                ParseObject offer = offersArray.get(i);
                ParseObject companyObj = offer.getParseObject("companyObj");

                int duration = offer.getInt("duration");
                int freeHours = 0;

                for (int k = 0; k < duration; k++) {
                    if ((x + k) < myApp.getTimeSlots().size()) {
                        ParseObject nextTimeSlot = myApp.getTimeSlots().get(x + k);

                        // availability check each if hour exists or capacity >0
                        for (int l = 0; l < availabilityArray.size(); l++) {
                            ParseObject availability = availabilityArray.get(l);
                            ParseObject myTimeslot = availability.getParseObject("timeslotObj");
                            ParseObject myCompanyObj = availability.getParseObject("companyObj");

                            // Rows are matched by objectId, so company and slot objects that came
                            // from different queries compare equal even though they are separate
                            // instances.
                            if (myTimeslot.getObjectId().equals(nextTimeSlot.getObjectId()) && myCompanyObj.getObjectId().equals(companyObj.getObjectId())) {
                                freeHours = freeHours + 1;
                            }
                        }

                    }
                }
                if (duration <= freeHours) {
                    if (!availableOffers.contains(offer)) {
                        availableOffers.add(offer);

                        ParseObject company = offer.getParseObject("companyObj");

                        if (!availableCompaniesArray.contains(company.getObjectId())) {
                            availableCompaniesArray.add(company.getObjectId());
                        }
                    }
                }
            }

            // Counts distinct company ids rather than offers: two fitting offers from the same
            // company count as one.
            slotsAvailability[x] = availableCompaniesArray.size();

        }
    }
}
