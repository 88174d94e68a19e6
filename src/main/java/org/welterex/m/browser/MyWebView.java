/*
 * A WebView that also passes each touch event to a GestureDetector, once one has been set.
 */
package org.welterex.m.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/** The app's WebView: also hands its touches to a gesture detector, when one is set. */
public class MyWebView extends WebView {
    private GestureDetector gestureDetector;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector stays null until setGestureDetector runs. Its result is ignored, so super
        // still handles every event and scrolling and taps keep working while gestures are
        // watched.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
