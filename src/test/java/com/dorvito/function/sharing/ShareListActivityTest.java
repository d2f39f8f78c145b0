/*
 * Alice writes a goal and sends it, then chooses the in-app share from the popup. On
 * ShareListActivity she taps bob's row and confirms in the dialog. Bob's Peer then has to find the
 * goal's text among what he receives.
 */
package com.dorvito.function.sharing;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.goal.GoalActivity;
import com.dorvito.function.goal.NewGoalActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A goal's share menu → Dorvito lists the user's friends and rooms (ShareListActivity); the goal sent to a friend
 * reaches him on his own device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareListActivityTest {
	@Test
	public void goalIsSharedToAFriendInDorvito() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		Tools.open(device, R.id.bt_target);
		device.waitForScreen(GoalActivity.class);
		device.click(R.id.exit);
		NewGoalActivity editor = device.waitForScreen(NewGoalActivity.class);
		((EditText) editor.findViewById(R.id.ed_note)).setText("read twelve books");
		device.click(R.id.tv_send);
		// Sending the goal opens a popup whose item_dorvito_share entry leads to
		// ShareListActivity.
		Screens.tapInPopup(device, R.id.item_dorvito_share);

		ShareListActivity share = device.waitForScreen(ShareListActivity.class);
		// The title shows which kind of item is being shared; here it is the edit_target string.
		assertEquals(Utils.getAppString("edit_target"), ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
		Screens.tapRow(device, share.findViewById(R.id.listView), o -> "bob".equals(((ChatItem) o).username));
		// Confirming with the dialog's right button sends the goal and returns to NewGoalActivity.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.right).performClick();
		device.waitForScreen(NewGoalActivity.class);

		// Bob's Peer is created only after the goal is sent; the wait passes once withBody finds
		// its text.
		Peer bob = new Peer("bob", "bob123");
		device.waitFor("the goal on bob's phone", () -> bob.withBody("read twelve books") != null);
		bob.close();
	}
}
