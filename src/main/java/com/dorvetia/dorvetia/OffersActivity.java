/*
 * Lists service offers for the globally chosen date, time slot, vehicle and address, grouped under
 * company headers, and places an order for the offer the user picks. onCreate starts
 * getAvailability, whose callback keeps the usable companies and calls getOffers. That callback
 * filters the offers by consecutive free slots in manageOffersAvailability, then groups them with
 * createSections and categorizeOffers and fills the adapter. These steps must run in that order
 * because each reads the list fields the previous one filled. orderNow saves an Order from an
 * offer's fields and opens its details.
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
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OffersActivity extends AppCompatActivity {


    DorvetiaApplication myApp;
    /**
     * Created only when getOffers gets at least one offer; it stays null otherwise.
     */
    private offersAdapter mAdapter;
    private ProgressDialog progressDialog;
    /**
     * Filled by the availability callback and read again in manageOffersAvailability to match time
     * slots per company.
     */
    List<ParseObject> availabilityArray;
    List<ParseObject> offersArray;
    /**
     * Unique active companies that have availability that day and do not block the selected
     * address's area; it limits the offers query.
     */
    List<ParseObject> companiesArray;
    ListView listview;
    String currency;
    int[] slotsAvailability;
    //Declare Query
    ParseQuery<ParseObject> queryAvailability;
    ParseQuery<ParseObject> queryOffers;
    /**
     * Offers with enough consecutive free slots, kept in the price order the offers query
     * returned.
     */
    List<ParseObject> availableOffers;
    /**
     * Company headers in the order each company first appears in availableOffers, so the company
     * with the cheapest remaining offer comes first.
     */
    List<ParseObject> sections;
    /**
     * Parallel to sections by index: entry m holds the offers of sections.get(m).
     */
    List<List> sectionedOffersArrays;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Cancelling both queries before finishing stops a pending fetch from going on to
            // build the list after leaving.
            case android.R.id.home:
                if (queryAvailability != null) {
                    queryAvailability.cancel();
                }
                if (queryOffers != null) {
                    queryOffers.cancel();
                }
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        //Application
        myApp = (DorvetiaApplication) getApplicationContext();

        // Custom Actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy");
        // Shows the selected slot as a one-hour range, from the slot's time to time + 1, each
        // converted by timeFrom24To12.
        String date = myApp.timeFrom24To12(myApp.getGlobalSelectedTimeSlot().getInt("time")) + " - " +
                myApp.timeFrom24To12(myApp.getGlobalSelectedTimeSlot().getInt("time") + 1);
        String headerTitle = df.format(myApp.getGlobalDate().getTime()) + " at " + date;
        toolbar.setTitle(headerTitle);

        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Locate the ListView
        listview = (ListView) findViewById(R.id.listview);

        // The query runs before the click listener is set, but rows appear only after the
        // callbacks finish, so clicks can't arrive without an adapter.
        this.getAvailability();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("CLICKEDDDD","CLICKEDDDD");
                // View type 0 is an offer row, otherwise a company header
                if(mAdapter.getItemViewType(position)==0){
                    // Tapping the selected offer again clears the selection (-1); tapping another
                    // offer moves the selection there. The adapter redraws from selectionId.
                    if(mAdapter.selectionId==-1){
                        mAdapter.selectionId = position;
                    }else{
                        if(mAdapter.selectionId == position){
                            mAdapter.selectionId = -1;
                        }else{
                            mAdapter.selectionId = position;
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                }else{
                    Log.d("COMPANY_NOT_NULL","COMPANY_NOT_NULL");
                    ParseObject company = mAdapter.getItem(position);
                    // Photos are collected in a chain: photo2 is read only if photo1 exists, and
                    // photo3 only if photo2 exists. A header with photo1 and photo3 but no photo2
                    // opens a gallery with one URL.
                    if(company.getParseFile("photo1") != null){
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(company.getParseFile("photo1").getUrl());

                        if(company.getParseFile("photo2") != null){
                            list.add(company.getParseFile("photo2").getUrl());

                            if(company.getParseFile("photo3") != null){
                                list.add(company.getParseFile("photo3").getUrl());
                            }
                        }

                        Log.d("fileObjectLogo.isEmpty()","fileObjectLogo.isEmpty()");
                        Intent myIntent = new Intent(OffersActivity.this, GalleryActivity.class);
                        myIntent.putExtra("photosUrl", list);
                        startActivity(myIntent);

                    }else{
                        Log.d("NOT fileObjectLogo.isEmpty()","NOT fileObjectLogo.isEmpty()");
                        CharSequence text = "No pictures found for this company";
                        int duration = Toast.LENGTH_SHORT;
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                }
            }
        });
    }



    /**
     * Fetches the day's usable availability records and reduces them to the companies allowed to
     * appear. It then hands off to getOffers, which closes the progress dialog.
     */
    public void getAvailability(){
        queryAvailability = ParseQuery.getQuery("Availability");
        queryAvailability.whereNotEqualTo("isDeleted", true);
        queryAvailability.whereGreaterThan("ordersCapacity", 0);
        Calendar date = Calendar.getInstance();
        date.setTime(myApp.getGlobalDate());
        // Availability dayDate is compared by exact equality, so the global date is truncated to
        // local midnight first.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        queryAvailability.whereEqualTo("dayDate", date.getTime());
        // Including companyObj and timeslotObj fetches those pointed objects with the results, so
        // the filtering and slot matching can read their fields and ids.
        queryAvailability.include("companyObj");
        queryAvailability.include("timeslotObj");
        queryAvailability.setLimit(9999);

        progressDialog = ProgressDialog.show(OffersActivity.this, "",
                "Loading Availability");
        // A cancel cancels whichever query is running, so the chain ends without filling the list.
        progressDialog.setCancelable(true);

        // The cancel action
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (queryAvailability != null) {
                    queryAvailability.cancel();
                }
                if (queryOffers != null) {
                    queryOffers.cancel();
                }
            }
        });

        //QUERY
        queryAvailability.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> availabilityList, ParseException e) {
                if (e == null) {
                    availabilityArray = availabilityList;
                    Log.d("availability", "Retrieved " + availabilityArray.size()
                            + " availability");


                    //Filter Companies
                    companiesArray = new ArrayList<ParseObject>();
                    for(int i=0; i<availabilityArray.size(); i++){
                        ParseObject company = availabilityArray.get(i).getParseObject("companyObj");
                        List blockedAreasObjectsIds = company.getList("blockedAreas");
                        // blockedAreas holds area objectIds, so the selected address's areaObj is
                        // compared by its objectId. An empty or missing list blocks nothing.
                        ParseObject selectedArea = myApp.getGlobalSelectedAddress().getParseObject("areaObj");

                        // A company is checked only the first time it is seen, since several
                        // availability records can point to the same company.
                        if(companiesArray.contains(company) == false){
                            if(company.getBoolean("isActive") == true){
                                if(blockedAreasObjectsIds == null || blockedAreasObjectsIds.isEmpty()){
                                    companiesArray.add(company);
                                }else{
                                    if(blockedAreasObjectsIds.contains(selectedArea.getObjectId()) == false){
                                        companiesArray.add(company);
                                    }
                                }
                            }
                        }
                    }

                    //Check If offers exist
                    getOffers();

                } else {
                    Log.d("offers", "Error: " + e.getMessage());
                    // On failure the chain stops here; getOffers is not called, so this path must
                    // close the dialog itself.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    public void getOffers(){
        queryOffers = ParseQuery.getQuery("Offer");
        // Only offers from companies kept by the availability filter, for the chosen vehicle,
        // cheapest first; that price order carries through to the list.
        queryOffers.whereContainedIn("companyObj", companiesArray);
        queryOffers.whereEqualTo("vehicleType", myApp.getGlobalVehicle());
        queryOffers.whereNotEqualTo("isDeleted", true);
        queryOffers.orderByAscending("price");
        queryOffers.setLimit(9999);

        queryOffers.include("companyObj");

        queryOffers.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> offersList, ParseException e) {
                Context context = getApplicationContext();
                if (e == null) {
                    offersArray = offersList;
                    // An empty result leaves the list without an adapter; the dialog is still
                    // closed below.
                    if(offersArray.size() != 0) {

                        //Filter Offers that doesnot meet availability (sub-services)
                        manageOffersAvailability();

                        createSections();
                        // Pass results to ListViewAdapter Class
                        mAdapter = new offersAdapter(context);
                        mAdapter.setContext(context);
                        mAdapter.setParent(OffersActivity.this);

                        //Load by sections
                        for (int m=0; m<sections.size(); m++){
                            ParseObject company = sections.get(m);
                            mAdapter.addSectionHeaderItem(company);

                            List companyOffers = sectionedOffersArrays.get(m);
                            for (int n = 0; n < companyOffers.size(); n++) {
                                ParseObject offer = (ParseObject) companyOffers.get(n);
                                mAdapter.addItem(offer);
                            }
                        }

                        listview.setAdapter(mAdapter);

                    }

                } else {
                    Log.d("offers", "Error: " + e.getMessage());
                }

                // Runs on success, empty result and error alike, so the dialog opened in
                // getAvailability always closes once offers return.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Keeps an offer only if its company has availability for the offer's full duration of
     * consecutive slots starting at the selected one. For example, with duration 2 and the
     * selected slot at index 3, slots 3 and 4 are checked. Records for both give freeHours 2 and
     * the offer is kept; a record for slot 3 alone gives 1 and the offer is dropped.
     */
    public void manageOffersAvailability(){
        availableOffers = new ArrayList<ParseObject>();
        for(int i=0; i<offersArray.size(); i++) {
            ParseObject offer = offersArray.get(i);
            ParseObject companyObj = offer.getParseObject("companyObj");
            int duration = offer.getInt("duration");

            int freeHours = 0;
            //CHECK DURATION TIME
            for (int j = 0; j < myApp.getTimeSlots().size(); j++) {
                if (myApp.getTimeSlots().get(j).getInt("time") == myApp.getGlobalSelectedTimeSlot().getInt("time")) {
                    // The scan stops at the end of the slot list. An offer that runs past the last
                    // slot can't collect enough free hours and is dropped.
                    for (int l = 0; l < duration && (j+l) < myApp.getTimeSlots().size(); l++) {
                        ParseObject nextTimeSlot = myApp.getTimeSlots().get(j + l);
                        for (int k = 0; k < availabilityArray.size(); k++) {
                            ParseObject availability = availabilityArray.get(k);
                            ParseObject myTimeslot = availability.getParseObject("timeslotObj");
                            ParseObject myCompanyObj = availability.getParseObject("companyObj");
                            // Slots are matched by objectId, which is why the availability query
                            // includes timeslotObj.
                            if (myTimeslot.getObjectId().equals(nextTimeSlot.getObjectId())) {
                                if ((myCompanyObj.getObjectId().equals(companyObj.getObjectId()))) {
                                    freeHours++;
                                }
                            }

                        }
                    }
                }
            }

            //Duration Time is avaialble
            if (duration <= freeHours) {
                if(!availableOffers.contains(offer)){
                    availableOffers.add(offer);
                }
            }
        }
    }



    public void createSections(){
        sections = new ArrayList<ParseObject>();
        // Company objectIds already used; grouping is by id rather than by object equality.
        List duplicateCompanies = new ArrayList<String>();
        for(int i=0; i<availableOffers.size(); i++){
            ParseObject offer = availableOffers.get(i);
            ParseObject companyObj = offer.getParseObject("companyObj");
            if(!duplicateCompanies.contains(companyObj.getObjectId())){
                sections.add(companyObj);
                duplicateCompanies.add(companyObj.getObjectId());
            }
        }

        // categorizeOffers needs the finished sections list, so it is called only after that list
        // is complete.
        categorizeOffers();
    }

    public void categorizeOffers(){
        sectionedOffersArrays = new ArrayList<List>();
        for(int j=0; j<sections.size(); j++){
            ParseObject company = sections.get(j);
            List companyOffers = new ArrayList<ParseObject>();
            for(int k=0; k<availableOffers.size(); k++){
                ParseObject offer = availableOffers.get(k);
                ParseObject offerCompany = offer.getParseObject("companyObj");
                // Offers are matched to a section by company objectId, and the price order of
                // availableOffers is kept inside each section.
                if((offerCompany.getObjectId().equals(company.getObjectId())) && !companyOffers.contains(offer)){
                    companyOffers.add(offer);
                }
            }
            sectionedOffersArrays.add(companyOffers);
        }
    }

    //CHECK IF PHONE VERIFIED
    public boolean isPhoneVerifiedCheck(){
        return ParseUser.getCurrentUser().getBoolean("phoneVerified");
    }


    public void orderNow(final ParseObject offer){

        // An unverified user is sent to MobileActivity and no order is created; the offer has to
        // be ordered again after verification.
        if(isPhoneVerifiedCheck() == false){
            Intent myIntent = new Intent(this, MobileActivity.class);
            startActivity(myIntent);
        }else {
            ParseUser me = ParseUser.getCurrentUser();
            ParseObject company = offer.getParseObject("companyObj");

            final ParseObject order = new ParseObject("Order");
            order.put("addressObj", myApp.getGlobalSelectedAddress());
            order.put("country", myApp.getGlobalSelectedAddress().getString("country"));
            order.put("dayDate", myApp.getGlobalDate());
            order.put("timeslotObj", myApp.getGlobalSelectedTimeSlot());
            order.put("companyObj", company);
            double price = offer.getDouble("price");
            // discount is a fraction: a price of 100 with discount 0.2 gives 80. The discount
            // field is written only when it is above zero.
            double discountedPrice = price * (1 - offer.getDouble("discount"));
            if (offer.getDouble("discount") > 0) {
                order.put("price", discountedPrice);
                order.put("discount", offer.getDouble("discount"));
            } else {
                order.put("price", price);
            }
            order.put("userObj", me);
            order.put("serviceDuration", offer.getInt("duration"));
            order.put("status", "new");
            order.put("mobileNumber", me.getString("phonelocal"));
            order.put("phoneCode", me.getString("phonecode"));

            // The item line joins vehicle, undiscounted price, title and details with "###", and
            // add appends it to the order's items array.
            String item = (myApp.getGlobalVehicle() + "###" + offer.getDouble("price") + "###" + offer.getString("title") + "###" + offer.getString("details"));
            order.add("items", item);

            progressDialog = ProgressDialog.show(OffersActivity.this, "",
                    "Loading");
            // Not cancelable, so the save can't be abandoned from the dialog.
            progressDialog.setCancelable(false);

            order.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (e == null) {
                        Intent myIntent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
                        // objectId is read inside the save callback, after a successful save has
                        // assigned it.
                        myIntent.putExtra("ORDER_ID", order.getObjectId());
                        if (offer.getDouble("discount") > 0) {
                            myIntent.putExtra("isDiscount", true);
                        }
                        startActivity(myIntent);
                        // Clears the selected row after the details screen opens; on a save error
                        // the selection stays and the failure is only logged.
                        mAdapter.selectionId = -1;
                        mAdapter.notifyDataSetChanged();

                    } else {
                        Log.e("eventually1", e.toString());
                    }
                }
            });
        }

    }

}
