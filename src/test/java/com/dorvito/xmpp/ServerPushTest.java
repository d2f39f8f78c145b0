package com.dorvito.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.permission.PermissionDao;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.StandIn;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The server's pushes while alice is on her profile. Adding a friend costs score, and the score push shows
 * the new score on the profile; a notice shows a message; a new VIP plate is kept; once the app is taken from her
 * account, she is signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {
	@Test
	public void scoreNoticeAndVipPushes() throws Exception {
		StandIn.start();
		StandIn.data("user\tusername=dan\tpassword=dan123\tname=Dan");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.tab4);
		TextView score = (TextView) device.top().findViewById(R.id.tv_score);
		device.waitFor("alice's score", () -> score.getText().toString().equals("100"));

		UserManager.getInstance().addFriend("alice", "dan"); // as the members screen does; it costs 10
		device.waitFor("the new score shown", () -> score.getText().toString().equals("90"));
		assertEquals(90, UserDAO.getInstance().getScoreForUserName("alice"));

		StandIn.data("notice\ttext=新的讲座已上线");
		device.waitFor("the notice", () -> "[通知]有更新...".equals(ShadowToast.getTextOfLatestToast()));

		StandIn.data("vip\tusername=alice\tplate=Management\tbegin=2026-06-01 00:00:00\tend=2026-12-31 23:59:59");
		device.waitFor("the plate kept", () -> "Management".equals(PermissionDao.getInstance().queryPermission("Management").plate));
		assertEquals("2026-12-31 23:59:59", PermissionDao.getInstance().queryPermission("Management").end_time);

		StandIn.data("user\tusername=alice\tpassword=alice123\tname=Alice\tapps=Management");
		device.waitForScreen(LoginActivity.class);
		assertEquals(Utils.getAppString("account_unallow"), ShadowToast.getTextOfLatestToast());
		// Signed out once: back from the one login screen leaves the app.
		device.back();
		assertNull(device.top());
	}
}
