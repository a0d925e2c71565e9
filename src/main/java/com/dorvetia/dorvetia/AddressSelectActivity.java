/*
 * Shows the signed-in user's saved addresses and hands the tapped one back through
 * DorvetiaApplication. getSavedAddresses runs on every onResume, so returning from the new-address
 * forms launched from the menu reloads the list. Each load replaces both the adapter and
 * addressListData in one callback, which keeps list positions and data indexes aligned for the
 * click handler. Cancelling the loading dialog stops the query and closes the screen without a
 * result.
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

import java.util.List;

/**
 * Lists the current user's saved addresses. Tapping one stores it in DorvetiaApplication as the
 * selected address and returns RESULT_OK with an empty intent.
 */
public class AddressSelectActivity extends AppCompatActivity {
    DorvetiaApplication myApp;
    ListView listview;
    /**
     * Activity context held for the dialog builder and intents, which are created inside anonymous
     * listeners where this would refer to the listener.
     */
    final Context context = this;
    /**
     * Rows backing the adapter. It is null until the first load returns, but no rows exist to
     * click before then.
     */
    List<ParseObject> addressListData;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;
            case R.id.action_add_address:

                // The add-address dialog offers three choices: index 0 opens the house form, 1
                // opens the apartment form, and 2 only closes the dialog. The forms are started
                // without a result; the new address appears because onResume reloads the list when
                // this screen comes back.
                final AlertDialog.Builder addAddressBuilder = new AlertDialog.Builder(context);
                addAddressBuilder.setTitle("New Address");

                addAddressBuilder.setItems(new CharSequence[]
                                {"House", "Apartment", "Cancel"},
                        new DialogInterface.OnClickListener() {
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
                AlertDialog alert = addAddressBuilder.create();
                alert.show();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_address, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        myApp = (DorvetiaApplication)getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Select Addresses");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listview = (ListView) findViewById(R.id.listview);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // position indexes the same list handed to the adapter, so the tapped row and the
                // stored object match.
                myApp.setGlobalSelectedAddress(addressListData.get(position));

                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();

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

        // Loading here rather than in onCreate refreshes the list after every return from another
        // screen, at the cost of a query and a dialog each time.
        getSavedAddresses();
        Log.d("onResume", "onResume");
    }

    public void getSavedAddresses(){

        ParseQuery <ParseObject> query =  ParseQuery.getQuery("Address");
        ParseUser currentUser = ParseUser.getCurrentUser();
        // Only the current user's addresses are fetched, skipping any flagged isDeleted true.
        // areaObj is fetched inline so each row's area is available without a further request, and
        // the newest selectedDateTime comes first.
        query.whereEqualTo("userObj", currentUser);
        query.whereNotEqualTo("isDeleted", true);
        query.include("areaObj");
        query.orderByDescending("selectedDateTime");

        progressDialog = ProgressDialog.show(AddressSelectActivity.this, "", "Loading Addresses", true);
        final ProgressDialog loadingDialog = progressDialog;
        progressDialog.setCancelable(true);
        // Backing out of the dialog cancels the query and closes the screen. No result is set, so
        // the caller sees the cancellation default.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.cancel();
                AddressSelectActivity.this.finish();
            }
        });

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> addressList, ParseException e) {
                Context context = getApplicationContext();
                CharSequence text;
                int duration = Toast.LENGTH_SHORT;
                if (e == null) {
                    // The toast wording follows the count: 0 gives the empty message, 1 gives "One
                    // address found", and 3 gives "3 addresses". An error shows its message
                    // instead and leaves the list as it was.
                    if (addressList.size() == 0){
                        text = "You don't have saved addresses yet";
                    }else if (addressList.size() == 1){
                        text = "One address found";
                    }else{
                        text = addressList.size() + " addresses";
                    }

                    addressListData = addressList;
                    // objects were retrieved
                    Log.d("address", "Retrieved " + addressList.size() + " addresses");
                    listview.setAdapter(new addressSelectAdapter(AddressSelectActivity.this, addressListData));

                    listview.invalidate();


                } else {
                    Log.d("address", "Error: " + e.getMessage());
                    text = "Error: " + e.getMessage();
                }
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                // Each load dismisses its own dialog on both success and error, even when a later
                // load has replaced the field.
                loadingDialog.dismiss();
            }

        });

    }



}
