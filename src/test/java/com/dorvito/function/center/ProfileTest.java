/*
 * Checks that bob's profile shows his name and birth date, and that its button opens a single chat
 * addressed to his username.
 */
package com.dorvito.function.center;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.host.CenterPage;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the center page the user opens another member's profile, then a chat with them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Test
	public void anotherUsersProfileShowsThemAndOpensAChat() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		CenterUserInfoActivity profile = CenterPage.openProfile(device, "Bob");
		assertEquals("Bob", ((TextView) profile.findViewById(R.id.tv_userinfo_name)).getText().toString());
		// The row named age holds the birth date text itself.
		assertEquals("1988-11-20", ((TextView) profile.findViewById(R.id.tv_userinfo_age)).getText().toString());

		device.click(R.id.btn_user_info);
		ChatActivity chat = device.waitForScreen(ChatActivity.class);
		// The chat is addressed by the lower-case username bob, not by the display name Bob shown
		// above.
		assertEquals("bob", chat.getIntent().getStringExtra("chatName"));
		// The default of -1 keeps a missing extra from passing as type 0.
		assertEquals(0, chat.getIntent().getIntExtra("chatType", -1));
	}
}
