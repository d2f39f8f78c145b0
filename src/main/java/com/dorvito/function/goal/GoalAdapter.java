/*
 * Turns GoalItem objects into list rows that show each goal's first line, either a not-synced
 * label or its formatted time, and an optional checkbox whose state is written back into the item.
 * GoalActivity fills the adapter and toggles setShowCB to switch between browse mode and select
 * mode.
 */
package com.dorvito.function.goal;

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

public class GoalAdapter extends ArrayAdapter<GoalItem> {
	//上下文, 显示CheckBox
	Context context;
	boolean showCB;


	/**
	 * 构造方法
	 * @param context
	 */
	public GoalAdapter(Context context) {
		// Resource id 0 is never used, because getView inflates its own row layout.
		super(context, 0);
		this.context = context;
	}
	/**
	 * 去掉回车符和制表符
	 */
	public String removeAllSpace(String str) {
		String tmp = "";
		if (str == null) {
			return tmp;
		}
		Pattern p = Pattern.compile("\t|\r");
		Matcher m = p.matcher(str);
		tmp = m.replaceAll("");
		return tmp;
	}


	public void setShowCB(boolean b) {
		this.showCB = b;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_contact, null);
		}
		final GoalItem item = getItem(position);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView thinking_id = (TextView) convertView.findViewById(R.id.tv_tkid);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_choose);
		
		// 勾选状态同步到数据项
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						item.checked = isChecked;
					}
				});

		if (showCB) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}
		thinking_id.setVisibility(View.GONE);
		thinking_id.setText(item.number+"");
		String contents=removeAllSpace(item.content);//去掉回车符和制表符
		// For example, "Run\t5k\r\nDaily" becomes "Run5k\nDaily" and the row shows "Run5k".
		if(contents.contains("\n")){//只显示第一个换行符前的内容
			String cons=contents.substring(0,contents.indexOf("\n"));
			content.setText(cons);
		}else{
			content.setText(contents);
		}
		if (item.flag == 1||item.flag==2||item.flag == 5) {
			time.setText(Utils.getAppString("no_syn"));
		} else {
			// Requires time to be non-null with at least two characters; the first two are dropped
			// before formatting.
			time.setText(DateUtil.formatData(item.time.substring(2,item.time.length())));//这是省略日期中前面两位显示
		}
		check.setChecked(item.checked);
		return convertView;
	}

}
