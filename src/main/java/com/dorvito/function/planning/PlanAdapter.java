/*
 * Adapts plan items into rows that show the first line of their content and either a sync label or
 * a formatted time, with an optional checkbox. PlanActivity switches checkbox visibility with
 * setShowCB and later reads each item's checked field, which the row checkbox writes directly.
 */
package com.dorvito.function.planning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.util.DateUtil;
import com.dorvito.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlanAdapter extends ArrayAdapter<PlanItem> {
	Context context;
	/**
	 * Read in getView, so a change takes effect only once the rows are redrawn.
	 */
	boolean showCB;

	public PlanAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}

	/**
	 * Strips only tabs and carriage returns, keeping spaces and newlines; null gives an empty
	 * string.
	 */
	public String removeAllSpace(String str) {
		String tmpStr = "";
		if (str != null) {
			Pattern p = Pattern.compile("\t|\r");
			Matcher m = p.matcher(str);
			tmpStr = m.replaceAll("");
		}
		return tmpStr;
	}

	public void setShowCB(boolean b){
		showCB =b;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_contact, null);
		}

		final PlanItem item = getItem(position);

		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView thinking_id = (TextView)convertView.findViewById(R.id.tv_tkid);

		CheckBox check = (CheckBox)convertView.findViewById(R.id.cb_choose);

		// Set before setChecked below, so a recycled row's old listener cannot write this item's
		// state into the previous item; here setChecked just stores the same value back.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				item.checked = isChecked;
			}
		});

		if (showCB == true) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}

		thinking_id.setVisibility(View.GONE);
		thinking_id.setText(item.number+"");
		String contents = removeAllSpace(item.content);
		// Only the first line is shown: "a\tb\nc" becomes "ab".
		if (contents.contains("\n")) {
			String cons = contents.substring(0, contents.indexOf("\n"));
			content.setText(cons);
		} else {
			content.setText(contents);
		}
		// Flags 1, 2 and 5 show the no_syn label; other flags format the time after dropping its
		// first two characters, so a time shorter than two characters would throw.
		if (item.flag == 1 || item.flag == 2 || item.flag == 5) {
			time.setText(Utils.getAppString("no_syn"));
		} else {
			time.setText(DateUtil.formatData(item.time.substring(2,
					item.time.length())));
		}
		check.setChecked(item.checked);

		return convertView;
	}
}
