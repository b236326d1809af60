/*
 * Binds one row per entry in stations and reads the same index from the other five lists, so those
 * lists must be at least as long as stations. A row whose mode is empty shows only its station and
 * its departTimes entry, and hides mode, duration and advice.
 */
package com.wellania.tubeapp.tubeplanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellania.tubeapp.R;

import java.util.ArrayList;

/**
 * The legs of one journey from DetailPlanActivity's six parallel lists. The closing row has an
 * empty mode and shows only the arrival station and its time.
 */
public class JourneyListAdapter extends RecyclerView.Adapter<JourneyListAdapter.LegViewHolder> {
    private final Context context;
    /**
     * Kept by reference, not copied, so the caller's later changes show once the adapter is
     * notified.
     */
    private final ArrayList<String> departTimes, arriveTimes, stations, modes, durations, advice;

    public JourneyListAdapter(Context context, ArrayList<String> departTimes, ArrayList<String> arriveTimes,
                              ArrayList<String> stations, ArrayList<String> modes, ArrayList<String> durations,
                              ArrayList<String> advice) {
        this.context = context;
        this.departTimes = departTimes;
        this.arriveTimes = arriveTimes;
        this.stations = stations;
        this.modes = modes;
        this.durations = durations;
        this.advice = advice;
    }

    static class LegViewHolder extends RecyclerView.ViewHolder {
        final TextView timeText, stationText, modeText, durationText, adviceText;

        LegViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.legtime);
            stationText = view.findViewById(R.id.legstation);
            modeText = view.findViewById(R.id.legmode);
            durationText = view.findViewById(R.id.legduration);
            adviceText = view.findViewById(R.id.legadvice);
        }
    }

    @Override
    public LegViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LegViewHolder(LayoutInflater.from(context).inflate(R.layout.journeyleg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LegViewHolder holder, int position) {
        // The closing row is found by its empty mode, not by its position, so any row with an
        // empty mode is drawn this way.
        boolean closing = modes.get(position).isEmpty();
        holder.stationText.setText(stations.get(position));
        // A leg shows a range such as "10:05 - 10:12", while the closing row shows the single time
        // from departTimes.
        holder.timeText.setText(closing ? departTimes.get(position)
                : departTimes.get(position) + " - " + arriveTimes.get(position));
        holder.modeText.setText(modes.get(position));
        holder.durationText.setText(closing ? "" : durations.get(position) + " mins");
        holder.adviceText.setText(advice.get(position));
        // Visibility is set both ways on every bind; otherwise a recycled closing row would leave
        // these views hidden for a normal leg.
        int legVisibility = closing ? View.GONE : View.VISIBLE;
        holder.modeText.setVisibility(legVisibility);
        holder.durationText.setVisibility(legVisibility);
        holder.adviceText.setVisibility(legVisibility);
    }

    @Override
    public int getItemCount() {
        // The count comes from stations alone.
        return stations.size();
    }
}
