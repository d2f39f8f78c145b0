package com.dorvito.function.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.expression.ExpressionUtil;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.DateUtil;
import com.dorvito.util.StringUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for the conversation list, one ChatItem per row. Chat type 0 shows a user avatar and
 * score. Types 4 and 5 show a room image and room name. Any other type gets only the date, badge
 * and message text, with an empty nickname.
 */
public class MsgListAdapter extends BaseAdapter {
	private Context context;
	private List<ChatItem> list;
	private LayoutInflater inflater;
	private User user = null;

	public MsgListAdapter(Context context, List<ChatItem> list) {
		this.context = context;
		user = UserDAO.getInstance().findByUsername(
				DorvitoService.USER_NAME);
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * The given list is kept by reference, not copied, and the list is redrawn at once.
	 */
	public void refreshList(List<ChatItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_msg, null);
			holder = new ViewHolder();
			holder.rl_head = (RelativeLayout) convertView
					.findViewById(R.id.rl_head);
			holder.headImg = (CircularImage) convertView
					.findViewById(R.id.headImg);
			holder.scoreView = (TextView) convertView
					.findViewById(R.id.tv_user_score);
			holder.roomImg = (ImageView) convertView
					.findViewById(R.id.roomImg);
			holder.nickView = (TextView) convertView
					.findViewById(R.id.nickView);
			holder.msgView = (TextView) convertView
					.findViewById(R.id.msgView);
			holder.countView = (TextView) convertView
					.findViewById(R.id.countView);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.dateView);
			holder.msgCount = (TextView) convertView
					.findViewById(R.id.msgCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatItem item = list.get(pos);

		// Rows are recycled, so every view whose state depends on the item is reset here.
		// countView is always hidden; the unread badge is msgCount.
		holder.countView.setVisibility(View.GONE);

		// Reset to the default colour first, because the unread check below may turn it red and a
		// recycled row would keep that.
		holder.nickView.setTextColor(Color.parseColor("#454545"));

		// sendDate must not be null. When empty, the date is INVISIBLE rather than GONE, so it
		// still takes its space in the row.
		if (!item.sendDate.equals("")) {
			holder.dateView.setVisibility(View.VISIBLE);
			holder.dateView.setText(DateUtil
					.strToDateMMddss(item.sendDate));
		} else {
			holder.dateView.setVisibility(View.INVISIBLE);
		}

		// A count of -1 hides the badge. Counts up to 99 are shown as they are, including 0.
		// Larger counts are capped, so 150 shows "99+". Any count other than -1 turns the nickname
		// red.
		int count = ChatMsgDAO.getInstance()
				.getMsgCountForChatName(item.chatName);
		holder.msgCount.setVisibility(View.VISIBLE);
		if (count == -1) {
			holder.msgCount.setVisibility(View.INVISIBLE);
		} else if (count <= 99) {
			holder.nickView
					.setTextColor(Color.RED);
			holder.msgCount.setText(count + "");
		} else {
			holder.nickView
					.setTextColor(Color.RED);
			holder.msgCount.setText("99+");
		}

		String name = null;
		String msg = "";
		if (item.chatType == 0) {
			holder.roomImg.setVisibility(View.GONE);
			holder.rl_head.setVisibility(View.VISIBLE);
			String headPath = UserDAO.getInstance().getAvatar(
					item.chatName);

			if (TextUtils.isEmpty(headPath)) {
				holder.headImg
						.setImageResource(R.drawable.default_avatar);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://app.chat-images.example/images" + headPath, holder.headImg,
						BolaawApplication.initOptions());
			}

			name = item.nickname;

            int score = UserDAO.getInstance().getScoreForUserName(item.chatName);
            // A score of 0 hides the score view.
            if (score == 0){
                holder.scoreView.setVisibility(View.GONE);
            } else {
                holder.scoreView.setVisibility(View.VISIBLE);
                holder.scoreView.setText(score+"");
            }

			// A msgType 0 row becomes a retraction notice. The prefix is "you" when inOrOut is 0,
			// otherwise the sender's nickname in this chat.
			if (item.msgType == 0) {

				msg = Utils
						.getAppString("retract_a_msg");
				if (item.inOrOut == 0) {
					msg = Utils.getAppString("you")
							+ msg;
				} else {
					msg = UserDAO.getInstance()
							.getRoomNickNameForUserName(
									item.chatName, item.username)
							+ msg;
				}

			}
		} else if (item.chatType == 5) {
			holder.rl_head.setVisibility(View.GONE);
			holder.roomImg.setVisibility(View.VISIBLE);

			Room room = ChatManager.getInstance().getRoomForRoomName(
					item.chatName);

			// getRoomForRoomName must return a room for every type 5 row, because its fields are
			// read without a check.
			if (TextUtils.isEmpty(room.roomAvatar)) {
				holder.roomImg.setImageResource(R.drawable.d_group);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://app.chat-images.example/images" + room.roomAvatar, holder.roomImg,
						BolaawApplication.initOptions());
			}

			if (TextUtils.isEmpty(room.naturalName)) {
				name = item.nickname;
			} else {
				name = room.naturalName;
			}

			// Type 5 has no retraction branch. The sender prefix is added only when the message
			// has text.
			if (!TextUtils.isEmpty(item.msg)) {
				msg = UserDAO.getInstance().getNickNameForUserName(
						item.username) + "：";
			}
		} else if (item.chatType == 4) {
			holder.rl_head.setVisibility(View.GONE);
			holder.roomImg.setVisibility(View.VISIBLE);
			Room room = ChatManager.getInstance().getRoomForRoomName(
					item.chatName);

			if (TextUtils.isEmpty(room.roomAvatar)) {
				holder.roomImg.setImageResource(R.drawable.group_chat);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://app.chat-images.example/images" + room.roomAvatar, holder.roomImg,
						BolaawApplication.initOptions());
			}

			if (TextUtils.isEmpty(room.naturalName)) {
				name = item.nickname;
			} else {
				name = room.naturalName;
			}

			if (item.msgType == 0) {

				msg = Utils
						.getAppString("retract_a_msg");
				if (item.inOrOut == 0) {
					msg = Utils.getAppString("you")
							+ msg;
				} else {
					msg = UserDAO.getInstance()
							.getRoomNickNameForUserName(
									item.chatName, item.username)
							+ msg;
				}
			} else {
				if (!TextUtils.isEmpty(item.msg)) {
					msg = UserDAO.getInstance().getNickNameForUserName(
							item.username)
							+ "：";
				}
			}
		}

		// these message types are shown by their type label instead of their text
		if (item.msgType == 7
				|| item.msgType == 3
				|| item.msgType == 2
				|| item.msgType == 4
				|| item.msgType == 5
				|| item.msgType == 6
				|| item.msgType == 8
				|| item.msgType == 9
				|| item.msgType == 10
				|| item.msgType == 15
				|| item.msgType == 18
				|| item.msgType == 19
				|| item.msgType == 20
				|| item.msgType == 21
				|| item.msgType == 22
				|| item.msgType == 23
				|| item.msgType == 24
				|| item.msgType == 25
				|| item.msgType == 16
				|| item.msgType == 17) {
			holder.msgView.setVisibility(View.VISIBLE);
			// These types show the sender prefix plus the type label; item.msg itself is not
			// shown.
			holder.msgView.setText(msg
					+ DorvitoService.getMsgType(item.msgType));
		} else {
			// The text view is hidden only when there is neither a prefix nor message text.
			if (msg.equals("") && TextUtils.isEmpty(item.msg)) {
				holder.msgView.setVisibility(View.GONE);
			} else {
				holder.msgView.setVisibility(View.VISIBLE);
				// Text containing "[/f0" is converted and rendered with expressions. In that case
				// the sender prefix is dropped.
				if (item.msg != null && item.msg.contains("[/f0")) {
	                holder.msgView
					.setText(ExpressionUtil.getText(context,
							StringUtil.Unicode2GBK(item.msg)));
	            } else {
	            	// For retraction rows msg already holds the whole notice, so item.msg is not
	            	// appended.
	            	if (item.msgType == 0) {
					    holder.msgView.setText(msg);
				    } else {
					    holder.msgView.setText(msg + item.msg);
				    }
	            }
			}

		}

		holder.nickView.setText(name);

		return convertView;
	}

	/**
	 * Caches the view lookups so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		RelativeLayout rl_head;
		CircularImage headImg;
		TextView scoreView;
		ImageView roomImg;
		TextView nickView;
		TextView msgView;
		TextView countView;
		TextView dateView;
		TextView msgCount;
	}
}
