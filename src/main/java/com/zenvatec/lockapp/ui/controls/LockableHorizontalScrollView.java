/*
 * A horizontal scroll view whose scrolling can be switched off, either by setScrollingEnabled or
 * by touch. A second finger going down turns scrolling on and lifting a finger turns it off. In
 * the intercept path, two first-finger taps within 300 ms also turn it back on. While mScrollable
 * is false, touch and intercept calls return false without reaching HorizontalScrollView, so the
 * gestures go to other views. mFirstTouch and mTimeBetweenTaps carry the previous tap from one
 * onInterceptTouchEvent call to the next.
 */
package com.zenvatec.lockapp.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class LockableHorizontalScrollView extends HorizontalScrollView {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean mScrollable;
    /**
     * True after a down that did not complete a double tap; mTimeBetweenTaps holds that down's
     * time in milliseconds.
     */
    private boolean mFirstTouch;
    private long mTimeBetweenTaps;

    public LockableHorizontalScrollView(Context context) {

        super(context);
        initClass(context);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs) {

        super(context,attrs);
        initClass(context);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {

        super(context,attrs,defStyle);
        initClass(context);
    }

    private void initClass(Context context) {
        // true if we can scroll (not locked)
        // false if we cannot scroll (locked)
        this.mScrollable = true;
        mFirstTouch=false;
    }

    public void setScrollingEnabled(boolean paramScrollableFlag) {

        this.mScrollable=paramScrollableFlag;
    }

    public boolean isScrollable() {

        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean retVal=false;

        // getActionMasked() drops the pointer index bits, so the pointer cases match whichever
        // pointer goes down or up.
        switch (ev.getActionMasked()) {

            // Only the flag changes and the event returns true; this pointer event itself is not
            // passed on to HorizontalScrollView.
            case MotionEvent.ACTION_POINTER_DOWN:
                setScrollingEnabled(true);
                System.out.println("Scroll is allowed");
                retVal=mScrollable;
                break;

            // Scrolling then stays off until another pointer goes down, a double tap occurs or
            // setScrollingEnabled(true) is called; this event returns false.
            case MotionEvent.ACTION_POINTER_UP:
                setScrollingEnabled(false);
                retVal=mScrollable;
                System.out.println("Scroll is not allowed");
                break;

            // Single-finger down, move and up land here and reach the scroller only while
            // scrolling is on.
            default:
                if (mScrollable) {

                    retVal=super.onTouchEvent(ev);
                }
        }
        return retVal;
    }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {

      boolean retVal = false;


        // getAction() is not masked here, so only the first finger's ACTION_DOWN matches the case
        // and all other actions go to the default.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // a second tap within 300 ms re-enables scrolling
                if(mFirstTouch&&((System.currentTimeMillis()-mTimeBetweenTaps) <= 300)){

                    // Clearing the flag makes a third tap start a new pair instead of counting as
                    // another double tap.
                    mFirstTouch=false;
                    setScrollingEnabled(true);
                    retVal = super.onInterceptTouchEvent(ev);
                    break;

                }else{

                    // Starts or restarts a pair. For example, taps at 1000 ms and 1400 ms are 400
                    // ms apart, so the second tap comes here and becomes the new first tap.
                    mFirstTouch=true;
                    mTimeBetweenTaps=System.currentTimeMillis();
                    if (mScrollable) {
                        retVal = super.onInterceptTouchEvent(ev);
                    }
                }
                break;

            default:

                if (mScrollable) {

                    retVal = super.onInterceptTouchEvent(ev);
                }
        }
        return retVal;
    }
}
