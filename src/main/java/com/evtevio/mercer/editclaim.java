/*
 * Runs a claim entry screen with two forms, a manual claim and a premium reimbursement, and shows
 * one of them at a time. switchclaimtype and switchpremtype choose the form by swapping which
 * layout is visible and what the method label says. loadnewclaiminfo runs from onCreate and again
 * on every onResume, so it runs twice on first start. It fills the claim number and the patient,
 * service and premium spinners from lists held on intermediary, and it wires the three date fields
 * to one shared date picker. saveclaim copies the visible form into postdata and showcertifypopup
 * checks it; two confirmation dialogs in a row then lead to submitclaim, which passes postdata to
 * intermediary.connectToServer.
 */
package com.evtevio.mercer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class editclaim
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the most recently picked date. Every new picker opens on this date, so a second date
     * field starts from whatever was chosen for the first. It is static so the static listener and
     * updateLabel can reach it without an instance.
     */
    public static Calendar myCalendar = Calendar.getInstance();
    public static ArrayList<claimcontroller> tempclaims;
    static ListView documentlist;
    /**
     * Holds the date field that was tapped last. Each field's click handler sets it before showing
     * the picker, and updateLabel reads it to know which field gets the formatted date. onDestroy
     * clears it.
     */
    public static View clickedview;
    File _dir;
    /**
     * Form values keyed by the field names sent to the server. Each saveclaim call replaces the
     * whole map, and the dialogs and submitclaim read it afterwards, so they only see data after a
     * saveclaim on this instance.
     */
    HashMap<String, String> postdata = new HashMap<>();

    // Activity request codes
    private static final int CAPTURE_IMAGE_ACTIVITY_REQ = 0;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQ = 3;
    private final int SELECT_PHOTO = 3;
    ImageView photoimage = null;
    int clickeditem;
    Uri fileUri = null;
    private static final String TAG = "CallCamera";

    /**
     * One listener serves all three date fields. It tells them apart only through clickedview,
     * never through the DatePicker it is given. DatePicker reports the month zero-based, which
     * matches Calendar.MONTH, so the value is stored without any shift.
     */
    public static DatePickerDialog.OnDateSetListener datechooser = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    public static final int MEDIA_TYPE_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editclaimheader);
        // The date pickers and toasts take intermediary.currentactivity as their context, so it
        // must point at this screen before any of them can open.
        intermediary.currentactivity = this;
        intermediary.nextview = "";
        documentlist = (ListView) findViewById(R.id.documentlist);
        Button claimtype = (Button) findViewById(R.id.claimtype);
        claimtype.setBackgroundColor(Color.parseColor("#ffffff"));
        claimtype.setTextColor(Color.parseColor("#000000"));
        ImageButton menu = (ImageButton) findViewById(R.id.menubutton);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toggle. syncState then matches the toggle's indicator to whether
        // the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // The custom menu button opens the navigation drawer from its start edge.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Each call resets the screen to the Manual form and builds new spinner adapters. When
        // onResume calls it again, any earlier spinner choices and the selected claim type are
        // reset.
        loadnewclaiminfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, lists changed on intermediary while this screen was
        // hidden show up on return.
        loadnewclaiminfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields would otherwise keep this screen and its views after it is gone.
        clickedview = null;
        documentlist = null;
    }

    /**
     * Reset to the Manual form first, so the label saveclaim reads matches the visible layout from
     * the start.
     */
    void loadnewclaiminfo() {
        switchclaimtype(null);
        TextView claimnum = (TextView) findViewById(R.id.edclaimnum);
        claimnum.setText(intermediary.newclaimnumber);
        Spinner patientspinner = (Spinner) findViewById(R.id.textView60);
        Spinner servicespinner = (Spinner) findViewById(R.id.newclaimservice);
        Spinner premiumspinner = (Spinner) findViewById(R.id.premiumtype);
        List<String> patients = new ArrayList<String>();
        List<String> services = new ArrayList<String>();
        List<String> premiums = new ArrayList<String>();
        // An entry that fails to parse is left out, and the entries after it are still listed.
        for (int x = 0; x < intermediary.memberpatients.length(); x++) {
            try {
                JSONObject patient = intermediary.memberpatients.getJSONObject(x);
                // Builds the patient label as suffix, dash, last name, comma, first name, then the
                // formatted birth date. saveclaim takes everything before the first dash as the
                // suffix, so a suffix that contains a dash would be cut short.
                patients.add(patient.getString("Patient_Suffix") + " - " + patient.getString("Patient_Last_Name") +
                        ", " + patient.getString("Patient_First_Name") + "   " + intermediary.getformatteddate(patient.getString("Patient_DOB")));
            } catch (Exception e) {
            }
        }
        // Unlike the patient loop, this try wraps the whole loop. The first entry that fails ends
        // the list, and the entries before it are kept.
        try {
            for (int x = 0; x < intermediary.servicetypes.length(); x++) {


                services.add(intermediary.servicetypes.getString(x));
            }
        } catch (Exception e) {
        }
        try {
            for (int x = 0; x < intermediary.premiumtypes.length(); x++) {
                String c = intermediary.premiumtypes.getString(x);
                // Premium types matching any of these names, ignoring case, are left out of the
                // premium spinner. The rest keep the order the server sent them in.
                if (!c.equalsIgnoreCase("Catastrophic RX Copay") && !c.equalsIgnoreCase("IRMAA") && !c.equalsIgnoreCase("Catastrophic RX Copay") && !c.equalsIgnoreCase("Office Visit Co-Pay") && !c.equalsIgnoreCase("RX Co-Pay") && !c.equalsIgnoreCase("Death Benefit") && !c.equalsIgnoreCase("Other Co-Pay")) {
                    premiums.add(intermediary.premiumtypes.getString(x));
                }

            }
        } catch (Exception e) {
        }
        // These are standard Android spinner layouts. If the list is empty, the spinner has no
        // selection, and saveclaim turns that null into an empty value.
        ArrayAdapter<String> patientadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, patients);
        patientadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        patientspinner.setAdapter(patientadapter);
        ArrayAdapter<String> serviceadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, services);
        serviceadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        servicespinner.setAdapter(serviceadapter);
        ArrayAdapter<String> premiumadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, premiums);
        premiumadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        premiumspinner.setAdapter(premiumadapter);
        TextView serviceDate = (TextView) findViewById(R.id.newclaimservicedate);
        TextView premservicestartdate = (TextView) findViewById(R.id.newpremclaimservicedate);
        TextView premserviceenddate = (TextView) findViewById(R.id.newpremclaimserviceenddate);
        // Each date field first records itself in clickedview and then opens a picker on
        // myCalendar's current date. The record must come first because the picker's callback
        // writes to clickedview.
        serviceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedview = v;
                new DatePickerDialog(intermediary.currentactivity, datechooser, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        premservicestartdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedview = v;
                new DatePickerDialog(intermediary.currentactivity, datechooser, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        premserviceenddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedview = v;
                new DatePickerDialog(intermediary.currentactivity, datechooser, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
    }

    /**
     * Formats the shared calendar as two-digit month, two-digit day and four-digit year, with
     * slashes between them. Using the US locale keeps the digits and pattern the same on any
     * device. Expects clickedview to be a TextView that a click handler has already set.
     */
    public static void updateLabel() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        ((TextView) clickedview).setText(sdf.format(myCalendar.getTime()));

    }


    /**
     * Reads the permissions this app requests in its own manifest through PackageManager and looks
     * for an exact, case-sensitive match. Returns false when the list is null or empty, or when
     * the app's own package cannot be found.
     */
    public boolean hasPermissionInManifest(Context context, String permissionName) {
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null && declaredPermissions.length > 0) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // If the drawer is open, Back only closes it and the screen stays.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating a menu, so the options menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each drawer item passes control to an intermediary method with a null view. Unmatched
        // ids do nothing except close the drawer below.
        if (id == R.id.nav_home) {
            intermediary.home(null);
        } else if (id == R.id.nav_personal_info) {
            // updateuser is set to false before memberinfo is called.
            intermediary.updateuser = false;
            intermediary.memberinfo(null);


        } else if (id == R.id.nav_balance) {

            intermediary.memberHRAinfo(null);
        } else if (id == R.id.nav_claims) {


            intermediary.claims(null);

        } else if (id == R.id.nav_calculator) {

            intermediary.calculator(null);

        } else if (id == R.id.nav_log_out) {

            intermediary.logout(null);
        }

        // The drawer closes after any item is picked, including items that matched nothing above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the manual layout, hides the premium one and sets the label to "Manual". saveclaim
     * decides which fields to send from this label, so the label and the visible layout must
     * change together. The active type button gets dark gray with white text, and the other button
     * gets white with gray text.
     */
    public void switchclaimtype(View v) {
        TextView claimtypename = (TextView) findViewById(R.id.edclaimmethod);
        RelativeLayout manualclaim = (RelativeLayout) findViewById(R.id.manualclaim);
        RelativeLayout premiumreimbursement = (RelativeLayout) findViewById(R.id.premiumreimbursement);
        manualclaim.setVisibility(View.VISIBLE);
        premiumreimbursement.setVisibility(View.GONE);
        claimtypename.setText("Manual");
        Button claimtype2 = (Button) findViewById(R.id.claimtype2);
        claimtype2.setBackgroundColor(Color.parseColor("#ffffff"));
        claimtype2.setTextColor(Color.parseColor("#555555"));
        Button claimtype = (Button) findViewById(R.id.claimtype);
        claimtype.setBackgroundColor(Color.parseColor("#555555"));
        claimtype.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Mirror of switchclaimtype. The label set here has no "Manual" in it, so saveclaim takes the
     * premium branch.
     */
    public void switchpremtype(View v) {
        TextView claimtypename = (TextView) findViewById(R.id.edclaimmethod);
        RelativeLayout manualclaim = (RelativeLayout) findViewById(R.id.manualclaim);
        RelativeLayout premiumreimbursement = (RelativeLayout) findViewById(R.id.premiumreimbursement);
        manualclaim.setVisibility(View.GONE);
        premiumreimbursement.setVisibility(View.VISIBLE);
        claimtypename.setText("Premium Reimbursement");
        Button claimtype = (Button) findViewById(R.id.claimtype);
        claimtype.setBackgroundColor(Color.parseColor("#ffffff"));
        claimtype.setTextColor(Color.parseColor("#555555"));
        Button claimtype2 = (Button) findViewById(R.id.claimtype2);
        claimtype2.setBackgroundColor(Color.parseColor("#555555"));
        claimtype2.setTextColor(Color.parseColor("#ffffff"));
    }

    public void saveclaim(View v) {
        // A fresh map means fields from the other form, left over from an earlier attempt, are not
        // sent.
        postdata = new HashMap<>();
        TextView claimnum = (TextView) findViewById(R.id.edclaimnum);
        TextView method = (TextView) findViewById(R.id.edclaimmethod);
        Spinner name = (Spinner) findViewById(R.id.textView60);
        TextView additionalnote = (TextView) findViewById(R.id.additionalnote);
        Spinner service = (Spinner) findViewById(R.id.newclaimservice);
        TextView amount = (TextView) findViewById(R.id.textView12);
        TextView servicedate = (TextView) findViewById(R.id.newclaimservicedate);
        TextView newclaimnote = (TextView) findViewById(R.id.newclaimnote);
        TextView provider = (TextView) findViewById(R.id.newclaimprovidername);
        TextView premamount = (TextView) findViewById(R.id.textViewprem12);
        TextView premservicestart = (TextView) findViewById(R.id.newpremclaimservicedate);
        TextView premserviceend = (TextView) findViewById(R.id.newpremclaimserviceenddate);
        Spinner premtype = (Spinner) findViewById(R.id.premiumtype);
        TextView carrier = (TextView) findViewById(R.id.carrier);
        postdata.put("claim_number", claimnum.getText().toString());
        // method_type is the label in lower case, while claim_type below keeps its original case.
        // showfraudpopup compares claim_type ignoring case, so either form works there.
        postdata.put("method_type", method.getText().toString().toLowerCase());
        // This keeps the text before the first dash of the patient label. For example "01 - Doe,
        // Jane   ..." gives "01". It relies on the "suffix - last, first" format built in
        // loadnewclaiminfo. An empty spinner has no selection and gives an empty value, which
        // showcertifypopup refuses.
        postdata.put("patient_suffix", name.getSelectedItem() == null ? "" : name.getSelectedItem().toString().split("-")[0].trim());
        postdata.put("claim_type", method.getText().toString());
        // Any label that does not contain "Manual" is treated as premium. The premium branch adds
        // end_date and pat_carrier but sends no provider or reason for visit.
        if (method.getText().toString().contains("Manual")) {
            postdata.put("claim_amount", amount.getText().toString());
            postdata.put("start_date", servicedate.getText().toString());
            postdata.put("reason_for_visit", newclaimnote.getText().toString());
            postdata.put("claim_notes", additionalnote.getText().toString());
            // An empty spinner is sent as an empty string, so the check in showcertifypopup
            // reports service type as missing instead of failing on null.
            postdata.put("service_type", service.getSelectedItem() == null ? "" : service.getSelectedItem().toString());
            postdata.put("provider_name", provider.getText().toString());
        } else {
            postdata.put("claim_amount", premamount.getText().toString());
            postdata.put("start_date", premservicestart.getText().toString());
            postdata.put("end_date", premserviceend.getText().toString());
            postdata.put("service_type", premtype.getSelectedItem() == null ? "" : premtype.getSelectedItem().toString());
            postdata.put("pat_carrier", carrier.getText().toString());
            postdata.put("claim_notes", additionalnote.getText().toString());

        }
        // The claim is not sent from here. It only goes out after it passes the checks and the
        // user accepts both dialogs.
        showcertifypopup();
    }

    /**
     * Posts every entry in postdata to a path ending in the username. How the reply is handled is
     * left to intermediary, using the "postnewclaim" tag.
     */
    public void submitclaim() {
        intermediary.connectToServer("submit_member_claim/" + intermediary.username, postdata, "postnewclaim");
    }

    public void showcertifypopup() {
        // cont stays true only if every entry passes. entity holds the readable name of the first
        // entry that fails.
        boolean cont = true;
        String entity = "";
        // HashMap iteration order is unspecified, so when several fields are empty, which one the
        // toast names can vary.
        for (Map.Entry<String, String> entry : postdata.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Notes are optional, so this entry skips every check.
            if (key == "claim_notes") {
            } else if (value == null || value.equalsIgnoreCase("") || value.contains("Select date")) {
                cont = false;
                // Turns the key into a readable name for the message. For example, "service_type"
                // becomes "service type".
                entity = key.replace("_", " ");
                break;
            } else if (key.contains("amount")) {
                if (value.equalsIgnoreCase("0")) {
                    cont = false;
                    entity = key.replace("_", " ");
                    break;
                }
            }
        }
        if (cont) {
            // The dialog cannot be dismissed by tapping outside it. "Yes" goes on to the second
            // attestation; "No" just closes it and keeps postdata for another try.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("I hereby certify that all information submitted in connection with this claim is true and correct to the best of my knowledge and belief, and I agree that all information and materials subsequently submitted by me for this or any subsequent claim will be true and correct.")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showfraudpopup();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Two fields get names that match the form: "reason_for_visit" becomes "reason for
            // visit" and is shown as Description of Expense, and "pat_carrier" is shown as
            // Insurance Carrier.
            if (entity.equalsIgnoreCase("reason for visit")) {
                Toast.makeText(intermediary.currentactivity, "you must enter a value for Description of Expense", Toast.LENGTH_LONG).show();
            } else if (entity.equalsIgnoreCase("pat carrier")) {
                Toast.makeText(intermediary.currentactivity, "you must enter a value for Insurance Carrier", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(intermediary.currentactivity, "you must enter a value for " + entity, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Chooses the attestation text from claim_type, which saveclaim always sets. Manual claims get
     * the shorter text and premium claims get the monthly reimbursement text. Both positive
     * buttons call submitclaim.
     */
    public void showfraudpopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (postdata.get("claim_type").equalsIgnoreCase("manual")) {
            builder.setMessage("Attestation:\n" +
                    "AGREED & ACKNOWLEDGED.  Pressing the AGREE button constitutes my electronic signature pursuant to the Electronic Signatures in Global and National Commerce Act and the Uniform Electronic Transactions Act.\n" +
                    "I, the, undersigned, certify that all expenses for which reimbursement is requested by submission of this form were incurred by myself or an eligible dependent and that the expenses have not been reimbursed, or are not reimbursable, from any other source. I certify that I will not take any of such expenses as an income tax deduction or tax credit on my personal federal income tax return.  I agree and acknowledge that I alone am fully responsible for the sufficiency and accuracy of all information relating to the claim which is provided by me, and that if an expense for which payment or reimbursement is subsequently determined to not be a proper expense under the Plan, the Plan may be entitled to reimbursement from me or to offset such amounts against future claims I may have.  I will be liable for payment of all related taxes on amounts paid from the Plan which relate to such expense.")
                    .setCancelable(false)
                    .setPositiveButton("AGREE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            submitclaim();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        } else {
            builder.setMessage("Attestation:\n" +
                    "AGREED & ACKNOWLEDGED.  Pressing the AGREE button constitutes my electronic signature pursuant to the Electronic Signatures in Global and National Commerce Act and the Uniform Electronic Transactions Act.\n" +
                    "I participate in the Employer Sponsored Health Reimbursement Account (HRA) provided by my former employer. The Plan allows me to be reimbursed for certain medical expenses\n" +
                    "By signing below, the Participant (Retiree) or other Designated Representative (attach evidence of signer’s authority to sign for Participant) directs the Plan to make regular monthly premium reimbursement payments directly to the Participant in the  amount shown below from Participant’s HRA each month until one or more of the following happens:\n" +
                    "Participant’s benefits available are depleted (zero balance)\n" +
                    "End of Plan year\n" +
                    "Participant drops/adds/changes existing coverage\n" +
                    "Participant requests to stop monthly payments. Requests must be submitted in writing to Northwind Claims Office\n" +
                    "\n" +
                    "I understand the Plan will reimburse me based on the expenses I submit provided there are sufficient benefits available from my HRA. I understand it is my sole responsibility to immediately inform the Plan administrator if my coverage ends or my monthly premium amount changes from the amount shown above. I agree and acknowledge that I alone am fully responsible for the sufficiency and accuracy of all information relating to the claim which is provided by me, and that if an expense for which payment or reimbursement is subsequently determined to not be a proper expense under the Plan, the Plan may be entitled to reimbursement from me or to offset such amounts against future claims I may have.  I will be liable for payment of all related taxes on amounts paid from the Plan which relate to such expense.  I have read this document and understand and confirm that as a Participant in the Plan, premiums itemized above for myself and any eligible dependents will be reimbursed to me directly every month beginning xx/xx/xxx (date).\n"
            )
                    .setCancelable(false)
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            submitclaim();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the premium attestation when method_type is empty, and its Accept button submits
     * postdata.
     */
    public void showautofraudpopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (postdata.get("method_type").equalsIgnoreCase("")) {
            builder.setMessage("Attestation:\n" +
                    "AGREED & ACKNOWLEDGED.  Pressing the AGREE button constitutes my electronic signature pursuant to the Electronic Signatures in Global and National Commerce Act and the Uniform Electronic Transactions Act.\n" +
                    "I participate in the Employer Sponsored Health Reimbursement Account (HRA) provided by my former employer. The Plan allows me to be reimbursed for certain medical expenses\n" +
                    "By signing below, the Participant (Retiree) or other Designated Representative (attach evidence of signer’s authority to sign for Participant) directs the Plan to make regular monthly premium reimbursement payments directly to the Participant in the  amount shown below from Participant’s HRA each month until one or more of the following happens:\n" +
                    "Participant’s benefits available are depleted (zero balance)\n" +
                    "End of Plan year\n" +
                    "Participant drops/adds/changes existing coverage\n" +
                    "Participant requests to stop monthly payments. Requests must be submitted in writing to Northwind Claims Office\n" +
                    "\n" +
                    "I understand the Plan will reimburse me based on the expenses I submit provided there are sufficient benefits available from my HRA. I understand it is my sole responsibility to immediately inform the Plan administrator if my coverage ends or my monthly premium amount changes from the amount shown above. I agree and acknowledge that I alone am fully responsible for the sufficiency and accuracy of all information relating to the claim which is provided by me, and that if an expense for which payment or reimbursement is subsequently determined to not be a proper expense under the Plan, the Plan may be entitled to reimbursement from me or to offset such amounts against future claims I may have.  I will be liable for payment of all related taxes on amounts paid from the Plan which relate to such expense.  I have read this document and understand and confirm that as a Participant in the Plan, premiums itemized above for myself and any eligible dependents will be reimbursed to me directly every month beginning xx/xx/xxx (date).\n"
            )
                    .setCancelable(false)
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            submitclaim();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * First reloads the screen through loadnewclaiminfo, which resets it to the Manual form with
     * fresh spinners. Then it looks up the same fields that saveclaim reads.
     */
    public void populateexistingclaim(View v) {
        loadnewclaiminfo();
        TextView claimnum = (TextView) findViewById(R.id.edclaimnum);
        TextView method = (TextView) findViewById(R.id.edclaimmethod);
        Spinner name = (Spinner) findViewById(R.id.textView60);
        TextView additionalnote = (TextView) findViewById(R.id.additionalnote);
        Spinner service = (Spinner) findViewById(R.id.newclaimservice);
        TextView amount = (TextView) findViewById(R.id.textView12);
        TextView servicedate = (TextView) findViewById(R.id.newclaimservicedate);
        TextView newclaimnote = (TextView) findViewById(R.id.newclaimnote);
        TextView provider = (TextView) findViewById(R.id.newclaimprovidername);
        TextView premamount = (TextView) findViewById(R.id.textViewprem12);
        TextView premservicestart = (TextView) findViewById(R.id.newpremclaimservicedate);
        TextView premserviceend = (TextView) findViewById(R.id.newpremclaimserviceenddate);
        Spinner premtype = (Spinner) findViewById(R.id.premiumtype);


    }

}
