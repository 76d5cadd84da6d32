/*
 * Shows the balance screen from intermediary.hradata, which the hrainfo answer stores just before
 * opening this screen. Each amount goes through dollars, and a missing key gives optDouble's NaN
 * rather than zero.
 */
package com.evtevio.mercer;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Balance: the member's plan year and HRA figures from get_member_hra_info.
 */
public class hrainfo extends drawerscreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setscreen must come before the lookups below, since these TextViews exist only once the
        // hrainfo layout is inflated into the drawer frame.
        setscreen(R.layout.hrainfo, "Balance");
        ((TextView) findViewById(R.id.planyear)).setText(intermediary.hradata.optString("plan_year"));
        ((TextView) findViewById(R.id.annualallocation)).setText(dollars(intermediary.hradata.optDouble("annual_allocation")));
        ((TextView) findViewById(R.id.claimspaid)).setText(dollars(intermediary.hradata.optDouble("claims_paid")));
        ((TextView) findViewById(R.id.claimspending)).setText(dollars(intermediary.hradata.optDouble("claims_pending")));
        ((TextView) findViewById(R.id.availablebalance)).setText(dollars(intermediary.hradata.optDouble("available_balance")));
    }
}
