/*
 * Checks the navigation drawer and the Personal Info, Balance and Calculator screens after a
 * login. navigate() is given a drawer item and the class expected to open and returns that screen,
 * so steps chain from one screen to the next. The figures asserted are those the server returns
 * for jdoe.
 */
package com.evtevio.mercer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The drawer, Personal Info, Balance and Calculator. */
public class screensTest extends appsession {

    /** Lets the drawer's animation run, which nothing draws here, until it settles. */
    static void settle(DrawerLayout drawer, boolean open) {
        // Each pass moves the clock 16 ms and calls computeScroll to step the drawer's slide; the
        // cap of 200 passes, 3.2 seconds of looper time, stops a drawer that never settles so the
        // assert below fails instead.
        for (int i = 0; i < 200 && drawer.isDrawerOpen(GravityCompat.START) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theMenuButtonOpensTheDrawerAndBackClosesItFirst() {
        home screen = login("jdoe", "Password1");
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        screen.findViewById(R.id.menubutton).performClick();
        settle(drawer, true);
        // The first Back only closes the drawer and the screen keeps running; the second one
        // finishes it.
        screen.onBackPressed();
        settle(drawer, false);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachDrawerItemOpensItsScreenFromEverySignedInScreen() {
        Activity screen = login("jdoe", "Password1");
        // Item i must open screens[i]; each step starts from the screen the previous one returned,
        // ending on Home, which the later calls start from.
        int[] items = {R.id.nav_personal_info, R.id.nav_balance, R.id.nav_calculator, R.id.nav_claims, R.id.nav_home};
        Class<?>[] screens = {personalinfo.class, hrainfo.class, calculator.class, claimlist.class, home.class};
        for (int i = 0; i < items.length; i++) {
            screen = navigate(screen, items[i], screens[i].asSubclass(Activity.class));
        }
        claimlist list = navigate(screen, R.id.nav_claims, claimlist.class);
        // The drawer is also tried from a claim, from the new-claim form and, last, to log out.
        navigate(openclaim(list, "2026-00001"), R.id.nav_balance, hrainfo.class);
        click(navigate(screen, R.id.nav_claims, claimlist.class), "New Claim");
        navigate(next(editclaim.class), R.id.nav_personal_info, personalinfo.class);
        navigate(screen, R.id.nav_log_out, MainActivity.class);
    }

    @Test
    public void personalInfoShowsTheMemberAndDependentsWithRelationshipsAsWords() {
        personalinfo screen = navigate(login("jdoe", "Password1"), R.id.nav_personal_info, personalinfo.class);
        assertEquals("John Doe", text(screen, R.id.membername));
        assertEquals("12 Elm Street\nSpringfield, IL 62701", text(screen, R.id.memberaddress));
        assertEquals("217-555-0134", text(screen, R.id.memberphone));
        assertEquals("john.doe@example.com", text(screen, R.id.memberemail));
        ListView dependents = (ListView) screen.findViewById(R.id.dependentlist);
        assertEquals(3, dependents.getAdapter().getCount());
        String[] words = {"Spouse", "Daughter", "Son"};
        for (int i = 0; i < 3; i++) {
            assertEquals(words[i], claimsTest.row(dependents, i, R.id.deprelationship));
        }
        assertEquals("Emily Doe", claimsTest.row(dependents, 1, R.id.depname));
        assertEquals("2021-07-01", claimsTest.row(dependents, 1, R.id.depstart));
        // A relationship code the adapter has no word for, here "GCH", is shown unchanged.
        dependents.setAdapter(new dependentadapter(screen, R.layout.dependentlistview,
                Collections.singletonList(new dependentcontroller("Leo Smith", "M", "GCH", "2012-08-08", "2023-05-01"))));
        assertEquals("GCH", claimsTest.row(dependents, 0, R.id.deprelationship));
    }

    @Test
    public void balanceShowsTheFiguresOfThePaidAndPendingClaims() {
        hrainfo screen = navigate(login("jdoe", "Password1"), R.id.nav_balance, hrainfo.class);
        // The figures fit 2,500.00 − 295.20 = 2,204.80: the available balance leaves out the
        // pending 1,279.56.
        assertEquals("2026", text(screen, R.id.planyear));
        assertEquals("$2,500.00", text(screen, R.id.annualallocation));
        assertEquals("$295.20", text(screen, R.id.claimspaid));
        assertEquals("$1,279.56", text(screen, R.id.claimspending));
        assertEquals("$2,204.80", text(screen, R.id.availablebalance));
    }

    @Test
    public void calculatorSplitsAnExpenseAtTheAvailableBalance() {
        calculator screen = navigate(login("jdoe", "Password1"), R.id.nav_calculator, calculator.class);
        // Below, at and above the balance: calculate() takes min(expense, available), so 3000
        // gives 2204.80 for the HRA and 3000 − 2204.80 = 795.20 for the member.
        String[][] cases = {{"50.00", "$50.00", "$0.00"}, {"2204.80", "$2,204.80", "$0.00"}, {"3000", "$2,204.80", "$795.20"}};
        for (String[] c : cases) {
            type(screen, R.id.expenseamount, c[0]);
            click(screen, "Calculate");
            assertEquals(c[1], text(screen, R.id.hrapays));
            assertEquals(c[2], text(screen, R.id.memberpays));
        }
        // Double.parseDouble("") throws NumberFormatException, so calculate() shows the toast and
        // returns before setting text, leaving $795.20 in place.
        type(screen, R.id.expenseamount, "");
        click(screen, "Calculate");
        assertEquals("Please enter an expense amount", ShadowToast.getTextOfLatestToast());
        assertEquals("$795.20", text(screen, R.id.memberpays));
    }
}
