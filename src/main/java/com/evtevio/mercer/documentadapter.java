/*
 * Binds a list of documentcontroller items to rows of the viewclaim layout. Each row shows the
 * document's name, and a tap on the row starts an ACTION_VIEW intent on that document's parsed
 * URL.
 */
package com.evtevio.mercer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one document of a claim per row by its name; tapping the row opens its URL.
 */
public class documentadapter extends ArrayAdapter<documentcontroller> {
    public documentadapter(Context context, int resource, List<documentcontroller> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // A recycled row is reused as it is, and only a missing one is inflated. It is
            // inflated without a parent, so the layout's root params are not taken from the list.
            v = LayoutInflater.from(getContext()).inflate(R.layout.viewclaim, null);
        }
        final documentcontroller document = getItem(position);
        ((TextView) v.findViewById(R.id.documentname)).setText(document.getDocumentname());
        // The listener is set anew on every bind, so a recycled row opens the document at its
        // current position, not the one it showed before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(document.getDocumenturl())));
            }
        });
        return v;
    }
}
