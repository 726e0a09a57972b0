/*
 * A relative layout that moves itself to stored margins when its animation ends, and can apply a
 * stored scale at that point. Callers set the target with setCurrentX/Y, and set the scale with
 * setCurrentScaleX/Y plus setShouldScale(true), before the animation runs. onAnimationEnd then
 * applies the scale once, clears the flag and writes the margins, so the view stays at its final
 * position after the animation ends. XPoint and YPoint are only stored and returned here.
 */
package com.zenvatec.lockapp.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LockOnBridgeLayout extends RelativeLayout {

    private float mXPoint;
    private float mYPoint;
    /**
     * The scales start at 0, so calling setShouldScale(true) without setting them shrinks the view
     * to nothing.
     */
    private float mCurrentScaleX = 0;
    private float mCurrentScaleY = 0;
    private int mCurrentX = 0;
    private int mCurrentY = 0;
    private boolean mShouldScale = false;

    public LockOnBridgeLayout(Context context) {
        super(context);
    }

    public LockOnBridgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockOnBridgeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        if (mShouldScale) {
            scaleLock();
            mShouldScale = false;
        }

        // LayoutParams here resolves to RelativeLayout.LayoutParams, so the parent must be a
        // RelativeLayout or this cast throws ClassCastException.
        LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
        layoutParams.leftMargin = mCurrentX;
        layoutParams.topMargin = mCurrentY;

        // Setting the params again requests a new layout, which is what makes the new margins take
        // effect.
        this.setLayoutParams(layoutParams);
    }

    private void scaleLock() {
        // The view is drawn with the pivot it holds then, so the pivot stays at the top-left corner,
        // where the margins put the lock.
        setPivotX(0);
        setPivotY(0);

        // For example, a scale of 0.5 halves the view toward its top-left corner, which stays at
        // the margin point.
        setScaleX(mCurrentScaleX);
        setScaleY(mCurrentScaleY);
    }

    public float getXPoint() {
        return mXPoint;
    }

    public void setXPoint(float xPoint) {
        this.mXPoint = xPoint;
    }

    public float getYPoint() {
        return mYPoint;
    }

    public void setYPoint(float yPoint) {
        this.mYPoint = yPoint;
    }

    /**
     * Returns the last value passed to setCurrentX, which becomes the left margin only after the
     * next animation ends.
     */
    public int getmCurrentX() {
        return mCurrentX;
    }

    public void setCurrentX(int pCurrentX) {
        this.mCurrentX = pCurrentX;
    }

    public int getmCurrentY() {
        return mCurrentY;
    }

    public void setCurrentY(int pCurrentY) {
        this.mCurrentY = pCurrentY;
    }

    public void setCurrentScaleX(float pCurrentScaleX) {
        this.mCurrentScaleX = pCurrentScaleX;
    }

    public void setCurrentScaleY(float pCurrentScaleY) {
        this.mCurrentScaleY = pCurrentScaleY;
    }

    public void setShouldScale(boolean pShouldScale) {
        this.mShouldScale = pShouldScale;
    }

}
