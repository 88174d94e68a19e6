/*
 * Keeps the UUID in its own preferences file, apart from AppUtils' "pref". Every instance reading
 * that file gets the same value.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** This install's device id: a random UUID made once and kept in the app's private storage. */
public class DeviceIdentifier {
    private static final String PREFS = "device_id";
    private static final String KEY = "device_uuid";
    private final Context context;

    public DeviceIdentifier(Context context) {
        this.context = context;
    }

    public synchronized UUID getDeviceUuid() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            // Committed before returning, so later calls and restarts read the same id. A new one
            // is made only after the app's data is cleared.
            prefs.edit().putString(KEY, stored).commit();
        }
        return UUID.fromString(stored);
    }
}
