/*
 * List adapter for the user-switch popup. Each row shows a nickname and an avatar loaded through
 * Universal Image Loader, and its delete button reports the row position to the PopClickCallBack
 * given by the caller. refeshList replaces the backing list and redraws the rows.
 */
package com.dorvito.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.view.ChatChangePopuView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatpopListAdapter extends BaseAdapter {

	/**
	 * getCount and getView read this list directly, so swapping it should go through refeshList,
	 * which calls notifyDataSetChanged.
	 */
	private List<ChangeUser> mList;
	private Context mContext;
	private ChatChangePopuView.PopClickCallBack mCallBack;
	
	public ChatpopListAdapter(Context context,List<ChangeUser> list,ChatChangePopuView.PopClickCallBack callBack){
		this.mList=list;
		this.mContext=context;
		this.mCallBack=callBack;
		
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
		// The position is used as the id, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView( final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is no recycled view; the holder kept in the tag avoids
		// repeated findViewById on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root layout params in the item XML are not
			// applied.
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.chat_change_pop_listview_item, null);
			holder.head = (ImageView)convertView.findViewById(R.id.headImg);
			holder.tvName=(TextView)convertView.findViewById(R.id.pop_listview_item_name);
			holder.btnDelete=(ImageView)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// 每次绑定时更新位置，复用的行才会删除正确的条目
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {				
				mCallBack.deleteClick(pos);
			}
		});
				
		ChangeUser user=mList.get(pos);
		holder.tvName.setText(user.nickname);
		// user.avatar is appended directly after the fixed image base path; display options come
		// from BolaawApplication.initOptions().
		ImageLoader.getInstance().displayImage("http://app.sample.example/images" + user.avatar, holder.head, BolaawApplication.initOptions());
		return convertView;
	}
	
	public void refeshList(List<ChangeUser> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Holds one row's three views so a recycled row can be rebound without lookups.
	 */
	public class ViewHolder {
		TextView tvName;
		// 头像
		ImageView head;
		// 删除按钮
		ImageView btnDelete;
	}

}
