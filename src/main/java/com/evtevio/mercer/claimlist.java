/*
 * Builds the claim list screen from the JSON array held in intermediary.subarray. Each entry
 * becomes a claimcontroller with a readable status, the results go into the static tempclaims, and
 * claimadapter shows them. Tapping a row opens viewclaim with that row's position. When no array
 * is loaded, the screen instead asks intermediary for claims. A navigation drawer sends menu
 * choices to intermediary, and every resume after the first reloads the claims.
 */
package com.evtevio.mercer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("StatementWithEmptyBody")
public class claimlist extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so the list outlives this activity instance. It is replaced on each onCreate, and its
     * indexes match the ListView positions sent to viewclaim.
     */
    public static ArrayList<claimcontroller> tempclaims;
    /**
     * Position of the last tapped row, set by the item click listener before claimclick reads it.
     */
    public static int clickeditem;
    /**
     * Lets onResume tell the first resume, which follows onCreate, apart from later returns to the
     * screen.
     */
    boolean resumedbefore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w("myApp", "launching claimlist");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        intermediary.currentactivity = this;
        intermediary.nextview = "";
        ImageButton menu = (ImageButton) findViewById(R.id.menubutton);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Standard drawer toggle attached to the drawer layout.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // The layout's own menu button opens the drawer from the start edge.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        final ListView claimsListView = (ListView) findViewById(R.id.claimslist);
        tempclaims = new ArrayList<claimcontroller>();

        String status;
        String carrier, number, uploaddate, statuscode, amount, patient, service, servicedate, reason, provider, provadd, provcity, provstate, provzip, notes;
        // Created once per onCreate and passed to every claim, so all claims built here share one
        // empty map.
        HashMap<String, String> documents = new HashMap<String, String>();
        JSONArray claimdata = intermediary.subarray;
        // With no array loaded, the list gets no adapter and no click listener; only the claims
        // request is made.
        if(claimdata == null){
            // no claim data loaded yet, request the claims again
            intermediary.claims(null);
        } else {
            Log.w("myApp", "foreach claimdata length =" + claimdata.length());
            for (int i = 0; i < claimdata.length(); i++) {
                // Every field is reset before each entry is parsed.
                carrier = "";number = "";uploaddate = "";statuscode = "";status = "";amount = "";patient = "";service = "";servicedate = "";reason = "";provider = "";provadd = "";provcity = "";provstate = "";provzip = "";notes = "";
                try {
                    JSONObject c = claimdata.getJSONObject(i);
                    number = c.getString("claim_number");
                    // Both the upload date and the earliest service date go through
                    // intermediary.getformatteddate before they are stored; claimadapter then
                    // trims the upload date further.
                    uploaddate = intermediary.getformatteddate(c.getString("upload_date"));
                    statuscode = c.getString("claim_status");
                    // Case-insensitive mapping from the raw code: "pay" becomes Approved,
                    // "webentp" becomes Submitted and "denied" becomes Denied. Any other value,
                    // including an empty one, becomes Processing.
                    if (statuscode.equalsIgnoreCase("pay")){
                        status = "Approved";
                    } else if (statuscode.equalsIgnoreCase("webentp")){
                        status = "Submitted";
                    } else if (statuscode.equalsIgnoreCase("denied")){
                        status = "Denied";
                    } else {
                        status = "Processing";
                    }
                    amount = c.getString("claim_amt");
                    patient = c.getString("patient_name");
                    service = c.getString("service_1");
                    servicedate = intermediary.getformatteddate(c.getString("dos_earliest"));
                    reason = c.getString("reason_1");
                    provider = c.getString("provider_name");
                    provadd = c.getString("provider_address");
                    provcity = c.getString("provider_city");
                    provstate = c.getString("provider_state");
                    provzip = c.getString("provider_zip");
                    notes = c.getString("user_notes");
                    // The carrier is read from the "service_3" key.
                    carrier = c.getString("service_3");
                } catch (JSONException e) {
                    // A claim that lacks a field is left out of the list.
                    e.printStackTrace();
                    continue;
                }

                tempclaims.add(new claimcontroller(number, uploaddate, status, amount, patient, service, servicedate, reason, provider, provadd, provcity, provstate, provzip, notes, documents, statuscode, carrier));
            }
            Log.w("myApp", "all claims added to list");
            TextView shownclaims = (TextView) findViewById(R.id.shownclaims);
            // Counts the claims the list shows, so one left out for a missing field is not counted.
            shownclaims.setText("Showing " + Integer.toString(tempclaims.size()) + " claims");
            // claimadapter's getView inflates R.layout.claimview for new rows, so this resource id
            // does not set the row layout.
            claimadapter adapter = new claimadapter(this, R.layout.viewclaim, tempclaims);
            claimsListView.setAdapter(adapter);
            Log.w("myApp", "setting claimlist adapter");
            claimsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The index is stored in the static field first because claimclick takes no
                    // argument and reads it from there.
                    clickeditem = i;
                    claimclick();
                    Log.w("myApp", "claim clicked =" + i);
                }
            });
            // One-shot flag: the message shows on the first list build after the flag is set, and
            // then the flag is cleared.
            if (intermediary.shownewclaimmessage) {
                intermediary.ShowMessageDialog("Please be sure to upload any necessary documents for processing your claim");
                intermediary.shownewclaimmessage = false;
                Log.w("myApp", "claimmessage");
            }
        }
    }

    /**
     * The first resume comes right after onCreate, which has already built the list. Only later
     * resumes, such as returning from viewclaim, ask intermediary for the claims again.
     */
    protected void onResume(){
        super.onResume();
        if (resumedbefore) {
            intermediary.claims(null);
        } else {
            resumedbefore = true;
        }
    }

    public void newmemberclaim(View x){
        intermediary.newclaim(x);
    }

    public void claimclick() {
        Log.w("myApp", "claim clicked =" + clickeditem);
        // The row index is sent as the "position" extra and matches an index in tempclaims.
        final Intent intent = new Intent(this, viewclaim.class);
        intent.putExtra("position", clickeditem);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Log.w("myApp", "backpressed");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            intermediary.home(null);
        } else if (id == R.id.nav_personal_info) {
            // updateuser is reset before member info is opened.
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
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
