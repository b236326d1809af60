/*
 * Shows facility labels as RecyclerView cards, each with the label text and a matching icon. The
 * constructor records the night-mode part of the UI configuration. iconFor then uses it to pick
 * black icons for day or undefined mode and white ones for night mode. Binding finds the icon from
 * words inside the label, so labels built elsewhere must contain those words for an icon to
 * appear.
 */
package com.wellania.tubeapp.tubemap;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.wellania.tubeapp.R;

import java.util.List;

public class FacilityAdapter extends RecyclerView.Adapter<FacilityViewHolder> {

    private List<String> facilities;
    /**
     * Read only in the constructor, so a later switch between day and night keeps the old icon
     * colour until a new adapter is built.
     */
    int uiMode;

    public FacilityAdapter(Context context, List<String> facilities) {
        this.facilities = facilities;
        // Masking leaves only the night bits, so the value can be compared with the night
        // constants in iconFor.
        uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * Tests the label for substrings in a fixed order, and the first match wins: "Night Service"
     * gets the moon icon and "3 Escalators" gets the escalator icon. The pound ATM test excludes
     * labels containing "Euro", so "Euro ATM" falls through to the euro-ATM branch. A label that
     * matches nothing, or a uiMode outside the three cases, keeps -1.
     */
    private int iconFor(String fac){
        int icon = -1;
        switch(uiMode){

            // Day mode takes the black icon set.
            case Configuration.UI_MODE_NIGHT_NO:
                if (fac.contains("WiFi"))
                    icon = R.drawable.ic_wifi_black_48dp;
                else if (fac.contains("Night"))
                    icon = R.drawable.ic_brightness_2_black_48dp;
                else if (fac.contains("Escalators"))
                    icon = R.drawable.ic_escalator_black_48dp;
                else if (fac.contains("Gates"))
                    icon = R.drawable.ic_local_gate_black_48dp;
                else if (fac.contains("ATM") && !fac.contains("Euro"))
                    icon = R.drawable.ic_local_atmpound_black_48dp;
                else if (fac.contains("Lifts"))
                    icon = R.drawable.ic_lift_black_48dp;
                else if (fac.contains("Euro"))
                    icon = R.drawable.ic_local_atmeuro_black_48dp;
                else if (fac.contains("Payphones"))
                    icon = R.drawable.ic_phone_in_talk_black_48dp;
                else if (fac.contains("Waiting Room"))
                    icon = R.drawable.ic_airline_seat_recline_normal_black_48dp;
                else if (fac.contains("Car Park"))
                    icon = R.drawable.ic_local_parking_black_48dp;
                else if (fac.contains("Toilets"))
                    icon = R.drawable.ic_wc_black_48dp;
                else if (fac.contains("Ticket Hall"))
                    icon = R.drawable.ic_local_play_black_48dp;
                break;
            // Night mode takes the white versions of the same icons, with the same test order.
            case Configuration.UI_MODE_NIGHT_YES:
                if (fac.contains("WiFi"))
                    icon = R.drawable.ic_wifi_white_48dp;
                else if (fac.contains("Night"))
                    icon = R.drawable.ic_brightness_2_white_48dp;
                else if (fac.contains("Escalators"))
                    icon = R.drawable.ic_escalator_white_48dp;
                else if (fac.contains("Gates"))
                    icon = R.drawable.ic_local_gate_white_48dp;
                else if (fac.contains("ATM") && !fac.contains("Euro"))
                    icon = R.drawable.ic_local_atmpound_white_48dp;
                else if (fac.contains("Lifts"))
                    icon = R.drawable.ic_lift_white_48dp;
                else if (fac.contains("Euro"))
                    icon = R.drawable.ic_local_atmeuro_white_48dp;
                else if (fac.contains("Payphones"))
                    icon = R.drawable.ic_phone_in_talk_white_48dp;
                else if (fac.contains("Waiting Room"))
                    icon = R.drawable.ic_airline_seat_recline_normal_white_48dp;
                else if (fac.contains("Car Park"))
                    icon = R.drawable.ic_local_parking_white_48dp;
                else if (fac.contains("Toilets"))
                    icon = R.drawable.ic_wc_white_48dp;
                else if (fac.contains("Ticket Hall"))
                    icon = R.drawable.ic_local_play_white_48dp;
                break;
            // Undefined mode repeats the day-mode choices, so a device that reports no night
            // setting gets black icons.
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                if (fac.contains("WiFi"))
                    icon = R.drawable.ic_wifi_black_48dp;
                else if (fac.contains("Night"))
                    icon = R.drawable.ic_brightness_2_black_48dp;
                else if (fac.contains("Escalators"))
                    icon = R.drawable.ic_escalator_black_48dp;
                else if (fac.contains("Gates"))
                    icon = R.drawable.ic_local_gate_black_48dp;
                else if (fac.contains("ATM") && !fac.contains("Euro"))
                    icon = R.drawable.ic_local_atmpound_black_48dp;
                else if (fac.contains("Lifts"))
                    icon = R.drawable.ic_lift_black_48dp;
                else if (fac.contains("Euro"))
                    icon = R.drawable.ic_local_atmeuro_black_48dp;
                else if (fac.contains("Payphones"))
                    icon = R.drawable.ic_phone_in_talk_black_48dp;
                else if (fac.contains("Waiting Room"))
                    icon = R.drawable.ic_airline_seat_recline_normal_black_48dp;
                else if (fac.contains("Car Park"))
                    icon = R.drawable.ic_local_parking_black_48dp;
                else if (fac.contains("Toilets"))
                    icon = R.drawable.ic_wc_black_48dp;
                else if (fac.contains("Ticket Hall"))
                    icon = R.drawable.ic_local_play_black_48dp;
                break;

        }
        // -1 names no drawable here, and onBindViewHolder treats it as "no icon".
        return icon;
    }

    @Override
    public void onBindViewHolder(FacilityViewHolder holder, int position) {
        holder.nameText.setText(facilities.get(position));

        int iconId = iconFor(facilities.get(position));
        // With -1 the image view is cleared, so a recycled row keeps no earlier icon.
        if(iconId != -1){
            holder.iconView.setImageResource(iconId);
        } else {
            holder.iconView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return facilities.size();
    }


    @Override
    public FacilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the parent's context, so the card takes the RecyclerView's theme. The
        // Context given to the constructor is used only for the night-mode check.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.station_info_carview, parent, false);
        return new FacilityViewHolder(itemView);
    }
}
