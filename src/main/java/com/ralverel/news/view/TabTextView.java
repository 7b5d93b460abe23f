/*
 * Turns a TextView into a small tag label in one call: setTabColor centres 11sp text in the given
 * colour, adds padding in dp, and sets a background that GradientDrawableUtils builds from that
 * same colour and a 3dp value. The context saved by each constructor is used only for the
 * dp-to-pixel conversions.
 */
package com.ralverel.news.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralverel.news.utils.DPUtils;
import com.ralverel.news.utils.GradientDrawableUtils;

public class TabTextView extends TextView {

    private Context mContext;

    public TabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TabTextView(Context context) {
        super(context);
        mContext = context;
    }

    public void setTabColor(int color) {
        setGravity(Gravity.CENTER);
        setTextColor(color);
        setTextSize(11);
        getPaint().setAntiAlias(true);
        // Padding is 4dp on the left and right and 1dp on the top and bottom, converted to pixels
        // for the screen density.
        setPadding(DPUtils.dip2px(mContext, 4), DPUtils.dip2px(mContext, 1), DPUtils.dip2px(mContext, 4), DPUtils.dip2px(mContext, 1));
        GradientDrawable gradientDrawableBg = GradientDrawableUtils.getGradientDrawable(0, DPUtils.dip2px(mContext, 3), color);
        // setBackground exists only from API 16; older devices use setBackgroundDrawable, which
        // does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawableBg);
        }
        else {
            setBackgroundDrawable(gradientDrawableBg);
        }
    }
}
