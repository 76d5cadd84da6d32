/*
 * Turns each claimcontroller into a row of the claim list and fills in its number, upload date,
 * status and dollar amount. It inflates the claimview layout only when no recycled row is passed
 * in.
 */
package com.evtevio.mercer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class claimadapter extends ArrayAdapter<claimcontroller> {
    public claimadapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
    public claimadapter(Context context, int resource, List<claimcontroller> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A null convertView means there is no row to recycle, so a new one is inflated; otherwise
        // the passed row's views are overwritten.
        if (v == null) {

            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.claimview, null);

        }

        claimcontroller claim = getItem(position);

        if (claim != null) {

            TextView claimdate = (TextView) v.findViewById(R.id.claimdate);
            TextView claimnumber = (TextView) v.findViewById(R.id.claimtitletext);
            TextView claimstatus = (TextView) v.findViewById(R.id.claimstatus);
            TextView claimamount = (TextView) v.findViewById(R.id.claimamount);

            claimnumber.setText(claim.getNumber());
            // Keeps the text before the first space and turns every dash into a slash, so a date
            // followed by a time shows as the date alone.
            claimdate.setText(claim.getUploaddate().split(" ")[0].replace("-", "/"));
            claimstatus.setText(claim.getStatus());
            try {
                Double temp = Double.parseDouble(claim.getAmount());
                // The pattern gives two decimals with comma grouping: 1234.5 shows as "$1,234.50"
                // and 0.5 as "$0.50".
                String dollar = (new DecimalFormat("#,###,##0.00")).format(temp);
                claimamount.setText("$" + dollar);
            } catch (NumberFormatException e) {
                // An amount that is not a number is shown as the server sent it.
                claimamount.setText(claim.getAmount());
            }
        }

        return v;

    }

}
