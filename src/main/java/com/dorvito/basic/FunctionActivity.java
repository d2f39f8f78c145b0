/*
 * Drives the first step of a two-level job-function picker. It builds one list entry per top-level
 * function category, either all categories or only those allowed by a limit string, and shows the
 * name for the saved language. Tapping a category opens SidFunctionActivity with the same count
 * and limit extras. That screen's picks are passed back to this screen's caller as "data" with
 * "isNull" false. The confirm button instead returns "isNull" true with no data.
 */
package com.dorvito.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.FunctionDAO;
import com.dorvito.basic.model.FunctionItem;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.util.Utils;

import java.util.ArrayList;

public class FunctionActivity extends Activity implements View.OnClickListener {
	private TextView tv_title;
	ImageView img_back;
	TextView sure;
	private int count;// 最多选几项
	private FunctionAdapter mCustomBaseAdapter;
	private String limitStr = "";
	private String language = BolaawApplication.sharedPreferences.getString(
			"language", null);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_industry);
		ListView listView = (ListView) findViewById(R.id.listView1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(Utils.getAppString("job_choice_of_function"));
		img_back = (ImageView) findViewById(R.id.img_back);
		sure = (TextView) findViewById(R.id.sure);
		sure.setText(Utils.getAppString("confirm"));
		img_back.setOnClickListener(this);
		sure.setOnClickListener(this);
		// In search mode the confirm button reads as "unlimited", so tapping it returns the
		// "isNull" true result handled in onClick.
		if (getIntent().getBooleanExtra("isSearch", false)) {
			sure.setText(Utils.getAppString("job_unlimited"));
			sure.setVisibility(View.VISIBLE);
		}
		if (getIntent().getStringExtra("limitStr") != null) {
			limitStr = getIntent().getStringExtra("limitStr");
		}
		// Defaults to at most one pick when the caller gives no count; it is only passed on to the
		// sub-list.
		count = getIntent().getIntExtra("count", 1);
		ArrayList<Function> listData = getData();
		mCustomBaseAdapter = new FunctionAdapter(this, listData);
		listView.setAdapter(mCustomBaseAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches startActivityForResult in ItemClickListener; a cancelled sub-list
		// leaves this screen open.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK,
					new Intent().putExtra("isNull", false).putExtra("data",
							data.getStringExtra("data")));
			finish();
		}
	}

	private ArrayList<Function> getData() {
		ArrayList<Function> listData = new ArrayList<Function>();

		FunctionItem[][] functions;
		// An empty limitStr loads every function; otherwise the DAO filters by it.
		if (limitStr.equals("")) {
			functions = FunctionDAO.getInstance().getFunctions();
		} else {
			functions = FunctionDAO.getInstance().getLimitFunctions(limitStr);
		}
		// Row 0 of the table holds the category headers and row i+1 holds the items of header i,
		// so there are length-1 categories. For example, 3 rows give two categories,
		// functions[0][0] with row 1 and functions[0][1] with row 2.
		for (int i = 0; i < functions.length - 1; i++) {
			Function categoryOne = new Function(functions[0][i]);
			for (int ii = 0; ii < functions[i + 1].length; ii++) {
				categoryOne.addItem(functions[i + 1][ii]);
			}
			listData.add(categoryOne);
		}
		return listData;
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("count", count);
			intent.putExtra("limitStr", limitStr);
			intent.putExtra("sid",
					mCustomBaseAdapter.getItem(position).sid);

			// A missing language setting counts as Chinese, the same rule used when the sub-list
			// builds its labels.
			if (language == null || language.equals("zh")) {
				intent.putExtra("title",
						mCustomBaseAdapter.getItem(position).function_zh);
			} else {
				intent.putExtra("title",
						mCustomBaseAdapter.getItem(position).function_en);
			}
			intent.setClass(getApplicationContext(), SidFunctionActivity.class);
			startActivityForResult(intent, 0);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();

			break;
		case R.id.sure:
			setResult(Activity.RESULT_OK, new Intent().putExtra("isNull", true));
			finish();
			break;
		}
	}
}
