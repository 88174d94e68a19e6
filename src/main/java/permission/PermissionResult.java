/*
 * Matches the system's answer to a permission request against what was registered for its request
 * code, then runs that code's granted or denied callback. Permissions and callbacks are stored per
 * request code in three SparseArrays, so both must be registered under the same code before
 * result() is called.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the answer to a permission request: when every permission registered for the request code
 * was granted, GrantedCallback runs; otherwise DeniedCallback gets the granted and the denied ones.
 */
public class PermissionResult {
    public interface GrantedCallback {
        void call();
    }

    public interface DeniedCallback {
        void call(String[] allowedPermissions, String[] deniedPermissions);
    }

    private final Activity activity;
    private final SparseArray<String[]> permissions = new SparseArray<>();
    private final SparseArray<GrantedCallback> grantedCallbacks = new SparseArray<>();
    private final SparseArray<DeniedCallback> deniedCallbacks = new SparseArray<>();

    PermissionResult(Activity activity) {
        this.activity = activity;
    }

    public PermissionResult addPermissions(int requestCode, String... permissions) {
        // Registering a code again replaces its earlier list.
        this.permissions.put(requestCode, permissions);
        return this;
    }

    public PermissionResult putActions(int requestCode, GrantedCallback granted, DeniedCallback denied) {
        grantedCallbacks.put(requestCode, granted);
        deniedCallbacks.put(requestCode, denied);
        return this;
    }

    public void result(int requestCode, String[] requested, int[] grantResults) {
        String[] expected = permissions.get(requestCode);
        // Codes that were never registered are ignored, so answers to other requests pass through.
        if (expected == null) return;
        List<String> allowed = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : expected) {
            boolean granted = false;
            // Each expected permission is looked up in the answer by name, since the order may
            // differ. One missing from the answer counts as denied, the loop stops at the shorter
            // array, and if a name appears twice the last entry wins.
            for (int i = 0; i < requested.length && i < grantResults.length; i++) {
                if (permission.equals(requested[i])) granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            (granted ? allowed : denied).add(permission);
        }
        if (denied.isEmpty()) {
            GrantedCallback callback = grantedCallbacks.get(requestCode);
            if (callback != null) callback.call();
        } else {
            DeniedCallback callback = deniedCallbacks.get(requestCode);
            if (callback != null) callback.call(allowed.toArray(new String[0]), denied.toArray(new String[0]));
        }
    }
}
