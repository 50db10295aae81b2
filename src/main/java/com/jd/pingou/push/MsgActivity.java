/*
 * Shows one push message in a screen of its own. Callers open it through startActivity with a
 * PushMsgBean under the "data" extra. onCreate inflates the layout, binds the three text views and
 * then fills them from that bean, so the views must be bound before initData runs.
 */
package com.jd.pingou.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;

public class MsgActivity extends AppCompatActivity
{

    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvBody;

    public static void startActivity(Activity activity, PushMsgBean pushMsgBean)
    {
        Intent intent = new Intent(activity, MsgActivity.class);
        intent.putExtra("data", pushMsgBean);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        StartUpTrace.recordActivityOnCreateStart("com.jd.pingou.push.MsgActivity");
        super.onCreate(savedInstanceState);
        WrapContentViewLayout.wrapContentView(this, R.layout.activity_msg);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvBody = (TextView) findViewById(R.id.tv_body);
        initData();
    }

    private void initData()
    {
        if (getIntent() != null)
        {
            // Title and alert text come from the nested message body, and the time from the outer
            // bean's date string. When the extra is absent, the three views keep whatever text the
            // layout gives them.
            PushMsgBean pushMsgBean = (PushMsgBean) getIntent().getSerializableExtra("data");
            if (pushMsgBean != null)
            {
                mTvTitle.setText(pushMsgBean.getMsgBody().getTITLE());
                mTvTime.setText(pushMsgBean.getDateStr());
                mTvBody.setText(pushMsgBean.getMsgBody().getALERT());
            }
        }
    }
}
