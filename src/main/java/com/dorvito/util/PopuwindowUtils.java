/*
 * Builds a drop-down menu from popview_item whose buttons open a user's feature screens, passing
 * that user's name as the "username" extra. One getPop overload hides a single row by id and
 * finishes the current activity after navigating. The other shows or hides each row by the viewed
 * friend's flags, or shows all of them for role 10. Both overloads write the static popup,
 * activity and resId, and startAty reads them at click time, so a click uses the state left by the
 * latest getPop call.
 */
package com.dorvito.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dorvito.R;
import com.dorvito.function.IcNote.IcNoteActivity;
import com.dorvito.function.InsideNote.InsideNoteActivity;
import com.dorvito.function.abo.AboActivity;
import com.dorvito.function.chat.model.Friend;
import com.dorvito.function.goal.GoalActivity;
import com.dorvito.function.happy.HappyActivity;
import com.dorvito.function.happy.HappyValueActivity;
import com.dorvito.function.planning.PlanActivity;
import com.dorvito.function.results.ResultsActivity;
import com.dorvito.function.thinking.ThinkingActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;

public class PopuwindowUtils {
	/**
	 * Popup from the latest getPop call; startAty dismisses it after launching.
	 */
	private static PopupWindow popupwindow;
	/**
	 * Activity that launches the next screen and, when resId is not -1, is finished afterwards.
	 */
	private static Activity currActivity;
	/**
	 * Id of the hidden row; -1 means no row is hidden and the current activity stays open.
	 */
	private static int resId;
	/**
	 * 获取PopupWindow 实例
	 * 
	 * @param activity
	 * @param view
	 *            关联的view
	 * @param resId2
	 *            在当前Aty中不发起跳转的点
	 * @param username
	 *            查看用户的用户名
	 * @return
	 */
	public static PopupWindow getPop(final Activity activity, View view, int resId2,final  String username) {
		// Kept in the static fields because the click listeners call startAty later, which reads
		// them instead of the parameters.
		resId = resId2;
		currActivity = activity;
		View s = View.inflate(activity, R.layout.popview_item, null);
		// 150 dp converted to pixels for the width; the height wraps its content and the popup is
		// focusable.
		popupwindow = new PopupWindow(s, DensityUtils.dip2px(activity, 150),
				LayoutParams.WRAP_CONTENT, true);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		// The int has no alpha byte, so this drawable is fully transparent.
		ColorDrawable dw = new ColorDrawable(0x18B4ED);
		popupwindow.setBackgroundDrawable(dw);

		Button bt_happytest = (Button) s.findViewById(R.id.bt_happytest);
		
		// 查看其他用户时修改按钮文字
		if(!DorvitoService.USER_NAME.equals(username))
			bt_happytest.setText(Utils.getAppString("happy_value_title"));
		Button bt_target = (Button) s.findViewById(R.id.bt_target);
		Button bt_ABO = (Button) s.findViewById(R.id.bt_ABO);
		Button bt_results = (Button) s.findViewById(R.id.bt_result);
		Button bt_todo = (Button) s.findViewById(R.id.bt_todo);

		Button bt_Sentiment = (Button) s.findViewById(R.id.bt_Sentiment);
		// 设置跳转选项隐藏
		if (resId2 != -1) {

			// resId2 must name a view inside popview_item, or findViewById returns null and the
			// next line throws.
			View lv = s.findViewById(resId2);

			lv.setVisibility(View.GONE);

		}

		bt_todo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAty(PlanActivity.class,username);
			}
		});
		bt_ABO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAty(AboActivity.class,username);
			}
		});
		bt_results.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAty(ResultsActivity.class,username);
			}
		});
		bt_Sentiment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAty(ThinkingActivity.class,username);
			}
		});
		bt_happytest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Own user opens HappyActivity; anyone else opens HappyValueActivity.
				if(!DorvitoService.USER_NAME.equals(username)){
					startAty(HappyValueActivity.class,username);
				}else
					startAty(HappyActivity.class,username);
			}
		});
		bt_target.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAty(GoalActivity.class,username);
			}
		});
		// Anchored directly below view with no offset.
		popupwindow.showAsDropDown(view, 0, 0);
		return popupwindow;
	}

	/**
	 * Launches the screen for the given user, dismisses the popup, and finishes the calling
	 * activity when the menu was opened with a row hidden.
	 */
	private static void startAty(Class<?> newActivity,String username) {
		currActivity.startActivity(new Intent(currActivity,
				newActivity).putExtra("username", username));

		// 消失
		popupwindow.dismiss();
		// 判断菜单类型做判断来关闭当前Activity
		if (resId != -1) {

			currActivity.finish();

		}

	}

	public static  PopupWindow getPop(final Activity activity, View view, Friend friendItem,
			String username) {
		// Like resId -1 in the other overload: no row is hidden this way, and the current activity
		// stays open under the tool screen.
		resId = -1;
		currActivity = activity;
		View s = View.inflate(activity, R.layout.popview_item, null);
		popupwindow = new PopupWindow(s, DensityUtils.dip2px(activity, 150),
				LayoutParams.WRAP_CONTENT, true);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x18B4ED);
		popupwindow.setBackgroundDrawable(dw);

		// The logged-in user must be found here, because roleid is read below without a null
		// check.
		User meUser = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);

		Button bt_target = (Button) s.findViewById(R.id.bt_target);
		Button bt_happytest = (Button) s.findViewById(R.id.bt_happytest);
		if (!DorvitoService.USER_NAME.equals(username))
			bt_happytest.setText(Utils.getAppString("happy_value_title"));

		Button bt_Sentiment = (Button) s.findViewById(R.id.bt_Sentiment);
		Button bt_ABO = (Button) s.findViewById(R.id.bt_ABO);
		Button bt_results = (Button) s.findViewById(R.id.bt_result);
		Button bt_todo = (Button) s.findViewById(R.id.bt_todo);
		Button bt_ic_note = (Button) s.findViewById(R.id.bt_ic_note);
		Button bt_inside_note = (Button) s.findViewById(R.id.bt_inside_note);
		// 设置跳转事件
		bt_todo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAty(PlanActivity.class, username);
			}
		});
		bt_ABO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAty(AboActivity.class, username);
			}
		});
		bt_results.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					startAty(ResultsActivity.class, username);
			}
		});
		bt_Sentiment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAty(ThinkingActivity.class, username);
			}
		});
		bt_happytest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DorvitoService.USER_NAME.equals(username)) {
					startAty(HappyValueActivity.class, username);
				} else
					startAty(HappyActivity.class, username);
			}
		});
		bt_target.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAty(GoalActivity.class, username);
			}
		});
		
		bt_ic_note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAty(IcNoteActivity.class, username);
			}
		});

		bt_inside_note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAty(InsideNoteActivity.class, username);
			}
		});

		// Each row follows one rule: visible when the current user has roleid 10, otherwise only
		// when the friend's matching flag is 1. Example: roleid 3 with see_target 0 hides
		// lv_target.
		if (meUser.roleid == 10 || friendItem.see_target == 1) {
			s.findViewById(R.id.lv_target).setVisibility(View.VISIBLE);
		} else {
			s.findViewById(R.id.lv_target).setVisibility(View.GONE);
		}

		if (meUser.roleid == 10 || friendItem.see_happy == 1) {
			s.findViewById(R.id.lv_happytest).setVisibility(View.VISIBLE);
		} else {
			s.findViewById(R.id.lv_happytest).setVisibility(View.GONE);
		}

		if (meUser.roleid == 10 || friendItem.see_plan == 1) {
			s.findViewById(R.id.lv_todo).setVisibility(View.VISIBLE);
		} else {
			s.findViewById(R.id.lv_todo).setVisibility(View.GONE);
		}

		if (meUser.roleid == 10 || friendItem.see_abo == 1) {
			s.findViewById(R.id.lv_ABO).setVisibility(View.VISIBLE);
		} else {
			s.findViewById(R.id.lv_ABO).setVisibility(View.GONE);
		}

		if (meUser.roleid == 10 || friendItem.see_result == 1) {
			s.findViewById(R.id.lv_result).setVisibility(View.VISIBLE);
		} else {
			s.findViewById(R.id.lv_result).setVisibility(View.GONE);
		}

		if (meUser.roleid == 10 || friendItem.see_thinking == 1) {
			s.findViewById(R.id.lv_Sentiment).setVisibility(View.VISIBLE);
		} else {
			s.findViewById(R.id.lv_Sentiment).setVisibility(View.GONE);
		}

		if (meUser.roleid == 10 || friendItem.ic_note == 1) {
			s.findViewById(R.id.lv_ic_note).setVisibility(View.VISIBLE);
		} else {
			s.findViewById(R.id.lv_ic_note).setVisibility(View.GONE);
		}

		if (meUser.roleid == 10 || friendItem.inside_note == 1) {
			s.findViewById(R.id.lv_inside_note).setVisibility(View.VISIBLE);
		} else {
			s.findViewById(R.id.lv_inside_note).setVisibility(View.GONE);
		}
		// Shown only after all rows are set, so the popup measures its height with the hidden rows
		// removed.
		popupwindow.showAsDropDown(view, 0, 0);
		return popupwindow;
	}

}
