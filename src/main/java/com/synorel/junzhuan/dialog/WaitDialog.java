/*
 * Shows a dialog with no title bar, built from the dialog_wait layout, that the user cannot
 * cancel. setMessage changes its text while it is open.
 */
package com.synorel.junzhuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.synorel.junzhuan.R;

/**
 * A progress dialog with a message, shown while a request runs.
 */
public class WaitDialog extends Dialog {
	private TextView _messageTv;

	public WaitDialog(Context context) {
		super(context);
		// The title feature has to be requested before setContentView is called, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
		_messageTv = (TextView) contentView.findViewById(R.id.tv_message);
		setCancelable(false);
		setContentView(contentView);
	}

	public void setMessage(String message) {
		_messageTv.setText(message);
	}
}
