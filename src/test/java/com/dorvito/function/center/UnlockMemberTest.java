/*
 * Walks the paid unlock. Data rows stop bob from seeing the center's members, and his score is
 * awaited at 20 with an unlock cost of 10. Confirming the cost dialog makes the server charge him
 * and add admin as a friend, which is checked locally and through the user plugin. Once the friend
 * row says YES, the member's menu offers the user info entry and opens admin's profile.
 */
package com.dorvito.function.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorvito.R;
import com.dorvito.constant.Const;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.host.CenterPage;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A member who may not see others' info unlocks one on the center page; the server charges the score, and the info opens. */
@RunWith(RobolectricTestRunner.class)
public class UnlockMemberTest {
	@Test
	public void unlockingAMemberCostsTheScore() throws Exception {
		StandIn.start();
		// bob may not see the center's members' info
		StandIn.data("member\troom=center1\tusername=bob\tcan_see_info=0\tcan_see_abo=0");
		StandIn.data("perm\tscope=center\tusername=bob\tsee_info=0");
		Device device = new Device();
		LogIn.as(device, "bob", "bob123");
		CenterPage.tapMember(device, "管理员");
		View menu = Screens.popup();
		// The cost shown in the dialog comes from score_add_friend, so it waits until both values
		// have loaded.
		device.waitFor("bob's score", () -> Const.score == 20 && Const.score_add_friend == 10);
		Screens.tap(device, menu, Utils.getAppString("user_info_unlocked"));
		// The expected text is the consume string with the cost 10 appended directly.
		assertTrue(Screens.find(Screens.dialog(), Utils.getAppString("unlocked_consume_integral") + 10) != null);
		Screens.tapInDialog(device, Utils.getAppString("confirm"));

		device.waitFor("the friend kept", () -> FriendDAO.getInstance().getFriends("bob").contains("admin"));
		String scores = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user", "type=getScores&username=bob");
		// 20 before the unlock minus the cost of 10 leaves 10.
		assertTrue(scores, scores.contains("score§:10"));
		String friends = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user", "type=getFriends&username=bob");
		assertTrue(friends, friends.contains("admin"));

		// The profile entry is only tried after the local friend row grants sight.
		device.waitFor("the friend's rows from the server", () -> "YES".equals(FriendDAO.getInstance().canSeeFriendInfo("bob", "admin")));
		Screens.pick(device, device.top().findViewById(R.id.lv_tab1_list), "管理员");
		Screens.tapInPopup(device, Utils.getAppString("user_info"));
		assertEquals("admin", device.waitForScreen(CenterUserInfoActivity.class).getIntent().getStringExtra("username"));
	}
}
