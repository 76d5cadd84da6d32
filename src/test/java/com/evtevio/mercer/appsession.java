/*
 * Base for Robolectric tests that drive the real screens end to end. Each test gets its own
 * memberportal, and intermediary's static session state is reset so that no test sees another's
 * login or flags. Server answers arrive on the main looper, so the helpers wait by idling that
 * looper, and they build the screens the app asks to open from the recorded intents. login, claims
 * and openclaim chain these into the usual path from sign-in to a claim.
 */
package com.evtevio.mercer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevio.stub.memberportal;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app from MainActivity against the member portal stand-in, started anew for each test,
 * and drives it as a user would: typing, tapping, and starting each screen the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class appsession {
    memberportal portal;

    @Before
    public void startportal() throws Exception {
        portal = memberportal.start(0, 30, "stubs/seed.txt");
        // baseurl is pointed at this portal's port so that every intermediary call, including file
        // uploads, reaches it.
        intermediary.baseurl = "http://127.0.0.1:" + portal.port() + "/";
        // These fields are static and outlive each test's activities, so they are reset here.
        // AUTH_TOKEN in particular must be null for start() to wait for a fresh auth answer.
        intermediary.AUTH_KEY = null;
        intermediary.AUTH_TOKEN = null;
        intermediary.loginagain = false;
        intermediary.shownewclaimmessage = false;
        intermediary.uploaddoc = false;
        intermediary.subarray = null;
    }

    @After
    public void stopportal() {
        // Pairs with startportal, so that each test runs against its own portal.
        portal.stop();
    }

    /** Runs the main looper, where the server's answers arrive, until done holds. */
    static void waitfor(BooleanSupplier done) {
        // Allows up to 1000 rounds of an idle plus a 10 ms sleep, so at least ten seconds, before
        // the final check fails the test with "timed out".
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Idling runs whatever the HTTP client has posted to the main looper, which is where
            // onSuccess and onFailure run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the screen that the app starts next and starts it as Android would. */
    static <T extends Activity> T next(Class<T> screen) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Under Robolectric, starting an activity only records the intent. So this waits for one,
        // checks that it names the expected class, and builds that class with the same intent so
        // its flags reach it.
        waitfor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login request needs the auth pair, which done() stores on an auth answer, so start
        // holds until it is set.
        waitfor(() -> intermediary.AUTH_TOKEN != null);
        return main;
    }

    static home login(String user, String password) {
        MainActivity main = start();
        type(main, R.id.username, user);
        type(main, R.id.password, password);
        // Finds the button by its visible text, so a change to the label breaks the test even when
        // the id stays the same.
        click(main, "Log in");
        return next(home.class);
    }

    static <T extends Activity> T navigate(Activity screen, int item, Class<T> to) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(to);
    }

    static claimlist claims() {
        return navigate(login("jdoe", "Password1"), R.id.nav_claims, claimlist.class);
    }

    /** Taps the claim's row in the claims list and opens the claim. */
    static viewclaim openclaim(claimlist list, String number) {
        ListView rows = (ListView) list.findViewById(R.id.claimslist);
        // Rows are matched by their index in claimlist.tempclaims, which must follow the list's
        // row order. An unknown number taps nothing, and next then times out.
        for (int i = 0; i < claimlist.tempclaims.size(); i++) {
            if (claimlist.tempclaims.get(i).getNumber().equals(number)) {
                // A null view still fires the list's item click listener for position i, with i
                // passed as the row id too.
                rows.performItemClick(null, i, i);
            }
        }
        return next(viewclaim.class);
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Taps the button that shows this word. */
    static void click(Activity screen, String word) {
        View button = find(screen.getWindow().getDecorView(), word);
        assertNotNull(word, button);
        assertTrue(button.performClick());
    }

    static View find(View view, String word) {
        // Only a clickable TextView whose text equals the word matches, so a Button qualifies but
        // a plain label with that text does not. The search is depth first and returns the first
        // match.
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equals(word)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The message of the dialog shown last. */
    static String dialogmessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // AlertDialog puts its setMessage text in android.R.id.message, so the text is read from
        // there.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
