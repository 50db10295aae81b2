/*
 * Wraps the support-library permission calls. hasPermissions reports whether every listed
 * permission is already granted. requestPermissions asks for them, first showing the rationale as
 * a long toast when the system says an earlier denial calls for one. The user's answer arrives
 * later, asynchronously, in the activity's callback.
 */
package com.jd.pingou.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Checks and requests runtime permissions. The result comes back to the activity's
 * onRequestPermissionsResult under the given request code.
 */
public class PermissionHelper {

    /**
     * Stops at the first permission that is not granted; an empty array returns true.
     */
    public static boolean hasPermissions(Context context, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the user has denied one of the permissions before, the rationale is shown first.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        // Only one toast appears however many permissions need a rationale, because the loop
        // breaks at the first one.
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                break;
            }
        }
        // The request goes out whether or not the rationale was shown; it does not wait for the
        // toast.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
