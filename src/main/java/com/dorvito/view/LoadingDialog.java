package com.dorvito.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorvito.R;

/**
 * A borderless wait dialog over the layout dialog_loadding (a spinner and a text). The title
 * calls write that text, not a window title. Touching outside does not close it.
 */
public class LoadingDialog extends Dialog {

	private final TextView mMessage;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loadding);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		mMessage = findTextView(getWindow().getDecorView());
	}

	/** The layout names no ids, so its text is its first TextView. */
	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		if (mMessage != null) {
			mMessage.setText(title);
		}
	}
}
