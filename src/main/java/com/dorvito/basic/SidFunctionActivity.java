/*
 * Second step of the job-function picker: it lists the functions under one category, given by the
 * "sid" extra, as a multi-choice list. The title, count limit and optional limit string all come
 * from the starting intent. Picks are tracked in a map keyed by list position. Confirm joins them
 * into one string returned as "data", which FunctionActivity forwards to its own caller.
 */
package com.dorvito.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvito.R;
import com.dorvito.basic.dao.FunctionDAO;
import com.dorvito.basic.model.FunctionItem;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SidFunctionActivity extends Activity implements View.OnClickListener {
	private TextView tv_title;
	private String title;
	private int sid;
	private String[] strs;
	/**
	 * Key is the list position; value is the shown name and the function id joined by "%".
	 */
	private HashMap<Integer, String> map = new HashMap<Integer, String>();
	private ArrayList<FunctionItem> items;
	private ListView listView;
	private int count;// 最多选几项
	ImageView img_back;
	TextView sure;
	private String limitStr = "";
	private String language = BolaawApplication.sharedPreferences.getString(
			"language", null);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_industry);
		// The field's own value, 0, serves as the default when no sid is passed.
		sid = getIntent().getIntExtra("sid", sid);
		title = getIntent().getStringExtra("title");
		// Defaults to three picks here, unlike the one-pick default in FunctionActivity.
		count = getIntent().getIntExtra("count", 3);// 设置默认
		if (getIntent().getStringExtra("limitStr") != null) {
			limitStr = getIntent().getStringExtra("limitStr");
		}
		TextView tv = (TextView) findViewById(R.id.sure);
		tv.setText(Utils.getAppString("confirm"));
		// Always shown here, since confirm is the only way to return picks.
		tv.setVisibility(View.VISIBLE);
		intview();
	}

	private void intview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		img_back = (ImageView) findViewById(R.id.img_back);
		sure = (TextView) findViewById(R.id.sure);
		img_back.setOnClickListener(this);
		sure.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		if (limitStr.equals("")) {
			items = FunctionDAO.getInstance().getFunctionIdAndName(sid);
		} else {
			items = FunctionDAO.getInstance().getLimitFunctionIdAndName(sid,
					limitStr);
		}
		strs = new String[items.size()];
		for (int i = 0; i < strs.length; i++) {
			if (language == null || language.equals("zh")) {
				strs[i] = items.get(i).function_zh;
			} else {
				strs[i] = items.get(i).function_en;
			}
		}
		// Labels are taken in the same order as items, so a list position indexes both strs and
		// items.
		listView.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_multiple_choice, strs));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A second tap on a picked row unchecks it, so its entry is dropped.
				if (map.containsKey(position)) {
					map.remove(position);
				} else {
					// The ListView has already checked the tapped row when this runs, so the check
					// count includes it. With count 3, a fourth pick makes 4 > 3, so that row is
					// unchecked again and a toast is shown.
					if (listView.getCheckedItemCount() > count) {
						listView.setItemChecked(position, false);
						Toast.makeText(SidFunctionActivity.this,
								"最多只能选" + count + "项！", Toast.LENGTH_SHORT)
								.show();
					} else {
						map.put(position, strs[position] + "%"
								+ items.get(position).function_id);
					}
				}

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();

			break;
		case R.id.sure: {
			Set<Integer> set = map.keySet();
			Iterator<Integer> iterator = set.iterator();
			String temp = "";
			StringBuilder sb = new StringBuilder();
			while (iterator.hasNext()) {
				// Entries follow HashMap key order, not click order.
				sb.append(map.get(iterator.next()) + "-");
			}
			temp = sb.toString();
			// If nothing was picked, no result is set, so the caller sees a cancel and keeps its
			// screen open.
			if (!temp.equals("")) {
				// Drops the trailing dash, giving e.g. "A%12-B%15" for two picks.
				String data = temp.substring(0, temp.lastIndexOf("-"));
				setResult(Activity.RESULT_OK, new Intent().putExtra("isNull",
						false).putExtra("data", data));
			}
			finish();
			break;
		}
		}
	}
}
