/*
 * Builds the rows of a list of lines, each showing a line name and its direction text on a
 * background taken from the colour at the same position. The three arrays are parallel, and the
 * row count comes from lines, so colours and directions must be at least as long.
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

public class LinesAdapter extends ArrayAdapter<String> {

    Context context;
    LayoutInflater inflater;
    String[] lines = new String[0];
    String[] colours = new String[0];
    String[] directions = new String[0];

    public LinesAdapter(Context c, String[] lines, String[] colours, String[] directions ){

        super(c, R.layout.custom_lines, lines);
        this.context = c;
        this.lines = lines;
        this.colours = colours;
        this.directions = directions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when given one and inflates a new one only when convertView is
        // null; the views are looked up again on every call.
        View rowView = convertView;
        ViewHolder holder = null;

        if( rowView == null ){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.custom_lines, null);
        }

        holder = new ViewHolder();

        holder.line = rowView.findViewById(R.id.txtLine);
        holder.dest = rowView.findViewById(R.id.txtDirection);
        holder.layout = rowView.findViewById(R.id.mainLayout);

        holder.line.setText(lines[position]);
        holder.dest.setText(directions[position]);
        // Color.parseColor throws IllegalArgumentException if an entry in colours is not a valid
        // colour string.
        holder.layout.setBackgroundColor(Color.parseColor(colours[position]));

        // Dark text on the yellow line, white text on the others
        if (lines[position].equals("Yellow Line")) {
            // An exact, case-sensitive match on the text "Yellow Line"; any other name gets white
            // text.
            holder.line.setTextColor(Color.parseColor("#232F3E"));
            holder.dest.setTextColor(Color.parseColor("#232F3E"));
        } else{
            // Both branches set both colours because a recycled row may still carry the text
            // colours of the other branch.
            holder.line.setTextColor(Color.parseColor("#FFFFFF"));
            holder.dest.setTextColor(Color.parseColor("#FFFFFF"));
        }

        return rowView;
    }

    public class ViewHolder {

        TextView line;
        TextView dest;
        LinearLayout layout;
    }
}
