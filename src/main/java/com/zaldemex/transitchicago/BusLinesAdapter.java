package com.zaldemex.transitchicago;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Bus route rows: the route id, its name and a strip in the route's colour. The row count comes
 * from rt, so rtnm and rtclr must be at least as long.
 */
public class BusLinesAdapter extends ArrayAdapter<String> {

    Context context;
    LayoutInflater inflater;
    String[] rt = new String[0];
    String[] rtnm = new String[0];
    String[] rtclr = new String[0];

    public BusLinesAdapter(Context c, String[] rt, String[] rtnm, String[] rtclr) {

        super(c, R.layout.custom_bus_route_line, rt);
        this.context = c;
        this.rt = rt;
        this.rtnm = rtnm;
        this.rtclr = rtclr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.custom_bus_route_line, null);
        }

        ((TextView) rowView.findViewById(R.id.txtLine)).setText("Route " + rt[position]);
        ((TextView) rowView.findViewById(R.id.txtDirection)).setText(rtnm[position]);
        rowView.findViewById(R.id.colorLine).setBackgroundColor(Color.parseColor(rtclr[position]));

        return rowView;
    }
}
