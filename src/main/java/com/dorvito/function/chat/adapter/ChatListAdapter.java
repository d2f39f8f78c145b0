package com.dorvito.function.chat.adapter;

import android.content.Context;

import com.dorvito.function.chat.model.ChatItem;

import java.util.List;

/**
 * The conversation rows of MsgListAdapter, under the name ChatListActivity uses.
 */
public class ChatListAdapter extends MsgListAdapter {

	public ChatListAdapter(Context context, List<ChatItem> list) {
		super(context, list);
	}
}
