/*
 * Wraps a RecyclerView in a FrameLayout and keeps the inner list's width and height equal to the
 * wrapper's own. It resyncs when attached to a window and whenever new layout params are set, and
 * the adapter is passed straight through.
 */
package com.jd.lib.un.basewidget.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HorizontalRecycleView extends FrameLayout {
    private RecyclerView recyclerView;

    protected HorizontalRecycleView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        addView(recyclerView);
    }

    private RecyclerView.Adapter adapter;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        syncLayoutParams();
    }

    /**
     * 通过自身的LayoutParams设置childView
     */
    private void syncLayoutParams() {
        ViewGroup.LayoutParams selfParams = this.getLayoutParams();
        ViewGroup.LayoutParams childParams = recyclerView.getLayoutParams();

        // Without its own params the wrapper copies nothing. For example, a 300x200 wrapper over
        // child params of -1x-1 gives the child 300x200, while matching sizes skip the setter and
        // the layout request it triggers.
        if (selfParams != null) {
            if (childParams == null) {
                recyclerView.setLayoutParams(new ViewGroup.LayoutParams(selfParams.width, selfParams.height));
            } else {
                if (selfParams.width != childParams.width || selfParams.height != childParams.height) {
                    childParams.width = selfParams.width;
                    childParams.height = selfParams.height;
                    recyclerView.setLayoutParams(childParams);
                }
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        syncLayoutParams();
    }

    /**
     * The adapter is kept in a field as well as set on the inner list.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }
}
