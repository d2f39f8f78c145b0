/*
 * Binds note items to list rows. Each row shows the first line of the note's content with tabs and
 * carriage returns removed, a checkbox that writes straight into the item's checked field, and a
 * time column. The time column shows a not-synced label for flags 1, 2 and 5 and the formatted
 * edit time for any other flag. Whether checkboxes show is fixed when a row is drawn from showCB.
 */
package com.dorvito.function.IcNote;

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

public class IcNoteAdapter extends ArrayAdapter<IcNoteItem> {
	/**
	 * Read only inside getView, so after changing it the caller must refresh the rows.
	 */
	boolean showCB;
	Context context;
	
	public IcNoteAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}
	public void setShowCB(boolean show) {
		showCB = show;
	}
	
	//过滤无效字符
	public String removeAllSpace(String str) {
        String dest="";
        if (str != null) {
			Pattern p = Pattern.compile("\t|\r");//除了换行符的空格
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused as they are; every field below is set again for the current
		// item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_contact, null);
		}
		final IcNoteItem item = getItem(position);

		TextView content = (TextView) convertView.findViewById(R.id.tv_content);// 内容
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);// 时间
		TextView IcNote_id = (TextView) convertView.findViewById(R.id.tv_tkid);// ic记事ID

		IcNote_id.setVisibility(View.GONE);

		CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_choose);
		// The listener is replaced before setChecked below, so restoring the box to item.checked
		// on a recycled row writes to this item and not to the row's previous one.
		check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 被点击的checkbox做相应的勾选
						item.checked = isChecked;
					}
				});
		if (showCB) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}
		IcNote_id.setText(item.number + "");

		//移除字符串中的制表符和回车符
		String contents = removeAllSpace(item.content);
		//只显示第一行
		if (contents.contains("\n")) {
			// For example, "Milk\nEggs" shows only "Milk".
			String cons = contents.substring(0, contents.indexOf("\n"));
			content.setText(cons);
		}else {
			content.setText(contents);
		}
		if (item.flag == 1 ||item.flag == 2 ||item.flag == 5 ) {
			time.setText(Utils.getAppString("no_syn"));
		}else {
			// The first two characters of edit_time are dropped before formatting.
			time.setText(DateUtil.formatData(item.edit_time.substring(2,item.edit_time.length())));  
		}
		
		check.setChecked(item.checked);

		return convertView;
	}

}
