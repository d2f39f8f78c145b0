package com.dorvito.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the main screen's fragments: keeps the host activity and its context from attach on.
 */
public class BaseFragment extends Fragment {

	protected Activity mActivity;
	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		mContext = context;
		mActivity = (Activity) context;
		super.onAttach(context);
	}
}
