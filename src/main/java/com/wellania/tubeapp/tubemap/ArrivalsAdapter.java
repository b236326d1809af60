/*
 * Shows a list of Arrival objects as RecyclerView rows, each with a minutes-to-arrival text and a
 * destination. Rows are inflated from arrival_item_layout, and ArrivalViewHolder finds its two
 * text views once, so binding only sets text.
 */
package com.wellania.tubeapp.tubemap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellania.tubeapp.R;

import java.util.ArrayList;

public class ArrivalsAdapter extends RecyclerView.Adapter<ArrivalsAdapter.ArrivalViewHolder> {

    private final Context context;
    /**
     * Stored as given, not copied, so whatever the caller later does to this list is what
     * getItemCount and binding read.
     */
    private ArrayList<Arrival> arrivals;

    public ArrivalsAdapter(Context context, ArrayList<Arrival> arrivalsList) {
        this.context = context;
        arrivals = arrivalsList;
    }

    @Override
    public void onBindViewHolder(ArrivalViewHolder holder, int position) {
        // The result is in minutes: seconds to station divided by 60. So 600 seconds shows "10
        // mins", and any value below one minute shows "Due".
        int timeInSecs = Math.round(arrivals.get(position).getTimeToStation()/60);
        //due
        if(timeInSecs<1)
            holder.timeText.setText("Due");
        else
            holder.timeText.setText(String.valueOf(timeInSecs) + " mins");
        holder.destinationText.setText(arrivals.get(position).getDestination());
    }

    @Override
    public int getItemCount() {
        return arrivals.size();
    }


    @Override
    public ArrivalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.arrival_item_layout, parent, false);
        return new ArrivalViewHolder(view);
    }

    public static class ArrivalViewHolder extends RecyclerView.ViewHolder {

        public final TextView timeText;
        public final TextView destinationText;

        public ArrivalViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.arrivals_time);
            destinationText = view.findViewById(R.id.arrivals_destination);
        }
    }
}
