package chat;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/** The entrance of a list row: it slides up and fades in, later rows a little after earlier ones (position -1: no delay). */
public class ViewAnimator {
    private static final long DELAY_PER_POSITION = 50;

    public static void animate(View view, int position, int duration) {
        // The row starts 40 dp below its place and fully transparent. Example: row 3 waits 150 ms,
        // then moves in over duration ms. Every call resets this start state, so a rebound row
        // replays the entrance.
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 40);
        view.setAlpha(0f);
        view.animate()
                .translationY(0)
                .alpha(1f)
                .setStartDelay(position < 0 ? 0 : position * DELAY_PER_POSITION)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
}
