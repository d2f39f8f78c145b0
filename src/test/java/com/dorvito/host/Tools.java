package com.dorvito.host;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;

/** What the personal tools' tests share: opening a tool, writing a note, a list's action on its first row, the web page. */
public final class Tools {
	private Tools() {
	}

	/** Opens the tool behind this button of tab 3's menu. */
	public static void open(Device device, int button) {
		Screens.lockedTab(device, R.id.tab3);
		device.click(R.id.begin_happytest);
		Screens.tapInPopup(device, button);
	}

	/** Opens a member's profile as the group's member list does, then its menu of the member's tools. */
	public static CenterUserInfoActivity profileMenu(Device device, String username) {
		device.top().startActivity(new Intent(device.top(), CenterUserInfoActivity.class).putExtra("username", username).putExtra("chatName", "group1"));
		CenterUserInfoActivity profile = device.waitForScreen(CenterUserInfoActivity.class);
		device.click(R.id.iv_right);
		return profile;
	}

	/** In the tool's editor, writes the note and saves it; then the tool's list is on top again. */
	public static void write(Device device, Class<? extends Activity> editor, String text, Class<? extends Activity> list) {
		((EditText) device.waitForScreen(editor).findViewById(R.id.ed_note)).setText(text);
		device.click(R.id.btn_note_save);
		device.waitForScreen(list);
	}

	/** Whether the tool's list shows the text and every row is synced (none shows the unsynced mark). */
	public static boolean synced(ListView list, String text) {
		return Screens.texts(list, R.id.tv_content).contains(text) && !Screens.texts(list, R.id.tv_time).contains(Utils.getAppString("no_syn"));
	}

	/**
	 * Ticks the list's first row and applies the action of this button (remove, finish), confirmed; first lets the
	 * background work under way (syncs, a list's fetch) end, as a user who waits a moment does: no list waits for its
	 * fetch, and the service's pool runs nothing but its loop for a while.
	 */
	public static void tickFirst(Device device, ListView list, int button) {
		Screens.settle(device, () -> !com.dorvito.constant.Const.isSyning
				&& !com.dorvito.function.goal.GoalActivity.isOnLine && !com.dorvito.function.planning.PlanActivity.isOnLine
				&& !com.dorvito.function.abo.AboActivity.isOnLine && !com.dorvito.function.results.ResultsActivity.isOnLine
				&& !com.dorvito.function.thinking.ThinkingActivity.isOnLine);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_choose)).setChecked(true);
		device.click(button);
		Screens.tapInDialog(device, Utils.getAppString("confirm"));
	}

	/** Alice signs in on the web page (another device of hers): the server then pushes her changes made there to the app. */
	public static void aliceOnTheWeb() {
		HttpRequest.sendPost("http://api.example:9090/plugins/AppPlugin/user", "type=checkAccount&jsonStr={account§:alice§§password§:alice123§§resource§:web}");
	}
}
