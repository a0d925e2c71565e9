/*
 * Renders a past-order list, one row per order object. Each row has a text block with price,
 * payment method, rating, date and time slot, plus a coloured status label and the company logo.
 * Currency comes from the order's country and the slot text from the app's 12-hour formatter. The
 * logo is loaded asynchronously with Picasso. setApp must be called before the list is drawn,
 * because getView uses the app object it stores.
 */
package com.dorvetia.dorvetia;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class historyAdapter extends BaseAdapter {

    Context context;
    List<ParseObject> orders;
    private static LayoutInflater inflater = null;
    DorvetiaApplication myApp;

    public DorvetiaApplication getApp(){
        return myApp;
    }

    /**
     * Must run before the first getView, since timeFrom24To12 and getPaymentMethod are called on
     * this object.
     */
    public void setApp(DorvetiaApplication app){
        myApp = app;
    }

    public historyAdapter(Context context, List<ParseObject> orders) {
        this.context = context;
        this.orders = orders;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return orders.size();
    }

    public Object getItem(int position) {
        return orders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(R.layout.row_order, null);
        }

        TextView priceText = (TextView) vi.findViewById(R.id.priceText);
        TextView statusText = (TextView) vi.findViewById(R.id.statusText);
        ImageView logoImageView = (ImageView) vi.findViewById(R.id.logoImage);
        ParseObject order = orders.get(position);
        ParseObject company = order.getParseObject("companyObj");
        ParseObject timeSlot = order.getParseObject("timeslotObj");
        Date date = order.getDate("dayDate");
        int time = timeSlot.getInt("time");
        // Slots are treated as one hour long, so a slot at 14 shows as 14 to 15 before conversion
        // to 12-hour text.
        int timeTo = timeSlot.getInt("time")+1;

        // A missing country becomes empty text, which falls through to kwd below.
        String country = order.getString("country")==null ? "":order.getString("country");

        String currency;
        if (country.equals("qa")){
            currency="qar";
        } else if (country.equals("sa")){
            currency="sar";
        } else if (country.equals("ae")){
            currency="aed";
        } else {
            currency="kwd";
        }

        String timeStr = getApp().timeFrom24To12(time) + " - " +
                getApp().timeFrom24To12(timeTo);
        String rating = "";
        // Only ratings above zero are shown; 4 gives " (4/5)", while zero or unset adds nothing.
        if (order.getInt("clientRating") > 0){
            int ratingInt = order.getInt("clientRating");
            rating = " ("+ratingInt+"/5)";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMM dd, yyyy");
        String status = order.getString("status");
        // With a payment method, the text gets a leading comma and the app's display name for it.
        // Without one, it adds nothing.
        String paymentMethod = order.getString("paymentMethod")==null ? "" : ", " + myApp.getPaymentMethod(order.getString("paymentMethod"));
        double price = order.getDouble("price");
        // The stored price is the discounted one, so the list price is recovered by dividing:
        // price 8 with discount 0.2 gives 8 / 0.8 = 10.
        double realPrice = order.getDouble("price") / (1 - order.getDouble("discount"));
        // Prints up to three decimals and drops trailing zeros, so 10.0 shows as "10" and 7.125 as
        // "7.125".
        NumberFormat nf = new DecimalFormat("##.###");
        String sellingPriceStr = nf.format(price) + " " + currency.toUpperCase();
        String realPriceStr = nf.format(realPrice) + " " + currency.toUpperCase();

        if (order.getDouble("discount")>0){
            SpannableString priceString = new SpannableString(realPriceStr + "  " + sellingPriceStr + paymentMethod + rating + "\n" +
                    sdf.format(date)+ " at "+ timeStr);
            // The strikethrough covers only the list price at the start, leaving the paid price
            // after it plain.
            priceString.setSpan(new StrikethroughSpan(), 0, realPriceStr.length(), 0);
            priceText.setText(priceString);
        } else {
            SpannableString priceString = new SpannableString(sellingPriceStr + paymentMethod  + rating + "\n" +
                    sdf.format(date)+ "\n"+ timeStr);
            priceText.setText(priceString);
        }

        if (status.equals("confirmed")){
            statusText.setText("Confirmed");
            statusText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else if(status.equals("delivered")){
            statusText.setText("Delivered");
            statusText.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGrey));
        } else if(status.equals("canceled")){
            statusText.setText("Canceled");
            statusText.setTextColor(Color.RED);
        }

        try{
            // Any failure here, such as an order without a company or a company without a logo,
            // lands in the catch below.
            Uri imageUriLogo = Uri.parse(company.getParseFile("logo").getUrl());
            Picasso.with(context).load(imageUriLogo.toString()).into(logoImageView);
        }catch (Exception e){
            // Cancelling first keeps a pending load for this recycled row's previous order from
            // filling the image after it is cleared.
            Picasso.with(context).cancelRequest(logoImageView);
            logoImageView.setImageDrawable(null);
            e.printStackTrace();
        }

        return vi;
    }
}
