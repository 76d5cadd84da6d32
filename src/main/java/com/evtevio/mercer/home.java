package com.evtevio.mercer;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Home, where a good login lands: greets the member and shows the available balance.
 */
public class home extends drawerscreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setscreen(R.layout.home, "Home");
        ((TextView) findViewById(R.id.homegreeting)).setText("Welcome, " + intermediary.hradata.optString("first_name"));
        ((TextView) findViewById(R.id.homebalance)).setText(dollars(intermediary.hradata.optDouble("available_balance")));
    }
}
