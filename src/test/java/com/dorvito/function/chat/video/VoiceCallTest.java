/*
 * Exercises voice-call signalling in both directions between alice's simulated device and bob's
 * Peer. Bob's side is played by posting sendVideoChat requests to CALLS and by reading VideoChat
 * pushes from his Peer. Each read starts after a mark taken before the action that should cause
 * it, so an earlier signal is not taken for the next one. The call helper waits for and parses
 * those pushes, and pages digs the ViewPager out of the chat's tool grid.
 */
package com.dorvito.function.chat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.host.CenterPage;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Alice calls bob from their chat; bob's phone gets the invitation and accepts; alice hangs up and bob is told.
 * Then bob calls alice, her phone rings in VideoChatActivity and she refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
	/**
	 * One endpoint carries both bob's accept, built from the invitation, and his own outgoing
	 * ring, each as a jsonStr form field.
	 */
	private static final String CALLS = "http://app.chat-server.example:9090/plugins/ChatPlugin/chat";

	@Test
	public void voiceCallsBothWays() throws Exception {
		StandIn.start();
		Device device = new Device();
		shadowOf(device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		// The phone plays any stream and sound (the ring, the other side's voice).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Peer bob = new Peer("bob", "bob123");
		LogIn.as(device, "alice", "alice123");
		CenterPage.tapMember(device, "Bob");
		Screens.tapInPopup(device, Utils.getAppString("contact_other"));
		ChatActivity chat = device.waitForScreen(ChatActivity.class);

		// Marked before the tool is picked, so the invitation read below is one sent after this
		// point.
		int invited = bob.mark();
		device.click(R.id.moreBtn);
		ViewPager pages = pages(chat.findViewById(R.id.mGridViewPager));
		// The counseling entry is picked from the grid's second page, so the pager is moved there
		// and idled first.
		pages.setCurrentItem(1);
		device.idle();
		Screens.pick(device, pages, Utils.getAppString("chat_counseling"));
		VideoChatActivity call = device.waitForScreen(VideoChatActivity.class);

		BlJSON invite = call(device, bob, invited, "bob's phone rings");
		assertEquals(100, invite.getInt("vChatOrder"));
		assertEquals("alice", invite.getString("initiator"));
		// Bob answers by echoing the invitation with the accept order and himself as sender.
		invite.addAttribute("vChatOrder", VideoChatActivity.VChatOrder_Accept);
		invite.addAttribute("sender", "bob");
		// Marked before the accept is posted, so the hang-up signal read later comes from after
		// it.
		int accepted = bob.mark();
		HttpRequest.sendPost(CALLS, "type=sendVideoChat&jsonStr=" + invite);
		// videos reaching two entries is the condition taken as both sides being in the call.
		device.waitFor("bob's voice in the call", () -> VideoChatActivity.videos.size() == 2);
		assertEquals(View.VISIBLE, call.findViewById(R.id.tv_time).getVisibility());

		device.click(R.id.btn_middle);
		// Hanging up with btn_middle must reach bob as a signal whose vChatOrder is 106.
		assertEquals(106, call(device, bob, accepted, "bob told the call ended").getInt("vChatOrder"));
		device.waitFor("the call closed", () -> device.top() == chat);
		// The ended call must leave at least one stored chat message with bob.
		assertTrue(ChatMsgDAO.getInstance().getChatMsg("bob").size() > 0);

		int called = bob.mark();
		// Built by hand with bob as initiator and sender, both users in chatUser, and the voice
		// type with the invite order, posted just as alice's phone's signals are.
		BlJSON ring = new BlJSON();
		ring.addAttribute("chatName", "alice");
		ring.addAttribute("initiator", "bob");
		ring.addAttribute("sender", "bob");
		ring.addAttribute("chatUser", "bob,alice");
		ring.addAttribute("vChatType", VideoChatActivity.VChatType_Voice);
		ring.addAttribute("vChatOrder", VideoChatActivity.VChatOrder_Invite);
		HttpRequest.sendPost(CALLS, "type=sendVideoChat&jsonStr=" + ring);
		VideoChatActivity ringing = device.waitForScreen(VideoChatActivity.class);
		// The ringing screen must be a new VideoChatActivity instance, not the one from the first
		// call.
		assertTrue(ringing != call);
		device.click(R.id.btn_left);
		BlJSON refused = call(device, bob, called, "bob told alice refused");
		assertEquals(104, refused.getInt("vChatOrder"));
		// The refusal carries sender alice, so it came from her phone's btn_left tap.
		assertEquals("alice", refused.getString("sender"));
		device.waitFor("the ringing closed", () -> device.top() == chat);
		bob.close();
	}

	/** The latest call signal bob's phone got after position from. */
	private static BlJSON call(Device device, Peer bob, int from, String what) {
		// Polls bob's VideoChat pushes after the mark from, then fetches the same push again to
		// parse it; what names the wait when it fails.
		device.waitFor(what, () -> bob.push("VideoChat", from) != null);
		return new BlJSON(bob.push("VideoChat", from));
	}

	/** The pages of the chat's tool grid. */
	private static ViewPager pages(View view) {
		// Descends through first children only. If no ViewPager lies on that chain, the cast or a
		// null child ends the loop with an exception.
		while (!(view instanceof ViewPager)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return (ViewPager) view;
	}
}
