package com.wellania.tubeapp.tubemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.wellania.tubeapp.R;

public class PinView extends SubsamplingScaleImageView {

    private Bitmap pinBitmap;
    private PointF pin;

    // Creates a new instance by calling the super constructors
    public PinView(Context context) {
        this(context, null);
    }

    // Creates a new instance by calling the super constructors
    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        loadPinBitmap();
    }

    // Loads the bitmap and resizes it to the screen density
    private void loadPinBitmap() {
        float densityPi = getResources().getDisplayMetrics().densityDpi;
        pinBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pushpin_blue);
        // Scales the pin relative to a 420 dpi baseline: at 420 dpi the bitmap keeps its size, and
        // at 210 dpi a 100×100 bitmap becomes 50×50.
        float scale = densityPi / 420f;
        float pinWidth = pinBitmap.getWidth() * scale;
        float pinHeight = pinBitmap.getHeight() * scale;
        pinBitmap = Bitmap.createScaledBitmap(pinBitmap, (int) pinWidth, (int) pinHeight, true);
    }

    // Releases the bitmap
    public void releasePin() {
        // The null check lets releasePin() be called repeatedly; while the bitmap is null, onDraw
        // draws no pin.
        if (pinBitmap!=null) {
            pinBitmap.recycle();
            pinBitmap = null;
            invalidate();
        }
    }

    // Gets the pin (If the user wants to do something)
    public PointF getPin() {
        return pin;
    }

    // Draws the pin
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing beyond the base image is drawn while isReady() is false.
        if (!isReady()) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (pin != null && pinBitmap != null) {
            // Make sure pin is in correct location
            PointF vPin = sourceToViewCoord(pin);
            // Places the bitmap's bottom-centre on the pin point, so the pin's tip marks the
            // location rather than its top-left corner.
            float vX = vPin.x - (pinBitmap.getWidth()/2);
            float vY = vPin.y - pinBitmap.getHeight();

            // Draws the pin
            canvas.drawBitmap(pinBitmap, vX, vY, paint);
        }
    }

    // Set the position of the pin on the image
    public void setPin(PointF sPin) {
        pin = sPin;
        // Reloading here means the pin reappears after releasePin() has recycled the bitmap and
        // cleared it.
        loadPinBitmap();
        invalidate();
    }

}
