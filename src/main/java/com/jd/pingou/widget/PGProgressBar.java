/*
 * Configures an indeterminate spinner with a fixed 34dp square size, a logo background and a small
 * progress drawable, doing the same setup whichever constructor is used.
 */
package com.jd.pingou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jd.pingou.R;
import com.jd.push.ScreenUtil;

/**
 * Desc: 网络加载菊花自定义
 */
public class PGProgressBar  extends ProgressBar {

    public PGProgressBar(Context context) {
        super(context);
        init(context);
    }

    public PGProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PGProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // These centred RelativeLayout params apply when the bar is added without params of its
        // own; params supplied by a parent or layout replace them.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(context,34), ScreenUtil.dpToPx(context,34));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        setBackgroundResource(R.drawable.load_logo);
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_small));
        setIndeterminate(true);
    }


}
