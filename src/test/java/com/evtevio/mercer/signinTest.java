/*
 * Covers the login screen and the session pair AUTH_KEY and AUTH_TOKEN, which intermediary.done()
 * stores under the "auth" tag and connectToServer sends with every post. Tests wait on that static
 * state because answers arrive asynchronously.
 */
package com.evtevio.mercer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start, log in, forgotten details, session timeout, log out, Home. */
public class signinTest extends appsession {

    @Test
    public void startShowsLoginAndAsksForANewPairEachTimeItComesToTheFront() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The pair arrives only with the "auth" answer, so the test waits for it before comparing
        // a later token.
        waitfor(() -> intermediary.AUTH_TOKEN != null);
        assertNotNull(controller.get().findViewById(R.id.username));
        String first = intermediary.AUTH_TOKEN;
        controller.pause().resume();
        waitfor(() -> !first.equals(intermediary.AUTH_TOKEN));
    }

    @Test
    public void loginOpensHomeWithTheMembersNameAndBalance() {
        home screen = login("jdoe", "Password1");
        assertEquals("Welcome, John", text(screen, R.id.homegreeting));
        assertEquals("$2,204.80", text(screen, R.id.homebalance));
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStaysOnLogin() {
        // A refused login is an error status, so connectToServer shows the message and never calls
        // done(); no screen is started.
        MainActivity main = start();
        type(main, R.id.username, "jdoe");
        type(main, R.id.password, "wrong");
        click(main, "Log in");
        waitfor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The username or password you entered is incorrect.", dialogmessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forgotInfoShowsWhereToAsk() {
        click(start(), "Forgot Username/Password");
        assertEquals("Please access the Mercer HRA Portal to request a Username/Password.  This feature is not available via the Mobile app.",
                dialogmessage());
    }

    @Test
    public void timeoutReturnsToLoginWhichSaysSoOnce() {
        home screen = login("jdoe", "Password1");
        // The test expects the server to answer this token with timeout on the next call, which
        // sessiontimeout() turns into a return to login.
        intermediary.AUTH_TOKEN = "expired";
        navigate(screen, R.id.nav_claims, MainActivity.class);
        assertEquals("Session has timed out, please log in again", dialogmessage());
        Dialog shown = ShadowDialog.getLatestDialog();
        // A second login screen brings no new dialog, so the message appears once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutDropsThePairAndReturnsToLogin() {
        home screen = login("jdoe", "Password1");
        String token = intermediary.AUTH_TOKEN;
        navigate(screen, R.id.nav_log_out, MainActivity.class);
        // done() clears the pair on logout, so the new login screen's token must differ; logout is
        // no timeout, so loginagain stays false.
        assertNotEquals(token, intermediary.AUTH_TOKEN);
        assertFalse(intermediary.loginagain);
    }
}
