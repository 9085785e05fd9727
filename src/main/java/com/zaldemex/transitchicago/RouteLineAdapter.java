/*
 * Builds the row views for a list of stations on one rail route. It is an ArrayAdapter over
 * station names, and parallel arrays supply each row's line code, importance code and
 * comma-separated link tokens. The constructor keeps those arrays and a row count that marks the
 * last row. The adapter's own item count comes from the name array. getView reuses or inflates the
 * row layout, sets the station name, then picks a marker drawable from the line code, the
 * importance code and the row position. Some codes show the name in a secondary text view instead,
 * and finally every link icon is hidden before the ones named in the row's link string are shown.
 */
package com.zaldemex.transitchicago;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Every array is read at the same index i for one row, so the arrays must line up and each must be
 * at least as long as the name array, or getView throws ArrayIndexOutOfBoundsException for the
 * later rows.
 */
public class RouteLineAdapter extends ArrayAdapter<String>{

    /**
     * Used only to get the LayoutInflater system service when a new row view has to be built.
     */
    Context context;
    /**
     * Line code per row, compared exactly with "Red", "Blue", "Brn", "G", "Org", "Pink", "P" or
     * "Y"; any other value matches no branch, so no marker image is chosen for that row.
     */
    String[] line;
    String[] staCode;
    /**
     * Station names, also handed to the superclass as the adapter's data, so the list shows one
     * row per name.
     */
    String[] staNm;
    /**
     * One comma-separated token string per row, such as "Red,Access"; a null element makes the
     * split in getView throw NullPointerException.
     */
    String[] links;
    /**
     * Importance codes are compared as text with equals, so "0" and "00" are different codes, and
     * a code a line does not handle sets no marker.
     */
    String[] importance;
    /**
     * Compared with the row position to find the final row: the row at num - 1 gets the
     * end-of-line marker for codes "0" and "1".
     */
    int num;


    /**
     * Fetched again each time a new row view is inflated, rather than once in the constructor.
     */
    LayoutInflater inflater;

    /**
     * Stores the arrays by reference without copying or length checks. Because the names go to the
     * superclass, the row count is xStaNm.length, while xNum only decides which row counts as
     * last. For example, with 10 names and xNum 10, row 9 gets the end marker. With xNum 12, no
     * row index reaches 11, so no row gets it.
     */
    public RouteLineAdapter(Context context, String[] xLine, String[] xStaCode, String[] xStaNm, String[] xLinks,
                            String[] xImportance, int xNum) {
        super(context, R.layout.custom_stations_list,xStaNm);
        this.context = context;
        line = xLine;
        staCode = xStaCode;
        staNm = xStaNm;
        links = xLinks;
        importance = xImportance;
        num = xNum;
    }

    /**
     * Builds or refreshes one row in three passes that always run in this order: set the name
     * text, choose the marker and text visibility, then reset and show the link icons. A recycled
     * row keeps whatever the previous row left, so each pass must set state explicitly.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent){

        // The ListView may pass back a row view it scrolled off screen; reusing it avoids
        // inflating the layout again.
        View v = convertView;

        if (convertView == null) {

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the new view is not attached to anything; the ListView attaches the
            // returned view itself.
            v = inflater.inflate(R.layout.custom_stations_list, null);
        }

        // A fresh holder is made on every call and not stored on the view, so the two text views
        // are looked up with findViewById each time.
        ViewHolder holder = new ViewHolder();

        holder.staNm = v.findViewById(R.id.txtStation);
        holder.info = v.findViewById(R.id.txtInfo);

        // The name is always written to the main text view first; some importance codes below hide
        // that view and show the name in the info view instead.
        holder.staNm.setText(staNm[i]);

        // Marker image on the route strip; which drawable it gets depends on the line code, the
        // importance code and the row position.
        ImageView linePoint = v.findViewById(R.id.img);

        // Pick the route marker image by line, importance code and position in the list
        if (line[i].equals("Red")) {
            // Code "0" uses the drawables ending in _2. Position is tested in order: i == 0 first,
            // then i == num - 1, otherwise a middle piece. With num 5: row 0 gets red_01_2, row 4
            // gets red_03_2, and rows 1 to 3 get red_02_2. With num 1, the single row matches i ==
            // 0 first and gets the start piece.
            if (importance[i].equals("0")) {
                if (i == 0) {
                    linePoint.setImageResource(R.drawable.red_01_2);
                } else {
                    if (i == num - 1) {
                        linePoint.setImageResource(R.drawable.red_03_2);
                    } else {
                        linePoint.setImageResource(R.drawable.red_02_2);
                    }
                }
            } else {
                // Code "1" follows the same start, end and middle rule with the plain drawables;
                // Red handles no other codes.
                if (importance[i].equals("1")) {
                    if (i == 0) {
                        linePoint.setImageResource(R.drawable.red_01);
                    } else {
                        if (i == num - 1) {
                            linePoint.setImageResource(R.drawable.red_03);
                        } else {
                            linePoint.setImageResource(R.drawable.red_02);
                        }
                    }
                }
            }
        } else {
            // Blue uses the same two-code scheme as Red, with its own drawables.
            if (line[i].equals("Blue")) {
                if (importance[i].equals("0")) {
                    if (i == 0) {
                        linePoint.setImageResource(R.drawable.blue_01_2);
                    } else {
                        if (i == num - 1) {
                            linePoint.setImageResource(R.drawable.blue_03_2);
                        } else {
                            linePoint.setImageResource(R.drawable.blue_02_2);
                        }
                    }
                } else {
                    if (importance[i].equals("1")) {
                        if (i == 0) {
                            linePoint.setImageResource(R.drawable.blue_01);
                        } else {
                            if (i == num - 1) {
                                linePoint.setImageResource(R.drawable.blue_03);
                            } else {
                                linePoint.setImageResource(R.drawable.blue_02);
                            }
                        }
                    }
                }
            } else {
                // Brown handles codes "0" and "1" by position, plus "3", "4", "5" and "6", which
                // pick fixed images.
                if (line[i].equals("Brn")) {
                    if (importance[i].equals("0")) {
                        if (i == 0) {
                            linePoint.setImageResource(R.drawable.brn_01_2);
                        } else {
                            if (i == num - 1) {
                                linePoint.setImageResource(R.drawable.brn_03_2);
                            } else {
                                linePoint.setImageResource(R.drawable.brn_02_2);
                            }
                        }

                        // Set explicitly here because a reused row may have been switched to the
                        // info view by a code "5" or "6" row earlier.
                        holder.info.setVisibility(View.GONE);
                        holder.staNm.setVisibility(View.VISIBLE);
                    } else {
                        if (importance[i].equals("1")) {
                            if (i == 0) {
                                linePoint.setImageResource(R.drawable.brn_01);
                            } else {
                                if (i == num - 1) {
                                    linePoint.setImageResource(R.drawable.brn_03);
                                } else {
                                    linePoint.setImageResource(R.drawable.brn_02);
                                }
                            }
                            holder.info.setVisibility(View.GONE);
                            holder.staNm.setVisibility(View.VISIBLE);
                        } else {
                            // Codes "3" and "4" ignore the row position: the same image is used
                            // even on the first or last row.
                            if (importance[i].equals("3")) {
                                linePoint.setImageResource(R.drawable.brn_02_3);
                                holder.info.setVisibility(View.GONE);
                                holder.staNm.setVisibility(View.VISIBLE);
                            } else {
                                if (importance[i].equals("4")) {
                                    linePoint.setImageResource(R.drawable.brn_02_4);
                                    holder.info.setVisibility(View.GONE);
                                    holder.staNm.setVisibility(View.VISIBLE);
                                } else {
                                    // Codes "5" and "6" copy the name into the info view, show
                                    // that view and hide the main name view, so the name appears
                                    // only once.
                                    if (importance[i].equals("5")) {
                                        linePoint.setImageResource(R.drawable.brn_04);
                                        holder.info.setText(staNm[i]);
                                        holder.info.setVisibility(View.VISIBLE);
                                        holder.staNm.setVisibility(View.GONE);
                                    } else {
                                        if (importance[i].equals("6")) {
                                            linePoint.setImageResource(R.drawable.brn_05);
                                            holder.info.setText(staNm[i]);
                                            holder.info.setVisibility(View.VISIBLE);
                                            holder.staNm.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // Green is "G" in the line array, but the link tokens further down use
                    // "Green".
                    if (line[i].equals("G")) {
                        if (importance[i].equals("0")) {
                            if (i == 0) {
                                linePoint.setImageResource(R.drawable.green_01_2);
                            } else {
                                if (i == num - 1) {
                                    linePoint.setImageResource(R.drawable.green_03_2);
                                } else {
                                    linePoint.setImageResource(R.drawable.green_02_2);
                                }
                            }
                            // Codes "0" and "1" on every line from Brown on restore the main name
                            // view, undoing a swap left by a reused row.
                            holder.info.setVisibility(View.GONE);
                            holder.staNm.setVisibility(View.VISIBLE);
                        } else {
                            if (importance[i].equals("1")) {
                                if (i == 0) {
                                    linePoint.setImageResource(R.drawable.green_01);
                                } else {
                                    if (i == num - 1) {
                                        linePoint.setImageResource(R.drawable.green_03);
                                    } else {
                                        linePoint.setImageResource(R.drawable.green_02);
                                    }
                                }
                                holder.info.setVisibility(View.GONE);
                                holder.staNm.setVisibility(View.VISIBLE);
                            } else {
                                // On Green, code "2" swaps to the info view; on Orange, Pink and
                                // Purple, code "2" is a fixed image that keeps the main name view.
                                if (importance[i].equals("2")) {
                                    linePoint.setImageResource(R.drawable.green_04);
                                    holder.info.setText(staNm[i]);
                                    holder.info.setVisibility(View.VISIBLE);
                                    holder.staNm.setVisibility(View.GONE);
                                } else {
                                    if (importance[i].equals("3")) {
                                        // Green codes "3" and "4" are fixed images whatever the
                                        // position; code "5" swaps to the info view like code "2".
                                        linePoint.setImageResource(R.drawable.green_05);
                                        holder.info.setVisibility(View.GONE);
                                        holder.staNm.setVisibility(View.VISIBLE);
                                    } else {
                                        if (importance[i].equals("4")) {
                                            linePoint.setImageResource(R.drawable.green_06);
                                            holder.info.setVisibility(View.GONE);
                                            holder.staNm.setVisibility(View.VISIBLE);
                                        } else {
                                            if (importance[i].equals("5")) {
                                                linePoint.setImageResource(R.drawable.green_07);
                                                holder.info.setText(staNm[i]);
                                                holder.info.setVisibility(View.VISIBLE);
                                                holder.staNm.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Orange handles codes "0" and "1" by position, "2" and "3" as fixed
                        // images with the main name, and "4" and "5" as fixed images with the info
                        // view.
                        if (line[i].equals("Org")) {
                            if (importance[i].equals("0")) {
                                if (i == 0) {
                                    linePoint.setImageResource(R.drawable.org_01_2);
                                } else {
                                    if (i == num - 1) {
                                        linePoint.setImageResource(R.drawable.org_03_2);
                                    } else {
                                        linePoint.setImageResource(R.drawable.org_02_2);
                                    }
                                }
                                holder.info.setVisibility(View.GONE);
                                holder.staNm.setVisibility(View.VISIBLE);
                            } else {
                                // Same position rule as code "0": row 0 gets org_01, row num - 1
                                // gets org_03, and the rest get org_02.
                                if (importance[i].equals("1")) {
                                    if (i == 0) {
                                        linePoint.setImageResource(R.drawable.org_01);
                                    } else {
                                        if (i == num - 1) {
                                            linePoint.setImageResource(R.drawable.org_03);
                                        } else {
                                            linePoint.setImageResource(R.drawable.org_02);
                                        }
                                    }
                                    holder.info.setVisibility(View.GONE);
                                    holder.staNm.setVisibility(View.VISIBLE);
                                } else {
                                    if (importance[i].equals("2")) {
                                        linePoint.setImageResource(R.drawable.org_02_3);
                                        holder.info.setVisibility(View.GONE);
                                        holder.staNm.setVisibility(View.VISIBLE);
                                    } else {
                                        if (importance[i].equals("3")) {
                                            linePoint.setImageResource(R.drawable.org_02_4);
                                            holder.info.setVisibility(View.GONE);
                                            holder.staNm.setVisibility(View.VISIBLE);
                                        } else {
                                            // The info view's text is set only in the branches
                                            // that show it, so a hidden info view may still hold
                                            // an older name.
                                            if (importance[i].equals("4")) {
                                                linePoint.setImageResource(R.drawable.org_04);
                                                holder.info.setText(staNm[i]);
                                                holder.info.setVisibility(View.VISIBLE);
                                                holder.staNm.setVisibility(View.GONE);
                                            } else {
                                                if (importance[i].equals("5")) {
                                                    linePoint.setImageResource(R.drawable.org_05);
                                                    holder.info.setText(staNm[i]);
                                                    holder.info.setVisibility(View.VISIBLE);
                                                    holder.staNm.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Pink uses the same code layout as Orange: "0" and "1" by position,
                            // "2" and "3" fixed, and "4" and "5" with the info view.
                            if (line[i].equals("Pink")) {
                                if (importance[i].equals("0")) {
                                    if (i == 0) {
                                        linePoint.setImageResource(R.drawable.pink_01_02);
                                    } else {
                                        if (i == num - 1) {
                                            linePoint.setImageResource(R.drawable.pink_03_2);
                                        } else {
                                            linePoint.setImageResource(R.drawable.pink_02_2);
                                        }
                                    }
                                    holder.info.setVisibility(View.GONE);
                                    holder.staNm.setVisibility(View.VISIBLE);
                                } else {
                                    if (importance[i].equals("1")) {
                                        if (i == 0) {
                                            linePoint.setImageResource(R.drawable.pink_01);
                                        } else {
                                            if (i == num - 1) {
                                                linePoint.setImageResource(R.drawable.pink_03);
                                            } else {
                                                linePoint.setImageResource(R.drawable.pink_02);
                                            }
                                        }
                                        holder.info.setVisibility(View.GONE);
                                        holder.staNm.setVisibility(View.VISIBLE);
                                    } else {
                                        // A fixed middle image regardless of position, shown with
                                        // the main name view.
                                        if (importance[i].equals("2")) {
                                            linePoint.setImageResource(R.drawable.pink_02_3);
                                            holder.info.setVisibility(View.GONE);
                                            holder.staNm.setVisibility(View.VISIBLE);
                                        } else {
                                            if (importance[i].equals("3")) {
                                                linePoint.setImageResource(R.drawable.pink_02_4);
                                                holder.info.setVisibility(View.GONE);
                                                holder.staNm.setVisibility(View.VISIBLE);
                                            } else {
                                                if (importance[i].equals("4")) {
                                                    linePoint.setImageResource(R.drawable.pink_04);
                                                    holder.info.setText(staNm[i]);
                                                    holder.info.setVisibility(View.VISIBLE);
                                                    holder.staNm.setVisibility(View.GONE);
                                                } else {
                                                    if (importance[i].equals("5")) {
                                                        linePoint.setImageResource(R.drawable.pink_02_5);
                                                        holder.info.setText(staNm[i]);
                                                        holder.info.setVisibility(View.VISIBLE);
                                                        holder.staNm.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Purple is "P" here and also "P" in the link tokens, with the
                                // same code layout as Orange and Pink.
                                if (line[i].equals("P")) {
                                    if (importance[i].equals("0")) {
                                        if (i == 0) {
                                            linePoint.setImageResource(R.drawable.purple_01_2);
                                        } else {
                                            if (i == num - 1) {
                                                linePoint.setImageResource(R.drawable.purple_03_2);
                                            } else {
                                                linePoint.setImageResource(R.drawable.purple_02_2);
                                            }
                                        }
                                        holder.info.setVisibility(View.GONE);
                                        holder.staNm.setVisibility(View.VISIBLE);
                                    } else {
                                        if (importance[i].equals("1")) {
                                            if (i == 0) {
                                                linePoint.setImageResource(R.drawable.purple_01);
                                            } else {
                                                if (i == num - 1) {
                                                    linePoint.setImageResource(R.drawable.purple_03);
                                                } else {
                                                    linePoint.setImageResource(R.drawable.purple_02);
                                                }
                                            }
                                            holder.info.setVisibility(View.GONE);
                                            holder.staNm.setVisibility(View.VISIBLE);
                                        } else {
                                            // Codes "2" and "3" keep the main name view; codes "4"
                                            // and "5" below swap to the info view.
                                            if (importance[i].equals("2")) {
                                                linePoint.setImageResource(R.drawable.purple_02_3);
                                                holder.info.setVisibility(View.GONE);
                                                holder.staNm.setVisibility(View.VISIBLE);
                                            } else {
                                                if (importance[i].equals("3")) {
                                                    linePoint.setImageResource(R.drawable.purple_02_4);
                                                    holder.info.setVisibility(View.GONE);
                                                    holder.staNm.setVisibility(View.VISIBLE);
                                                } else {
                                                    if (importance[i].equals("4")) {
                                                        linePoint.setImageResource(R.drawable.purple_04);
                                                        holder.info.setText(staNm[i]);
                                                        holder.info.setVisibility(View.VISIBLE);
                                                        holder.staNm.setVisibility(View.GONE);
                                                    } else {
                                                        if (importance[i].equals("5")) {
                                                            linePoint.setImageResource(R.drawable.purple_05);
                                                            holder.info.setText(staNm[i]);
                                                            holder.info.setVisibility(View.VISIBLE);
                                                            holder.staNm.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Yellow is "Y" and handles only codes "0" and "1", each by
                                    // position and each showing the main name view.
                                    if (line[i].equals("Y")) {
                                        if (importance[i].equals("0")) {
                                            if (i == 0) {
                                                linePoint.setImageResource(R.drawable.yellow_01_2);
                                            } else {
                                                if (i == num - 1) {
                                                    linePoint.setImageResource(R.drawable.yellow_03_2);
                                                } else {
                                                    linePoint.setImageResource(R.drawable.yellow_02_2);
                                                }
                                            }
                                            holder.info.setVisibility(View.GONE);
                                            holder.staNm.setVisibility(View.VISIBLE);
                                        } else {
                                            if (importance[i].equals("1")) {
                                                if (i == 0) {
                                                    linePoint.setImageResource(R.drawable.yellow_01);
                                                } else {
                                                    if (i == num - 1) {
                                                        linePoint.setImageResource(R.drawable.yellow_03);
                                                    } else {
                                                        linePoint.setImageResource(R.drawable.yellow_02);
                                                    }
                                                }
                                                holder.info.setVisibility(View.GONE);
                                                holder.staNm.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // All eight line icons and four amenity rows are hidden before the link tokens are read,
        // so a reused row never keeps icons from the station it showed before.
        ImageView lineRed = v.findViewById(R.id.lineRed);
        lineRed.setVisibility(View.GONE);
        ImageView lineBlue = v.findViewById(R.id.lineBlue);
        lineBlue.setVisibility(View.GONE);
        ImageView lineBrown = v.findViewById(R.id.lineBrown);
        lineBrown.setVisibility(View.GONE);
        ImageView lineGreen = v.findViewById(R.id.lineGreen);
        lineGreen.setVisibility(View.GONE);
        ImageView lineOrange = v.findViewById(R.id.lineOrange);
        lineOrange.setVisibility(View.GONE);
        ImageView linePink = v.findViewById(R.id.linePink);
        linePink.setVisibility(View.GONE);
        ImageView linePurple = v.findViewById(R.id.linePurple);
        linePurple.setVisibility(View.GONE);
        ImageView lineYellow = v.findViewById(R.id.lineYellow);
        lineYellow.setVisibility(View.GONE);
        // The amenity indicators are LinearLayouts rather than ImageViews, but they are shown and
        // hidden the same way.
        LinearLayout lineAccessible = v.findViewById(R.id.lineAccessible);
        lineAccessible.setVisibility(View.GONE);
        LinearLayout lineParking = v.findViewById(R.id.lineParking);
        lineParking.setVisibility(View.GONE);
        LinearLayout lineAirport = v.findViewById(R.id.lineAirport);
        lineAirport.setVisibility(View.GONE);
        LinearLayout lineBuses = v.findViewById(R.id.lineBuses);
        lineBuses.setVisibility(View.GONE);

        // Show icons for the connecting lines and station amenities listed for this row
        String[] arrLinks = links[i].split(",");

        // Tokens are compared exactly and not trimmed. "Red,Blue" shows both icons, but "Red,
        // Blue" yields " Blue", which matches nothing. An empty string gives one empty token, so
        // every icon stays hidden. A repeated token just sets the same icon visible again.
        for (int j = 0; j < arrLinks.length; j++) {
            // Each token matches at most one branch; an unknown token is skipped without error.
            if (arrLinks[j].equals("Red")) {
                lineRed.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Blue")) {
                lineBlue.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Brn")) {
                lineBrown.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Green")) {
                lineGreen.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Org")) {
                lineOrange.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Pink")) {
                linePink.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("P")) {
                linePurple.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Y")) {
                lineYellow.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Access")) {
                lineAccessible.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Parking")) {
                lineParking.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Airport")) {
                lineAirport.setVisibility(View.VISIBLE);
            } else if (arrLinks[j].equals("Buses")) {
                lineBuses.setVisibility(View.VISIBLE);
            }
        }


        // Returns either the recycled view or the newly inflated one, now holding this row's
        // state.
        return v;

    }

    /**
     * Inner class, so each instance holds a reference to the adapter. Each getView call creates
     * one and fills only staNm and info with views found in the row.
     */
    public class ViewHolder{
        TextView staNm;
        TextView staCode;
        TextView links;
        TextView importance;
        /**
         * Secondary text view that shows the station name in place of the main name view for some
         * importance codes.
         */
        TextView info;
    }
}
