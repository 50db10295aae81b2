// Stand-in for the maker's dialog library (com.weltetia.common.ui.JDDialogFactory): builds the
// JDDialog styles the app uses. Style 1: message and one button; style 2: message and two buttons;
// style 6: title, message and two buttons; style 9: title, message, a custom view and two buttons.
package com.weltetia.common.ui;

import android.content.Context;
import android.view.View;

public class JDDialogFactory {
    private static JDDialogFactory instance;

    public static synchronized JDDialogFactory getInstance() {
        if (instance == null) {
            instance = new JDDialogFactory();
        }
        return instance;
    }

    public JDDialog createJdDialogWithStyle1(Context context, String message, String button) {
        return new JDDialog(context, null, message, null, null, button);
    }

    public JDDialog createJdDialogWithStyle2(Context context, String message, String left, String right) {
        return new JDDialog(context, null, message, null, left, right);
    }

    public JDDialog createJdDialogWithStyle6(Context context, String title, CharSequence message, String left,
                                             String right) {
        return new JDDialog(context, title, message, null, left, right);
    }

    public JDDialog createJdDialogWithStyle9(Context context, String title, String message, View content,
                                             String left, String right) {
        return new JDDialog(context, title, message, content, left, right);
    }
}
