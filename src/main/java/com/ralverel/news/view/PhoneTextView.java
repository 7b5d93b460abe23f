/*
 * A TextView that masks mobile numbers: every setText call passes through the override, which
 * checks the text with PhoneUtils.isMobileNumber and replaces the middle four digits with
 * asterisks, leaving any other text unchanged.
 */
package com.ralverel.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralverel.news.utils.PhoneUtils;

public class PhoneTextView extends TextView {

    public PhoneTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PhoneTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhoneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Any non-empty text, styled or plain, is checked as a string. A mobile number is
        // masked from index 3 to 6, e.g. 13812345678 becomes 138****5678.
        if (!TextUtils.isEmpty(text) && PhoneUtils.isMobileNumber(text.toString())) {
            StringBuilder phone = new StringBuilder();
            phone.append(text.subSequence(0, 3));
            phone.append("****");
            // Relies on a matched number having at least 7 characters. The result is a plain
            // String, so any styling spans on the original text are dropped.
            phone.append(text.subSequence(7, text.length()));
            super.setText(phone.toString(), type);
        } else {
            super.setText(text, type);
        }
    }
}
