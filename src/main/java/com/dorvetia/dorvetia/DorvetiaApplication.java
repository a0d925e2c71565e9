/*
 * Starts the Parse client once per process and acts as a shared store that activities reach by
 * casting getApplicationContext(). One screen writes a choice through a setter and a later screen
 * reads it back, so the new-address and order fields only make sense after the screens that set
 * them have run. The three lookup helpers turn stored keys and hours into display text and return
 * unknown input unchanged.
 */
package com.dorvetia.dorvetia;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

/**
 * Connects to the Parse back end and holds the app-wide state that the screens hand to each other:
 * the new address being built, and the vehicle, address, day and time slot of the order being
 * made.
 */
public class DorvetiaApplication extends Application {
    /**
     * Each of these starts as null and nothing in this class clears it, so a value stays until a
     * setter replaces it or the process ends.
     */
    private String globalNewAddressCountry;
    private ParseObject globalNewAddressCity;
    private ParseObject globalNewAddressArea;
    private ParseObject globalSelectedAddress;
    private ParseObject globalSelectedTimeSlot;
    private Date globalDate;
    private String globalVehicle;
    private List<ParseObject> timeSlots;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so every Parse query in the
        // screens finds the client already configured with the app id, client key and server URL
        // from string resources.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    /** The countries CountrySelectActivity offers; any other short name is returned as it is. */
    public String getCountryName(String shortName) {
        if ("kw".equals(shortName)) {
            return "Kuwait";
        } else if ("ae".equals(shortName)) {
            return "UAE";
        } else if ("qa".equals(shortName)) {
            return "Qatar";
        }
        return shortName;
    }

    /** An hour of the day as a 12-hour label: 0 and 24 give "12:00 AM", 14 gives "2:00 PM". */
    public String timeFrom24To12(int hour) {
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        // Hour 12 gives 12 % 12 = 0, shown as 12, and 12 % 24 = 12, so the label is "12:00 PM".
        // Hour 23 plus one, as OrderDetailsActivity asks for, gives "12:00 AM".
        return hour12 + ":00 " + (hour % 24 < 12 ? "AM" : "PM");
    }

    /**
     * Turns a stored paymentMethod key into a label; "cash" and "knet" are the keys
     * OrderDetailsActivity saves. An unknown key comes back unchanged, and null comes back as null
     * because each comparison calls equals on the literal.
     */
    public String getPaymentMethod(String key) {
        if ("cash".equals(key)) {
            return "Cash";
        } else if ("knet".equals(key)) {
            return "Knet";
        } else if ("creditCard".equals(key)) {
            return "Credit Card";
        }
        return key;
    }

    public String getGlobalNewAddressCountry() {
        return globalNewAddressCountry;
    }

    public void setGlobalNewAddressCountry(String globalNewAddressCountry) {
        this.globalNewAddressCountry = globalNewAddressCountry;
    }

    public ParseObject getGlobalNewAddressCity() {
        return globalNewAddressCity;
    }

    public void setGlobalNewAddressCity(ParseObject globalNewAddressCity) {
        this.globalNewAddressCity = globalNewAddressCity;
    }

    public ParseObject getGlobalNewAddressArea() {
        return globalNewAddressArea;
    }

    public void setGlobalNewAddressArea(ParseObject globalNewAddressArea) {
        this.globalNewAddressArea = globalNewAddressArea;
    }

    public ParseObject getGlobalSelectedAddress() {
        return globalSelectedAddress;
    }

    public void setGlobalSelectedAddress(ParseObject globalSelectedAddress) {
        this.globalSelectedAddress = globalSelectedAddress;
    }

    public ParseObject getGlobalSelectedTimeSlot() {
        return globalSelectedTimeSlot;
    }

    public void setGlobalSelectedTimeSlot(ParseObject globalSelectedTimeSlot) {
        this.globalSelectedTimeSlot = globalSelectedTimeSlot;
    }

    public Date getGlobalDate() {
        return globalDate;
    }

    public void setGlobalDate(Date globalDate) {
        this.globalDate = globalDate;
    }

    public String getGlobalVehicle() {
        return globalVehicle;
    }

    public void setGlobalVehicle(String globalVehicle) {
        this.globalVehicle = globalVehicle;
    }

    public List<ParseObject> getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(List<ParseObject> timeSlots) {
        this.timeSlots = timeSlots;
    }
}
