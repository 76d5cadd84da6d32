package com.evtevio.mercer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Calculator: splits an expense into the part the HRA can pay now, up to the available balance,
 * and the part left to the member.
 */
public class calculator extends drawerscreen {
    double available;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setscreen(R.layout.calculator, "Calculator");
        available = Math.max(intermediary.hradata.optDouble("available_balance"), 0);
        ((TextView) findViewById(R.id.calcbalance)).setText(dollars(available));
    }

    public void calculate(View x) {
        double expense;
        try {
            expense = Double.parseDouble(((EditText) findViewById(R.id.expenseamount)).getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter an expense amount", Toast.LENGTH_LONG).show();
            return;
        }
        double hrapays = Math.min(expense, available);
        ((TextView) findViewById(R.id.hrapays)).setText(dollars(hrapays));
        ((TextView) findViewById(R.id.memberpays)).setText(dollars(expense - hrapays));
    }
}
