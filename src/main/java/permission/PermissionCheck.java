/*
 * Checks whether an activity already holds a set of permissions, without prompting, and reports
 * through one of two callbacks. It is set up by chained setters, and check() then tests the
 * current set on each call.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Checks a set of permissions: all held -> HasPermissionsCallback, else NoPermissionsCallback with the missing ones. */
public class PermissionCheck {
    public interface HasPermissionsCallback {
        void call(String[] allowedPermissions);
    }

    public interface NoPermissionsCallback {
        void call(String[] deniedPermissions);
    }

    private final Activity activity;
    /**
     * The set starts empty, so check() with no permissions set counts as all held and passes an
     * empty array to the has-callback.
     */
    private String[] permissions = new String[0];
    private HasPermissionsCallback hasCallback;
    private NoPermissionsCallback noCallback;

    PermissionCheck(Activity activity) {
        this.activity = activity;
    }

    public PermissionCheck permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionCheck hasPermissions(HasPermissionsCallback callback) {
        this.hasCallback = callback;
        return this;
    }

    public PermissionCheck noPermissions(NoPermissionsCallback callback) {
        this.noCallback = callback;
        return this;
    }

    public void check() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // When a callback for the outcome is missing, nothing runs.
            if (hasCallback != null) hasCallback.call(permissions);
        } else if (noCallback != null) {
            // Passes only the permissions not granted, in the order given. Asking for camera and
            // storage with camera held gives just storage.
            noCallback.call(denied.toArray(new String[0]));
        }
    }
}
