/*
 * Shows each dependentcontroller as a row of the dependentlistview layout. Each row gives the
 * name, gender, a readable relationship, the birth date and the formatted start date.
 */
package com.evtevio.mercer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class dependentadapter extends ArrayAdapter<dependentcontroller> {
    public dependentadapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public dependentadapter(Context context, int resource, List<dependentcontroller> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as passed; only a null convertView inflates a new row.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.dependentlistview, null);
        }
        dependentcontroller dependent = getItem(position);

        if (dependent != null) {
            TextView depname = (TextView) v.findViewById(R.id.depname);
            TextView depgender = (TextView) v.findViewById(R.id.depgender);
            TextView depdob = (TextView) v.findViewById(R.id.depdob);
            TextView deprelationship = (TextView) v.findViewById(R.id.deprelationship);
            TextView startdate = (TextView) v.findViewById(R.id.depstart);
            depname.setText(dependent.getName());
            depgender.setText(dependent.getGender());
            String temprelation = dependent.getRelationship();
            // Three separate case-insensitive checks turn "DAU", "SON" and "SPO" into Daughter,
            // Son and Spouse; any other code is shown as received. No replacement matches a later
            // code, so the order of the checks does not matter.
            if (temprelation.equalsIgnoreCase("DAU")){
                temprelation = "Daughter";
            }
            if (temprelation.equalsIgnoreCase("SON")){
                temprelation = "Son";
            }
            if (temprelation.equalsIgnoreCase("SPO")){
                temprelation = "Spouse";
            }
            deprelationship.setText(temprelation);
            // The birth date is shown as stored, while the start date goes through
            // intermediary.getformatteddate.
            depdob.setText(dependent.getDob());
            startdate.setText(intermediary.getformatteddate(dependent.getStart()));
        }
        return v;
    }
}
