package com.zaldemex.transitchicago;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Alert rows with the headline and the short description. The row count comes from headline; the
 * other parallel arrays describe the same alerts and are shown on the detail screen.
 */
public class AlertAdapter extends ArrayAdapter<String> {

    Context context;
    LayoutInflater inflater;
    String[] headline = new String[0];
    String[] shortDescription = new String[0];

    public AlertAdapter(Context c, String[] headline, String[] shortDescription, String[] fullDescription, String[] severity,
                        String[] impact, String[] dateStart, String[] dateEnd, String[] timeStart, String[] timeEnd) {

        super(c, R.layout.custom_lines, headline);
        this.context = c;
        this.headline = headline;
        this.shortDescription = shortDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.custom_lines, null);
        }

        ((TextView) rowView.findViewById(R.id.txtLine)).setText(headline[position]);
        ((TextView) rowView.findViewById(R.id.txtDirection)).setText(shortDescription[position]);

        return rowView;
    }
}
