/*
 * An image view that is its own click listener: each tap inverts checked, redraws from the two
 * image resource ids, then calls the listener. setChecked from code redraws but never calls the
 * listener.
 */
package com.wellania.tubeapp.spark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The favourite star: a tap flips it between its inactive and active images and tells the
 * listener the new state.
 */
public class SparkButton extends AppCompatImageView implements View.OnClickListener {
    private int activeImage;
    private int inactiveImage;
    private boolean checked;
    private SparkEventListener listener;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor so a tap works without setup; a later setOnClickListener
        // would replace it and stop the toggling.
        setOnClickListener(this);
    }

    public void setActiveImage(int resourceId) {
        activeImage = resourceId;
        showState();
    }

    public void setInactiveImage(int resourceId) {
        inactiveImage = resourceId;
        showState();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showState();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        setChecked(!checked);
        if (listener != null) {
            listener.onEvent(this, checked);
        }
    }

    private void showState() {
        int image = checked ? activeImage : inactiveImage;
        // Resource id 0 means that image isn't set yet, so the view keeps what it shows and the
        // images can be set in any order.
        if (image != 0) {
            setImageResource(image);
        }
    }
}
