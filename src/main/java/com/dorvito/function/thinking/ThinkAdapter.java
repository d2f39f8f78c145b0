/*
 * ArrayAdapter rendering ThinkingItem rows. Each row shows the first line of the note's content,
 * either a not-synced label or a formatted time, and an optional checkbox whose state is written
 * back to item.checked. setShowCB switches the checkboxes for all rows, taking effect as rows are
 * next drawn by getView.
 */
package com.dorvito.function.thinking;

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

public class ThinkAdapter extends ArrayAdapter<ThinkingItem> {
	Context context;
	boolean showCB;

	public ThinkAdapter(Context context) {
		super(context, 0);
		this.context = context;

	}

	public void setShowCB(boolean b) {
		showCB = b;
	}

	/**
	 * Only tabs and carriage returns are stripped; spaces and newlines stay, so "a\tb c" becomes
	 * "ab c". Null gives "".
	 */
	public String removeAllSpace(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\t|\r");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_contact, null);
		}
		final ThinkingItem item = getItem(position);
		TextView content = (TextView) convertView
				.findViewById(R.id.tv_content);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView thinking_id = (TextView) convertView.findViewById(R.id.tv_tkid);
		thinking_id.setVisibility(View.GONE);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_choose);
		// The listener is replaced before setChecked runs, so checking a recycled view updates
		// this row's item and not the one the view last showed.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				item.checked = isChecked;
			}
		});
		if (showCB) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}
		thinking_id.setText(item.number + "");
		String contents = removeAllSpace(item.content);
		// Only the text before the first newline is shown, e.g. "title\nbody" shows "title".
		if (contents.contains("\n")) {
			String cons = contents.substring(0, contents.indexOf("\n"));
			content.setText(cons);
		} else {
			content.setText(contents);
		}

		// 在没有同步的时候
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
