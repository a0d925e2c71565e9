/*
 * Robolectric tests that drive the address screens against the Parse back end. Each test seeds
 * rows through AppTest helpers, builds the activity and clicks through it. It then waits for the
 * background Parse callbacks before checking the latest toast, the list rows and the rows read
 * back from the server. Names get a System.nanoTime() suffix where list contents must not clash
 * with rows left by other runs.
 */
package com.dorvetia.dorvetia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddressTest extends AppTest {

    /**
     * Creates a complete "kw" house address for the user in the given area and returns its id. The
     * pairs in more, such as isDeleted or selectedDateTime, go in after the defaults.
     */
    static String house(ParseUser user, String areaId, Object... more) throws Exception {
        Object[] fields = {"userObj", pointer("_User", user.getObjectId()), "areaObj", pointer("Area", areaId),
                "addressName", "Home", "addressType", "house", "country", "kw", "block", "1", "street", "2", "houseNumber", "3"};
        return createWith("Address", fields, more);
    }

    /**
     * Sets the text directly, with no key events, on any TextView or EditText found by id.
     */
    static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * The toast is read right after the click, so this helper only suits validation messages shown
     * before any network call.
     */
    static void save(android.app.Activity screen, String expectedToast) {
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedAddressesListOnlyTheUsersOwnAndDeletingFlagsTheRow() throws Exception {
        ParseUser me = signUp();
        String area = create("Area", "areaNameEn", "Salmiya");
        String mine = house(me, area);
        // A flagged row and another user's row are both seeded, so a count of 1 shows that deleted
        // and foreign addresses are left out.
        house(me, area, "isDeleted", true);
        String other = create("_User", "username", "other" + System.nanoTime(), "password", "secret");
        create("Address", "userObj", pointer("_User", other), "areaObj", pointer("Area", area), "addressType", "house");

        final AddressActivity screen = Robolectric.buildActivity(AddressActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // The adapter is set only in the load callback, so its presence means the load has
        // finished.
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("One address found", ShadowToast.getTextOfLatestToast());
        // The country passes through getCountryName, so "kw" reads as Kuwait at the front of the
        // line.
        assertEquals("Kuwait, Salmiya, block 1, st. 2, house 3", text(list.getAdapter().getView(0, null, list), R.id.addressDetails));

        // A tap asks for confirmation; the positive button flags the row, and the screen finishes
        // once the save is done.
        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> screen.isFinishing());
        // The row still exists with isDeleted set, rather than being removed.
        assertTrue(row("Address", mine).getBoolean("isDeleted"));
    }

    @Test
    public void newHouseAddressIsBuiltThroughTheSelectScreens() throws Exception {
        ParseUser me = signUp();
        String tag = "" + System.nanoTime();
        String city = create("City", "cityName", "Dubai " + tag, "country", "ae", "isEnabled", true);
        create("City", "cityName", "Doha " + tag, "country", "qa", "isEnabled", true);
        String area = create("Area", "areaNameEn", "Marina " + tag, "country", "ae", "isEnabled", true, "cityObj", pointer("City", city));

        AddressEditActivity form = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
        // City is the first check, so an empty form reports it before anything else.
        save(form, "Select city");

        form.findViewById(R.id.countryBtn).performClick();
        CountrySelectActivity countries = opened(form, CountrySelectActivity.class);
        pick(countries, "UAE");
        returned(form, countries);
        // After UAE is chosen the block field is hidden; the Kuwait default shows it, which is why
        // houseFormReportsTheFirstMissingItem is asked for a block.
        assertEquals(View.GONE, form.findViewById(R.id.blockTF).getVisibility());

        form.findViewById(R.id.cityBtn).performClick();
        CitySelectActivity cities = opened(form, CitySelectActivity.class);
        ListView cityList = (ListView) cities.findViewById(R.id.listview);
        pick(cities, "Dubai " + tag);
        // Every listed city must be a UAE one, so the Doha row seeded for qa must not appear.
        for (int i = 0; i < cityList.getAdapter().getCount(); i++) {
            assertEquals("ae", ((ParseObject) cityList.getAdapter().getItem(i)).getString("country"));
        }
        returned(form, cities);

        form.findViewById(R.id.areaBtn).performClick();
        AreaSelectActivity areas = opened(form, AreaSelectActivity.class);
        pick(areas, "Marina " + tag);
        returned(form, areas);

        type(form, R.id.streetTF, "Beach Road");
        type(form, R.id.houseNumberTF, "12");
        // No name and no block are typed, so the save relies on the form filling in the default
        // name checked below.
        form.findViewById(R.id.saveBtn).performClick();
        await(() -> form.isFinishing());

        // A freshly signed-up user owns only this address, so index 0 is the saved one.
        JSONObject saved = rows("Address", new JSONObject().put("userObj", pointer("_User", me.getObjectId()))).getJSONObject(0);
        assertEquals("house", saved.getString("addressType"));
        assertEquals("ae", saved.getString("country"));
        assertEquals(area, saved.getJSONObject("areaObj").getString("objectId"));
        assertEquals("Beach Road", saved.getString("street"));
        assertEquals("12", saved.getString("houseNumber"));
        assertEquals("my house", saved.getString("addressName"));
    }

    @Test
    public void houseFormReportsTheFirstMissingItem() throws Exception {
        // No sign-up here, because each save stops at a validation check before anything is
        // written.
        AddressEditActivity form = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
        // City and area are put straight on the shared application state instead of going through
        // the select screens; their ids are never fetched because every save in this test stops at
        // validation.
        app().setGlobalNewAddressCity(ParseObject.createWithoutData("City", "c1"));
        save(form, "Select area");
        app().setGlobalNewAddressArea(ParseObject.createWithoutData("Area", "a1"));
        save(form, "Enter block");
        type(form, R.id.blockTF, "4");
        save(form, "Enter street");
        type(form, R.id.streetTF, "5");
        save(form, "Enter house number");
    }

    @Test
    public void newApartmentAddressNeedsItsOwnFields() throws Exception {
        ParseUser me = signUp();
        String area = create("Area", "areaNameEn", "Hawally");
        AddressApartmentEditActivity form = Robolectric.buildActivity(AddressApartmentEditActivity.class).setup().get();
        app().setGlobalNewAddressCity(ParseObject.createWithoutData("City", create("City", "cityName", "Kuwait City")));
        app().setGlobalNewAddressArea(ParseObject.createWithoutData("Area", area));
        type(form, R.id.blockTF, "7");
        type(form, R.id.streetTF, "Tunis");
        // With block and street filled, the apartment form next asks for building, floor and
        // apartment in that order.
        save(form, "Enter building number");
        type(form, R.id.buildingNumberTF, "20");
        save(form, "Enter floor number");
        type(form, R.id.floorNumberTF, "3");
        save(form, "Enter apartment number");
        type(form, R.id.apartmentNumberTF, "9");
        form.findViewById(R.id.saveBtn).performClick();
        await(() -> form.isFinishing());

        JSONObject saved = rows("Address", new JSONObject().put("userObj", pointer("_User", me.getObjectId()))).getJSONObject(0);
        assertEquals("apartment", saved.getString("addressType"));
        // The country is never chosen in this test, so the saved "kw" comes from the form's
        // default.
        assertEquals("kw", saved.getString("country"));
        assertEquals("7", saved.getString("block"));
        assertEquals("20", saved.getString("buildingNumber"));
        assertEquals("3", saved.getString("floorNumber"));
        assertEquals("9", saved.getString("apartmentNumber"));
        assertEquals(area, saved.getJSONObject("areaObj").getString("objectId"));
    }

    @Test
    public void tappedAddressBecomesTheSelectedOne() throws Exception {
        ParseUser me = signUp();
        String area = create("Area", "areaNameEn", "Salmiya");
        // The older address gets the epoch as its selectedDateTime and the newer one the current
        // time, so the list order shows how the screen sorts.
        house(me, area, "selectedDateTime", date(new java.util.Date(0)));
        String newest = house(me, area, "addressName", "Office", "selectedDateTime", date(new java.util.Date()));

        // The screen is paused and resumed before the first load answers, so two loads run.
        final AddressSelectActivity screen = Robolectric.buildActivity(AddressSelectActivity.class).create().start().get();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnResume(screen);
        // The first load's dialog is kept so the test can check that it was closed as well as the
        // second.
        Dialog firstLoad = ShadowDialog.getLatestDialog();
        system.callActivityOnPause(screen);
        system.callActivityOnResume(screen);
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // Each load shows one toast, so two toasts mean both callbacks have run.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("2 addresses", ShadowToast.getTextOfLatestToast());
        assertFalse(firstLoad.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Unlike the saved-addresses list, this row has no country at the front.
        assertEquals("Salmiya, block 1, street 2, house 3", text(list.getAdapter().getView(0, null, list), R.id.addressDetails));

        list.performItemClick(null, 0, 0);
        // Row 0 holds the newest selectedDateTime, so the list is sorted latest first and the tap
        // stores that row on the application.
        assertEquals(newest, app().getGlobalSelectedAddress().getObjectId());
        // RESULT_OK is what OrderActivity's new-order flow needs to move on to DateSelectActivity.
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
    }
}
