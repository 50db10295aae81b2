/*
 * Button subclass whose only constructor hands a null Context upward.
 */
package com.jd.lib.un.basewidget.widget;

import android.widget.Button;

public class SampleButton extends Button {
    protected SampleButton() {
        super(null);
    }
}
