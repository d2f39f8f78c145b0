/*
 * Renders ResultsItem rows for ResultsActivity, showing the first line of each item's content, an
 * origin icon, and a checkbox bound to item.checked. The activity toggles checkbox display through
 * setShowCB, which takes effect on the next redraw.
 */
package com.dorvito.function.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.util.DateUtil;
import com.dorvito.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultsAdapter extends ArrayAdapter<ResultsItem> {
	Context context;
	boolean showCB;

	public ResultsAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}

	/*
	 * 去除制表符和回车
	 */
	public String removeAllSpace(String str) {
		// Null yields the empty string. Only tabs and carriage returns are removed and newlines
		// kept, so "a\tb\r\nc" becomes "ab\nc" and getView can still cut at the first line.
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\t|\r");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public void setShowCB(boolean showCB) {
		this.showCB = showCB;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_contact, null);
		}
		final ResultsItem item = getItem(position);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		ImageView ivFrom = (ImageView) convertView.findViewById(R.id.iv_from);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView thinking_id = (TextView) convertView.findViewById(R.id.tv_tkid);
		thinking_id.setVisibility(View.GONE);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_choose);
		// Replaced on every call so a recycled row's checkbox writes to its current item; it is
		// set before setChecked below, which therefore writes the same value back.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.checked = isChecked;
			}
		});
		if (showCB) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}
		// An icon is shown only for the actions FromPLAN and FromABO; every other action, empty or
		// null, hides it.
		if(!TextUtils.isEmpty(item.action)&&(item.action.equals("FromPLAN")||(item.action.equals("FromABO")))){
			ivFrom.setVisibility(View.VISIBLE);
			if (item.action.equals("FromPLAN")) {
				ivFrom.setImageDrawable(Utils.getContext().getDrawable(R.drawable.todo48));
			} else if (item.action.equals("FromABO")) {
				ivFrom.setImageDrawable(Utils.getContext().getDrawable(R.drawable.abo48));
			} else {
				ivFrom.setVisibility(View.GONE);
			}
		}else {
			ivFrom.setVisibility(View.GONE);
		}
		thinking_id.setText("" + item.number);
		String contents = removeAllSpace(item.content);
		// "title\nbody" displays as "title".
		if (contents.contains("\n")) {
			String cons = contents.substring(0, contents.indexOf("\n"));
			content.setText(cons);
		} else {
			content.setText(contents);
		}
		// Flags 1, 2 and 5 show the no_syn text. Other flags format edit_time without its first
		// two characters, so edit_time must be non-null with at least two characters; the time
		// view is hidden either way.
		if (item.flag == 1 || item.flag == 2 || item.flag == 5) {
			time.setText(Utils.getAppString("no_syn"));
		} else {
			time.setText(DateUtil.formatData(item.edit_time.substring(2,item.edit_time.length())));
		}
		time.setVisibility(View.GONE);
		check.setChecked(item.checked);
		return convertView;
	}

}
