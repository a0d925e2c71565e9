/*
 * Seeds one set of areas, slots, companies, availabilities and offers for tomorrow, once per class
 * load, then drives the time-slot list and the offers screen over it. timeSlots sets the date,
 * vehicle and address that the slot screen reads from the application, and offersAtNine taps the
 * first slot and builds the offers screen from the intent that tap started. The tests check the
 * slot counts, the grouping and sorting of offers, header taps into the gallery, and Order Now
 * with a verified and an unverified phone.
 */
package com.dorvetia.dorvetia;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tomorrow, three slots (9, 10, 11) and three companies: Shiny (slots 9 and 10, a 2-hour offer at
 * 20 and a 1-hour one at 5 less 20 %), Sparkle (slot 9, a 1-hour offer at 10) and one that blocks
 * the address's area (all slots, an offer at 1).
 */
public class OffersTest extends AppTest {
    /**
     * Static, so the seeded ids outlive each test instance; a non-null address means the seeding
     * is done.
     */
    static String address;
    static Date tomorrow;

    @Before
    public void seed() throws Exception {
        // JUnit makes a new instance for each test, so the check runs the seeding once and later
        // tests share the rows, including orders that earlier tests saved.
        if (address != null) {
            return;
        }
        // Tomorrow at local midnight, the day every availability row is keyed to.
        Calendar day = DaysTest.todayAtMidnight();
        day.add(Calendar.DATE, 1);
        tomorrow = day.getTime();
        String area = create("Area", "areaNameEn", "Salmiya");
        // The address lies in the area that the blocking company lists.
        address = create("Address", "areaObj", pointer("Area", area), "country", "kw", "addressType", "house");
        String[] slots = new String[3];
        for (int i = 0; i < 3; i++) {
            // Times 9, 10 and 11, so slots[0] is the 9 AM slot.
            slots[i] = create("Timeslot", "time", 9 + i, "isActive", true);
        }
        JSONObject photo = file("photo.png");
        String shiny = create("Company", "name", "Shiny", "isActive", true, "country", "kw", "cash", true,
                "headerPhoto", photo, "logo", photo, "photo1", photo, "photo2", photo, "ratings", 4.2);
        String sparkle = create("Company", "name", "Sparkle", "isActive", true, "country", "kw", "headerPhoto", photo, "logo", photo);
        String blocking = create("Company", "name", "Blocking", "isActive", true, "country", "kw", "headerPhoto", photo,
                "logo", photo, "blockedAreas", new JSONArray().put(area));
        available(shiny, slots[0], slots[1]);
        available(sparkle, slots[0]);
        available(blocking, slots);
        offer(shiny, "Full wash", 20, 2, 0);
        offer(shiny, "Quick wash", 5, 1, 0.2);
        offer(sparkle, "Sparkle wash", 10, 1, 0);
        offer(blocking, "Blocked wash", 1, 1, 0);
    }

    static void available(String company, String... slots) throws Exception {
        for (String slot : slots) {
            create("Availability", "companyObj", pointer("Company", company), "timeslotObj", pointer("Timeslot", slot),
                    "dayDate", date(tomorrow), "ordersCapacity", 1);
        }
    }

    static void offer(String company, String title, double price, int duration, double discount) throws Exception {
        // durationLabel takes the same number as duration, and every offer's vehicle type matches
        // the vehicle that timeSlots sets.
        create("Offer", "companyObj", pointer("Company", company), "title", title, "details", title + " inside and out",
                "price", price, "duration", duration, "durationLabel", duration, "discount", discount, "vehicleType", "Sedan");
    }

    static TimeSlotActivity timeSlots() throws Exception {
        app().setGlobalDate(tomorrow);
        app().setGlobalVehicle("Sedan");
        // The address is fetched with its area included, so the area row comes with it.
        app().setGlobalSelectedAddress(ParseQuery.getQuery("Address").include("areaObj").get(address));
        final TimeSlotActivity screen = Robolectric.buildActivity(TimeSlotActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null);
        return screen;
    }

    /** OffersActivity as the tap on the first slot (9 AM) opens it, with its rows loaded. */
    static ListView offersAtNine() throws Exception {
        TimeSlotActivity slots = timeSlots();
        ((ListView) slots.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(slots).getNextStartedActivity();
        final ListView list = (ListView) Robolectric.buildActivity(OffersActivity.class, intent).setup().get().findViewById(R.id.listview);
        await(() -> list.getAdapter() != null);
        return list;
    }

    static String text(ListView list, int position, int id) {
        // Renders a fresh row at the position and reads one of its text views.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void slotsCountTheCompaniesWhoseOffersFitAndATapOpensOffers() throws Exception {
        TimeSlotActivity screen = timeSlots();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals("9:00 AM - 10:00 AM", text(list, 0, R.id.timeslotText));
        // At 9 AM the two open companies count and the blocking one does not; at 10 only one open
        // company remains, and at 11 only the blocking one, which shows as Full.
        assertEquals("Available (2)", text(list, 0, R.id.availabilityText));
        assertEquals("Available (1)", text(list, 1, R.id.availabilityText));
        assertEquals("Full", text(list, 2, R.id.availabilityText));

        list.performItemClick(null, 1, 1);
        assertEquals(OffersActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The tap stores the chosen slot in the application before opening offers.
        assertEquals(10, app().getGlobalSelectedTimeSlot().getInt("time"));
    }

    @Test
    public void offersStandInOneSectionPerCompanyByPriceWithoutBlockingCompanies() throws Exception {
        ListView list = offersAtNine();
        offersAdapter offers = (offersAdapter) list.getAdapter();
        // Five rows make up two company headers and three offers; each company's offers sort by
        // price, so 5 comes before 20, and the blocking company is absent.
        assertEquals(5, offers.getCount());
        assertEquals("Shiny", offers.getItem(0).getString("name"));
        assertEquals("Quick wash", offers.getItem(1).getString("title"));
        assertEquals("Full wash", offers.getItem(2).getString("title"));
        assertEquals("Sparkle", offers.getItem(3).getString("name"));
        assertEquals("Sparkle wash", offers.getItem(4).getString("title"));
        // The list price of 5, then 5 less 20 %, which is 4.
        assertEquals("5 KWD  4 KWD", text(list, 1, R.id.priceTextView));

        // The tap expands the row, so a fresh getView shows the order button and the details with
        // the duration.
        list.performItemClick(null, 1, 1);
        View expanded = offers.getView(1, null, list);
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.orderBtn).getVisibility());
        assertEquals("Quick wash inside and out\n\nDuration: 1 h, 0 m", ((TextView) expanded.findViewById(R.id.detailsTextView)).getText().toString());
    }

    @Test
    public void aHeaderTapOpensTheCompanysPhotosOrSaysThereAreNone() throws Exception {
        ListView list = offersAtNine();
        list.performItemClick(null, 0, 0);
        OffersActivity offers = (OffersActivity) list.getContext();
        Intent gallery = shadowOf(offers).getNextStartedActivity();
        // The first company has two photo URLs; the gallery adds one view for each.
        assertEquals(2, gallery.getStringArrayListExtra("photosUrl").size());
        GalleryActivity photos = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        assertEquals(2, ((LinearLayout) photos.findViewById(R.id.photosLayout)).getChildCount());

        // Position 3 is the second company's header, and that company has no photos.
        list.performItemClick(null, 3, 3);
        assertEquals("No pictures found for this company", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderNowSavesTheDiscountedOrderWhenThePhoneIsVerified() throws Exception {
        ParseUser me = signUp();
        // The phone fields are saved on the user before the screen is built.
        me.put("phoneVerified", true);
        me.put("phonecode", "965");
        me.put("phonelocal", "50001234");
        me.save();
        ListView list = offersAtNine();
        final OffersActivity offers = (OffersActivity) list.getContext();
        // Row 1 is the discounted offer.
        list.getAdapter().getView(1, null, list).findViewById(R.id.orderBtn).performClick();
        // The order is saved in the background, so the test waits until a start is recorded.
        await(() -> shadowOf(offers).peekNextStartedActivity() != null);

        Intent details = shadowOf(offers).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("isDiscount", false));
        JSONObject order = row("Order", details.getStringExtra("ORDER_ID"));
        // The saved price is the discounted 4.0, while the items string joins the vehicle, list
        // price, title and details with ###.
        assertEquals(4.0, order.getDouble("price"), 0.001);
        assertEquals(0.2, order.getDouble("discount"), 0.001);
        assertEquals("new", order.getString("status"));
        assertEquals("50001234", order.getString("mobileNumber"));
        assertEquals("Sedan###5.0###Quick wash###Quick wash inside and out", order.getJSONArray("items").getString(0));
    }

    @Test
    public void orderNowSendsAnUnverifiedPhoneToMobileAndSavesNoOrder() throws Exception {
        ParseUser me = signUp();
        ListView list = offersAtNine();
        OffersActivity offers = (OffersActivity) list.getContext();
        list.getAdapter().getView(1, null, list).findViewById(R.id.orderBtn).performClick();
        assertEquals(MobileActivity.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());
        // No order row exists for this user.
        assertEquals(0, rows("Order", new JSONObject().put("userObj", pointer("_User", me.getObjectId()))).length());
    }
}
