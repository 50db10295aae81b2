/*
 * Callbacks for a dialog's checkbox changes and its two buttons.
 */
package com.jd.lib.unification.album.mInterface;

public interface IDialogListener {
    void onCheckClick(boolean isChecked);

    void onLeftClick();

    void onRightClick();
}
