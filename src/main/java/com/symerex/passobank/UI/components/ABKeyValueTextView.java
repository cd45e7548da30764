package com.symerex.passobank.UI.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.symerex.passobank.UI.core.base.AppTheme;

/** A key on the left and its value on the right, on one line. */
public class ABKeyValueTextView extends LinearLayout {
    private final TextView keyView;
    private final TextView valueView;

    public ABKeyValueTextView(Context context) {
        this(context, null);
    }

    public ABKeyValueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        keyView = new TextView(context);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppTheme.ABKeyValueTextView.DEFAULT_KEY_SIZE);
        addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppTheme.ABKeyValueTextView.DEFAULT_VALUE_SIZE);
        valueView.setGravity(Gravity.END);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getKey() {
        return keyView.getText().toString();
    }

    public void setKey(String key) {
        keyView.setText(key);
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setKeyColor(String color) {
        keyView.setTextColor(Color.parseColor(color));
    }

    public void setValueColor(String color) {
        valueView.setTextColor(Color.parseColor(color));
    }

    /** The font of the value, a font resource id. */
    public void setFontFamilyValue(int fontId) {
        valueView.setTypeface(ResourcesCompat.getFont(getContext(), fontId));
    }
}
