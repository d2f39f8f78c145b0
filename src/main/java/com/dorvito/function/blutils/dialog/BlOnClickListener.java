package com.dorvito.function.blutils.dialog;

import android.view.View;

/**
 * Listener of a {@link BlDialog} button; v is the button pressed. The dialog is already closed
 * when it runs.
 */
public interface BlOnClickListener {
	void onClick(View v);
}
