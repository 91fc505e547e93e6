/*
 * Checks and requests an activity's runtime permissions and keeps one string under the key state
 * in the private permission preferences. getDeniedPermissions filters a list down to the
 * permissions not yet granted, keeping their order and any duplicates. Its result can go straight
 * to requestPermissions, whose outcome reaches the activity's onRequestPermissionsResult with the
 * same request code.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of an activity, and the state of the permission explanation kept across
 * launches ("" until a result is logged).
 */
public final class PermissionManager {
    private static final String PREFERENCES = "permission";
    private static final String KEY_STATE = "state";

    private final Activity activity;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new manager; instances share only the preferences file they read.
     */
    public static PermissionManager getInstance(Activity activity) {
        return new PermissionManager(activity);
    }

    public ArrayList<String> getDeniedPermissions(List<String> permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public void requestPermissions(List<String> permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
    }

    public void logResult(String result) {
        // apply writes to disk in the background, but a getState right after already sees the new
        // value.
        preferences().edit().putString(KEY_STATE, result).apply();
    }

    public String getState() {
        return preferences().getString(KEY_STATE, "");
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
