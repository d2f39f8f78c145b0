/*
 * Runs the goal tool end to end against StandIn. A goal is seeded by a direct post; then an add,
 * an edit and a delete are made through the screens, each checked both in the list and in the
 * server's answer to an all-goals query. A last change, posted as another device, must reach the
 * open list by push. web() is that server query, sent again on each poll.
 */
package com.dorvito.function.goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.Tools;
import com.dorvito.http.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Goals from tab 3, the tools' full cycle: the list from the server, add, edit and delete through the screens, each kept on
 * the server, and another device's change brought by its push.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalTest {
	/**
	 * Used both to seed and edit goals directly and, through web(), to read alice's stored goals.
	 */
	private static final String URL = "http://api.example:9090/plugins/SyncPlugin/goal";

	@Test
	public void goalsAreListedAddedEditedDeletedAndPushed() throws Exception {
		com.dorvito.host.StandIn.start();
		// Seeded before the device starts, so the first list the screen shows is the server's.
		HttpRequest.sendPost(URL, "type=set&jsonStr={username§:alice§§content§:learn Spanish§§token§:1}");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		Tools.open(device, R.id.bt_target);
		GoalActivity goals = device.waitForScreen(GoalActivity.class);
		ListView list = goals.findViewById(R.id.listView);
		device.waitFor("the server's goal", () -> Screens.texts(list, R.id.tv_content).equals(Arrays.asList("learn Spanish")));

		// exit on this screen leads to NewGoalActivity. Tools.write types the text there and
		// expects to land back on GoalActivity.
		device.click(R.id.exit);
		Tools.write(device, NewGoalActivity.class, "run a marathon", GoalActivity.class);
		// Both must hold: the server has the text, and the list row is marked synced.
		device.waitFor("the new goal synced", () -> web().contains("run a marathon")
				&& Tools.synced(list, "run a marathon"));
		assertEquals(Arrays.asList("learn Spanish", "run a marathon"), Screens.texts(list, R.id.tv_content));

		Screens.tapRow(device, list, 1);
		NewGoalActivity edit = device.waitForScreen(NewGoalActivity.class);
		assertEquals("run a marathon", ((EditText) edit.findViewById(R.id.ed_note)).getText().toString());
		Tools.write(device, NewGoalActivity.class, "run two marathons", GoalActivity.class);
		// The old text being gone from the server shows the edit replaced the goal rather than
		// adding a second one.
		device.waitFor("the edit synced", () -> web().contains("run two marathons") && !web().contains("run a marathon")
				&& Tools.synced(list, "run two marathons"));
		assertEquals(Arrays.asList("learn Spanish", "run two marathons"), Screens.texts(list, R.id.tv_content));

		// The list drops the seeded goal at once, while the server catches up later, hence the
		// wait.
		Tools.tickFirst(device, list, R.id.tv_remove);
		assertEquals(Arrays.asList("run two marathons"), Screens.texts(list, R.id.tv_content));
		device.waitFor("the delete on the server", () -> !web().contains("learn Spanish"));

		// Another device (the web page) edits the goal: its push changes the open list.
		Tools.aliceOnTheWeb();
		// Pulls the digits after all_ids from the server's answer; with one goal left that is the
		// edited goal's id.
		String id = web().replaceAll(".*all_ids§:(\\d+).*", "$1");
		HttpRequest.sendPost(URL, "type=set&jsonStr={id§:" + id + "§§content§:run three marathons}");
		device.waitFor("the pushed edit", () -> Screens.texts(list, R.id.tv_content).equals(Arrays.asList("run three marathons")));
		// The push must change the list in place without finishing the screen.
		assertFalse(device.top().isFinishing());
	}

	private static String web() {
		// lastTime=0 asks for every goal alice has, not only those changed since a sync.
		return HttpRequest.sendGet(URL, "type=all&username=alice&lastTime=0");
	}
}
