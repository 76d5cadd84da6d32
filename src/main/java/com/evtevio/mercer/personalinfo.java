/*
 * Fills the personal info screen from intermediary.memberdata, the get_member_info answer. Its
 * member object gives the name, a two-line address, the phone and the email. Each entry of its
 * dependents array becomes a dependentcontroller, shown through dependentadapter in the dependent
 * list.
 */
package com.evtevio.mercer;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Personal Info: the member's details from get_member_info and the dependents list.
 */
public class personalinfo extends drawerscreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setscreen(R.layout.personalinfo, "Personal Info");
        // The answer must carry both "member" and "dependents", because the opt lookups give null
        // for a missing key and the calls after them do not allow for it.
        JSONObject member = intermediary.memberdata.optJSONObject("member");
        ((TextView) findViewById(R.id.membername)).setText(member.optString("first_name") + " " + member.optString("last_name"));
        ((TextView) findViewById(R.id.memberaddress)).setText(member.optString("address") + "\n" + member.optString("city")
                + ", " + member.optString("state") + " " + member.optString("zip"));
        ((TextView) findViewById(R.id.memberphone)).setText(member.optString("phone"));
        ((TextView) findViewById(R.id.memberemail)).setText(member.optString("email"));

        ArrayList<dependentcontroller> dependents = new ArrayList<dependentcontroller>();
        JSONArray data = intermediary.memberdata.optJSONArray("dependents");
        for (int i = 0; i < data.length(); i++) {
            JSONObject d = data.optJSONObject(i);
            // The two name fields are joined with a space, so a dependent lacking both shows a
            // single space. The other four fields pass through as the server spells them, in the
            // constructor's order.
            dependents.add(new dependentcontroller(d.optString("Patient_First_Name") + " " + d.optString("Patient_Last_Name"),
                    d.optString("Patient_Gender"), d.optString("Patient_Relationship"), d.optString("Patient_DOB"), d.optString("Patient_Start")));
        }
        ((ListView) findViewById(R.id.dependentlist)).setAdapter(new dependentadapter(this, R.layout.dependentlistview, dependents));
    }
}
