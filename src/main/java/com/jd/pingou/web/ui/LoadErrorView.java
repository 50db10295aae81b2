/*
 * Inflates the load-error layout into itself and passes clicks on its button to whichever
 * RetryListener was set last. With no listener set, a click does nothing. PWebView creates this
 * view and sets the listener each time it shows an error.
 */
package com.jd.pingou.web.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jd.pingou.R;

public class LoadErrorView extends RelativeLayout implements View.OnClickListener {

	public interface RetryListener {
		void onRetry();
	}

	private RetryListener listener;

	public LoadErrorView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.load_error_view, this, true);
		findViewById(R.id.load_error_view_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onRetry();
	}

	public void setListener(RetryListener listener) {
		this.listener = listener;
	}
}
