package com.evvenix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.evvenix.dota.R;

/** A spinner shown while a screen loads; show(), dismiss() and isShowing() come from Dialog. */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
	}
}
