/*
 * Paints its text with a horizontal linear gradient that runs from colorPrimary at x = 0 to
 * second_color at the view's width.
 */
package calsatra.calls.utils;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import calsatra.calls.R;

/**
 * Title text drawn with a gradient of the app's colours.
 */
public class GraidentTextView extends MuliFontText {

    public GraidentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on each size change because the gradient's end point is the new width; CLAMP
        // keeps the edge colours beyond it.
        getPaint().setShader(new LinearGradient(0, 0, w, 0,
                ContextCompat.getColor(getContext(), R.color.colorPrimary),
                ContextCompat.getColor(getContext(), R.color.second_color), Shader.TileMode.CLAMP));
    }
}
