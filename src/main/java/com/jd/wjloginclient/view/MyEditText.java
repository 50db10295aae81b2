/*
 * A text field that shows a right-side clear icon only while it holds text, and empties itself
 * when a touch is released near its right edge. A text watcher re-checks the icon after every
 * change. The overridden setCompoundDrawables remembers the last non-null right drawable, so the
 * icon can be hidden and restored.
 */
package com.jd.wjloginclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class MyEditText extends EditText {
	private final String TAG = "MyEditText";
	private Drawable clearDrawable;
	private Rect clearBounds;

	public MyEditText(Context context) {
		super(context);
		init();
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		updateClearDrawable();
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateClearDrawable();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void updateClearDrawable() {
		// Empty text removes every compound drawable, not just the right one; after setText("")
		// the watcher fires and the icon disappears.
		if (getText().toString().length() == 0) {
			setCompoundDrawables(null, null, null, null);
		} else {
			setCompoundDrawables(null, null, clearDrawable, null);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		clearDrawable = null;
		clearBounds = null;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until some non-null right drawable has been set, touches go straight to the superclass
		// and nothing is cleared.
		if (clearDrawable != null) {
			// Clear zone spans three drawable widths: a 24px-wide icon clears on any x above
			// getWidth() - 72 (x is the view's own coordinate).
			if (event.getAction() == MotionEvent.ACTION_UP) {
				clearBounds = clearDrawable.getBounds();
				int currentEventX = (int) event.getX();
				//点击叉号时清空文字信息
				if (currentEventX > getWidth() - clearBounds.width()*3) {
					// Clearing the text triggers the watcher, which hides the icon. The action is
					// then rewritten to cancel, so the superclass does not treat this release as
					// an ordinary tap.
					setText("");
					//取消事件分发
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		// Null right drawables are not stored, so hiding the icon keeps the saved drawable for the
		// next time text appears.
		if (right != null) {
			clearDrawable = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}
}
