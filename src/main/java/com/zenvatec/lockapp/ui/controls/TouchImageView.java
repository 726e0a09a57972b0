/*
 * Moves and zooms the picture by editing one Matrix that ImageView draws with. onTouchEvent hands
 * every event to a ScaleGestureDetector, whose onScale scales the matrix about the fingers' focus.
 * It also turns one-finger moves into translations itself, and every change is applied with
 * setImageMatrix.
 */
package com.zenvatec.lockapp.ui.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture is zoomed with a pinch and moved with one finger, so that the user can
 * choose the part of it that shows.
 */
public class TouchImageView extends ImageView {

    /**
     * Holds every pinch and drag so far, because changes are added with postScale and
     * postTranslate and the matrix is never reset here.
     */
    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type makes ImageView draw with the image matrix instead of fitting the
        // picture to the view.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(mMatrix);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous event, so the factors multiply:
                // 1.1 and then 1.2 give 1.32.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves by the distance since the last event: going from (100, 50) to (110, 45) shifts
            // the picture 10 right and 5 up.
            if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                setImageMatrix(mMatrix);
            }
            // Updated even when nothing moved, so the next drag step is measured from the latest
            // point.
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        default:
            break;
        }
        return true;
    }
}
