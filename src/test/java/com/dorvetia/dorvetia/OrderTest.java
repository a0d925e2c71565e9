/*
 * Seeds orders for a new user and checks how the order list renders them, with and without a
 * discount. It then walks the New Order menu through the vehicle dialog, address select and date
 * select to the time slots, feeding results by hand. A second test opens saved addresses from the
 * menu. order is also used by OrderDetailsTest to seed its row.
 */
package com.dorvetia.dorvetia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {
    // Sun, Dec 20, 2026, at noon so that it is that day in any time zone near UTC.
    static final Date DAY = new Date(1797768000000L);

    static String order(ParseUser user, Object... more) throws Exception {
        // Each call creates a new company, a 14:00 slot and an address, and more is appended after
        // these fields.
        Object[] fields = {"userObj", pointer("_User", user.getObjectId()), "country", "kw", "dayDate", date(DAY),
                "companyObj", pointer("Company", create("Company", "name", "Shiny", "cash", true, "knet", true)),
                "timeslotObj", pointer("Timeslot", create("Timeslot", "time", 14, "isActive", false)),
                "addressObj", pointer("Address", create("Address", "addressName", "Home"))};
        return createWith("Order", fields, more);
    }

    @Test
    public void ordersAreListedAndNewOrderWalksToTheTimeSlots() throws Exception {
        ParseUser me = signUp();
        order(me, "price", 8, "discount", 0.2, "status", "confirmed", "paymentMethod", "knet");
        order(me, "price", 10, "status", "delivered");

        Activity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null);
        // Both orders are listed, and position 0 is the order created last.
        assertEquals(2, list.getAdapter().getCount());
        View plain = list.getAdapter().getView(0, null, list);
        assertEquals("10 KWD\nSun, Dec 20, 2026\n2:00 PM - 3:00 PM", text(plain, R.id.priceText));
        assertEquals("Delivered", text(plain, R.id.statusText));
        View discounted = list.getAdapter().getView(1, null, list);
        // Price 8 with discount 0.2 shows the list price 8 / (1 - 0.2) = 10 before the paid 8,
        // followed by the payment method.
        assertEquals("10 KWD  8 KWD, Knet\nSun, Dec 20, 2026 at 2:00 PM - 3:00 PM", text(discounted, R.id.priceText));
        assertEquals("Confirmed", text(discounted, R.id.statusText));

        shadowOf(screen).clickMenuItem(R.id.action_new_order);
        // Item 1 in the vehicle dialog stores SUV as the global vehicle.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("SUV", app().getGlobalVehicle());
        Intent address = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddressSelectActivity.class.getName(), address.getComponent().getClassName());
        // RESULT_OK from address select opens date select.
        shadowOf(screen).receiveResult(address, Activity.RESULT_OK, new Intent());
        Intent day = shadowOf(screen).getNextStartedActivity();
        assertEquals(DateSelectActivity.class.getName(), day.getComponent().getClassName());
        // A cancelled date select starts nothing; an OK result for the same intent then opens the
        // time slots.
        shadowOf(screen).receiveResult(day, Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(screen).receiveResult(day, Activity.RESULT_OK, new Intent());
        assertEquals(TimeSlotActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedAddressesOpenFromTheMenu() throws Exception {
        signUp();
        Activity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // The saved-addresses menu item opens the address list directly.
        shadowOf(screen).clickMenuItem(R.id.action_saved_addresses);
        assertEquals(AddressActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
