/*
 * Drives an offers list that mixes company header rows with offer rows beneath them, in the order
 * they were added. Header positions are kept in a sorted set, which getItemViewType uses so each
 * recycled view gets the matching layout and ViewHolder. Offer rows show only title and price
 * unless their position equals selectionId; that row expands to details and an order button, which
 * hands the offer to the parent activity. setContext and setParent must be called before rows are
 * drawn or clicked. Prices use a currency taken from the app's globally selected address.
 */
package com.dorvetia.dorvetia;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.TreeSet;

class offersAdapter extends BaseAdapter {

    DorvetiaApplication myApp;
    /**
     * Recomputed at the start of each getView from the selected address, so every row uses the
     * current country.
     */
    String currency;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private LayoutInflater mInflater;

    /**
     * Position of the expanded offer row. -1 matches no position, so all rows start collapsed, and
     * a change shows only once the rows are drawn again.
     */
    public int selectionId = -1;

    /**
     * Receives the orderNow call from the order button, so it must be set before any button is
     * clicked.
     */
    private OffersActivity theParent;

    public void setParent(OffersActivity offersActivity) {
        theParent = offersActivity;
    }

    public OffersActivity getParent() {
        return theParent;
    }

    /**
     * Used for the application object and for Picasso. The constructor uses its own context only
     * for the inflater, so this has to be set separately.
     */
    private Context myContext;

    public void setContext(Context thisContext) {
        myContext = thisContext;
    }

    public Context getContext() {
        return myContext;
    }

    private ArrayList<ParseObject> mData = new ArrayList<>();
    /**
     * Indices into mData of company header rows; every other index is an offer row.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    public offersAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each add calls notifyDataSetChanged, so loading many items refreshes the list once per item.
     */
    public void addItem(final ParseObject item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final ParseObject item) {
        mData.add(item);
        // The header's index is the slot just filled, so adding after three items records 3.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle header and offer rows separately, so a view's tag always
        // holds the holder its own layout filled.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ParseObject getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);
        myApp = (DorvetiaApplication)myContext.getApplicationContext();
        // Country comes from the global selected address: qa, sa and ae map to their own
        // currencies, and anything else to kwd.
        String country = myApp.getGlobalSelectedAddress().getString("country");
        if (country.equals("qa")){
            currency="qar";
        } else if (country.equals("sa")){
            currency="sar";
        } else if (country.equals("ae")){
            currency="aed";
        } else {
            currency="kwd";
        }

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only the views for the row's own type are looked up; header holders leave the offer
            // fields null, and offer holders leave the header fields null.
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.row_offer_expanded, null);
                    holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                    holder.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
                    holder.detailsTextView = (TextView) convertView.findViewById(R.id.detailsTextView);
                    holder.orderBtn = (Button) convertView.findViewById(R.id.orderBtn);
                    // New offer rows start collapsed. The click listener is attached once here and
                    // finds its offer through the position tag set on each bind.
                    holder.detailsTextView.setVisibility(View.GONE);
                    holder.orderBtn.setVisibility(View.GONE);
                    holder.orderBtn.setOnClickListener(myButtonClickListener);
                    convertView.setMinimumHeight(40);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.header_offer, null);
                    holder.companyNameTextView = (TextView) convertView.findViewById(R.id.textSeparator);
                    holder.paymentMethodsTextView = (TextView) convertView.findViewById(R.id.textSeparator2);
                    convertView.setMinimumHeight(150);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getItemViewType(position) == TYPE_ITEM) {
            Log.d("YYY OFFER_NOT_NULL", "YYY OFFER_NOT_NULL");
            // Updated on every bind, because a recycled button may now belong to a different
            // position.
            holder.orderBtn.setTag(position);
            if (mData.get(position) != null) {
                Log.d("OFFER_NOT_NULL", "OFFER_NOT_NULL");
                ParseObject offer = mData.get(position);
                // durationLabel is decimal hours. For 1.75, h = 1 and m = 45. Minutes are
                // rounded, so 2.3 gives 18 and 1.99 gives 59.
                int h = (int) offer.getDouble("durationLabel");
                double hourFraction = offer.getDouble("durationLabel") - h;
                int m = (int) Math.round(hourFraction * 60);

                String durationLabel = "Duration: " + h + " h, " + m + " m";
                NumberFormat nf = new DecimalFormat("##.###");
                double price = offer.getDouble("price");
                // Here the stored price is the list price and the discount is applied to it. With
                // 10 and discount 0.25, the row shows "10 KWD" struck through in black, then "7.5
                // KWD".
                double discountedPrice = offer.getDouble("price") * (1 - offer.getDouble("discount"));
                String realPriceStr = nf.format(price) + " " + currency.toUpperCase();
                String discountedPriceStr = nf.format(discountedPrice) + " " + currency.toUpperCase();
                if (offer.getDouble("discount") > 0) {
                    SpannableString titleString = new SpannableString(realPriceStr + "  " + discountedPriceStr);
                    titleString.setSpan(new StrikethroughSpan(), 0, realPriceStr.length(), 0);
                    titleString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, realPriceStr.length(), 0);
                    holder.priceTextView.setText(titleString);
                } else {
                    holder.priceTextView.setText(realPriceStr);
                }

                String title = offer.getString("title");
                String details = offer.getString("details");
                holder.titleTextView.setText(title);
                // Only the row at selectionId shows details, duration and the order button. Other
                // rows clear and hide them, so a recycled row never keeps an old expansion.
                if (selectionId == position) {
                    holder.detailsTextView.setText(details + "\n\n" + durationLabel);
                    holder.detailsTextView.setVisibility(View.VISIBLE);
                    holder.orderBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.detailsTextView.setText("");
                    holder.detailsTextView.setVisibility(View.GONE);
                    holder.orderBtn.setVisibility(View.GONE);
                }
            } else {
                Log.d("OFFER_NULL", "OFFER_NULL");
            }
        }

        if (getItemViewType(position) == TYPE_SEPARATOR) {
            if (mData.get(position) != null) {
                Log.d("COMPANY_NOT_NULL", "COMPANY_NOT_NULL");
                ParseObject company = mData.get(position);
                String name = company.getString("name");
                boolean knet = company.getBoolean("knet");
                boolean cash = company.getBoolean("cash");
                company.getBoolean("creditCard");
                // Only the cash and knet flags feed the label, in that order; both true gives "
                // Cash, Knet" once the comma is dropped.
                String paymentLabel = (cash?" Cash,":"")
                        + (knet?" Knet,":"");
                // drop the trailing comma
                if (!paymentLabel.isEmpty()) {
                    paymentLabel = paymentLabel.substring(0, paymentLabel.length()-1);
                }
                holder.paymentMethodsTextView.setText(paymentLabel);

                /*-----------  Photos Loading  -----------------*/

                String fileObjectHeader = company.getParseFile("headerPhoto").getUrl();
                if (fileObjectHeader.isEmpty()) Log.d("fileObjectHeader.isEmpty()", "fileObjectHeader.isEmpty()");
                else Log.d("NOT fileObjectHeader.isEmpty()", "NOT fileObjectHeader.isEmpty()");

                String fileObjectLogo = company.getParseFile("logo").getUrl();
                if (fileObjectLogo.isEmpty()) Log.d("fileObjectLogo.isEmpty()", "fileObjectLogo.isEmpty()");
                else Log.d("NOT fileObjectLogo.isEmpty()", "NOT fileObjectLogo.isEmpty()");

                // These image views are looked up on every bind rather than stored when the row is
                // inflated.
                holder.imageViewHeader = (ImageView) convertView.findViewById(R.id.headerImage);
                holder.imageViewLogo = (ImageView) convertView.findViewById(R.id.logoImage);
                holder.imageViewRatings = (ImageView) convertView.findViewById(R.id.starsImage);

                // Both URLs come from files read without null checks, so each company header needs
                // a headerPhoto and a logo.
                Uri imageUriHeader = Uri.parse(fileObjectHeader);
                Uri imageUriLogo = Uri.parse(fileObjectLogo);
                Picasso.with(getContext()).load(imageUriHeader.toString()).into(holder.imageViewHeader);
                Picasso.with(getContext()).load(imageUriLogo.toString()).into(holder.imageViewLogo);

                holder.companyNameTextView.setText(" " + name);
                // A rating of exactly zero hides the stars; any other value picks an image from
                // starsImageNameByRating.
                if (company.getDouble("ratings") == 0) {
                    holder.imageViewRatings.setVisibility(View.GONE);
                } else {
                    holder.imageViewRatings.setVisibility(View.VISIBLE);
                    holder.imageViewRatings.setImageResource(starsImageNameByRating(company.getDouble("ratings")));
                }
            }else {
                Log.d("COMPANY_NULL", "COMPANY_NULL");
            }
        }

        return convertView;
    }

    /**
     * Rounds up to the next half star. Anything above 4.5 gets five stars, 4.2 gets four and a
     * half, 3.7 gets four, and 1 or below gets one.
     */
    public int starsImageNameByRating(double rating){
        return rating > 4.5 ? R.drawable.fivestar :
                rating > 4 ? R.drawable.fourhalfstar :
                        rating > 3.5 ? R.drawable.fourstar :
                                rating > 3 ? R.drawable.threehalfstar :
                                        rating > 2.5 ? R.drawable.threestar :
                                                rating > 2 ? R.drawable.twohalfstar :
                                                        rating > 1.5 ? R.drawable.twostar :
                                                                rating > 1 ? R.drawable.onehalfstar :
                                                                        R.drawable.onestar;
    }

    /**
     * Stored as each row's tag so a recycled row skips the layout lookups. Header rows use the
     * image, name and payment fields; offer rows use the price, title, details and button.
     */
    public static class ViewHolder {
        public ImageView imageViewHeader;
        public ImageView imageViewLogo;
        public ImageView imageViewRatings;
        public TextView companyNameTextView;
        public TextView paymentMethodsTextView;
        public TextView priceTextView;
        public TextView titleTextView;
        public TextView detailsTextView;
        public Button orderBtn;
    }

    private View.OnClickListener myButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set during binding, and it indexes mData to get the
            // offer passed to orderNow.
            int position = (Integer) v.getTag();
            ParseObject selectedOffer = mData.get(position);
            getParent().orderNow(selectedOffer);
        }
    };
}
