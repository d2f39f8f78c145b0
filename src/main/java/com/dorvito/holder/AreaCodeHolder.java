/*
 * Builds one list row for an AreaCode: initView inflates the row layout once and keeps its two
 * text views, and RefreshUI copies the item's code and country into those views.
 */
package com.dorvito.holder;

import android.view.View;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.model.AreaCode;
import com.dorvito.util.Utils;

public class AreaCodeHolder extends BaseHolder<AreaCode>{

	private TextView code;
	private TextView country;
	private View view;
	
	@Override
	protected View initView() {
		view = View.inflate(Utils.getContext(), R.layout.listview_areacode, null);
		code = (TextView) view.findViewById(R.id.tv_code);
		country = (TextView) view.findViewById(R.id.tv_country);
		return view;
	}

	@Override
	protected void RefreshUI(AreaCode data) {
		code.setText(data.code);
		country.setText(data.country);
	}

}
