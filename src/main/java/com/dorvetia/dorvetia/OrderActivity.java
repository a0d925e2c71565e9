/*
 * Lists the current user's Order rows and starts the new-order flow. Choosing a vehicle stores it
 * on DorvetiaApplication and opens the address picker, and each RESULT_OK in onActivityResult
 * opens the next step, so order data travels through the application object rather than through
 * intents. onResume fetches the orders again each time the screen comes back, showing a
 * cancellable progress dialog that each load closes itself.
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
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * The customer's orders, newest first. "New Order" walks through the vehicle, the address
 * (AddressSelectActivity), the day (DateSelectActivity) and then TimeSlotActivity; a step that
 * does not return RESULT_OK ends the walk there.
 */
public class OrderActivity extends AppCompatActivity {
    final Context context = this;

    /**
     * These request codes tell the address step apart from the date step when results come back.
     */
    private static final int REQUEST_ADDRESS = 0;
    private static final int REQUEST_DATE = 1;

    private ProgressDialog progressDialog;
    ListView listview;
    DorvetiaApplication myApp;
    ParseQuery<ParseObject> query;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_order:
                final String[] vehicles = getResources().getStringArray(R.array.vehicles);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Vehicle");
                builder.setItems(vehicles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The vehicle is saved before the address screen opens, so it is already
                        // on the application object before any later step runs.
                        myApp.setGlobalVehicle(vehicles[which]);
                        dialog.dismiss();
                        startActivityForResult(new Intent(context, AddressSelectActivity.class), REQUEST_ADDRESS);
                    }
                });
                builder.create().show();
                return true;
            case R.id.action_saved_addresses:
                startActivity(new Intent(context, AddressActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled step, including backing out of the address or date picker, drops the rest of
        // the flow.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ADDRESS) {
            startActivityForResult(new Intent(context, DateSelectActivity.class), REQUEST_DATE);
        } else if (requestCode == REQUEST_DATE) {
            // The time-slot screen is started without a request code, so no result comes back here
            // from it; the list refreshes through onResume instead.
            startActivity(new Intent(context, TimeSlotActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order list reuses the activity_address layout, which supplies the toolbar and
        // listview used here.
        setContentView(R.layout.activity_address);
        myApp = (DorvetiaApplication) this.getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("My Orders");
        setSupportActionBar(toolbar);

        listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so an order made or paid meanwhile shows up.
        getOrders();
    }

    public void getOrders() {
        // Each load builds a new query object and keeps it in a field so the dialog's cancel
        // listener can reach it.
        query = ParseQuery.getQuery("Order");
        query.whereEqualTo("userObj", ParseUser.getCurrentUser());
        // include brings the company and time-slot rows back inside each order, so the adapter can
        // read them without extra fetches.
        query.include("companyObj");
        query.include("timeslotObj");
        query.orderByDescending("createdAt");

        progressDialog = ProgressDialog.show(this, "", "Loading Orders", true);
        final ProgressDialog loadingDialog = progressDialog;
        // Back can dismiss the dialog, and the cancel listener then cancels the query held in the
        // field.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.cancel();
            }
        });

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> orderList, ParseException e) {
                CharSequence text;
                if (e == null) {
                    Log.d("order", "Retrieved " + orderList.size() + " orders");
                    historyAdapter adapter = new historyAdapter(OrderActivity.this, orderList);
                    adapter.setApp(myApp);
                    listview.setAdapter(adapter);

                    // With 0 orders the toast reads "You don't have orders yet", with 1 "One order
                    // found", and with 3 "3 orders".
                    if (orderList.size() == 0) {
                        text = "You don't have orders yet";
                    } else if (orderList.size() == 1) {
                        text = "One order found";
                    } else {
                        text = orderList.size() + " orders";
                    }
                } else {
                    Log.d("order", "Error: " + e.getMessage());
                    text = "Error: " + e.getMessage();
                }
                // The toast appears for both outcomes, carrying the server's message on failure.
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

                // Each load dismisses its own dialog, even when a later load has replaced the field.
                loadingDialog.dismiss();
            }
        });
    }
}
