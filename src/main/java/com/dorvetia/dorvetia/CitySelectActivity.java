/*
 * Lists the enabled cities for the country pending in DorvetiaApplication and writes the tapped
 * city back there, clearing any pending area. The query callback fills citiesListData and the
 * adapter together, and the click handler reads the same list by position. Leaving by Up or by
 * cancelling the loading dialog sets no result, so AddressEditActivity changes nothing.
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

import java.util.List;

/**
 * Lists the enabled cities for the pending country. Tapping one stores it in DorvetiaApplication
 * and returns RESULT_OK with an empty intent.
 */
public class CitySelectActivity extends AppCompatActivity {
    DorvetiaApplication myApp;
    ListView listview;
    final Context context = this;
    /**
     * Filled by the query callback with the list given to the adapter. It is null before then,
     * when no rows exist to tap.
     */
    List<ParseObject> citiesListData;
    private ProgressDialog progressDialog;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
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
        setContentView(R.layout.activity_city_select);

        myApp = (DorvetiaApplication)getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Select City");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listview = (ListView) findViewById(R.id.listview);

        getCities();




        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The area is cleared because it belonged to the previous city.
                // AddressEditActivity resets its area label on this result to match.
                myApp.setGlobalNewAddressCity(citiesListData.get(position));
                myApp.setGlobalNewAddressArea(null);

                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();

            }


        });
    }


    public void getCities(){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("City");
        // Only enabled cities for the pending country are listed, in descending cityName order (Z
        // before A), capped at 9999 rows.
        query.whereEqualTo("country", myApp.getGlobalNewAddressCountry());
        query.whereEqualTo("isEnabled", true);
        query.orderByDescending("cityName");
        query.setLimit(9999);

        progressDialog = ProgressDialog.show(CitySelectActivity.this, "", "Loading Cities", true);
        progressDialog.setCancelable(true);
        // Cancelling the loading dialog cancels the query and closes the screen without a result,
        // leaving the pending city unchanged.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.cancel();
                CitySelectActivity.this.finish();
            }
        });

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> cityList, ParseException e) {
                Context context = getApplicationContext();
                CharSequence text;
                int duration = Toast.LENGTH_SHORT;
                if (e == null) {
                    // The toast follows the count: 0 gives the no-cities message, 1 gives "One
                    // city found", and 5 gives "5 cities". On error only the message is shown and
                    // the list gets no adapter.
                    if (cityList.size() == 0){
                        text = "We couldn't find available cities in selected country";
                    }else if (cityList.size() == 1){
                        text = "One city found";
                    }else{
                        text = cityList.size() + " cities";
                    }

                    citiesListData = cityList;
                    // objects were retrieved
                    Log.d("city", "Retrieved " + cityList.size() + " cities");
                    listview.setAdapter(new citySelectAdapter(CitySelectActivity.this, citiesListData));

                    listview.invalidate();


                } else {
                    Log.d("address", "Error: " + e.getMessage());
                    text = "Error: " + e.getMessage();
                }
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                // The dialog is dismissed in both branches. getCities is called only from onCreate
                // in this class, so the field still refers to this load's dialog.
                progressDialog.dismiss();
            }

        });

    }
}
