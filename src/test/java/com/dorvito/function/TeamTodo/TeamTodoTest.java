package com.dorvito.function.TeamTodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Team to-dos from tab 3: the administrator adds a team, shares it with Alice and with the first group, adds a to-do and
 * finishes it; Alice's to-do from another device arrives by push.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamTodoTest {
	private static final String URL = "http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo";

	@Test
	public void aTeamIsSharedAndItsTodosFinished() throws Exception {
		StandIn.start();
		// Ali's name is the first three letters of Alice's name, which the share-dialog check
		// below relies on.
		StandIn.data("user\tusername=ali\tpassword=ali123\tname=Ali\tcenterid=1");
		// A friend of the administrator, so Ali is listed in the share dialog.
		StandIn.data("friend\tusername=admin\tfriend=ali");
		Device device = new Device();
		LogIn.as(device, "admin", "admin888");
		Screens.lockedTab(device, R.id.tab3);
		device.click(R.id.iv_left);
		TTDteamActivity teams = device.waitForScreen(TTDteamActivity.class);
		ListView list = teams.findViewById(R.id.listView);

		// The menu button opens a dialog for the new team's name.
		device.click(R.id.memu);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("garden crew");
		Screens.tapInDialog(device, Utils.getAppString("fc_confirm"));
		device.waitFor("the team synced", () -> Screens.texts(list, R.id.tv_name).equals(Arrays.asList("garden crew"))
				&& ((TTDTeam) list.getAdapter().getItem(0)).team_id != 0 && teams("admin").contains("team_names§:garden crew§§"));

		more(device, list, 0, Utils.getAppString("ttd_add_or_del_share_user"));
		choose(device, "Alice");
		device.waitFor("the team shared with alice", () -> teams("alice").contains("garden crew"));
		// Ali's name is part of Alice's: the share dialog ticks only whom the team is shared with.
		more(device, list, 0, Utils.getAppString("ttd_add_or_del_share_user"));
		AlertDialog shares = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> names = Arrays.asList(shadowOf(shares).getItems());
		assertTrue(shares.getListView().isItemChecked(names.indexOf("Alice")));
		// Ali is listed but left unticked: ticks go only to users the team is shared with.
		assertTrue(names.contains("Ali") && !shares.getListView().isItemChecked(names.indexOf("Ali")));
		shares.dismiss();
		more(device, list, 0, Utils.getAppString("ttd_add_or_del_share_group"));
		choose(device, "第一组");
		device.waitFor("the team shared with the group", () -> teams("bob").contains("garden crew"));
		// Bob is in the first group and now sees the team, while Carol does not.
		assertFalse(teams("carol").contains("garden crew"));

		Screens.tapRow(device, list, 0);
		TTDtodoActivity todos = device.waitForScreen(TTDtodoActivity.class);
		ListView todoList = todos.findViewById(R.id.listView);
		device.click(R.id.memu);
		NewTTDActivity add = device.waitForScreen(NewTTDActivity.class);
		((EditText) add.findViewById(R.id.et_content)).setText("dig the beds");
		device.click(R.id.iv_save);
		device.waitForScreen(TTDtodoActivity.class);
		device.waitFor("the to-do synced", () -> todos("bob").contains("contents§:dig the beds§§"));

		// Alice adds a to-do on another device: the push brings it, with a toast naming her.
		String team = teams("admin").replaceAll(".*team_ids§:(\\d+).*", "$1");
		HttpRequest.sendPost(URL, "type=AddTodo&jsonStr={username§:alice§§team_id§:" + team + "§§content§:buy seeds}");
		// The pushed to-do is listed first, and the local one has its server id by now.
		device.waitFor("the pushed to-do", () -> Screens.texts(todoList, R.id.tv_name).equals(Arrays.asList("buy seeds", "dig the beds"))
				&& ((TTDTodo) todoList.getAdapter().getItem(1)).todo_id != 0);
		// The toast is the sender's name, two spaces, then the app's message text.
		assertEquals("Alice  " + Utils.getAppString("ttd_toast_add_one_todo"), ShadowToast.getTextOfLatestToast());

		// Row 1 is the locally added "dig the beds".
		more(device, todoList, 1, Utils.getAppString("toast_completed"));
		Screens.tapInDialog(device, Utils.getAppString("fc_confirm"));
		// On the server the two contents and their states line up in order: the first done (1),
		// the second open (0).
		device.waitFor("the finish on the server", () -> todos("alice").matches(".*contents§:dig the beds§buy seeds§§.*states§:1§0§§.*"));

		// The finished to-do is struck through, and its name keeps the rest of its paint (anti-aliasing).
		int row = Screens.texts(todoList, R.id.tv_name).indexOf("dig the beds");
		int flags = ((TextView) todoList.getAdapter().getView(row, null, todoList).findViewById(R.id.tv_name)).getPaint().getFlags();
		// Only the strike-through and anti-alias bits are compared; any other paint flags are
		// ignored.
		assertEquals(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG, flags & (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
	}

	/** Taps the row's "more" and the menu entry with this text. */
	private static void more(Device device, ListView list, int row, String entry) {
		// The row is built fresh and its more button clicked, so the menu comes from whatever
		// listener getView attached.
		list.getAdapter().getView(row, null, list).findViewById(R.id.iv_more).performClick();
		// Lets the dialog show before it is looked up.
		device.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// An entry missing from the menu gives index -1.
		shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(entry));
		device.idle();
	}

	/** Ticks an entry of the share dialog and confirms. */
	private static void choose(Device device, String entry) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
		// The confirming button here is the dialog's negative button.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		device.idle();
	}

	private static String teams(String user) {
		// All teams the user can see.
		return HttpRequest.sendGet(URL, "type=getAllTeams&username=" + user);
	}

	private static String todos(String user) {
		// All to-dos the user can see across their teams.
		return HttpRequest.sendGet(URL, "type=getAllTodos&username=" + user);
	}
}
