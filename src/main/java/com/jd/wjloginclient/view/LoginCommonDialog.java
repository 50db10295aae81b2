/*
 * Builds a non-cancelable dialog from a fixed layout and style. Its content frame and positive
 * button are public, so callers fill the frame through setCustomView and attach their own click
 * handling to the button.
 */
package com.jd.wjloginclient.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jd.pingou.R;

public class LoginCommonDialog extends Dialog {

    private LinearLayout parentLayout;
    public FrameLayout contentLayout;//显示content的layout
    public Button posButton;

    public LoginCommonDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.login_common_dialog);
        setCancelable(false);
        bindViews();
    }

    private void bindViews() {
        parentLayout = (LinearLayout) findViewById(R.id.login_common_parent);
        contentLayout = (FrameLayout) findViewById(R.id.login_dialog_content_layout);
        posButton = (Button) findViewById(R.id.login_common_pos_button);
    }

    public void setCustomView(View view) {
        // A null view is ignored and the frame keeps its current content; otherwise earlier
        // content is removed, so the frame holds only the one given view.
        if(view != null && contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(view);
        }
    }

}
