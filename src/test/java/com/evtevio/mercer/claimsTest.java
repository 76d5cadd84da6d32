/*
 * Tests the claims path against the seeded portal. It covers the list's labels, amounts, count and
 * date format, the two layouts of a claim's detail screen, and when adding documents is offered.
 * It also checks the documents list, the file a tapped document opens, and how the list treats
 * claims that lack a field. Most tests start from login and the drawer through appsession; the
 * last one feeds a made-up answer straight into intermediary.done.
 */
package com.evtevio.mercer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The claims list, a claim, and its documents. */
public class claimsTest extends appsession {

    static String row(ListView list, int position, int view) {
        // Builds a fresh row from the adapter rather than reading the ListView's children, so a
        // row can be checked even when the list has not been laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    @Test
    public void claimsListShowsEachClaimWithItsLabelAndAmount() {
        claimlist list = claims();
        ListView rows = (ListView) list.findViewById(R.id.claimslist);
        // The seed holds six claims for this account. The labels and amounts below follow the
        // list's order, and the last amount checks the thousands separator that dollars adds.
        assertEquals("Showing 6 claims", text(list, R.id.shownclaims));
        assertEquals(6, rows.getAdapter().getCount());
        String[] labels = {"Approved", "Submitted", "Denied", "Denied", "Approved", "Processing"};
        String[] amounts = {"$120.50", "$45.00", "$80.00", "$60.00", "$174.70", "$1,234.56"};
        for (int i = 0; i < 6; i++) {
            assertEquals(labels[i], row(rows, i, R.id.claimstatus));
            assertEquals(amounts[i], row(rows, i, R.id.claimamount));
        }
        assertEquals("2026-00001", row(rows, 0, R.id.claimtitletext));
        // Only the shape of the date is checked: four, two and two digits split by slashes.
        assertTrue(row(rows, 0, R.id.claimdate).matches("\\d{4}/\\d{2}/\\d{2}"));
    }

    @Test
    public void aLaterReturnToTheListAsksForTheClaimsAgainInPlaceOfStacking() {
        claimlist list = claims();
        openclaim(list, "2026-00002");
        // Clearing the recorded starts means the wait below sees only what onResume asks for.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Calling onResume on the list stands in for returning to it. The test expects the list to
        // reopen claimlist with CLEAR_TOP, which open() sets, instead of pushing another list on
        // top.
        list.onResume();
        waitfor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(claimlist.class.getName(), again.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aManualClaimShowsItsFields() {
        viewclaim claim = openclaim(claims(), "2026-00003");
        // In the seed, 2026-00003 is a manual claim, so the manual block shows and the auto block
        // is hidden.
        assertEquals(View.VISIBLE, claim.findViewById(R.id.manual).getVisibility());
        assertEquals(View.GONE, claim.findViewById(R.id.auto).getVisibility());
        assertEquals("2026-00003", text(claim, R.id.claimnumber1));
        assertEquals("Emily Doe", text(claim, R.id.vcpatient));
        assertEquals("$80.00", text(claim, R.id.vcamount));
        assertEquals("Denied", text(claim, R.id.vcstatus));
        assertEquals("Dental", text(claim, R.id.vcservice));
        assertEquals("2026-11-02", text(claim, R.id.vcservicedate));
        assertEquals("Cleaning", text(claim, R.id.vcreason));
        assertEquals("Bright Smiles Dental", text(claim, R.id.vcprovider));
        assertEquals("Receipt missing", text(claim, R.id.vcnotes));
    }

    @Test
    public void aPremiumAutoClaimShowsItsDateRange() {
        viewclaim claim = openclaim(claims(), "2026-00005");
        assertEquals(View.VISIBLE, claim.findViewById(R.id.auto).getVisibility());
        assertEquals(View.GONE, claim.findViewById(R.id.manual).getVisibility());
        assertEquals("2026-00005", text(claim, R.id.claimnumber));
        // The range keeps the start date as the server sends it but shows the end date with
        // slashes.
        assertEquals("2026-01-01 - 12/31/2026", text(claim, R.id.datestartend));
        assertEquals("Medicare", text(claim, R.id.insurancecarrier));
        assertEquals("Medicare Part B", text(claim, R.id.autoexpense));
        assertEquals("Premium Auto", text(claim, R.id.autoreimburse));
        assertEquals("$174.70", text(claim, R.id.autoamount));
        assertEquals("Approved", text(claim, R.id.autostatus));
    }

    @Test
    public void addDocumentsShowsForSubmittedClaimsAndRecentDenials() {
        claimlist list = claims();
        // The expected visibility is paired with each claim, and the claim number is the failure
        // message. 00003 and 00004 are both denied but differ, so the button depends on more than
        // the status.
        String[] numbers = {"2026-00002", "2026-00003", "2026-00004", "2026-00001"};
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], shown[i], openclaim(list, numbers[i]).findViewById(R.id.adddocs).getVisibility());
        }
    }

    @Test
    public void theClaimsDocumentsAreListedAndATappedOneOpensItsFile() throws Exception {
        viewclaim claim = openclaim(claims(), "2026-00001");
        ListView documents = (ListView) claim.findViewById(R.id.documentlist);
        // The documents arrive in a second answer after the claim screen opens, so the test waits
        // until the list has an adapter.
        waitfor(() -> documents.getAdapter() != null);
        assertEquals(2, documents.getAdapter().getCount());
        assertEquals("receipt.jpg", row(documents, 0, R.id.documentname));
        // WRAP_CONTENT and MATCH_PARENT are negative constants, so a positive height means the
        // list was given an explicit pixel height.
        assertTrue(documents.getLayoutParams().height > 0);
        // The click runs the listener that documentadapter set, and Robolectric only records the
        // ACTION_VIEW start.
        documents.getAdapter().getView(0, null, documents).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(intermediary.baseurl + "doc_viewer/app/2026/00001/"));
        // The URL is fetched from the portal, so the test proves that the link leads to a real
        // file with the expected text, not just that it has the right prefix.
        try (InputStream file = new URL(view.getDataString()).openStream()) {
            assertEquals("Springfield Clinic receipt, claim 2026-00001", new String(file.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aClaimLackingAFieldIsLeftOutAndAnAmountThatIsNoNumberShowsAsSent() throws Exception {
        login("jdoe", "Password1");
        // These fields are shared by both claims. The first claim lacks claim_amt entirely, while
        // the second sends it as JSON null.
        String fields = "\"upload_date\":\"2026-12-01 10:00:00\",\"claim_status\":\"webentp\",\"patient_name\":\"Jane Doe\","
                + "\"service_1\":\"Dental\",\"dos_earliest\":\"2026-11-30\",\"reason_1\":\"Filling\",\"provider_name\":\"Bright Smiles\","
                + "\"provider_address\":\"\",\"provider_city\":\"\",\"provider_state\":\"\",\"provider_zip\":\"\",\"user_notes\":\"\",\"service_3\":\"\"";
        // Setting data and nextview and then calling done skips the network and replays an answer
        // just as connectToServer would pass it on.
        intermediary.data = new JSONObject("{\"claims\":[{\"claim_number\":\"2026-00010\"," + fields + "},"
                + "{\"claim_number\":\"2026-00011\",\"claim_amt\":null," + fields + "}]}");
        intermediary.nextview = "claims";
        intermediary.done();
        claimlist list = next(claimlist.class);
        ListView rows = (ListView) list.findViewById(R.id.claimslist);
        // The claim with no claim_amt key is dropped. The explicit null is kept and shows as the
        // text "null", both in the list and on its detail screen.
        assertEquals("Showing 1 claims", text(list, R.id.shownclaims));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("2026-00011", row(rows, 0, R.id.claimtitletext));
        assertEquals("null", row(rows, 0, R.id.claimamount));
        assertEquals("null", text(openclaim(list, "2026-00011"), R.id.vcamount));
    }
}
