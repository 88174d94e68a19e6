/*
 * Wakes the device for an activity. From API 27 the activity itself is marked to show over the
 * lock screen and turn the screen on. If the screen is off, a wake lock that forces a wakeup is
 * held for three seconds.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/** Turns the screen on for an activity shown over the lock screen (the push popup). */
public class WakeUpHelper {
    public static void WakeUp(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        }
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, activity.getPackageName() + ":wakeup");
            wakeLock.acquire(3000);
        }
    }
}
