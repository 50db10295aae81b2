/*
 * Runtime-permission request built in steps: with, then permissions, requestCode and listener,
 * then request. request checks each permission. When all are held it calls the listener's success
 * methods at once; otherwise a viewless ResultFragment asks only for the missing ones. When the
 * answer arrives, the shared static deliver finds and invokes the matching annotated methods.
 * Without a permissions call the array is empty and request reports success immediately; the
 * request code defaults to 0.
 */
package com.jd.lib.unification.album.utils.permission.core;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.jd.lib.unification.album.utils.permission.annotation.PermissionFail;
import com.jd.lib.unification.album.utils.permission.annotation.PermissionSuccess;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Asks for runtime permissions and calls the listener's method annotated with
 * {@link PermissionSuccess} or {@link PermissionFail} of the same request code. The answer is
 * received by a fragment without a view added to the activity, so the activity needs no
 * onRequestPermissionsResult of its own.
 */
public class PermissionHelper {

    private static final String FRAGMENT_TAG = "uni_album_permission";

    private final FragmentActivity activity;
    private String[] permissions = new String[0];
    private int requestCode;
    private Object listener;

    private PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(FragmentActivity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper listener(Object listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Example: asking for camera and storage with camera already held puts only storage in the
     * system dialog, and success then needs just that one grant.
     */
    public void request() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            deliver(listener, requestCode, true);
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitNow attaches the fragment before it is asked; requestPermissions on a fragment
            // that is not yet attached would throw.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        fragment.ask(listener, missing.toArray(new String[0]), requestCode);
    }

    static void deliver(Object listener, int requestCode, boolean granted) {
        if (listener == null) {
            return;
        }
        // getDeclaredMethods sees only methods of the listener's own class, private ones included,
        // not inherited ones. Every match is called, in no fixed order.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            int code;
            if (granted && method.isAnnotationPresent(PermissionSuccess.class)) {
                code = method.getAnnotation(PermissionSuccess.class).requestCode();
            } else if (!granted && method.isAnnotationPresent(PermissionFail.class)) {
                code = method.getAnnotation(PermissionFail.class).requestCode();
            } else {
                continue;
            }
            // Annotated methods with parameters are skipped, as are those with another request
            // code.
            if (code == requestCode && method.getParameterTypes().length == 0) {
                try {
                    method.setAccessible(true);
                    method.invoke(listener);
                } catch (Exception e) {
                    // A failing callback is rethrown unchecked with its cause kept, so the error
                    // reaches the caller instead of being lost.
                    throw new IllegalStateException("permission callback " + method.getName() + " failed", e);
                }
            }
        }
    }

    /**
     * Receives the answer of the permission dialog.
     */
    public static class ResultFragment extends Fragment {

        /**
         * Listeners waiting for an answer, keyed by request code; a second ask with the same code
         * replaces the first listener.
         */
        private final SparseArray<Object> listeners = new SparseArray<>();

        void ask(Object listener, String[] permissions, int requestCode) {
            listeners.put(requestCode, listener);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            Object listener = listeners.get(requestCode);
            // Removed before delivery, so each ask gets one answer; an unknown code finds null and
            // delivers nothing.
            listeners.remove(requestCode);
            // An empty result, which the system gives when the request is interrupted, counts as
            // refused. One denial among several grants also fails the whole request.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            deliver(listener, requestCode, granted);
        }
    }
}
