/*
 * Shows one row per journey from three parallel string lists (time, stations and charge), all read
 * at the same index. The lists are kept as they were passed in, not copied. The row count comes
 * from fares, and binding writes nothing for positions past the end of times.
 */
package com.wellania.tubeapp.oyster;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellania.tubeapp.R;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Parallel to times and fares, so index i in each list describes the same row.
     */
    private ArrayList<String> charges;
    private final Context context;
    private ArrayList<String> fares;
    private ArrayList<String> times;

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView chargeView;
        public final TextView stationsView;
        public final TextView timeView;

        public HistoryViewHolder(View view) {
            super(view);

            this.timeView = (TextView) view.findViewById(R.id.oystertime);
            this.stationsView = (TextView) view.findViewById(R.id.oysterstations);
            this.chargeView = (TextView) view.findViewById(R.id.oystercharge);

        }
    }

    public HistoryAdapter(Context context, ArrayList<String> times, ArrayList<String> fares, ArrayList<String> charges) {
        this.context = context;
        this.times = times;
        this.fares = fares;
        this.charges = charges;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.oysterhistory_item, viewGroup, false);
        return new HistoryViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder historyViewHolder, int i) {
        // At positions past times.size() the recycled holder keeps its old text, and charges must
        // hold at least as many entries as times or get(i) throws.
        if (i < this.times.size()) {
            historyViewHolder.timeView.setText(this.times.get(i));

            // The test ignores case but the replace below does not: "Capped fare A to B" becomes "
            // A to B", while "capped fare A to B" is bolded and left unchanged.
            if (this.fares.get(i).toLowerCase().contains("capped")) {
                historyViewHolder.chargeView.setTypeface(null, Typeface.BOLD_ITALIC);
                historyViewHolder.stationsView.setText(this.fares.get(i).replace("Capped fare", ""));
            } else {
                // Holders are recycled, so the normal style is set again or a bold charge from an
                // earlier row would remain.
                historyViewHolder.chargeView.setTypeface(null, Typeface.NORMAL);
                historyViewHolder.stationsView.setText(this.fares.get(i));
            }

            historyViewHolder.chargeView.setText(this.charges.get(i));
        }
    }

    @Override
    public int getItemCount() {
        // Counted from fares, not times.
        return this.fares.size();
    }
}
