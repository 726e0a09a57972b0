/*
 * A relative layout that exposes a yFraction property so its vertical position can be set in units
 * of its own height. setYFraction places the view at height × fraction, for example 0.5 on an 800
 * px view gives a Y of 400. getYFraction returns the height itself, not the last fraction set.
 */
package com.zenvatec.lockapp.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SlidingFragmentRelativeLayout extends RelativeLayout {

    public SlidingFragmentRelativeLayout(Context context) {
        super(context);
    }

    public SlidingFragmentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingFragmentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getYFraction() {
        return this.getHeight();
    }

    public void setYFraction(float fraction) {
        final int height = getHeight();
        // keep the view off screen until it has been measured
        setY((height > 0) ? (height * fraction) : -9999);
    }
}
