/*
 * Fetches one Order named by the "ORDER_ID" extra, together with its company, time slot and
 * address, and fills a text summary. The company's cash and knet flags decide which payment
 * buttons show. Cash confirms the order at once; Knet opens WebViewActivity at a payment URL and
 * confirms only when that screen returns RESULT_OK with a "trackid". Both paths end in saveOrder,
 * which saves the shared order field and closes the screen on success.
 */
package com.dorvetia.dorvetia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Shows a new order (extra "ORDER_ID") and takes its payment: cash, or Knet through
 * WebViewActivity. Each button shows only when the company takes that payment.
 */
public class OrderDetailsActivity extends AppCompatActivity {
    /**
     * Request code for the WebViewActivity payment, checked in onActivityResult.
     */
    private static final int REQUEST_KNET = 0;

    DorvetiaApplication myApp;
    TextView detailsText;
    Button cashBtn;
    Button knetBtn;
    /**
     * Null until getOrder's callback stores the fetched row; the button handlers and
     * onActivityResult all write into this object.
     */
    ParseObject order;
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
        setContentView(R.layout.activity_order_details);
        myApp = (DorvetiaApplication) getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Order Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        detailsText = (TextView) findViewById(R.id.detailsText);
        cashBtn = (Button) findViewById(R.id.cashBtn);
        knetBtn = (Button) findViewById(R.id.knetBtn);

        cashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method and status are set together on the local object and sent in one save.
                order.put("paymentMethod", "cash");
                order.put("status", "confirmed");
                saveOrder("Order confirmed, pay in cash");
            }
        });
        knetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds orderId and amount to the payment base URL. The ##.### pattern keeps up to
                // three decimals and drops trailing zeros, so a price of 12.5 gives "12.5" and 4.0
                // gives "4".
                String paymentUrl = Uri.parse(getString(R.string.knet_payment_url)).buildUpon()
                        .appendQueryParameter("orderId", order.getObjectId())
                        .appendQueryParameter("amount", new DecimalFormat("##.###").format(order.getDouble("price")))
                        .build().toString();
                Intent intent = new Intent(OrderDetailsActivity.this, WebViewActivity.class);
                intent.putExtra("paymentURL", paymentUrl);
                // The result comes back to onActivityResult under REQUEST_KNET.
                startActivityForResult(intent, REQUEST_KNET);
            }
        });

        getOrder();
    }

    public void getOrder() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Order");
        // All three pointers are included because showOrder reads the company's name and flags,
        // the slot's time and the address name straight from the fetched order.
        query.include("companyObj");
        query.include("timeslotObj");
        query.include("addressObj");

        progressDialog = ProgressDialog.show(this, "", "Loading Order", true);
        query.getInBackground(getIntent().getStringExtra("ORDER_ID"), new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    order = object;
                    showOrder();
                } else {
                    Log.d("order", "Error: " + e.getMessage());
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void showOrder() {
        ParseObject company = order.getParseObject("companyObj");
        // time is an hour of the day: 14 gives "2:00 PM - 3:00 PM" and 23 gives "11:00 PM - 12:00
        // AM".
        int time = order.getParseObject("timeslotObj").getInt("time");
        // The day and hour range read as in OffersActivity's header.
        String hours = myApp.timeFrom24To12(time) + " - " + myApp.timeFrom24To12(time + 1);
        // Formatted with the device's default locale and time zone.
        String day = new SimpleDateFormat("EEE, MMM d, yyyy").format(order.getDate("dayDate"));
        String details = company.getString("name") + "\n" + day + " at " + hours + "\n"
                + order.getParseObject("addressObj").getString("addressName") + "\n"
                + "Price: " + new DecimalFormat("##.###").format(order.getDouble("price"));
        // The discount flag only adds a line; the price shown is the stored one, unchanged.
        if (getIntent().getBooleanExtra("isDiscount", false)) {
            details += "\nDiscount applied";
        }
        detailsText.setText(details);
        // A company with neither flag set shows no payment button at all.
        cashBtn.setVisibility(company.getBoolean("cash") ? View.VISIBLE : View.GONE);
        knetBtn.setVisibility(company.getBoolean("knet") ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results under other request codes are ignored.
        if (requestCode == REQUEST_KNET) {
            if (resultCode == RESULT_OK) {
                order.put("paymentMethod", "knet");
                // trackid is the reference WebViewActivity returns with a successful payment, and
                // it is saved alongside the method.
                order.put("trackid", data.getStringExtra("trackid"));
                order.put("status", "confirmed");
                saveOrder("Payment done, order confirmed");
            } else {
                Toast.makeText(getApplicationContext(), "Payment failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Saves the paid order, then closes the screen with the message. */
    void saveOrder(final String message) {
        progressDialog = ProgressDialog.show(this, "", "Loading");
        progressDialog.setCancelable(false);
        order.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    // Finishing only on success keeps the screen open after a failed save, so the
                    // user can press a button again with the changes still on the order.
                    finish();
                } else {
                    Log.e("error", e.toString());
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
