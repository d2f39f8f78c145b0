/*
 * Bob joins center1 and posts there, and alice waits until the post shows in tab 1's list. Tapping
 * his head image opens his profile, and the profile's button opens a one-to-one chat. Alice's text
 * must reach bob as a chat-type message of type 1 from alice@localhost. Bob's answer must then
 * appear in the same list next to hers.
 */
package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;
import com.dorvito.main.fragment.CenterChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From bob's message in the center, alice opens his profile, then a one-to-one chat, and they talk. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatTest {
	@Test
	public void aliceChatsWithBobFromHisProfile() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		bob.join("center1@bolaawcenter.localhost");
		Device device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");
		bob.send("center1@bolaawcenter.localhost", "anyone here?", 1);
		ListView centerList = main.findViewById(R.id.listView);
		device.waitFor("bob's text on tab 1", () -> Screens.shown(centerList, "anyone here?") != null);

		// The first fragment in the main screen's fragment manager is treated as tab 1's center
		// chat. Its adapter count gives the index of the newest row, which is bob's post.
		CenterChatFragment center = (CenterChatFragment) main.getSupportFragmentManager().getFragments().get(0);
		Screens.row(device, centerList, center.adapter.getCount() - 1).findViewById(R.id.headImg).performClick();
		// idle runs the click's queued work, so the profile screen has started before waiting for
		// it.
		device.idle();
		device.waitForScreen(CenterUserInfoActivity.class);
		device.click(R.id.btn_user_info);
		ChatActivity chat = device.waitForScreen(ChatActivity.class);

		((EditText) chat.findViewById(R.id.msgText)).setText("hi bob");
		device.click(R.id.sendBtn);
		device.waitFor("bob to get alice's text", () -> bob.first(m -> "hi bob".equals(m.get("body"))
				&& "chat".equals(m.get("type")) && ((String) m.get("from")).startsWith("alice@localhost")) != null);
		assertEquals(1, bob.withBody("hi bob").get("msgType"));

		bob.send("alice", "hello alice", 1);
		device.waitFor("bob's answer in the chat", () -> Screens.shown((android.widget.ListView) chat.findViewById(R.id.listView), "hello alice") != null);
		// Both directions end up in one list: bob's answer and alice's own earlier text.
		assertNotNull(Screens.shown((android.widget.ListView) chat.findViewById(R.id.listView), "hi bob"));
		bob.close();
	}
}
