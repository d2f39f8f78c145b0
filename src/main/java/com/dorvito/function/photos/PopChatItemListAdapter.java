/*
 * Backs a ListView of chat entries. Each row shows an avatar, a display name and, when enabled, an
 * unread-message badge. For single chats (chatType 0) the user is looked up by chatName and the
 * avatar goes into a circular view. Group chats (chatType 4) use a plain ImageView, with a default
 * drawable when there is no head image. Unread counts are read from ChatMsgDAO each time a row is
 * bound.
 */
package com.dorvito.function.photos;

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
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopChatItemListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<ChatItem> mList;
	/**
	 * Maps list positions to badge visibility, and refeshList fills it.
	 */
	private Map<Integer, Integer> map;
	private boolean isShowCount;
	
	private int currRommId; //房间ID
	
	public void setCurrRommId(int currRommId) {
		this.currRommId = currRommId;
	}

	public PopChatItemListAdapter(Context context, List<ChatItem> data , boolean isShowCount) {
		mList = data;
		mContext = context;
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
		// The id is just the position, so ids change whenever the list does.
		return position;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A new row is inflated only when none is recycled. Recycled rows reuse the ViewHolder
		// stored in the tag, which skips the findViewById calls.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_listview_item , null);
			holder.ivHead = (ImageView) contentView.findViewById(R.id.iv_head);
			holder.ciHead = (CircularImage) contentView.findViewById(R.id.ci_head);
			holder.tvName = (TextView) contentView.findViewById(R.id.pop_listview_item_name);
			holder.tvCount = (TextView) contentView.findViewById(R.id.tv_count);
			contentView.setTag(holder);
		}
		else
			holder = (ViewHolder) contentView.getTag();

		ChatItem item = mList.get(pos);
		
		//初始化头像 : 单聊&群聊
		if(item.chatType == 0){
			
			holder.ivHead.setVisibility(View.GONE);
			holder.ciHead.setVisibility(View.VISIBLE);
			
			// The user record is found by chatName, and its avatar path is appended to the server
			// prefix.
			User user = UserDAO.getInstance().findByUsername(item.chatName);
			ImageLoader.getInstance().displayImage("http://app.gallery.example/images" + user.avatar, holder.ciHead ,  BolaawApplication.initOptions());
		}
		if(item.chatType == 4){
			
			holder.ivHead.setVisibility(View.VISIBLE);
			holder.ciHead.setVisibility(View.GONE);
			if(TextUtils.isEmpty(item.head)){
				holder.ivHead.setImageResource(R.drawable.group_chat);
			}else{
				ImageLoader.getInstance().displayImage("http://app.gallery.example/images" + item.head, holder.ivHead ,  BolaawApplication.initOptions());
			}
		}
		
		//赋值
		String name = mList.get(pos).nickname;
		// Two fixed names get a special text color and all others are reset to black. The reset
		// matters because recycled rows keep their old color.
		if(name.equals("我的小组") || name.equals("我的中心")){
			holder.tvName.setTextColor(Color.parseColor("#680001"));
		}else{
			holder.tvName.setTextColor(Color.BLACK);
		}
			
		holder.tvName.setText(name); //赋值
		
		//是否显示未读消息
		if(isShowCount){ 
			//赋值
			String chatName = mList.get(pos).chatName;
			int count = ChatMsgDAO.getInstance().getAllMsgCount(chatName);
			// A count of -1 hides the badge, while 0 still shows "0".
			if(count == -1){
				holder.tvCount.setVisibility(View.GONE);
			}else{
				holder.tvCount.setVisibility(View.VISIBLE);
				// Counts above 99 are capped in the text: 120 is shown as "99+".
				if(count<=99)
					holder.tvCount.setText(count + "");
				else
					holder.tvCount.setText("99+");
			}
		}
		
		return contentView;
	}

	public void refeshList(List<ChatItem> list){
		mList = list;
		
		// Map keys are indices into the new list, so they line up with the positions passed to
		// getView.
		for(int i = 0; i<mList.size(); i++){
			ChatItem item = mList.get(i);
			String chatName = item.chatName;
			if(ChatMsgDAO.getInstance().getAllMsgCount(chatName) == -1){
				map.put(i, View.GONE);
			}else{
				map.put(i, View.VISIBLE);
			}
		}
		notifyDataSetChanged();
	}
	
	public class ViewHolder {
		ImageView ivHead;
		CircularImage ciHead;
		TextView tvName;
		TextView tvCount;
	}
	
}
