/*
 * Walks phone verification from start to end: an empty-number toast, choosing a country code
 * through the code list, sending the SMS, and reading the sent message back from the local
 * server's message log. It then tries a wrong code and the right one and checks the phone fields
 * on the user row.
 */
package com.dorvetia.dorvetia;

import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileTest extends AppTest {

    @Test
    public void theCodeSentBySmsVerifiesTheNumber() throws Exception {
        ParseUser me = signUp();
        final MobileActivity screen = Robolectric.buildActivity(MobileActivity.class).setup().get();
        Button countryCode = (Button) screen.findViewById(R.id.countryCodeBtn);
        // The default code before any pick.
        assertEquals("+965", countryCode.getText().toString());
        screen.findViewById(R.id.sendCodeBtn).performClick();
        assertEquals("Enter mobile number", ShadowToast.getTextOfLatestToast());

        countryCode.performClick();
        CountryCodeActivity codes = opened(screen, CountryCodeActivity.class);
        // The picked row returns both the short name and the dial code, and the button then shows
        // the code with a plus sign.
        pick(codes, "gr (30)");
        assertEquals("gr", shadowOf(codes).getResultIntent().getStringExtra("countryShortName"));
        assertEquals("30", shadowOf(codes).getResultIntent().getStringExtra("countryCode"));
        returned(screen, codes);
        assertEquals("+30", countryCode.getText().toString());

        // nanoTime modulo 100000000 adds up to eight digits after 69, so each run sends to a
        // different number.
        String number = "69" + (System.nanoTime() % 100000000);
        ((EditText) screen.findViewById(R.id.mobileTF)).setText(number);
        screen.findViewById(R.id.sendCodeBtn).performClick();
        await(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()));

        // The server logs each sent message under the account path, and this test's message is the
        // last entry.
        JSONArray sms = new JSONObject(http("GET", SERVER + "/2010-04-01/Accounts/"
                + app().getString(R.string.twilio_account_sid) + "/Messages.json", null, null)).getJSONArray("messages");
        JSONObject last = sms.getJSONObject(sms.length() - 1);
        assertEquals("+30" + number, last.getString("to"));
        // The first run of four digits in the body is taken as the code; 12345 below has five
        // digits, so it can never match.
        Matcher code = Pattern.compile("\\d{4}").matcher(last.getString("body"));
        assertTrue(code.find());

        EditText codeField = (EditText) screen.findViewById(R.id.codeTF);
        codeField.setText("12345");
        screen.findViewById(R.id.verifyBtn).performClick();
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        // A wrong code writes nothing to the user row.
        assertFalse(row("_User", me.getObjectId()).has("phoneVerified"));

        codeField.setText(code.group());
        screen.findViewById(R.id.verifyBtn).performClick();
        // The screen finishes only after saving, so the test waits for that before reading the
        // row.
        await(() -> screen.isFinishing());
        JSONObject user = row("_User", me.getObjectId());
        assertEquals("30", user.getString("phonecode"));
        assertEquals(number, user.getString("phonelocal"));
        assertTrue(user.getBoolean("phoneVerified"));
    }
}
