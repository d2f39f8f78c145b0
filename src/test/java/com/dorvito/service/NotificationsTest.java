package com.dorvito.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.GroupChatActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Messages from bob post the chat notification with its count and the tab badge; opening the group chat leaves
 * the single-chat count alone; tapping a group or a single chat's notification opens that chat, and leaving it
 * clears that notification alone; a center message's notification opens the center tab.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private Device device;

	@Test
	public void notificationsCountAndOpenTheirChats() throws Exception {
		StandIn.start();
		device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");
		Peer bob = new Peer("bob", "bob123");
		bob.send("alice", "hi", 1);
		waitInRealTime("bob's message", () -> "Bob：hi".equals(shown(1, R.id.content)));
		assertEquals("1条", shown(1, R.id.count));
		bob.send("alice", "hi again", 1);
		waitInRealTime("bob's second message", () -> "Bob：hi again".equals(shown(1, R.id.content)));
		assertEquals("2条", shown(1, R.id.count));
		TextView badge = main.findViewById(R.id.tv_chat_count);
		device.waitFor("the tab badge", () -> badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));

		device.click(R.id.layout_group);
		device.waitForScreen(GroupChatActivity.class);
		device.back();
		bob.send("alice", "third", 1);
		waitInRealTime("bob's third message", () -> "Bob：third".equals(shown(1, R.id.content)));
		assertEquals("3条", shown(1, R.id.count));

		bob.join("group1@bolaawgroup.localhost");
		bob.send("group1@bolaawgroup.localhost", "to the group", 1);
		waitInRealTime("the group's notification", () -> "第一组：to the group".equals(shown(2, R.id.content)));
		notes().getNotification(2).contentIntent.send();
		device.idle();
		ChatActivity group = device.waitForScreen(ChatActivity.class);
		assertEquals("group1", group.getIntent().getStringExtra("chatName"));
		assertEquals(4, group.getIntent().getIntExtra("chatType", 0));
		device.back();
		assertNull(notes().getNotification(2));
		assertEquals("3条", shown(1, R.id.count));

		notes().getNotification(1).contentIntent.send();
		device.idle();
		assertEquals("bob", device.waitForScreen(ChatActivity.class).getIntent().getStringExtra("chatName"));
		device.back();
		assertNull(notes().getNotification(1));

		device.click(R.id.tab4);
		bob.join("center1@bolaawcenter.localhost");
		bob.send("center1@bolaawcenter.localhost", "to the center", 1);
		waitInRealTime("the center's notification", () -> notes().getNotification(1) != null && "北京中心：to the center".equals(shown(1, R.id.content)));
		notes().getNotification(1).contentIntent.send();
		device.idle();
		assertTrue(main.findViewById(R.id.tab1).isSelected());
		assertEquals(0, MainActivity.idxFragment);
		assertEquals("北京中心", ((TextView) main.findViewById(R.id.titleView)).getText().toString());
		bob.close();
	}

	/**
	 * Like device.waitFor, with the main thread's clock moving, so the app's delayed posts on the main thread (a
	 * notification posted 550 ms after its message, say) run. It moves at half the real pace: work done on the main
	 * thread while it idles takes real time the clock does not see, and a delay must never end sooner than on a phone
	 * (the notification checks the real time passed since the last message).
	 */
	private void waitInRealTime(String what, BooleanSupplier condition) {
		long[] last = { System.currentTimeMillis() };
		device.waitFor(what, () -> {
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper((now - last[0]) / 2, TimeUnit.MILLISECONDS);
			last[0] = now;
			return condition.getAsBoolean();
		});
	}

	private ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) device.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** A text of a chat notification (1 single and center chats, 2 groups) as the status bar shows it. */
	private String shown(int notificationId, int id) {
		Notification notification = notes().getNotification(notificationId);
		if (notification == null) {
			return null;
		}
		View content = notification.contentView.apply(device.app(), null);
		return ((TextView) content.findViewById(id)).getText().toString();
	}
}
