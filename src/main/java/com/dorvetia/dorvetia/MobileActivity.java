/*
 * Collects a mobile number and a dialling code, sends a random four-digit code to that number, and
 * when the customer enters the matching code saves the number on the Parse user.
 * CountryCodeActivity supplies the dialling code, and its "countryCode" result updates the button
 * label. sendCode makes the SMS request on a worker thread and hands the outcome back to the main
 * thread, which records the code and target number only on success. verify compares the entry
 * against that record, so it can pass only after a successful send, and it finishes the screen
 * once the user is saved.
 */
package com.dorvetia.dorvetia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.twilio.sdk.TwilioRestClient;
import com.twilio.sdk.TwilioRestException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Verifies the customer's mobile number: a four-digit code goes out by SMS through Twilio, and the
 * right code marks the number as verified on the current user, which lets the customer order.
 */
public class MobileActivity extends AppCompatActivity {
    /**
     * Request code for the CountryCodeActivity pick, checked in onActivityResult.
     */
    private static final int REQUEST_COUNTRY_CODE = 0;

    Button countryCodeBtn;
    Button sendCodeBtn;
    Button verifyBtn;
    EditText mobileTF;
    EditText codeTF;
    // The app's default country is "kw".
    String countryCode = "965";
    // The code last sent, and the number it went to; the number is saved only once verified.
    String sentCode;
    String sentCountryCode;
    String sentMobile;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Verify Mobile");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        countryCodeBtn = (Button) findViewById(R.id.countryCodeBtn);
        sendCodeBtn = (Button) findViewById(R.id.sendCodeBtn);
        verifyBtn = (Button) findViewById(R.id.verifyBtn);
        mobileTF = (EditText) findViewById(R.id.mobileTF);
        codeTF = (EditText) findViewById(R.id.codeTF);

        countryCodeBtn.setText("+" + countryCode);
        countryCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(v.getContext(), CountryCodeActivity.class), REQUEST_COUNTRY_CODE);
            }
        });
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the previous code and label in place.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK) {
            countryCode = data.getStringExtra("countryCode");
            countryCodeBtn.setText("+" + countryCode);
        }
    }

    public void sendCode() {
        // matches("") is true only for an empty field, so a number made only of spaces still goes
        // out.
        if (mobileTF.getText().toString().matches("")) {
            Toast.makeText(this, "Enter mobile number", Toast.LENGTH_SHORT).show();
            return;
        }
        // nextInt(10000) gives 0 to 9999 and %04d pads it to four digits, so 42 becomes "0042";
        // Locale.US keeps the digits ASCII.
        final String code = String.format(Locale.US, "%04d", new Random().nextInt(10000));
        // Everything the worker needs is copied into finals now, so changing the country or the
        // typed number while the request runs does not change what gets recorded.
        final String toCountryCode = countryCode;
        final String toMobile = mobileTF.getText().toString();
        final String accountSid = getString(R.string.twilio_account_sid);
        final String authToken = getString(R.string.twilio_auth_token);
        final String endpoint = getString(R.string.twilio_endpoint);
        final String from = getString(R.string.twilio_from_number);

        progressDialog = ProgressDialog.show(this, "", "Sending Code");
        // The dialog cannot be cancelled, so the screen stays blocked until the worker reports
        // back.
        progressDialog.setCancelable(false);

        // The SMS call is a blocking network request, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on success; a Twilio error replaces it with the message shown to the
                // user.
                String error = null;
                try {
                    TwilioRestClient client = new TwilioRestClient(accountSid, authToken, endpoint);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("To", "+" + toCountryCode + toMobile));
                    params.add(new BasicNameValuePair("From", from));
                    params.add(new BasicNameValuePair("Body", "Your Dorvetia code is " + code));
                    client.getAccount().getMessageFactory().create(params);
                } catch (TwilioRestException e) {
                    Log.e("twilio", e.toString());
                    error = e.getErrorMessage();
                }
                final String result = error;
                // Toasts and the dialog must be handled on the main thread, and writing the sent
                // fields there means verify, which also runs on that thread, reads them
                // consistently.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (result == null) {
                            // Only a successful send overwrites the record, so after a failed
                            // resend the earlier code still verifies.
                            sentCode = code;
                            sentCountryCode = toCountryCode;
                            sentMobile = toMobile;
                            Toast.makeText(getApplicationContext(), "Code sent", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    public void verify() {
        String code = codeTF.getText().toString();
        // Before any successful send, sentCode is null, so equals fails and every entry, empty or
        // not, is rejected.
        if (code.matches("") || !code.equals(sentCode)) {
            Toast.makeText(this, "Wrong code", Toast.LENGTH_SHORT).show();
            return;
        }
        ParseUser me = ParseUser.getCurrentUser();
        // The saved number is the one the code went to, not whatever the field holds now.
        me.put("phonecode", sentCountryCode);
        me.put("phonelocal", sentMobile);
        me.put("phoneVerified", true);

        progressDialog = ProgressDialog.show(this, "", "Loading");
        progressDialog.setCancelable(false);
        me.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    Toast.makeText(getApplicationContext(), "Mobile verified", Toast.LENGTH_SHORT).show();
                    // The screen closes only after the save succeeds; on error it stays open for
                    // another try.
                    finish();
                } else {
                    Log.e("error", e.toString());
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
