/*
 * Binds each AboItem to a row_contact row showing the first line of its content and either a
 * not-synced label or its formatted time. Checkboxes appear only while setShowCB(true) is in
 * force. Ticking one writes to the item's checked field, which AboActivity reads for finish and
 * remove.
 */
package com.dorvito.function.abo;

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

public class AboAdapter extends ArrayAdapter<AboItem> {
	Context context;

	public AboAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}

	/**
	 * Removes only tabs and carriage returns. Null gives an empty string, so contents in getView
	 * is never null.
	 */
	public String removeAllSpace(String str) {

		String tmpstr = "";
		if (str != null) {
			Pattern p = Pattern.compile("\t|\r");
			Matcher m = p.matcher(str);
			tmpstr = m.replaceAll("");
			return tmpstr;
		}
		return tmpstr;
	}

	boolean showCB;

	public void setShowCB(boolean b) {
		showCB = b;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_contact, null);
		}
		final AboItem item = getItem(position);
		TextView content = (TextView) convertView
				.findViewById(R.id.tv_content);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView thinking_id = (TextView) convertView
				.findViewById(R.id.tv_tkid);
		thinking_id.setVisibility(View.GONE);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_choose);
		// Replaced on each bind before setChecked runs, so a recycled row writes to the item it
		// now shows.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				item.checked = isChecked;
			}
		});

		if (showCB)
			check.setVisibility(View.VISIBLE);
		else
			check.setVisibility(View.GONE);

		// The number is set on a view hidden just above, so it does not show.
		thinking_id.setText(item.number + "");

		String contents = removeAllSpace(item.content);
		if (contents.contains("\n")) {
			String cons = contents.substring(0, contents.indexOf("\n"));
			content.setText(cons);
		} else
			content.setText(contents);

		// Flags 1, 2 and 5 show the not-synced label. Any other flag formats the time after
		// dropping its first two characters, so a 14-character time string passes 12 on.
		if (item.flag == 1
				|| item.flag == 2|| item.flag == 5) {
			time.setText(Utils.getAppString("no_syn"));
		} else {
			time.setText(DateUtil.formatData(item.time.substring(2,
					item.time.length())));
		}


		check.setChecked(item.checked);

		return convertView;
	}
}
