/*
 * Alice opens the chat with bob and picks a lecture from the more panel's dialog, which fills with
 * the server's video lectures. Bob must receive it as type 25 with the video's path in the body. A
 * group-scoped permission line then switches lectures off, and in group1's chat the same panel
 * must lack the entry. The last check is the mention text that a long press on bob's avatar puts
 * into the input field.
 */
package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.permission.GroupPermissionDao;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceBitmapFactory;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Alice picks one of the server's video lectures in her chat with bob; he gets it as a lecture (type 25). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceBitmapFactory.class)
public class LectureTest {
	@Test
	public void aliceSharesALecture() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		ChatActivity chat = Chats.openFromBob(device, bob);

		device.click(R.id.moreBtn);
		Screens.pick(device, chat.findViewById(R.id.mGridViewPager), Utils.getAppString("chat_lecture"));
		View dialog = Screens.dialog();
		// The dialog fills asynchronously, so the test waits for the lecture's title before
		// touching its row.
		device.waitFor("the video lectures", () -> Screens.find(dialog, "幸福讲座") != null);
		// The title's parent is the row, and the row holds the check box that selects the lecture.
		View row = (View) Screens.find(dialog, "幸福讲座").getParent();
		row.findViewById(R.id.rb_check).performClick();
		Screens.tapInDialog(device, Utils.getAppString("sure"));
		device.waitFor("bob to get the lecture", () -> bob.first(m -> ((String) m.get("body")).contains("幸福讲座")) != null);
		Map<String, Object> lecture = bob.first(m -> ((String) m.get("body")).contains("幸福讲座"));
		assertEquals(25, lecture.get("msgType"));
		assertTrue(((String) lecture.get("body")).contains("/video/Lecture/happy.mp4"));

		// In a room's chat the entry follows the room's permissions: the group's take it away.
		StandIn.data("perm\tscope=group\tlecture=0");
		// The wait ensures the permission has reached the DAO before the room's chat is opened, so
		// the panel built there already reflects it.
		device.waitFor("the group's permissions", () -> GroupPermissionDao.getInstance().getMsgPermission().lecture == 0);
		bob.join("group1@bolaawgroup.localhost");
		bob.send("group1@bolaawgroup.localhost", "hi all", 1);
		// Back leaves the chat with bob. The screen on top then holds tab 2's chat list, where
		// group1's row appears once bob's text arrives.
		device.back();
		ListView chats = device.top().findViewById(R.id.aty_chat_list_listview);
		device.waitFor("the group's row on tab 2", () -> Screens.has(chats, o -> "group1".equals(((ChatItem) o).chatName)));
		Screens.tapRow(device, chats, o -> "group1".equals(((ChatItem) o).chatName));
		ChatActivity room = device.waitForScreen(ChatActivity.class);
		device.click(R.id.moreBtn);
		// A null result means no view in the room's panel shows the lecture entry's text.
		assertNull(Screens.find(room.findViewById(R.id.mGridViewPager), Utils.getAppString("chat_lecture")));

		// A long press on bob's avatar in the room mentions him by his nickname there, a space after it.
		Screens.rowOf(device, room.findViewById(R.id.listView), o -> "bob".equals(((ChatItem) o).username))
				.findViewById(R.id.headImg).performLongClick();
		assertEquals("@Bob ", ((EditText) room.findViewById(R.id.msgText)).getText().toString());
		bob.close();
	}
}
