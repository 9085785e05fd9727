/*
 * Builds the rows of the stop list, each showing the stop id after the prefix "ID ", the stop
 * name, and a strip in the route colour. The row count comes from stpid passed to ArrayAdapter, so
 * stpnm must be at least as long.
 */
package com.zaldemex.transitchicago;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BusRouteLineAdapter extends ArrayAdapter<String> {

    Context context;
    LayoutInflater inflater;
    String[] stpid = new String[0];
    String[] stpnm = new String[0];
    String colour = "";

    public BusRouteLineAdapter(Context c, String[] stpid, String[] stpnm, String colour ){

        super(c, R.layout.custom_bus_route_line, stpid);
        this.context = c;
        this.stpid = stpid;
        this.stpnm = stpnm;
        this.colour = colour;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when given one and inflates a new one only when convertView is
        // null; the holder is rebuilt and the views looked up again on every call.
        View rowView = convertView;
        ViewHolder holder = null;

        if( rowView == null ){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.custom_bus_route_line, null);
        }

        holder = new ViewHolder();

        holder.line = rowView.findViewById(R.id.txtLine);
        holder.dest = rowView.findViewById(R.id.txtDirection);
        holder.layout = rowView.findViewById(R.id.colorLine);

        holder.line.setText("ID " + stpid[position]);
        holder.dest.setText(stpnm[position]);
        // Every row gets the same colour; Color.parseColor throws IllegalArgumentException if it
        // is not a valid colour string.
        holder.layout.setBackgroundColor(Color.parseColor(colour));

        return rowView;
    }

    public class ViewHolder {

        TextView line;
        TextView dest;
        LinearLayout layout;
    }
}
