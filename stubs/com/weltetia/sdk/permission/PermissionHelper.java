// Stands in for the maker's permission SDK com.weltetia.sdk.permission.PermissionHelper (not
// served): install keeps the Application, and the checks ask the system whether a permission is held.
package com.weltetia.sdk.permission;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    private static Application application;

    public static void install(Application app) {
        application = app;
    }

    public static boolean hasGrantedPhoneState() {
        return application != null && ContextCompat.checkSelfPermission(application,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
