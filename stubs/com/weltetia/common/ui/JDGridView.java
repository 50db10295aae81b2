// Stand-in for the maker's UI library (com.weltetia.common.ui.JDGridView): a GridView that shows
// all its rows when placed in a wrap_content panel.
package com.weltetia.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class JDGridView extends GridView {

    public JDGridView(Context context) {
        super(context);
    }

    public JDGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
