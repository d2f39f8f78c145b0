/*
 * Stores a goal for the logged-in user directly through GoalDAO and opens the chat with bob. The
 * goal is shared from the more panel's dialog, and bob must receive its content as type 2. Back on
 * tab 1, a center-scoped permission line for alice sets goal to 0. After waiting for
 * CenterPermissionDao to reflect that, the share-goal button must show the no-permission toast and
 * open no dialog.
 */
package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvito.R;
import com.dorvito.function.goal.GoalDAO;
import com.dorvito.function.permission.CenterPermissionDao;
import com.dorvito.function.goal.GoalItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Alice shares one of her goals into her chat with bob (type 2); her center refuses it once the server withdraws it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Test
	public void aliceSharesAGoalWithBob() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		GoalItem goal = new GoalItem();
		// The goal belongs to DorvitoService.USER_NAME, the logged-in user, and its content is the
		// label that the share dialog lists.
		goal.username = DorvitoService.USER_NAME;
		goal.content = "Run a marathon";
		goal.flag = 1;
		// The token is taken from the current time in milliseconds.
		goal.token = String.valueOf(System.currentTimeMillis());
		GoalDAO.getInstance().addNewGoal(goal);
		ChatActivity chat = Chats.openFromBob(device, bob);

		device.click(R.id.moreBtn);
		Screens.pick(device, chat.findViewById(R.id.mGridViewPager), Utils.getAppString("goal_sharing"));
		Screens.pickInDialog(device, "Run a marathon");
		Screens.tapInDialog(device, Utils.getAppString("share"));
		device.waitFor("bob to get the goal", () -> bob.withBody("Run a marathon") != null);
		// Type 2 is what makes bob's copy a goal share rather than plain text.
		assertEquals(2, bob.withBody("Run a marathon").get("msgType"));

		// In her center the server then withdraws goal shares: tab 1 refuses them.
		device.back();
		device.click(R.id.tab1);
		StandIn.data("perm\tscope=center\tusername=alice\tgoal=0");
		// The wait ensures the permission has reached the DAO before the button is tried;
		// otherwise the old permission could still allow the share.
		device.waitFor("the center's new permissions", () -> CenterPermissionDao.getInstance().getMsgPermission().goal == 0);
		device.click(R.id.moreBtn);
		device.click(R.id.shareGoal);
		// A refusal leaves two traces: the latest toast carries the no_permission text, and no
		// dialog is open.
		assertEquals(Utils.getAppString("no_permission"), ShadowToast.getTextOfLatestToast());
		assertNull(Screens.dialog());
		bob.close();
	}
}
