/*
 * Lists a fixed set of three two-letter strings in a list. When one is tapped, it is stored in
 * DorvetiaApplication as the new address's country, and the activity finishes with RESULT_OK.
 * onCreate builds countriesListData and hands it to countrySelectAdapter. The click listener reads
 * the tapped position back from that same list, so the adapter must keep the list's order.
 */
package com.dorvetia.dorvetia;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class CountrySelectActivity extends AppCompatActivity {
    final Context context = this;
    ListView listview;
    DorvetiaApplication myApp;
    List<String> countriesListData;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Backing out with Up leaves the result canceled and leaves the stored country,
                // city and area unchanged.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates R.menu.menu_address into the toolbar. onOptionsItemSelected handles only the home
     * item, so any item from this menu goes to the superclass.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_address, menu);
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        myApp = (DorvetiaApplication)getApplicationContext();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Select Country");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listview = (ListView) findViewById(R.id.listview);
        countriesListData = new ArrayList<String>();

        // Position 0 is "kw", 1 is "ae" and 2 is "qa". A new country must be added here, before
        // the adapter is created, for the listener's index to find it.
        countriesListData.add("kw");
        countriesListData.add("ae");
        countriesListData.add("qa");

        Log.d("country","Retrieved "+countriesListData.size()+" countries");

        listview.setAdapter(new  countrySelectAdapter(this, countriesListData));
        listview.invalidate();

       listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Picking a country also resets city and area to null. Values chosen under an
                // earlier country are dropped, even when the same country is picked again.
                myApp.setGlobalNewAddressCountry(countriesListData.get(position));
                myApp.setGlobalNewAddressCity(null);
                myApp.setGlobalNewAddressArea(null);
                // No extras are attached. The caller reads the chosen country from
                // DorvetiaApplication.
                Intent returnIntent = new Intent();

                setResult(AppCompatActivity.RESULT_OK,returnIntent);
                finish();


            }
        });

    }

}
