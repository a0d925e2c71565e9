/*
 * Drives the signup screen end to end under Robolectric. It starts the activity from the app's
 * launch intent and clicks the button three times: first with only a name, then with a malformed
 * email, then with a valid one. The first two clicks are checked by their toasts. After the
 * activity finishes, the test checks the next activity started and the saved email preference.
 * Through helpers inherited from AppTest, it also checks the stored user row, its installation row
 * and the server log.
 */
package com.dorvetia.dorvetia;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupTest extends AppTest {

    @Test
    public void signUpChecksTheFieldsThenCreatesTheUserAndOpensOrders() throws Exception {
        // The app's start: the launcher that the manifest names.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SignupActivity.class.getName(), launch.getComponent().getClassName());
        // The activity is built from the launch intent itself, so it sees the same intent a real
        // launch would deliver.
        final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, launch).setup().get();
        ((EditText) signup.findViewById(R.id.fullnameTF)).setText("Sara Ali");
        signup.findViewById(R.id.loginBtn).performClick();
        // Only the full name is filled, so the missing username and password produce this toast.
        assertEquals("All Fields Required", ShadowToast.getTextOfLatestToast());

        ((EditText) signup.findViewById(R.id.usernameTF)).setText("sara.mail.example");
        ((EditText) signup.findViewById(R.id.passwordTF)).setText("secret");
        signup.findViewById(R.id.loginBtn).performClick();
        // Both fields are now filled, but the text has no at sign, so the email check is the one
        // that rejects it.
        assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());

        // The nanoTime suffix gives each run a new address. This way the user lookup below matches
        // this run's row and not one left by an earlier run.
        final String email = "sara" + System.nanoTime() + "@mail.example";
        ((EditText) signup.findViewById(R.id.usernameTF)).setText(email);
        signup.findViewById(R.id.loginBtn).performClick();
        // Success is asserted only after waiting for the activity to finish, not right after the
        // click returns.
        await(() -> signup.isFinishing());

        Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, PreferenceManager.getDefaultSharedPreferences(signup).getString("lastLoggedEmail", null));
        JSONObject user = rows("_User", new JSONObject().put("username", email)).getJSONObject(0);
        assertEquals(email, user.getString("email"));
        // The installation is matched by a pointer to the new user's objectId, and exactly one
        // such row must exist.
        await(() -> rows("_Installation", new JSONObject().put("userObj", pointer("_User", user.getString("objectId")))).length() == 1);
        // The welcome mail goes out through the server's sendTemplate.
        await(() -> new String(Files.readAllBytes(Paths.get("stubs/server/server.log"))).contains("sendTemplate: {\"to\":\"Sara Ali <" + email + ">\""));
    }
}
