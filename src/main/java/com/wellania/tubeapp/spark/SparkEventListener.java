/*
 * A single callback that runs after the button has already redrawn for its new state.
 */
package com.wellania.tubeapp.spark;

import android.widget.ImageView;

/**
 * Told each time a SparkButton is tapped, with the button and its new state.
 */
public interface SparkEventListener {
    void onEvent(ImageView button, boolean buttonState);
}
