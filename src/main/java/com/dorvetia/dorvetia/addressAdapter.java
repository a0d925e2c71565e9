/*
 * Builds one list row per saved address, showing its name and a one-line description. The
 * ParseObject list is read in place. getView builds each row's text from the address fields, its
 * linked area object and the app's country-name lookup. The shape of the line depends on the
 * address type and on whether the country is "kw".
 */
package com.dorvetia.dorvetia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.List;

class addressAdapter extends BaseAdapter {

    Context context;
    List<ParseObject> data;
    /**
     * Static, so every adapter instance shares it, and each constructor call replaces it with an
     * inflater from the latest context.
     */
    private static LayoutInflater inflater = null;
    DorvetiaApplication myApp;

    public addressAdapter(Context context, List<ParseObject> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Row ids are just positions, so they shift whenever the list contents change.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched on every call because the constructor never sets it, and getCountryName below
        // needs it.
        myApp = (DorvetiaApplication)context.getApplicationContext();
        View vi = convertView;
        // Reuses a recycled row when the list passes one in, and inflates row_address only for new
        // rows.
        if (vi == null) {
            vi = inflater.inflate(R.layout.row_address, null);
        }
        TextView addressNameText = (TextView) vi.findViewById(R.id.addressName);
        TextView addressDetailsText = (TextView) vi.findViewById(R.id.addressDetails);

        ParseObject address = data.get(position);
        ParseObject areaObj = address.getParseObject("areaObj");
        String addressName = address.getString("addressName");
        // The jadda part is included only when the stored value is non-null, non-empty and not the
        // literal text "null". Otherwise it adds nothing to the line.
        String jaddaStr = address.getString("jadda")!=null && !address.getString("jadda").isEmpty()
                && !address.getString("jadda").equals("null")
                ? "jadda " + address.getString("jadda") : "";
        String addressString;
        // Prefixing "" turns a missing country into the text "null", so the "kw" checks below
        // never compare against a null.
        String country = "" + address.getString("country");
        // Any type other than "house" is formatted as a building, with floor and apartment
        // numbers.
        if (address.getString("addressType").equals("house")) {
            // Only "kw" addresses include the block number. Other countries go from the area
            // straight to the street.
            if(country.equals("kw")){
                addressString = myApp.getCountryName(address.getString("country"))+", " + areaObj.getString("areaNameEn") + ", block " + address.getString("block") + ", st. " + address.getString("street") + ", " + jaddaStr + "house " + address.getString("houseNumber");
            } else {
                addressString = myApp.getCountryName(address.getString("country"))+", " + areaObj.getString("areaNameEn") + ", st. " + address.getString("street") + ", " + jaddaStr + "house " + address.getString("houseNumber");
            }
        } else {
            if(country.equals("kw")){
                addressString = myApp.getCountryName(address.getString("country"))+", " + areaObj.getString("areaNameEn") + ", block " + address.getString("block") + ", st. " + address.getString("street") + ", " + jaddaStr + "building" + address.getString("buildingNumber") + ", floor " + address.getString("floorNumber") + ", apartment " + address.getString("apartmentNumber");
            }else {
                addressString = myApp.getCountryName(address.getString("country"))+", " + areaObj.getString("areaNameEn") + ", st. " + address.getString("street") + ", " + jaddaStr + "building" + address.getString("buildingNumber") + ", floor " + address.getString("floorNumber") + ", apartment " + address.getString("apartmentNumber");
            }
        }
        addressNameText.setText(addressName);
        addressDetailsText.setText(addressString);
        return vi;
    }
}
