/*
 * A bare View holding a tab's title, icon and index in package-visible fields; its constructor
 * only passes the context to View.
 */
package com.jd.lib.un.basewidget.widget.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Represents a single Tab.
 */
public final class TabItem extends View {
    CharSequence title;
    Drawable icon;
    int tabIndex;

    public TabItem(Context context) {
        super(context);
    }
}
