/*
 * Turns a fling into one MainWeb call, so the listener must be built with a MainWeb as its context
 * or the cast in onFling throws.
 */
package web.bridge;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.welterex.m.browser.MainWeb;

/** Swipe gestures on the web view: right goes back, left goes forward, up shows the navigation popup. */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int MIN_DISTANCE = 120;
    private static final int MIN_VELOCITY = 200;
    private final Context context;

    public SwipeGestureListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without both events no distance can be measured, so the fling is not consumed.
        if (e1 == null || e2 == null) return false;
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        MainWeb mainWeb = (MainWeb) context;
        // A mostly horizontal fling of over 120 px at over 200 px/s; for example, dx = -150, dy =
        // 40 at velocityX 500 goes forward.
        if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {
            if (dx > 0) {
                mainWeb.goBackScript(0);
            } else {
                mainWeb.goNextScript();
            }
            return true;
        }
        // Reached only when the horizontal test failed, and only an upward fling (negative dy)
        // counts; dy = -130 at velocityY 300 calls upToBottom.
        if (dy < -MIN_DISTANCE && Math.abs(velocityY) > MIN_VELOCITY) {
            mainWeb.upToBottom();
            return true;
        }
        return false;
    }
}
