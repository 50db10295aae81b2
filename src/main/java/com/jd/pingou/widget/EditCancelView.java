/*
 * Builds a single-line text field in a horizontal row, followed by a clear icon and an optional
 * show/hide password icon, all created in code from styled attributes. The constructor reads hint,
 * input type, text size, colour and the password flag into fields before init() runs, because the
 * add* methods build the children from those fields. A TextWatcher on the field forwards each
 * change to the optional EditCancelCallback. It shows the clear icon only while the text is
 * non-empty and the field is enabled. Tapping the icon empties the text and then notifies the
 * callback. Public setters forward to the inner EditText and check it is non-null first.
 */
package com.jd.pingou.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.pingou.R;
import com.jd.push.ScreenUtil;

/**
 * Desc: 自定义输入框,带叉按钮
 */
public class EditCancelView extends LinearLayout {

    private EditText editText;
    private EditCancelCallback callback;
    private ImageView clearButton;
    private ImageView passwordButton;

    private String hint;
    private int inputType;
    /**
     * Holds the ecv_textSize dimension in pixels; the 15 default is taken as-is with no unit
     * conversion.
     */
    private int textSize;
    private int textColor;
    private Context context;

    /**
     * When true, the inputType attribute is ignored and the field starts masked, with the toggle
     * icon shown.
     */
    private boolean password = false;

    public EditCancelView(Context context) {
        this(context, null);
    }

    public EditCancelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditCancelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The TypedArray must be recycled after use, so every value is copied into a field before
        // recycle().
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditCancelView, defStyleAttr, 0);
        hint = a.getString(R.styleable.EditCancelView_ecv_hint);
        inputType = a.getInt(R.styleable.EditCancelView_ecv_inputType, InputType.TYPE_CLASS_TEXT);
        textSize = (int) a.getDimension(R.styleable.EditCancelView_ecv_textSize, 15);
        textColor = a.getColor(R.styleable.EditCancelView_ecv_textColor, Color.BLACK);
        password = a.getBoolean(R.styleable.EditCancelView_ecv_password, false);
        a.recycle();
        this.context = context;
        // init() must run after the fields above are set, since the child views are configured
        // from them.
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void init() {
        this.setOrientation(HORIZONTAL);

        // Children are added in this order, so the row always reads field, clear icon, password
        // icon from left to right.
        addEditText();
        addClearButton();
        addPasswordButton();

        if (password) {
            // A password field gets a fixed text-password input type instead of the configured
            // inputType and starts masked. The toggle begins unselected, which matches that masked
            // state.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordButton.setVisibility(VISIBLE);
        } else {
            editText.setInputType(inputType);
            passwordButton.setVisibility(GONE);
        }
    }

    /**
     * create edit text view
     */
    private void addEditText() {
        editText = new EditText(context);
        editText.setHint(hint);
        // textSize is held in pixels, so it goes through ScreenUtil.pxToDp and is applied in dip
        // units.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.pxToDp(context, textSize));
        editText.setTextColor(textColor);
        editText.setHintTextColor(getResources().getColor(R.color.c_999999));
        editText.setIncludeFontPadding(false);
        // Padding and background are cleared so the field blends into this container.
        editText.setPadding(0, 0, 0, 0);
        editText.setBackgroundColor(Color.TRANSPARENT);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The callback fires before the clear icon is updated and gets the whole current
                // text, not just the changed range.
                if (callback != null) {
                    callback.onTextChange(s.toString());
                }
                // Falls to INVISIBLE rather than GONE, which keeps the icon's width reserved so
                // the field does not resize as text comes and goes.
                if (s != null && !TextUtils.isEmpty(s.toString()) && editText.isEnabled()) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    callback.onTextAfterChange(s.toString());
                }
            }
        });
        editText.setLines(1);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // Weight 1 lets the field take all width left over after the icons, which keep their
        // natural size.
        lp.weight = 1;
        lp.setMargins(0, 0, 0, 0);
        addView(editText, lp);
    }

    /**
     * create delete button
     */
    private void addClearButton() {
        clearButton = new ImageView(context);
        clearButton.setVisibility(INVISIBLE);
        clearButton.setImageResource(R.drawable.ic_delete_typing);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text runs the TextWatcher first. The callback therefore sees
                // onTextChange("") and onTextAfterChange(""), and the icon is hidden, before
                // onClearClick is called.
                editText.setText("");
                if (callback != null) {
                    callback.onClearClick();
                }
            }
        });
        LayoutParams llb = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        clearButton.setPadding(ScreenUtil.dpToPx(context, 5), 0, ScreenUtil.dpToPx(context, 5), 0);
        addView(clearButton, llb);
    }

    /**
     * create password button
     */
    private void addPasswordButton() {
        passwordButton = new ImageView(context);
        // Stays hidden unless init() finds the password flag set.
        passwordButton.setVisibility(GONE);
        passwordButton.setImageResource(R.drawable.selector_pwd);
        passwordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected means plain text is showing. Each tap flips between masked and plain
                // display and keeps the selected state in step.
                if (passwordButton.isSelected()) {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordButton.setSelected(false);
                } else {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordButton.setSelected(true);
                }
                //移动光标到最后一位
                editText.setSelection(editText.getText().toString().length());
            }
        });
        LayoutParams llb = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        passwordButton.setPadding(ScreenUtil.dpToPx(context, 5), 0, ScreenUtil.dpToPx(context, 5), 0);
        addView(passwordButton, llb);
    }

    public void setEditHintText(String hint) {
        // Null or empty hints are ignored, so this cannot clear an existing hint.
        if (editText != null && !TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    public void setEditHintText(int resId) {
        // Non-positive ids are treated as absent and leave the current hint.
        if (editText != null && resId > 0) {
            editText.setHint(resId);
        }
    }

    public String getContent() {
        if (editText != null) {
            // Leading and trailing whitespace is trimmed, so a field holding only spaces reads as
            // empty.
            return editText.getText().toString().trim();
        }
        return "";
    }

    public void setContent(String content) {
        // Null or empty content is ignored, so this method cannot clear the field.
        if (editText != null && !TextUtils.isEmpty(content)) {
            editText.setText(content);
            // Repeats the TextWatcher's visibility choice for the now non-empty text.
            if (editText.isEnabled()) {
                clearButton.setVisibility(VISIBLE);
            } else {
                clearButton.setVisibility(INVISIBLE);
            }
        }
    }

    public void setEditable(boolean canInput) {
        if (editText != null) {
            // Disabling does not hide a clear icon that is already visible. The enabled state is
            // only rechecked on the next text change or setContent call.
            editText.setEnabled(canInput);
            editText.setFocusable(canInput);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        if (editText != null) {
            // Focusability is applied to the inner field, not to this container.
            editText.setFocusable(focusable);
        }
    }

    public void setSelection(int position) {
        editText.setSelection(position);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        if (editText != null) {
            // The clear button keeps its own handler, which clears the text.
            editText.setOnClickListener(l);
        } else {
            // Reached when a listener is set before editText exists, in which case the container
            // itself keeps it.
            super.setOnClickListener(l);
        }
    }

    /**
     * Only one callback is kept: a later call replaces it, and null stops notifications.
     */
    public void setEditCancelCallBack(EditCancelCallback callback) {
        this.callback = callback;
    }

    public interface EditCancelCallback {
        void onClearClick();

        void onTextChange(String text);

        void onTextAfterChange(String text);
    }
}
