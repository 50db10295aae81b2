/*
 * Image view that zooms itself through its scaleX and scaleY and pans through its translation.
 * Every touch goes to a pinch detector and a tap/scroll detector. Both change the shared scale
 * through setZoom, which clamps it and resets the pan at 1x. After each event the view tells its
 * parent whether it may intercept, so a surrounding pager only swipes at 1x with one finger.
 */
package com.jd.lib.unification.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with two fingers or a double tap (1x to 4x) and pans while zoomed. While
 * zoomed it keeps the touches from the pager around it.
 */
public class CooTouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public CooTouchImageView(Context context) {
        this(context, null);
    }

    public CooTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch factors multiply: at 1.5x a factor of 1.2 gives 1.8x.
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A click waits until it is clear that no double tap follows.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x, e.g. 3.2x, returns to 1x; at 1x it goes to 2x.
                setZoom(isZoomed() ? 1f : DOUBLE_TAP_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isZoomed()) {
                    return false;
                }
                // The view scales about its centre, so the overflow on each side is half the extra
                // size: width 1000 at 2x may move 500 either way.
                float maxX = getWidth() * (scale - 1) / 2;
                float maxY = getHeight() * (scale - 1) / 2;
                // distanceX is the old position minus the new one, so it is subtracted to follow
                // the finger.
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - distanceX)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - distanceY)));
                return true;
            }
        });
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    private void setZoom(float newScale) {
        // Example: a pinch to 5x stops at 4x, and one to 0.7x stops at 1x.
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
        if (!isZoomed()) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
        }
        // Always consuming keeps the rest of each gesture coming to the detectors.
        return true;
    }
}
