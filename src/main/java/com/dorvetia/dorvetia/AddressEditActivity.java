/*
 * Collects a new house address and saves it as a Parse "Address" object. Country, city and area
 * are picked in three selector screens started for results with request codes 0, 1 and 2. Each
 * selector writes its pick into DorvetiaApplication, and onActivityResult reads it back to relabel
 * the buttons. saveAddress checks the choices and text fields in a fixed order, then saves in the
 * background. The pending selection is reset on entry and cleared on Up and after a successful
 * save, so no earlier choice carries into a new form.
 */
package com.dorvetia.dorvetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Date;

/**
 * Form for a new house address. The chosen country, city and area live in DorvetiaApplication
 * rather than in this activity. Each selector writes its choice there and returns only RESULT_OK
 * with an empty intent, so this screen reads the values back from the application object.
 */
public class AddressEditActivity extends AppCompatActivity {
    Button countryBtn;
    Button cityBtn;
    Button areaBtn;
    /**
     * Local copy of the pending country code. saveAddress checks and stores this value, not the
     * application's, so it must be refreshed whenever the country result comes back.
     */
    String selectedCountry;
    TextView blockTF;
    TextView streetTF;
    TextView jaddaTF;
    TextView houseNumberTF;
    TextView directionsTF;
    TextView addressNameTF;
    Button saveBtn;
    DorvetiaApplication myApp;
    /**
     * Set only while a save is in flight. The save callback checks that it is still showing before
     * dismissing it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);

        myApp = (DorvetiaApplication)getApplicationContext();

        // The form starts on country "kw" with no city or area. These are written through to the
        // application so the city selector queries that country even if the country screen is
        // never opened.
        selectedCountry = "kw";
        myApp.setGlobalNewAddressCountry(selectedCountry);
        myApp.setGlobalNewAddressCity(null);
        myApp.setGlobalNewAddressArea(null);

        countryBtn = (Button)findViewById(R.id.countryBtn);
        cityBtn = (Button)findViewById(R.id.cityBtn);
        areaBtn = (Button)findViewById(R.id.areaBtn);
        blockTF = (TextView)findViewById(R.id.blockTF);
        streetTF = (TextView)findViewById(R.id.streetTF);
        jaddaTF = (TextView)findViewById(R.id.jaddaTF);
        houseNumberTF = (TextView)findViewById(R.id.houseNumberTF);
        directionsTF = (TextView)findViewById(R.id.directionsTF);
        addressNameTF = (TextView)findViewById(R.id.addressNameTF);
        saveBtn = (Button)findViewById(R.id.saveBtn);

        // City and area start in the grey placeholder colour. The primary colour marks a field
        // that holds a choice, as onActivityResult sets it.
        cityBtn.setTextColor(ContextCompat.getColor(this, R.color.colorLightGrey));
        areaBtn.setTextColor(ContextCompat.getColor(this, R.color.colorLightGrey));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        assert toolbar != null;
        toolbar.setTitle("House");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        countryBtn.setText(myApp.getCountryName(selectedCountry));

        countryBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        if (countryBtn != null) {
            countryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("countryBtn", "countryBtn");
                    // Request code 0 pairs with the country branch in onActivityResult; codes 1
                    // and 2 below pair with the city and area branches.
                    Intent intent = new Intent(v.getContext(), CountrySelectActivity.class);
                    startActivityForResult(intent, 0);

                }
            });
        }

        if (cityBtn != null) {
            cityBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("cityBtn", "cityBtn");
                    Intent intent = new Intent(v.getContext(), CitySelectActivity.class);
                    // CitySelectActivity as shown reads the country from the application object
                    // rather than from this extra.
                    intent.putExtra("selectedCountry", myApp.getGlobalNewAddressCountry());
                    startActivityForResult(intent, 1);

                }
            });
        }

        if (areaBtn != null) {
            areaBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("areaBtn", "areaBtn");
                    // Areas are queried by city, so without a city there is nothing to list, and
                    // the user gets a toast instead of the area screen.
                    if (myApp.getGlobalNewAddressCity() == null) {
                        CharSequence text = "Please select city first";
                        int duration = Toast.LENGTH_SHORT;
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }else{
                        Intent intent = new Intent(v.getContext(), AreaSelectActivity.class);
                        intent.putExtra("selectedArea", "");
                        startActivityForResult(intent, 2);
                    }

                }
            });
        }

        if (saveBtn != null) {
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("saveBtn", "saveBtn");
                    saveAddress();
                }
            });
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up discards the pending country, city and area before leaving, so the selectors
                // and the next form start empty.
                myApp.setGlobalNewAddressCountry(null);
                myApp.setGlobalNewAddressCity(null);
                myApp.setGlobalNewAddressArea(null);
                this.finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 0) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                CharSequence text = "Country Selected: " + myApp.getCountryName(myApp.getGlobalNewAddressCountry());
                int duration = Toast.LENGTH_SHORT;
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                countryBtn.setText(myApp.getCountryName(myApp.getGlobalNewAddressCountry()));
                // selectedCountry must follow the application value here because saveAddress both
                // checks and stores this field.
                selectedCountry = myApp.getGlobalNewAddressCountry();
                countryBtn.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                // The block field applies only to country "kw": it is hidden for any other
                // country, and saveAddress likewise demands a block only when the country is "kw".
                if (!selectedCountry.equals("kw")) {
                    blockTF.setVisibility(View.GONE);
                }else{
                    blockTF.setVisibility(View.VISIBLE);
                }

                // A new country invalidates the shown city and area, so both buttons go back to
                // their grey placeholder labels.
                cityBtn.setText("City");
                cityBtn.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey));
                areaBtn.setText("Area");
                areaBtn.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey));

            }
        }
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // CitySelectActivity also clears the stored area when a city is picked, so the
                // area button is reset to its placeholder to match.
                CharSequence text = "City Selected:" + myApp.getGlobalNewAddressCity().getString("cityName");
                int duration = Toast.LENGTH_SHORT;
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                cityBtn.setText(myApp.getGlobalNewAddressCity().getString("cityName"));
                cityBtn.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                areaBtn.setText("Area");
                areaBtn.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey));
            }
        }
        if (requestCode == 2) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                CharSequence text = "City Selected:" + myApp.getGlobalNewAddressArea().getString("areaNameEn");
                int duration = Toast.LENGTH_SHORT;
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                // The label comes from the area's "areaNameEn" field, the same field
                // AreaSelectActivity sorts its list by.
                areaBtn.setText(myApp.getGlobalNewAddressArea().getString("areaNameEn"));
                areaBtn.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
        }
    }


    /**
     * Checks the required inputs in order and stops at the first gap, showing one toast that names
     * it. For example, with no city and an empty street the message is only "Select city". When
     * nothing is missing it builds the Address object and saves it in the background.
     */
    public void saveAddress() {

        boolean isSomethingMissing = false;
        String errorStr = "";
        if (selectedCountry == null) {
            isSomethingMissing = true;
            errorStr = "Select country";
        }else if (myApp.getGlobalNewAddressCity() == null) {
            isSomethingMissing = true;
            errorStr = "Select city";
        }else if (myApp.getGlobalNewAddressArea() == null) {
            isSomethingMissing = true;
            errorStr = "Select area";
        }else if (blockTF.getText().toString().matches("") && selectedCountry.equals("kw")) {
            isSomethingMissing = true;
            errorStr = "Enter block";
        }else if (streetTF.getText().toString().matches("")) {
            isSomethingMissing = true;
            errorStr = "Enter street";
        }else if (houseNumberTF.getText().toString().matches("")) {
            isSomethingMissing = true;
            errorStr = "Enter house number";
        }

        if (isSomethingMissing) {

            CharSequence text = errorStr;
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(this, text, duration);
            toast.show();

        }else{
            // The address links to the current user and to the area object, and the city itself is
            // not stored. Block, jadda and directions are saved as typed, even when empty or
            // hidden.
            ParseUser me = ParseUser.getCurrentUser();
            ParseObject address = new ParseObject("Address");
            address.put("userObj", me);
            address.put("country", selectedCountry);
            address.put("areaObj", myApp.getGlobalNewAddressArea());
            // An empty address name falls back to "my house".
            address.put("addressName", addressNameTF.getText().toString().matches("") ? "my house" : addressNameTF.getText().toString());
            address.put("block", blockTF.getText().toString());
            address.put("street", streetTF.getText().toString());
            address.put("jadda", jaddaTF.getText().toString());
            address.put("houseNumber", houseNumberTF.getText().toString());
            address.put("extraDirections", directionsTF.getText().toString());
            address.put("addressType", "house");
            // Timestamp set at save time; AddressSelectActivity orders the list by this field,
            // newest first.
            address.put("selectedDateTime", new Date());

            if(!isSomethingMissing) {
                // The dialog cannot be cancelled, so the user stays on the form until the save
                // callback dismisses it.
                progressDialog = ProgressDialog.show(AddressEditActivity.this, "", "Loading");
                progressDialog.setCancelable(false);

                address.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On success the pending selection is cleared and the form closes. On
                        // failure the error is shown, and the form stays open with its input so
                        // Save can be tried again.
                        if (e == null) {
                            myApp.setGlobalNewAddressCountry(null);
                            myApp.setGlobalNewAddressCity(null);
                            myApp.setGlobalNewAddressArea(null);
                            AddressEditActivity.this.finish();
                        } else {
                            Log.e("error", e.toString());
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();

                        }

                    }
                });
            }
        }
    }
}
