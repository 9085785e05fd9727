/*
 * Builds one bus prediction row per list position from parallel arrays, with the row count taken
 * from rtdir. Each row shows the destination from des, the minutes from the current Chicago clock
 * to the predicted time in prdtm, a fixed "Bus toward" label, and a colour strip that is the same
 * for every row.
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

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeBusLineAdapter extends ArrayAdapter<String> {

    String[] rtdir = new String[0];
    String[] des = new String[0];
    String[] prdtm = new String[0];
    /**
     * One colour string, such as "#c60c30", shared by all rows; Color.parseColor throws
     * IllegalArgumentException when it cannot parse it.
     */
    String clr = "";
    Context context;
    LayoutInflater inflater;

    public class ViewHolder {
        TextView staNm;
        TextView destNm;
        TextView prdtm;
        TextView trDr;
        TextView rt;
        LinearLayout layout;
        LinearLayout colorLine;
    }

    public TimeBusLineAdapter(Context context, String[] rtdir, String[] des, String[] prdtm, String clr) {
        // rtdir sets the row count only; des and prdtm must be at least as long.
        super(context, R.layout.custom_bus_time_list, rtdir);
        this.context = context;
        this.rtdir = rtdir;
        this.des = des;
        this.prdtm = prdtm;
        this.clr = clr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.custom_bus_time_list, null);
        }

        // Created anew on each call, so the view lookups repeat for every row.
        ViewHolder holder = new ViewHolder();

        holder.destNm = v.findViewById(R.id.txtDirection);
        holder.prdtm = v.findViewById(R.id.txtTime);
        holder.rt = v.findViewById(R.id.txtLine);
        holder.layout = v.findViewById(R.id.mainLayout);
        holder.colorLine = v.findViewById(R.id.colorLine);

        holder.destNm.setText(des[position]);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        DecimalFormat df = new DecimalFormat("#.#######");

        String now = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        String then = prdtm[position];

        // minutes from now until the predicted time (both "HH:mm")
        String[] nowSplit = now.split(":");
        // Same minutes-since-midnight count as the train adapters: now 23:50 and a prediction of
        // 00:10 give 10 - 1430 = -1420, which is over 720 in size, so 1440 is added and the row
        // shows "20 min".
        Integer nowMinutes = (Integer.parseInt(nowSplit[0]) * 60) + Integer.parseInt(nowSplit[1]);
        String[] thenSplit = then.split(":");
        Integer thenMinutes = (Integer.parseInt(thenSplit[0]) * 60) + Integer.parseInt(thenSplit[1]);
        if (Math.abs(thenMinutes - nowMinutes) > 720) {
            thenMinutes -= Integer.signum(thenMinutes - nowMinutes) * 1440;
        }
        String diff = df.format(thenMinutes - nowMinutes);

        holder.prdtm.setText(diff + " min");

            holder.rt.setText("Bus toward");
            holder.colorLine.setBackgroundColor(Color.parseColor(clr));

        return v;
    }
}
