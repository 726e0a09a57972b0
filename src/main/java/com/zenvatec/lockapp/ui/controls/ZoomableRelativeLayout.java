/*
 * A relative layout that keeps a zoom factor and a pivot for a pinch gesture, adding each gesture
 * to the factor saved by scaleFinished. scale adds factors of 1 or more to the saved value and
 * subtracts smaller ones. For example, a saved 1.5 with 1.2 gives 2.7, and with 0.8 gives 0.7. It
 * invalidates only when the result is at least 1.
 */
package com.zenvatec.lockapp.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ZoomableRelativeLayout extends RelativeLayout {

    float mScaleFactor = 1.f;
    /**
     * Starts at 0, so the first gesture's factor is used as it comes: 0 + 1.3 gives 1.3.
     */
    float mPreviusScaleFactor = 0.f;

    float mPivotX;
    float mPivotY;

    public ZoomableRelativeLayout(Context context) {
        super(context);
    }

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void scale(float scaleFactor, float pivotX, float pivotY){

            System.out.println(" scaleFactor: " + scaleFactor);
            if (scaleFactor >= 1) {

                mScaleFactor = mPreviusScaleFactor + scaleFactor;
            }else{

                mScaleFactor = mPreviusScaleFactor - scaleFactor;
            }
            System.out.println(" mScaleFactor: " + mScaleFactor);
            mPivotX = pivotX;
            mPivotY = pivotY;
           if(mScaleFactor>=1) {
               invalidate();
           }
    }

    /**
     * Saves the current factor as the new baseline and redraws, even when that factor is below 1.
     */
    public void restore(){

        scaleFinished();
        invalidate();
    }

    /**
     * Called when a gesture ends, so the next gesture builds on this factor instead of on the one
     * saved before.
     */
    public void scaleFinished(){

        mPreviusScaleFactor=mScaleFactor;

    }
}
