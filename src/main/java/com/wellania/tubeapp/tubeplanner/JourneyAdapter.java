/*
 * Gives a RecyclerView one header row at position 0 followed by one row per journey, so the
 * journey index is always the adapter position minus one. Each row reads its times, duration,
 * changes and modes from a Journey, and takes its mark colours from DetailPlanActivity.lineColor.
 * A tap sends the journey's summary and the from and to names as the extras mData, mFrom and mTo.
 */
package com.wellania.tubeapp.tubeplanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellania.tubeapp.R;

import java.util.ArrayList;

/**
 * The planner's results: a header row with headerTitle, then one row per journey with its times,
 * duration, changes and a mark in each leg's line colour. Tapping a journey opens
 * DetailPlanActivity for it.
 */
public class JourneyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_TYPE = 0;
    private static final int JOURNEY_TYPE = 1;

    private final ArrayList<Journey> journeys;
    private final Context context;
    private final String headerTitle;
    /**
     * These names are not shown in the rows; they are only passed on to the detail screen.
     */
    private final String fromName;
    private final String toName;

    public JourneyAdapter(ArrayList<Journey> journeys, Context context, String headerTitle, String fromName, String toName) {
        this.journeys = journeys;
        this.context = context;
        this.headerTitle = headerTitle;
        this.fromName = fromName;
        this.toName = toName;
    }

    static class JourneyViewHolder extends RecyclerView.ViewHolder {
        final TextView timesText, durationText, changesText;
        final LinearLayout marksLayout;

        JourneyViewHolder(View view) {
            super(view);
            timesText = view.findViewById(R.id.journeytimes);
            durationText = view.findViewById(R.id.journeyduration);
            changesText = view.findViewById(R.id.journeychanges);
            marksLayout = view.findViewById(R.id.journeymarks);
        }
    }

    /**
     * "2026-12-16T10:05:00" gives "10:05".
     */
    private static String hoursAndMinutes(String dateTime) {
        int t = dateTime.indexOf('T');
        // Takes the five characters after the T. A string with no T, or fewer than five characters
        // after it, comes back unchanged, so "10:05" is returned as is.
        return t >= 0 && dateTime.length() >= t + 6 ? dateTime.substring(t + 1, t + 6) : dateTime;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER_TYPE : JOURNEY_TYPE;
    }

    @Override
    public int getItemCount() {
        // The count is one more than the journeys because of the header, so with no journeys the
        // list still shows the header.
        return journeys.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == HEADER_TYPE) {
            // The header needs only itemView, so it gets an empty anonymous holder.
            return new RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }
        return new JourneyViewHolder(inflater.inflate(R.layout.journey_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(headerTitle);
            return;
        }
        final Journey journey = journeys.get(position - 1);
        JourneyViewHolder row = (JourneyViewHolder) holder;
        row.timesText.setText(hoursAndMinutes(journey.getOrigin()) + " - " + hoursAndMinutes(journey.getDestination()));
        row.durationText.setText(journey.getDuration() + " mins");
        // Only exactly 1 is singular; 0 gives "0 changes".
        row.changesText.setText(journey.getChanges() == 1 ? "1 change" : journey.getChanges() + " changes");
        // Rows are recycled, so the marks of the journey shown there before must be cleared first.
        row.marksLayout.removeAllViews();
        // Sizes are in dp and converted to pixels. At density 2.0 a mark is 48 by 12 px with an 8
        // px gap on its right.
        float density = context.getResources().getDisplayMetrics().density;
        for (String line : journey.getModes()) {
            // One mark is drawn per mode, in the order getModes returns them, so the marks read
            // left to right.
            int colour = DetailPlanActivity.lineColor(line);
            // walking, national rail and unknown lines have no colour of their own
            if (colour >= -3 && colour <= -1) {
                colour = Color.rgb(50, 50, 50);
            }
            View mark = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(24 * density), Math.round(6 * density));
            params.setMargins(0, 0, Math.round(4 * density), 0);
            mark.setLayoutParams(params);
            mark.setBackgroundColor(colour);
            row.marksLayout.addView(mark);
        }
        // The listener is set again on every bind, so a recycled row opens the journey it now
        // shows; journey is final so the inner class can use it.
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailPlanActivity.class);
                // The extra keys must match the ones DetailPlanActivity reads.
                intent.putExtra("mData", journey.getSummary());
                intent.putExtra("mFrom", fromName);
                intent.putExtra("mTo", toName);
                context.startActivity(intent);
            }
        });
    }
}
