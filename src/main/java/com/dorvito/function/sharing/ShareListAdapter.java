package com.dorvito.function.sharing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.group.PopListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat targets to share to. The rows are PopListAdapter's (avatar or room icon and name), drawn
 * over the same list this adapter holds.
 */
public class ShareListAdapter extends ArrayAdapter<ChatItem> {

	private final PopListAdapter rows;

	public ShareListAdapter(Context context) {
		this(context, new ArrayList<ChatItem>());
	}

	private ShareListAdapter(Context context, List<ChatItem> items) {
		super(context, 0, items);
		rows = new PopListAdapter(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.getView(position, convertView, parent);
	}
}
