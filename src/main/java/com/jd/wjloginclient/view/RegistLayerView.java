/*
 * A registration consent panel inflated from a layout: after inflation its text views and buttons
 * are bound, and once an activity is supplied the consent texts are loaded from string resources
 * and decorated with clickable or styled spans. Each span is anchored by searching its string for
 * fixed opening and closing markers. Three link listeners forward taps to LoginWebLauncher with
 * the stored activity. setActivity must follow inflation, because span setup writes into the bound
 * views. The two buttons are left public for the caller to wire.
 */
package com.jd.wjloginclient.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.pingou.R;
import com.jd.push.LogUtils;
import com.jd.push.LoginWebLauncher;

public class RegistLayerView extends RelativeLayout {
    public TextView showAgreementText;
    public TextView agreementText;
    public TextView agreementText1;
    public TextView agreementText2;
    public TextView agreementText3;
    public TextView agreementText4;
    public Button posButton;
    public Button cancelButton;

    private Activity activity;

    /**
     * These listeners read the activity field at tap time, so they use whatever activity
     * setActivity stored last.
     */
    private OnClickListener agreementClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("onClick","Agreement");
            LoginWebLauncher.openAgreement(activity);
        }
    };
    private OnClickListener policyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("onClick","Policy");
            LoginWebLauncher.openPrivacyPolicy(activity);
        }
    };

    private OnClickListener orderShareClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("onClick","OrderShareAndSafety");
            LoginWebLauncher.openOrderSharing(activity);
        }
    };

    public RegistLayerView(Context context) {
        super(context);
    }

    public RegistLayerView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Each call rebuilds every span from the resources; a null activity is stored and setup is
     * skipped, so the texts stay as inflated.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        setupAgreementLinks();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        showAgreementText = (TextView) findViewById(R.id.register_layer_show_agreement);
        agreementText = (TextView) findViewById(R.id.register_layer_agreement_container);
        agreementText1 = (TextView) findViewById(R.id.register_layer_agreement_container1);
        agreementText2 = (TextView) findViewById(R.id.register_layer_agreement_container2);
        agreementText3 = (TextView) findViewById(R.id.register_layer_agreement_container3);
        agreementText4 = (TextView) findViewById(R.id.register_layer_agreement_container4);
        posButton = (Button) findViewById(R.id.regist_layer_pos_button);
        cancelButton = (Button) findViewById(R.id.regist_layer_cancel_button);
    }

    private void setupAgreementLinks() {
        // Without an activity no strings can be loaded, so span setup is skipped entirely.
        if(activity != null) {
            try {
                //获取字符串
                String showAgreementString = activity.getString(R.string.regist_layer_accept_agreement);
                String containerString = activity.getString(R.string.regist_layer_container);
                String containerString1 = activity.getString(R.string.regist_layer_accept_agreement1);
                String containerString2 = activity.getString(R.string.regist_layer_accept_agreement2);
                String containerString3 = activity.getString(R.string.regist_layer_accept_agreement3);
                String containerString4= activity.getString(R.string.regist_layer_accept_orderShare);

                //设置点击和高亮颜色透明，防止出现背景色
                showAgreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
                agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
                agreementText1.setHighlightColor(getResources().getColor(android.R.color.transparent));
                agreementText2.setHighlightColor(getResources().getColor(android.R.color.transparent));
                agreementText3.setHighlightColor(getResources().getColor(android.R.color.transparent));
                agreementText4.setHighlightColor(getResources().getColor(android.R.color.transparent));

                //设置可点击的span
                SpannableString spanString = new SpannableString(showAgreementString);
                // Each span runs from the start of its opening marker to the end of its closing
                // marker. For example, if "《京东" is at index 5 and "协议》" at 12, the span covers 5
                // to 15, with the +3 adding the closing marker's length. A missing marker makes
                // indexOf return -1, so setSpan throws and setup ends in the catch below.
                spanString.setSpan(new AgreementSpan(agreementClickListener,R.color.cc_4A90E2,true,true),showAgreementString.indexOf("《京东"),showAgreementString.indexOf("协议》")+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A link movement method is what routes taps on the text to the ClickableSpans'
                // onClick.
                showAgreementText.setMovementMethod(LinkMovementMethod.getInstance());//激活点击
                // indexOf returns the first match, so each marker must be specific enough to find
                // its own link within the shared string.
                spanString.setSpan(new AgreementSpan(policyClickListener,R.color.cc_4A90E2,true,true),showAgreementString.indexOf("《京东隐"),showAgreementString.indexOf("政策》")+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                showAgreementText.setMovementMethod(LinkMovementMethod.getInstance());//激活点击
                spanString.setSpan(new AgreementSpan(orderShareClickListener,R.color.cc_4A90E2,true,true),showAgreementString.indexOf("《订单"),showAgreementString.indexOf("安全》")+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                showAgreementText.setText(spanString);
                showAgreementText.setMovementMethod(LinkMovementMethod.getInstance());

                //设置协议
                SpannableString containerSpanString = new SpannableString(containerString);
                // A null listener gives a span that only restyles its range in black, bold and
                // underlined, and taps on it do nothing; the +4 covers the four-character closing
                // marker.
                containerSpanString.setSpan(new AgreementSpan(null,R.color.black,true,true),containerString.indexOf("请您"),containerString.indexOf("限制）：")+4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                agreementText.setText(containerSpanString);
                agreementText.setMovementMethod(LinkMovementMethod.getInstance());

            SpannableString containerSpanString1 = new SpannableString(containerString1);
            // Single-link lines use black spans with no underline or bold, and the +5 matches the
            // five-character closing marker.
            containerSpanString1.setSpan(new AgreementSpan(agreementClickListener, R.color.black, false, false), containerString1.indexOf("《京东用户"), containerString1.indexOf("注册协议》")+5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText1.setText(containerSpanString1);
            agreementText1.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText1.getPaint().setUnderlineText(false);//取消下划线

            SpannableString containerSpanString2 = new SpannableString(containerString2);
            containerSpanString2.setSpan(new AgreementSpan(policyClickListener, R.color.black, false, false), containerString2.indexOf("《京东隐私"), containerString2.indexOf("政策》")+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText2.setText(containerSpanString2);
            agreementText2.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText2.getPaint().setUnderlineText(false);//取消下划线

            SpannableString containerSpanString3 = new SpannableString(containerString3);
            // This notice span only styles its text and has no click action; its range ends just
            // after the three-character marker.
            containerSpanString3.setSpan(new AgreementSpan(null, R.color.black, true, true), containerString3.indexOf("【请您注意】"), containerString3.indexOf("信息。")+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText3.setText(containerSpanString3);
            agreementText3.setMovementMethod(LinkMovementMethod.getInstance());//激活点击



            SpannableString containerSpanString4 = new SpannableString(containerString4);
            containerSpanString4.setSpan(new AgreementSpan(orderShareClickListener, R.color.black, false, false), containerString4.indexOf("《订单"), containerString4.indexOf("安全》")+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText4.setText(containerSpanString4);
            agreementText4.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText4.getPaint().setUnderlineText(false);//取消下划线
            } catch (Exception e) {
                //出错时跳过其余的span处理
            }
        }
    }

    /**
     * A ClickableSpan that passes taps to an optional listener and draws its range with a color
     * resource, underline and fake bold as configured. As an inner class, it reads the outer
     * activity when it is drawn.
     */
    class AgreementSpan extends ClickableSpan {
        private final OnClickListener listener;
        private int color;
        private boolean underline;
        private boolean bold;

        public AgreementSpan(OnClickListener listener, int color, boolean underline, boolean bold) {
            this.listener = listener;
            this.color = color;
            this.underline = underline;
            this.bold = bold;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }

        /**
         * color holds a color resource id, which is resolved through the activity each time the
         * span is drawn; -1 keeps the paint's existing color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            if (-1 != color) {
                ds.setColor(activity.getResources().getColor(color));
            }
            ds.setUnderlineText(underline);
            ds.setFakeBoldText(bold);
        }
    }
}
