/*
 * Turns touches on the locks layer into zoom and position events for the host activity.
 * onTouchEvent feeds every event to a ScaleGestureDetector, which drives scale and scaleFinished
 * of ZoomableRelativeLayout. When no pinch is going on, it also feeds the event to a
 * GestureDetector, whose single tap reports a point on the bridge picture. dispatchDraw then draws
 * the children at the shared mScaleFactor around mPivotX and mPivotY.
 */
package com.zenvatec.lockapp.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Locks area over the bridge picture. It draws its children at the zoom of ZoomableRelativeLayout;
 * a pinch zooms it and a single tap on the picture reports the position, both to the host
 * activity, which implements ChangesInLayout.
 */
public class CustomRelativeLayout extends ZoomableRelativeLayout {

    /**
     * Implemented by the activity that holds this layout; host() casts the context to it on every
     * gesture.
     */
    public interface ChangesInLayout {
        void onScaleChanged();

        void onScaleReset();

        void onPositionSelected(float x, float y);
    }

    private GestureDetector mTapDetector;
    private ScaleGestureDetector mScaleDetector;
    private ImageView mBackgroundImage;

    public CustomRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // x and y are in this view's own coordinates, as MotionEvent gives them, and are
                // not adjusted for the zoom.
                if (isOnBackgroundImage(event.getX(), event.getY())) {
                    host().onPositionSelected(event.getX(), event.getY());
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float mStartSpan;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // This is the base of the ratio in onScale: fingers 200 px apart here and 300 px
                // apart later give scale(1.5, ...), and 100 px gives 0.5.
                mStartSpan = detector.getCurrentSpan();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The whole pinch so far, so that the zoom follows the fingers from its base.
                scale(detector.getCurrentSpan() / mStartSpan, detector.getFocusX(), detector.getFocusY());
                host().onScaleChanged();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaleFinished();
            }
        });
    }

    /** The bridge picture that the locks are laid over; taps outside it place nothing. */
    public void setBackgroundImage(ImageView backgroundImage) {
        mBackgroundImage = backgroundImage;
    }

    /** Back to scale 1, as before the first pinch. */
    public void resetLayout() {
        // invalidate makes dispatchDraw run again at the new factor, and the host is then told
        // through onScaleReset.
        mScaleFactor = 1.f;
        mPreviusScaleFactor = 0.f;
        invalidate();
        host().onScaleReset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A second finger makes it a pinch: the scroll view around must not take it as a scroll.
        if (event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(event);
        // Taps are ignored while a pinch is in progress, so fingers lifting at the end of a pinch
        // don't report a position.
        if (!mScaleDetector.isInProgress()) {
            mTapDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Below scale 1 the children are drawn unscaled, so a factor of 0.8 draws them at 1; save
        // and restore keep the scale from reaching whatever the canvas draws next.
        if (mScaleFactor >= 1) {
            canvas.scale(mScaleFactor, mScaleFactor, mPivotX, mPivotY);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private boolean isOnBackgroundImage(float x, float y) {
        // With no picture set every tap counts; otherwise the point must lie within the picture's
        // bounds, left and top included, right and bottom excluded.
        return mBackgroundImage == null || (x >= mBackgroundImage.getLeft() && x < mBackgroundImage.getRight()
                && y >= mBackgroundImage.getTop() && y < mBackgroundImage.getBottom());
    }

    private ChangesInLayout host() {
        // Throws ClassCastException when the context doesn't implement ChangesInLayout.
        return (ChangesInLayout) getContext();
    }
}
