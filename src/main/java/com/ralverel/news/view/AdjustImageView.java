/*
 * Sizes an ImageView from each non-null bitmap it is given, setting its minimum width to the
 * app-wide full image width and its minimum height so that the bitmap's aspect ratio is kept, then
 * shows the bitmap as usual.
 */
package com.ralverel.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralverel.news.application.CashApplication;

public class AdjustImageView extends ImageView {

    public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            int bitmapWidth = bm.getWidth();
            int bitmapHeight = bm.getHeight();
            int imageWidth = CashApplication.getInstance().getFullImageWidth();
            setMinimumWidth(imageWidth);
            // Height keeps the bitmap's ratio, e.g. a 600x400 bitmap with a full width of 1080
            // gives 1080*400/600 = 720; multiplying before dividing keeps integer precision.
            setMinimumHeight(imageWidth * bitmapHeight / bitmapWidth);
        }
        // A null bitmap skips the sizing but still reaches the superclass, so any earlier minimum
        // sizes stay in place.
        super.setImageBitmap(bm);
    }
}
