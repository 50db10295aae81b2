/*
 * Builds the confirmation dialog shown before a recorded video replaces the chosen one. The
 * stateless singleton builds a platform AlertDialog on each call and forwards its three inputs to
 * an IDialogListener: the checkbox on every change, and each button once when tapped.
 */
package com.jd.lib.unification.album.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jd.lib.unification.album.mInterface.IDialogListener;
import com.jd.unalbumwidget.R;

public class DialogUtils {

    private static final DialogUtils INSTANCE = new DialogUtils();

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Asks before a recorded video replaces the selected one: a "don't remind me again" box,
     * cancel on the left, replace on the right.
     */
    public void showReplaceVideoDialog(Activity activity, String message, final IDialogListener listener) {
        // Nothing is shown for a missing or finishing activity, and the listener is then never
        // called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(R.string.uni_album_no_remind);
        // The box reports every toggle as it happens, not with the button press. A listener that
        // needs the final state at onRightClick has to keep the last value itself.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onCheckClick(isChecked);
                }
            }
        });
        // Closing the dialog with the back key calls neither onLeftClick nor onRightClick, since
        // no cancel listener is set.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setView(checkBox)
                .setNegativeButton(R.string.uni_album_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onLeftClick();
                        }
                    }
                })
                .setPositiveButton(R.string.uni_album_replace, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRightClick();
                        }
                    }
                })
                .show();
    }
}
