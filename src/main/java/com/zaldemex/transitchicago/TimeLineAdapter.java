/*
 * Builds one train arrival row per list position from parallel arrays, with the row count taken
 * from staNm. Each row shows the destination, the minutes from the current Chicago clock to the
 * arrival time, and a fixed "Train toward" label. Unlike TimeAdapter, the route code only colours
 * a narrow strip, and the row background is left alone.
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

public class TimeLineAdapter extends ArrayAdapter<String> {

    String[] staNm = new String[0];
    String[] destNm = new String[0];
    String[] arrT = new String[0];
    String[] trDr = new String[0];
    /**
     * Entry i of each array describes the same arrival; destNm, arrT and rt must be at least as
     * long as staNm.
     */
    String[] rt = new String[0];
    Context context;
    LayoutInflater inflater;

    public class ViewHolder {
        TextView staNm;
        TextView destNm;
        TextView arrT;
        TextView trDr;
        TextView rt;
        LinearLayout layout;
        LinearLayout colorLine;
    }

    public TimeLineAdapter(Context context, String[] staNm, String[] destNm, String[] arrT, String[] trDr, String[] rt) {
        super(context, R.layout.custom_time_list, staNm);
        this.context = context;
        this.staNm = staNm;
        this.destNm = destNm;
        this.arrT = arrT;
        this.trDr = trDr;
        this.rt = rt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are inflated from custom_time_line_list, which must contain a colorLine view.
            v = inflater.inflate(R.layout.custom_time_line_list, null);
        }

        ViewHolder holder = new ViewHolder();

        holder.destNm = v.findViewById(R.id.txtDirection);
        holder.arrT = v.findViewById(R.id.txtTime);
        holder.rt = v.findViewById(R.id.txtLine);
        holder.layout = v.findViewById(R.id.mainLayout);
        holder.colorLine = v.findViewById(R.id.colorLine);

        holder.destNm.setText(destNm[position]);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        DecimalFormat df = new DecimalFormat("#.#######");

        String now = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        String then = arrT[position];

        // minutes from now until the arrival time (both "HH:mm")
        String[] nowSplit = now.split(":");
        Integer nowMinutes = (Integer.parseInt(nowSplit[0]) * 60) + Integer.parseInt(nowSplit[1]);
        String[] thenSplit = then.split(":");
        Integer thenMinutes = (Integer.parseInt(thenSplit[0]) * 60) + Integer.parseInt(thenSplit[1]);
        // Counts across midnight the other way too: now 00:04 and an arrival at 23:59 give 1439 -
        // 4 = 1435, which is over 720, so 1440 is taken off and the row shows "-5 min".
        if (Math.abs(thenMinutes - nowMinutes) > 720) {
            thenMinutes -= Integer.signum(thenMinutes - nowMinutes) * 1440;
        }
        String diff = df.format(thenMinutes - nowMinutes);

        holder.arrT.setText(diff + " min");

        holder.rt.setText("Train toward");
        // Exact, case-sensitive match on the route code. Any other code leaves the strip colour
        // the recycled view already had.
        if (rt[position].equals("Red")) {
            holder.colorLine.setBackgroundColor(Color.parseColor("#c60c30"));
        }
        else if (rt[position].equals("Blue")) {
            holder.colorLine.setBackgroundColor(Color.parseColor("#00a1de"));
        }
        else if (rt[position].equals("Brn")) {
            holder.colorLine.setBackgroundColor(Color.parseColor("#62361b"));
        }
        else if (rt[position].equals("G")) {
            holder.colorLine.setBackgroundColor(Color.parseColor("#009b3a"));
        }
        else if (rt[position].equals("Org")) {
            holder.colorLine.setBackgroundColor(Color.parseColor("#f9461c"));
        }
        else if (rt[position].equals("P")) {
            holder.colorLine.setBackgroundColor(Color.parseColor("#522398"));
        }
        else if (rt[position].equals("Pink")) {
            holder.colorLine.setBackgroundColor(Color.parseColor("#e27ea6"));
        }
        else if (rt[position].equals("Y")) {
            holder.colorLine.setBackgroundColor(Color.parseColor("#f9e300"));
        }

        return v;
    }
}
