/*
 * Two static factories hand the activity to a new PermissionCheck or PermissionResult; nothing is
 * kept between calls.
 */
package permission;

import android.app.Activity;

/** Entry point: check which permissions an activity holds, or sort out a permission request's result. */
public class PermissionUtil {
    public static PermissionCheck check(Activity activity) {
        return new PermissionCheck(activity);
    }

    public static PermissionResult result(Activity activity) {
        return new PermissionResult(activity);
    }
}
