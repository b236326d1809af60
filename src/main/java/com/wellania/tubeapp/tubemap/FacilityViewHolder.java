/*
 * Caches the name TextView and the icon ImageView of one facility card, so FacilityAdapter binds
 * text and icon without repeated view lookups. The holder also registers itself as the card's
 * click listener.
 */
package com.wellania.tubeapp.tubemap;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellania.tubeapp.R;

class FacilityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


    public TextView nameText;
    public ImageView iconView;

    public FacilityViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        nameText = itemView.findViewById(R.id.facility_name);
        iconView = itemView.findViewById(R.id.facility_pic);

    }

    @Override
    public void onClick(View view) {
    }
}
