/*
 * Validates an apartment address form and saves it as a new Address object owned by the current
 * user. The country starts as "kw", and the country, city and area buttons open select screens
 * under request codes 0, 1 and 2. onActivityResult reads each choice from the shared fields those
 * screens fill and updates the button labels. saveAddress checks the required fields in a fixed
 * order and reports the first one missing; otherwise it writes every field, addressType
 * "apartment" and the current time, and closes the screen once the save succeeds.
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
 * Form for a new apartment address. The country, city and area choices live in
 * DorvetiaApplication's shared new-address fields, which the select screens also use. This screen
 * resets them on entry, on toolbar back and after a successful save.
 */
public class AddressApartmentEditActivity extends AppCompatActivity {
    DorvetiaApplication myApp;

    Button countryBtn, cityBtn, areaBtn, saveBtn;

    TextView addressNameTF, blockTF, streetTF, jaddaTF, buildingNumberTF, floorNumberTF, apartmentNumberTF, directionsTF;

    /**
     * Local copy of the country code; saveAddress reads this rather than the shared field, and it
     * changes only when the country screen returns OK.
     */
    String selectedCountry;

    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_apartment_edit);

        myApp = (DorvetiaApplication) this.getApplicationContext();

        // "kw" is also the only code for which the block field is shown and required.
        selectedCountry = "kw";
        myApp.setGlobalNewAddressCountry(selectedCountry);
        myApp.setGlobalNewAddressCity(null);
        myApp.setGlobalNewAddressArea(null);

        countryBtn = (Button) findViewById(R.id.countryBtn);
        cityBtn = (Button) findViewById(R.id.cityBtn);
        areaBtn = (Button) findViewById(R.id.areaBtn);

        blockTF = (TextView) findViewById(R.id.blockTF);
        streetTF = (TextView) findViewById(R.id.streetTF);
        jaddaTF = (TextView) findViewById(R.id.jaddaTF);
        buildingNumberTF = (TextView) findViewById(R.id.buildingNumberTF);
        floorNumberTF = (TextView) findViewById(R.id.floorNumberTF);
        apartmentNumberTF = (TextView) findViewById(R.id.apartmentNumberTF);
        directionsTF = (TextView) findViewById(R.id.directionsTF);
        addressNameTF = (TextView) findViewById(R.id.addressNameTF);

        saveBtn = (Button) findViewById(R.id.saveBtn);

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setTitle("Apartment");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Shows the default country's name before any selection is made.
        countryBtn.setText(myApp.getCountryName(selectedCountry));


        if (countryBtn != null) {
            countryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("countryBtn", "countryBtn");
                    Intent intent = new Intent(v.getContext(), CountrySelectActivity.class);
                    // Request code 0 tells onActivityResult that the result is a country.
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
                    // The city screen receives the current shared country code under the
                    // selectedCountry extra.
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
                    // The guard reads the shared city, not the button label, so an area cannot be
                    // picked until a city screen has set one.
                    if (myApp.getGlobalNewAddressCity() == null) {
                        CharSequence text = "Please select city first";
                        int duration = Toast.LENGTH_SHORT;
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    } else {
                        Intent intent = new Intent(v.getContext(), AreaSelectActivity.class);
                        // Sends an empty selectedArea extra; request code 2 marks the area result.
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

    //when main toolbar back button is pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the toolbar clears the shared choices so the next form does not
                // inherit them.
                myApp.setGlobalNewAddressCountry(null);
                myApp.setGlobalNewAddressCity(null);
                myApp.setGlobalNewAddressArea(null);
                this.finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;

        }
        return retValue;
    }


    //Get result back from SelectActivities

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, so a cancelled select screen leaves labels and
        // selectedCountry unchanged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                CharSequence text = "Country Selected: " + myApp.getCountryName(myApp.getGlobalNewAddressCountry());
                int duration = Toast.LENGTH_SHORT;
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                countryBtn.setText(myApp.getCountryName(myApp.getGlobalNewAddressCountry()));
                countryBtn.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                // For any country other than "kw" the block field is hidden, and saveAddress then
                // no longer requires it.
                selectedCountry = myApp.getGlobalNewAddressCountry();
                if (!selectedCountry.equals("kw")) {
                    blockTF.setVisibility(View.GONE);
                } else {
                    blockTF.setVisibility(View.VISIBLE);
                }

                // City and area labels go back to grey placeholders; this method does not clear
                // the shared city and area values themselves.
                cityBtn.setText("City");
                cityBtn.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey));

                areaBtn.setText("Area");
                areaBtn.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey));
            }
        }

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The label text comes from the cityName field of the city object that the city
                // screen stored in the shared field.
                CharSequence text = "City Selected:" + myApp.getGlobalNewAddressCity().getString("cityName");
                int duration = Toast.LENGTH_SHORT;
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                cityBtn.setText(myApp.getGlobalNewAddressCity().getString("cityName"));
                cityBtn.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                // A new city resets only the area label, since the country is unchanged.
                areaBtn.setText("Area");
                areaBtn.setTextColor(ContextCompat.getColor(context, R.color.colorLightGrey));
            }
        }

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The area label and toast use the area object's areaNameEn field.
                CharSequence text = "City Selected:" + myApp.getGlobalNewAddressArea().getString("areaNameEn");
                int duration = Toast.LENGTH_SHORT;
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                areaBtn.setText(myApp.getGlobalNewAddressArea().getString("areaNameEn"));
                areaBtn.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
        }


    }


    //save Address
    public void saveAddress() {
        // Checks run in this order: country, city, area, block (only for "kw"), street, building,
        // floor, apartment. Only the first gap is reported; for example, an empty street and an
        // empty floor with everything else filled give "Enter street".
        boolean isSomethingMissing = false;
        String errorStr = "";
        if (selectedCountry == null) {
            isSomethingMissing = true;
            errorStr = "Select country";
        } else if (myApp.getGlobalNewAddressCity() == null) {
            isSomethingMissing = true;
            errorStr = "Select city";
        } else if (myApp.getGlobalNewAddressArea() == null) {
            isSomethingMissing = true;
            errorStr = "Select area";
        } else if (blockTF.getText().toString().matches("") && selectedCountry.equals("kw")) {
            isSomethingMissing = true;
            errorStr = "Enter block";
        } else if (streetTF.getText().toString().matches("")) {
            isSomethingMissing = true;
            errorStr = "Enter street";
        } else if (buildingNumberTF.getText().toString().matches("")) {
            isSomethingMissing = true;
            errorStr = "Enter building number";
        } else if (floorNumberTF.getText().toString().matches("")) {
            isSomethingMissing = true;
            errorStr = "Enter floor number";
        } else if (apartmentNumberTF.getText().toString().matches("")) {
            isSomethingMissing = true;
            errorStr = "Enter apartment number";
        }

        if (isSomethingMissing) {
            Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
        } else {
            // The address is owned by whichever user is logged in at save time.
            ParseUser me = ParseUser.getCurrentUser();
            ParseObject address = new ParseObject("Address");
            address.put("userObj",me);
            address.put("country", selectedCountry);
            address.put("areaObj", myApp.getGlobalNewAddressArea());
            // An empty address name is saved as "my apartment".
            address.put("addressName",addressNameTF.getText().toString().matches("") ? "my apartment" : addressNameTF.getText().toString());
            // Block is saved even when the field is hidden for another country, holding whatever
            // text is left in it, possibly empty.
            address.put("block", blockTF.getText().toString());
            address.put("street", streetTF.getText().toString());
            // Jadda and extra directions are optional and are saved exactly as typed, possibly
            // empty.
            address.put("jadda", jaddaTF.getText().toString());
            address.put("buildingNumber", buildingNumberTF.getText().toString());
            address.put("floorNumber", floorNumberTF.getText().toString());
            address.put("apartmentNumber", apartmentNumberTF.getText().toString());
            address.put("extraDirections", directionsTF.getText().toString());
            address.put("addressType", "apartment");
            // Creation time, which the address list uses to sort newest first.
            address.put("selectedDateTime", new Date());
            if (!isSomethingMissing) {
                progressDialog = ProgressDialog.show(this, "", "Loading");
                // The dialog cannot be cancelled, so the user cannot leave while the save is
                // running.
                progressDialog.setCancelable(false);
                address.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The dialog is closed whether the save worked or failed, before the
                        // result is handled.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (e == null) {
                            // The shared fields are cleared only after a successful save. On
                            // failure the form and choices stay on screen and the error is
                            // shown.
                            myApp.setGlobalNewAddressCountry(null);
                            myApp.setGlobalNewAddressCity(null);
                            myApp.setGlobalNewAddressArea(null);
                            finish();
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
