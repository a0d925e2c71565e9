/*
 * Lists the current user's saved addresses and lets the user add a new one or mark one as deleted.
 * Each time the screen resumes, getSavedAddresses queries the Address class for the user's rows
 * whose isDeleted is not true, fills the list through an addressAdapter and keeps the same list in
 * addressListData. Tapping a row asks for confirmation, then sets isDeleted on the object at that
 * index, saves it in the background and closes the screen on success. The toolbar add action opens
 * the house or apartment form, and returning from it runs onResume, which reloads the list.
 */
package com.dorvetia.dorvetia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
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

import java.util.List;

public class AddressActivity extends AppCompatActivity {
    /**
     * Holds the activity itself so the anonymous listeners below can build dialogs and start
     * activities with it.
     */
    final Context context = this;

    private ProgressDialog progressDialog;
    ListView listview;
    /**
     * Set only in a successful query callback, from the same list handed to the adapter, so a row
     * position indexes it directly; it stays null until the first load succeeds.
     */
    List<ParseObject> addressListData;
    DorvetiaApplication myApp;
    /**
     * Kept as a field so the progress dialog's cancel listener can cancel the running find; each
     * call to getSavedAddresses replaces it.
     */
    ParseQuery<ParseObject> query;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.home) {
            this.finish();
        } else if (id == R.id.action_add_address) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("New Address");
            // The which value passed to onClick is the index into this array: 0 opens the house
            // form, 1 the apartment form, 2 only closes the dialog.
            CharSequence[] items = {"House", "Apartment", "Cancel"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            Intent myIntentHouse = new Intent(context, AddressEditActivity.class);
                            startActivity(myIntentHouse);
                            dialog.dismiss();
                            break;
                        case 1:
                            Intent myIntentApartment = new Intent(context, AddressApartmentEditActivity.class);
                            startActivity(myIntentApartment);
                            dialog.dismiss();
                            break;
                        case 2:
                            dialog.dismiss();
                            break;
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            // Every other item also closes the screen before the superclass supplies the return
            // value.
            this.finish();
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_address, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        myApp = (DorvetiaApplication) this.getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Saved Addresses");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listview = (ListView) findViewById(R.id.listview);
        // A tap anywhere on a row only offers deletion; there is no edit path from this list.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, final int position, long id) {

                AlertDialog alertDialog = new AlertDialog.Builder(AddressActivity.this).create();
                alertDialog.setTitle("Delete this address?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes, delete",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The position comes from the adapter, which was built from the
                                // same list as addressListData, so both refer to the same address.
                                final ParseObject address = addressListData.get(position);
                                Toast.makeText(getApplicationContext(), "Deleting address..", Toast.LENGTH_SHORT).show();

                                // The object stays on the server with the flag set; the isDeleted
                                // filter in getSavedAddresses keeps it out of later loads.
                                address.put("isDeleted", true);
                                address.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            Toast.makeText(getApplicationContext(), "Address deleted", Toast.LENGTH_SHORT).show();
                                            // On success the whole screen closes instead of
                                            // reloading the list.
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), e + "Address not deleted", Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                            Log.d("", "" + e);
                                        }
                                    }
                                });

                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();


            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("onStart", "onStart");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the user comes back
        // from an add form.
        getSavedAddresses();

        Log.d("onResume", "onResume");

    }


    public void getSavedAddresses() {
        query = ParseQuery.getQuery("Address");
        ParseUser currentUser = ParseUser.getCurrentUser();
        query.whereEqualTo("userObj", currentUser);
        // A not-equal test lets through both false and rows where isDeleted was never set, which
        // is the case for new addresses.
        query.whereNotEqualTo("isDeleted", true);
        // Brings back each linked areaObj with its data loaded instead of as a bare pointer.
        query.include("areaObj");
        // Newest first; the apartment form sets selectedDateTime to the moment of creation.
        query.orderByDescending("selectedDateTime");


        progressDialog = ProgressDialog.show(this, "", "Loading Addresses", true);
        final ProgressDialog loadingDialog = progressDialog;
        // Cancelling the spinner, for example with the back key, aborts the query and closes the
        // screen, so the list is never shown half loaded.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.cancel();
                finish();
            }
        });

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> addressList, ParseException e) {

                CharSequence text;
                if (e == null) {
                    Log.d("address", "Retrieved " + addressList.size() + " addresses");
                    listview.setAdapter(new addressAdapter(AddressActivity.this, addressList));
                    listview.invalidate();

                    addressListData = addressList;


                    // Toast text by count: 0 gives the no-addresses message, 1 gives "One address
                    // found", 3 gives "3 addresses".
                    if (addressList.size() == 0) {
                        text = "You don't have saved addresses yet";
                    } else if (addressList.size() == 1) {
                        text = "One address found";

                    } else {
                        text = addressList.size() + " addresses";
                    }
                } else {
                    Log.d("address", "Error: " + e.getMessage());
                    // On failure the list keeps whatever adapter and addressListData it had
                    // before.
                    text = "Error: " + e.getMessage();
                }

                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                toast.show();

                // Each load dismisses its own dialog, even when a later load has replaced the field.
                loadingDialog.dismiss();

            }
        });


    }


}
