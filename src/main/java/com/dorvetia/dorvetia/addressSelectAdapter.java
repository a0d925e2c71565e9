/*
 * Feeds a selection list of saved addresses, one row_address_select row each. Each row has the
 * address name and a details line built from the address and its linked area. No country name is
 * added, and the block is always included whatever the country.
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

class addressSelectAdapter extends BaseAdapter {

    Context context;
    List<ParseObject> data;
    /**
     * Shared by all instances, and replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;

    public addressSelectAdapter(Context context, List<ParseObject> data) {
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
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflates a new row only when no recycled view is passed in.
        if (vi == null) {
            vi = inflater.inflate(R.layout.row_address_select, null);
        }
        TextView addressNameText = (TextView) vi.findViewById(R.id.addressName);
        TextView addressDetailsText = (TextView) vi.findViewById(R.id.addressDetails);

        ParseObject address = data.get(position);
        ParseObject areaObj = address.getParseObject("areaObj");
        String addressName = address.getString("addressName");
        // Jadda appears only when the stored value is non-null, non-empty and not the text "null".
        // Otherwise the string is empty and adds nothing.
        String jaddaStr = address.getString("jadda")!=null && !address.getString("jadda").isEmpty()
                && !address.getString("jadda").equals("null")
                ? "jadda " + address.getString("jadda") : "";
        String addressString;
        // Every type other than "house" is shown as a building, with floor and apartment numbers.
        if (address.getString("addressType").equals("house")) {
            addressString = areaObj.getString("areaNameEn") + ", block " + address.getString("block") + ", street " + address.getString("street") + ", " + jaddaStr + "house " + address.getString("houseNumber");
        } else {
            addressString = areaObj.getString("areaNameEn") + ", block " + address.getString("block") + ", street " + address.getString("street") + ", " + jaddaStr + "building" + address.getString("buildingNumber") + ", floor " + address.getString("floorNumber") + ", apartment " + address.getString("apartmentNumber");
        }
        addressNameText.setText(addressName);
        addressDetailsText.setText(addressString);
        return vi;
    }
}
