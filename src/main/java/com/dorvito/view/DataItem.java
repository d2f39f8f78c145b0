/*
 * A row showing a title and a content text, read from the DataItem attributes and inflated from
 * per_data_item; only the content can be changed afterwards.
 */
package com.dorvito.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvito.R;

public class DataItem extends LinearLayout {

	private String title, content;
	private TextView tvContent;

	/**
	 * This constructor does not inflate the layout, so tvContent stays null and setContent would
	 * fail.
	 */
	public DataItem(Context context) {
		super(context);
	}

	public DataItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DataItem);
		this.title = a.getString(0);
		this.content = a.getString(1);
		a.recycle();
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.per_data_item, this);
		TextView tvTitle = (TextView) findViewById(R.id.item_tvTitle);
		tvContent = (TextView) findViewById(R.id.item_tvContent);
		tvTitle.setText(title);
		tvContent.setText(content);
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

}
