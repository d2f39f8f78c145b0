package com.dorvito.function.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.holder.BaseHolder;
import com.dorvito.main.adapter.CustomBaseAdapter;
import com.dorvito.main.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Member grid cells: round avatar and name (the account when the name is empty). Entries may be
 * null for members with no stored record; they show the default avatar and no name.
 */
public class GroupMemAdapter extends CustomBaseAdapter<User> {

	private final Context context;
	private final List<User> list;

	public GroupMemAdapter(Context context, List<User> list) {
		super(list);
		this.context = context;
		this.list = list;
	}

	/**
	 * Shows the given members; callers hand back the list the adapter was made with.
	 */
	public void refeshList(List<User> list) {
		if (list != this.list) {
			this.list.clear();
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	protected BaseHolder<User> getHolder() {
		return new MemberHolder();
	}

	private class MemberHolder extends BaseHolder<User> {
		private ImageView head;
		private TextView name;

		@Override
		protected View initView() {
			View view = View.inflate(context, R.layout.item_group_member, null);
			head = (ImageView) view.findViewById(R.id.iv_member_head);
			name = (TextView) view.findViewById(R.id.tv_member_name);
			return view;
		}

		@Override
		protected void RefreshUI(User user) {
			if (user == null || TextUtils.isEmpty(user.avatar) || user.avatar.equals("null")) {
				ImageLoader.getInstance().cancelDisplayTask(head);
				head.setImageResource(R.drawable.default_avatar);
			} else {
				ImageLoader.getInstance().displayImage("http://app.example/images" + user.avatar, head,
						BolaawApplication.initOptions());
			}
			if (user == null) {
				name.setText("");
			} else {
				name.setText(TextUtils.isEmpty(user.name) ? user.username : user.name);
			}
		}
	}
}
