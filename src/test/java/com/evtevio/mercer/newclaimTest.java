/*
 * Files claims through the new-claim form, using helpers inherited from appsession. newclaim()
 * opens the form from the claims list, fillmanual() fills a valid manual claim, agree() taps
 * through the two confirmation dialogs, and filed() checks the claims list that comes back and
 * opens the new claim. filed() relies on intermediary.done() answering "postnewclaim" by setting
 * shownewclaimmessage and asking for the claims again. The last test skips the server by loading
 * intermediary.data and calling done() itself.
 */
package com.evtevio.mercer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Filing a manual claim and a premium reimbursement from the claims list. */
public class newclaimTest extends appsession {
    /**
     * The number the form must show and the filed claim is opened by; it follows the clock's year,
     * so in 2026 it reads "2026-00009".
     */
    static final String NUMBER = Calendar.getInstance().get(Calendar.YEAR) + "-00009";

    /**
     * Checks that the claim_number done() stored in newclaimnumber under the "newclaim" tag
     * reached the form's edclaimnum field.
     */
    static editclaim newclaim() {
        claimlist list = claims();
        click(list, "New Claim");
        editclaim form = next(editclaim.class);
        assertEquals(NUMBER, text(form, R.id.edclaimnum));
        return form;
    }

    /**
     * Months are zero-based, as DatePickerDialog.updateDate takes them, so (2026, 11, 5) is 5
     * December 2026 and the field then reads "12/05/2026"; idling lets anything the click posted
     * run before the caller reads the field.
     */
    static void pickdate(editclaim form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the dialog on top: the certification, then the attestation. */
    static void agree(String word) {
        // The label tells the forms apart: "AGREE" ends a manual claim and "Accept" a premium one,
        // so a dialog out of order fails here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(word, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Position 2 of each spinner is what the manual test later reads back as patient "Emily Doe"
     * and service "Dental", and "75.5" is listed as "$75.50".
     */
    static void fillmanual(editclaim form) {
        ((Spinner) form.findViewById(R.id.textView60)).setSelection(2);
        ((Spinner) form.findViewById(R.id.newclaimservice)).setSelection(2);
        type(form, R.id.textView12, "75.5");
        pickdate(form, R.id.newclaimservicedate, 2026, 11, 5);
        type(form, R.id.newclaimnote, "Filling");
        type(form, R.id.newclaimprovidername, "Bright Smiles Dental");
    }

    /** The new claim, shown Submitted in the claims list that comes back, opened in viewclaim. */
    static viewclaim filed(String amount) {
        // This is the list claims(null) reopens after the post, and the reminder comes from the
        // shownewclaimmessage flag; seven claims with the new one at index 6 puts it last.
        claimlist list = next(claimlist.class);
        assertEquals("Please be sure to upload any necessary documents for processing your claim", dialogmessage());
        assertEquals("Showing 7 claims", text(list, R.id.shownclaims));
        claimcontroller claim = claimlist.tempclaims.get(6);
        assertEquals("Submitted", claim.getStatus());
        assertEquals(amount, claimsTest.row((android.widget.ListView) list.findViewById(R.id.claimslist), 6, R.id.claimamount));
        return openclaim(list, NUMBER);
    }

    @Test
    public void aManualClaimIsFiledAndListed() {
        editclaim form = newclaim();
        fillmanual(form);
        // The form shows month/day/year, while the opened claim shows the same date as
        // "2026-12-05".
        assertEquals("12/05/2026", text(form, R.id.newclaimservicedate));
        type(form, R.id.additionalnote, "Second visit");
        click(form, "Save Claim");
        agree("Yes");
        agree("AGREE");
        viewclaim claim = filed("$75.50");
        assertEquals("Emily Doe", text(claim, R.id.vcpatient));
        assertEquals("Dental", text(claim, R.id.vcservice));
        assertEquals("2026-12-05", text(claim, R.id.vcservicedate));
        assertEquals("Filling", text(claim, R.id.vcreason));
        assertEquals("Bright Smiles Dental", text(claim, R.id.vcprovider));
        assertEquals("Second visit", text(claim, R.id.vcnotes));
    }

    @Test
    public void aPremiumReimbursementIsFiledAndShownAsPremiumAuto() {
        editclaim form = newclaim();
        click(form, "Premium Reimbursement");
        assertEquals("Premium Reimbursement", text(form, R.id.edclaimmethod));
        Spinner types = (Spinner) form.findViewById(R.id.premiumtype);
        // The choices come from the premium_types array of the new-claim answer, in its order;
        // position 2 is "Medigap", which the claim later shows.
        assertEquals(3, types.getCount());
        assertEquals("Medicare Part B Medicare Part D Medigap",
                types.getItemAtPosition(0) + " " + types.getItemAtPosition(1) + " " + types.getItemAtPosition(2));
        types.setSelection(2);
        type(form, R.id.textViewprem12, "150");
        pickdate(form, R.id.newpremclaimservicedate, 2026, 0, 1);
        pickdate(form, R.id.newpremclaimserviceenddate, 2026, 5, 30);
        type(form, R.id.carrier, "Blue Shield");
        click(form, "Save Claim");
        agree("Yes");
        agree("Accept");
        viewclaim claim = filed("$150.00");
        assertEquals("John Doe", text(claim, R.id.autopatient));
        assertEquals("Premium Auto", text(claim, R.id.autoreimburse));
        // The start date comes back year-month-day and the end date month/day/year, each asserted
        // that way.
        assertEquals("2026-01-01 - 06/30/2026", text(claim, R.id.datestartend));
        assertEquals("Blue Shield", text(claim, R.id.insurancecarrier));
        assertEquals("Medigap", text(claim, R.id.autoexpense));
    }

    @Test
    public void saveNamesTheMissingFieldAndTheServerRefusesAZeroAmount() {
        editclaim form = newclaim();
        fillmanual(form);
        // Each field is cleared alone, so Save must name that one while the others stay filled.
        type(form, R.id.newclaimnote, "");
        click(form, "Save Claim");
        assertEquals("you must enter a value for Description of Expense", ShadowToast.getTextOfLatestToast());
        type(form, R.id.newclaimnote, "Filling");
        type(form, R.id.newclaimprovidername, "");
        click(form, "Save Claim");
        assertEquals("you must enter a value for provider name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.newclaimprovidername, "Bright Smiles Dental");
        // A plain "0" is refused by the form itself, yet "0.00" below passes its checks, is posted
        // after both confirmations, and the server's refusal arrives as a dialog.
        type(form, R.id.textView12, "0");
        click(form, "Save Claim");
        assertEquals("you must enter a value for claim amount", ShadowToast.getTextOfLatestToast());

        // Everything but the carrier is filled, so the carrier is what Save names.
        click(form, "Premium Reimbursement");
        type(form, R.id.textViewprem12, "150");
        pickdate(form, R.id.newpremclaimservicedate, 2026, 0, 1);
        pickdate(form, R.id.newpremclaimserviceenddate, 2026, 5, 30);
        click(form, "Save Claim");
        assertEquals("you must enter a value for Insurance Carrier", ShadowToast.getTextOfLatestToast());

        click(form, "Manual");
        type(form, R.id.textView12, "0.00");
        click(form, "Save Claim");
        agree("Yes");
        agree("AGREE");
        waitfor(() -> dialogmessage().equals("The claim amount must be more than 0."));
    }

    @Test
    public void withNoPatientSaveAsksForOne() throws Exception {
        claims();
        // All four keys are needed because done() reads them with getString and getJSONArray,
        // which throw JSONException on a missing key; the empty patients array leaves no patient
        // to choose.
        intermediary.data = new JSONObject("{\"claim_number\":\"" + NUMBER + "\",\"patients\":[],"
                + "\"service_types\":[\"Office Visit\",\"Prescription\",\"Dental\"],\"premium_types\":[]}");
        intermediary.nextview = "newclaim";
        intermediary.done();
        editclaim form = next(editclaim.class);
        fillmanual(form);
        click(form, "Save Claim");
        assertEquals("you must enter a value for patient suffix", ShadowToast.getTextOfLatestToast());
    }
}
