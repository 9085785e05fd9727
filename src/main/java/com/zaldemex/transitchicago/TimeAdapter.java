/*
 * Builds one train arrival row per list position from parallel arrays indexed by that position.
 * The row count comes from staNm through the ArrayAdapter constructor, so destNm, arrT and rt must
 * be at least as long. Each row shows the destination, the minutes from the current Chicago clock
 * to the arrival time, and a line label and background colour chosen from the route code.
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

public class TimeAdapter extends ArrayAdapter<String> {

    /**
     * Parallel arrays: entry i of each describes the same arrival. Only staNm's length, destNm,
     * arrT and rt affect what is shown.
     */
    String[] staNm = new String[0];
    String[] destNm = new String[0];
    String[] arrT = new String[0];
    String[] trDr = new String[0];
    String[] rt = new String[0];
    Context context;
    LayoutInflater inflater;

    /**
     * Created anew on each getView call and never stored on the view, so the view lookups repeat
     * for every row.
     */
    public class ViewHolder {
        TextView staNm;
        TextView destNm;
        TextView arrT;
        TextView trDr;
        TextView rt;
        LinearLayout layout;
    }

    public TimeAdapter(Context context, String[] staNm, String[] destNm, String[] arrT, String[] trDr, String[] rt) {
        // Passing staNm as the adapter's list makes getCount return staNm.length.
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
        // A recycled row still holds the texts and colours of the row it showed before.
        if (v == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.custom_time_list, null);
        }

        ViewHolder holder = new ViewHolder();

        holder.destNm = v.findViewById(R.id.txtDirection);
        holder.arrT = v.findViewById(R.id.txtTime);
        holder.rt = v.findViewById(R.id.txtLine);
        holder.layout = v.findViewById(R.id.mainLayout);

        holder.destNm.setText(destNm[position]);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        DecimalFormat df = new DecimalFormat("#.#######");

        // Built without zero padding, such as "9:5" at 09:05; split and parseInt read it the same
        // as "09:05".
        String now = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        // Must be "hours:minutes" with integer parts, or parseInt throws NumberFormatException
        // while the row is drawn.
        String then = arrT[position];

        // minutes from now until the arrival time (both "HH:mm")
        String[] nowSplit = now.split(":");
        // Minutes since midnight in Chicago time. Now 14:05 gives 845 and an arrival at 14:12
        // gives 852, shown as "7 min". A difference of more than half a day is counted across
        // midnight: now 23:58 and an arrival at 00:03 show "5 min".
        Integer nowMinutes = (Integer.parseInt(nowSplit[0]) * 60) + Integer.parseInt(nowSplit[1]);
        String[] thenSplit = then.split(":");
        Integer thenMinutes = (Integer.parseInt(thenSplit[0]) * 60) + Integer.parseInt(thenSplit[1]);
        if (Math.abs(thenMinutes - nowMinutes) > 720) {
            thenMinutes -= Integer.signum(thenMinutes - nowMinutes) * 1440;
        }
        // A past arrival shows a negative count: now 14:05 and an arrival at 14:03 give "-2 min".
        // For an int, this format prints plain digits with no decimals.
        String diff = df.format(thenMinutes - nowMinutes);

        holder.arrT.setText(diff + " min");

        // Text starts white. Only these route codes are matched. Any other code leaves the label
        // and background that the reused view already had.
        holder.destNm.setTextColor(Color.parseColor("#FFFFFF"));
        holder.rt.setTextColor(Color.parseColor("#FFFFFF"));
        holder.arrT.setTextColor(Color.parseColor("#FFFFFF"));
        // Matching is exact and case-sensitive, and rt[position] must not be null.
        if (rt[position].equals("Red")) {
            holder.rt.setText("Red Line train toward");
            holder.layout.setBackgroundColor(Color.parseColor("#c60c30"));
        }
        else if (rt[position].equals("Blue")) {
            holder.rt.setText("Blue Line train toward");
            holder.layout.setBackgroundColor(Color.parseColor("#00a1de"));
        }
        else if (rt[position].equals("Brn")) {
            holder.rt.setText("Brown Line train toward");
            holder.layout.setBackgroundColor(Color.parseColor("#62361b"));
        }
        else if (rt[position].equals("G")) {
            holder.rt.setText("Green Line train toward");
            holder.layout.setBackgroundColor(Color.parseColor("#009b3a"));
        }
        else if (rt[position].equals("Org")) {
            holder.rt.setText("Orange Line train toward");
            holder.layout.setBackgroundColor(Color.parseColor("#f9461c"));
        }
        else if (rt[position].equals("P")) {
            holder.rt.setText("Purple Line train toward");
            holder.layout.setBackgroundColor(Color.parseColor("#522398"));
        }
        else if (rt[position].equals("Pink")) {
            holder.rt.setText("Pink Line train toward");
            holder.layout.setBackgroundColor(Color.parseColor("#e27ea6"));
        }
        else if (rt[position].equals("Y")) {
            // Yellow rows get dark text for contrast.
            holder.rt.setText("Yellow Line train toward");
            holder.layout.setBackgroundColor(Color.parseColor("#f9e300"));
            holder.destNm.setTextColor(Color.parseColor("#232F3E"));
            holder.rt.setTextColor(Color.parseColor("#232F3E"));
            holder.arrT.setTextColor(Color.parseColor("#232F3E"));
        }

        return v;
    }
}
