/*
 * Shared base for the Robolectric tests: some helpers seed and read server rows over Parse's REST
 * routes, and others drive activities, wait on the main looper and pass results between screens.
 * Subclasses build rows with create or createWith, using pointer, date and file values in Parse's
 * JSON type encoding, and then check what the app wrote with row and rows. After each test,
 * resetParse tears down the Parse SDK's static state so that the next test's application can
 * initialize it again. Wherever Parse callbacks must land before an assertion, the test has to
 * call await.
 */
package com.dorvetia.dorvetia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/server/start.sh), and seeds
 * and reads its rows over REST with the master key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Base of every REST URL built here: row routes add /parse/classes, uploads add /parse/files,
     * and the SMS check adds its own route.
     */
    static final String SERVER = "http://localhost:1337";

    @After
    public void resetParse() throws Exception {
        // Each test's application initializes Parse again. The queue is left out: its clean-up
        // needs a connectivity listener that is never made here.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        // The field is private and static, so it needs setAccessible and takes null as the target
        // object.
        queue.setAccessible(true);
        queue.set(null, null);
        // destroy is also private and static and is invoked with a null receiver, which leaves
        // Parse ready for the next test's initialize call.
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    static DorvetiaApplication app() {
        return (DorvetiaApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where Parse's callbacks arrive, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 15000 ms from now, and the condition is checked before each pass, so a
        // condition that already holds returns at once without idling the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the queued main-looper tasks, and the 50 ms sleep gives background
            // network threads time to finish between passes.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The screen that the activity started for a result, started in its turn. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // The recorded start is taken off the queue, so a second call returns the next start; the
        // component check fails the test when a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the same intent lets the screen read its extras; setup runs it through
        // create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to the activity that started it. */
    static void returned(Activity from, Activity screen) {
        // The screen must already have called finish. receiveResult then delivers its code and
        // data to from's onActivityResult, matched by the intent that started it.
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Waits for a list screen's rows, then taps the one that reads the text. */
    static void pick(Activity screen, String text) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // The adapter appears only once the rows have loaded, so its presence is the signal to
        // start searching.
        await(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates a fresh row each time; every list passed here needs
            // countryCodeText in its rows, or getText throws.
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.countryCodeText);
            if (row.getText().toString().equals(text)) {
                // The position doubles as the id, and a null view is accepted; the first matching
                // row is the one tapped.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row's text matched.
        fail("no row " + text);
    }

    static ParseUser signUp() throws Exception {
        ParseUser user = new ParseUser();
        // nanoTime keeps each username distinct across tests in a run, so sign-up never meets an
        // existing account; the same value serves as the email.
        String name = "u" + System.nanoTime() + "@mail.example";
        user.setUsername(name);
        user.setEmail(name);
        user.setPassword("secret");
        // Blocking sign-up, which leaves this user as the current user that the screens under test
        // read.
        user.signUp();
        return user;
    }

    static String http(String method, String url, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // With the master key, these requests can read and write rows regardless of their access
        // rules.
        c.setRequestProperty("X-Parse-Application-Id", "dorvetia");
        c.setRequestProperty("X-Parse-Master-Key", "dorvetia-master-key");
        // GET calls pass a null body, so they skip the output stream and send no Content-Type.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
        }
        // A status of 400 or above reads the error stream, so a failed request returns the
        // server's error JSON instead of throwing, and callers then fail on a missing key such as
        // objectId.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        return text.toString("UTF-8");
    }

    /** Creates a row from key/value pairs and returns its id. */
    static String create(String className, Object... keyValues) throws Exception {
        // Arguments alternate key then value, so create("Timeslot", "time", 9) posts {"time":9};
        // an odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException.
        JSONObject row = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        String answer = http("POST", SERVER + "/parse/classes/" + className, "application/json",
                row.toString().getBytes("UTF-8"));
        return new JSONObject(answer).getString("objectId");
    }

    /** Creates a row from a class's usual fields followed by more key/value pairs. */
    static String createWith(String className, Object[] fields, Object... more) throws Exception {
        // The usual fields come first, so a key repeated in more is put later and overwrites the
        // earlier value.
        Object[] all = new Object[fields.length + more.length];
        System.arraycopy(fields, 0, all, 0, fields.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return create(className, all);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static JSONObject row(String className, String id) throws Exception {
        return new JSONObject(http("GET", SERVER + "/parse/classes/" + className + "/" + id, null, null));
    }

    static JSONArray rows(String className, JSONObject where) throws Exception {
        // The where constraint is JSON, URL-encoded as one query parameter; results holds every
        // matching row.
        String url = SERVER + "/parse/classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
        return new JSONObject(http("GET", url, null, null)).getJSONArray("results");
    }

    static JSONObject pointer(String className, String id) throws Exception {
        // Parse's REST shape for a reference to another row, usable both as a field value and
        // inside a where query.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    static JSONObject date(Date date) throws Exception {
        // UTC with milliseconds and a literal Z, the ISO form that Parse's Date type expects.
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", iso.format(date));
    }

    static JSONObject file(String name) throws Exception {
        // Uploads three bytes as a PNG body; the File value must carry the stored name the server
        // answers with, which can differ from the name asked for.
        String answer = http("POST", SERVER + "/parse/files/" + name, "image/png", new byte[]{1, 2, 3});
        return new JSONObject().put("__type", "File").put("name", new JSONObject(answer).getString("name"));
    }
}
