package com.dorvito.function.group;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows for a chat or room list: a name, an avatar or icon, and an optional unread badge.
 */
public class PopListAdapter extends BaseAdapter {

	// 显示消息数量
	private boolean isShowCount;

	private Context mContext;

	// 消息列表
	private List<ChatItem> mList = new ArrayList<ChatItem>();
	// 各聊天室未读数角标的可见性
	private Map<Integer, Integer> map;
	private int currRommId;

	public void setCurrRommId(int currRommId) {
		this.currRommId = currRommId;
	}

	/**
	 * Keeps the caller's list itself. refeshList later clears and refills that same list.
	 */
	public PopListAdapter(Context mContext, List<ChatItem> mList) {
		this.mList = mList;
		this.mContext = mContext;
		isShowCount = false;
		map = new HashMap<Integer, Integer>();
	}

	/**
	 * Copies each Room's name, display name, avatar and type into new items. The caller's Room
	 * list is not kept.
	 */
	public PopListAdapter(Context mContext, List<Room> roomList,
			boolean isShowCount) {

		mList.clear();
		for (int j = 0; j < roomList.size(); j++) {
			Room room = roomList.get(j);
			ChatItem item = new ChatItem();
			item.chatName = room.roomName;
			item.nickname = room.naturalName;
			item.head = room.roomAvatar;
			item.chatType = room.chatType;
			mList.add(item);
		}

		this.mContext = mContext;
		this.isShowCount = isShowCount;
		map = new HashMap<Integer, Integer>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.pop_listview_item, null);
			holder.tvName = (TextView) contentView
					.findViewById(R.id.pop_listview_item_name);
			holder.tvCount = (TextView) contentView.findViewById(R.id.tv_count);
			holder.ivHead = (ImageView) contentView.findViewById(R.id.iv_head);
			holder.ciHead = (CircularImage) contentView
					.findViewById(R.id.ci_head);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		ChatItem item = mList.get(pos);
		// Type 0 shows a round avatar. Every other type shows a square icon, and only types 4 and
		// 5 have a default icon.
		if (item.chatType == 0) {
			holder.ivHead.setVisibility(View.GONE);
			holder.ciHead.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(item.head)) {
				holder.ciHead.setImageResource(R.drawable.default_avatar);
			} else {
				// head is appended to the base path as is, with no separator added.
				ImageLoader.getInstance().displayImage("http://app.example/images"
						+ item.head, holder.ciHead,
						BolaawApplication.initOptions());
			}
		} else {
			holder.ivHead.setVisibility(View.VISIBLE);
			holder.ciHead.setVisibility(View.GONE);
			if (TextUtils.isEmpty(item.head)) {
				if (item.chatType == 5) {
					holder.ivHead.setImageResource(R.drawable.d_group);
				} else if (item.chatType == 4) {
					holder.ivHead.setImageResource(R.drawable.group_chat);
				}
			} else {
				ImageLoader.getInstance().displayImage("http://app.example/images"
						+ item.head, holder.ivHead,
						BolaawApplication.initOptions());
			}
		}

		String name = mList.get(pos).nickname;

		// nickname must not be null here. These two fixed names are drawn in dark red.
		if (name.equals("我的小组") || name.equals("我的中心")) {
			holder.tvName.setTextColor(Color.parseColor("#680001"));
		} else {
			holder.tvName.setTextColor(Color.BLACK);
		}
		holder.tvName.setText(name);
		// When counts are off, the badge's visibility is left as is. A count of -1 hides it, and
		// values above 99 show as "99+": 150 shows "99+", 99 shows "99".
		if (isShowCount) {
			int count = ChatMsgDAO.getInstance().getAllMsgCount(
					mList.get(pos).chatName);
			if (count == -1) {
				holder.tvCount.setVisibility(View.GONE);
			} else {
				holder.tvCount.setVisibility(View.VISIBLE);
				if (count <= 99) {
					holder.tvCount.setText(count + "");
				} else {
					holder.tvCount.setText("99+");
				}
			}
		}
		return contentView;
	}

	public class ViewHolder {
		TextView tvName, tvCount;
		ImageView ivHead;
		CircularImage ciHead;
	}

	/**
	 * Rebuilds the rows in roomList order, so row positions match the caller's list. Rooms without
	 * a chatName get no badge entry in map.
	 */
	public void refeshList(List<Room> roomList) {
		mList.clear();
		for (int j = 0; j < roomList.size(); j++) {
			Room room = roomList.get(j);
			ChatItem item = new ChatItem();
			item.chatName = room.roomName;
			item.nickname = room.naturalName;
			item.head = room.roomAvatar;
			item.chatType = room.chatType;
			if (item.chatName != null) {
				if (ChatMsgDAO.getInstance().getAllMsgCount(item.chatName) == -1) {
					map.put(j, View.GONE);
				} else {
					map.put(j, View.VISIBLE);
				}
			}
			mList.add(item);
		}
		notifyDataSetChanged();
	}
}
