package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group chat from tab 1 opens and closes the emoji panel and sends to the user's group; scrolled back, a new message shows as a count. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	@Test
	public void aliceAndBobTalkInTheirGroup() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		bob.join("group1@bolaawgroup.localhost");
		Device device = new Device();
		// A phone used with a finger is in touch mode (lists then keep a selection past their end, as the chats ask).
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.layout_group);
		GroupChatActivity group = device.waitForScreen(GroupChatActivity.class);
		// The emoji button opens its panel and a second tap closes it; with a finger no view keeps the focus.
		device.click(R.id.expBtn);
		assertEquals(View.VISIBLE, group.findViewById(R.id.viewswitch).getVisibility());
		device.click(R.id.expBtn);
		assertEquals(View.GONE, group.findViewById(R.id.viewswitch).getVisibility());

		((EditText) group.findViewById(R.id.msgText)).setText("hello group");
		device.click(R.id.sendBtn);
		device.waitFor("bob to get alice's text", () -> bob.first(m -> "hello group".equals(m.get("body"))
				&& ((String) m.get("from")).startsWith("group1@bolaawgroup.localhost/alice")) != null);

		ListView list = group.findViewById(R.id.listView);
		for (int i = 1; i <= 12; i++) {
			bob.send("group1@bolaawgroup.localhost", "line " + i, 1);
		}
		device.waitFor("bob's lines in the group", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 13);
		Screens.drag(device, list, 400);
		bob.send("group1@bolaawgroup.localhost", "while you read back", 1);
		TextView newMsgCount = group.findViewById(R.id.newMsgCount);
		device.waitFor("the new-message count", () -> newMsgCount.getVisibility() == View.VISIBLE);
		assertEquals("1", newMsgCount.getText().toString());
		bob.close();
	}
}
