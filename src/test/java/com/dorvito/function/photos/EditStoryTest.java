/*
 * Drives the long-press menu of alice's own gallery through four actions on one server state:
 * editing a story, inserting a new one, sharing one to a room and deleting one. After each action,
 * it waits for the list to show the change and checks what the server keeps. Later steps find
 * their rows by the texts that earlier steps set. Each row is waited for, because a late refresh
 * can scroll the list back.
 */
package com.dorvito.function.photos;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceCpuClock;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/** From the long-press menu of the own gallery, edit a story, insert one before it, share one to a room, delete one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCpuClock.class)
public class EditStoryTest {
	@Test
	public void editInsertShareAndDeleteStories() throws Exception {
		StandIn.start();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		File a = Stories.picture("DCIM/Edit", "a.jpg", 40, 20), b = Stories.picture("DCIM/Edit", "b.jpg", 20, 40);
		Stories.postStory("alice", "summer", format.parse("2025-06-01 10:00").getTime(), 0, a, b);
		Stories.postStory("alice", "old days", format.parse("2024-01-01 10:00").getTime(), 0, a);
		Device device = Stories.phone();
		ListView list = Stories.gallery(device).findViewById(R.id.lv_list);
		device.waitFor("alice's stories", () -> Stories.stories(list).size() == 2);

		// Edit: drop the second picture and change the text.
		Screens.longPress(device, list, Stories.storyRow(device, list, "summer"));
		Screens.tapInDialog(device, Utils.getAppString("edit_story"));
		EditMultipActivity editor = device.waitForScreen(EditMultipActivity.class);
		GridView grid = editor.findViewById(R.id.gridview);
		// Three cells: the story's two pictures and the add cell.
		device.waitFor("the story's pictures", () -> grid.getChildCount() == 3);
		grid.getChildAt(1).findViewById(R.id.imageView1).performLongClick();
		// Confirming the long-press dialog drops that second picture.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		device.waitFor("the picture dropped", () -> grid.getChildCount() == 2);
		((EditText) editor.findViewById(R.id.et_content)).setText("summer by the sea");
		device.click(R.id.tv_send);
		device.waitFor("the edited story", () -> Stories.stories(list).equals(Arrays.asList("summer by the sea 1", "old days 1")));
		BlJSON kept = Stories.photos("alice");
		// The server keeps one text per picture, joined by §; each story now has one picture, so
		// each text appears once.
		assertEquals("summer by the sea§old days", kept.getString("contents"));

		// Insert a story between the two, dated a month before the selected one.
		Screens.longPress(device, list, Stories.storyRow(device, list, "summer by the sea"));
		Screens.tapInDialog(device, Utils.getAppString("insert_story"));
		editor = device.waitForScreen(EditMultipActivity.class);
		GridView insertGrid = editor.findViewById(R.id.gridview);
		// An inserted story starts empty, with only the add cell.
		device.waitFor("the add cell", () -> insertGrid.getChildCount() == 1);
		insertGrid.getChildAt(0).findViewById(R.id.imageView1).performClick();
		device.idle();
		Stories.pickFromAlbum(device, "Edit", 0);
		device.waitForScreen(EditMultipActivity.class);
		device.click(R.id.insert_date);
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		date.findViewById(R.id.iv_arrow_up2).performClick();
		// The up arrow on the second wheel moves the date one month before the selected story.
		date.findViewById(R.id.btn_sure).performClick();
		((EditText) editor.findViewById(R.id.et_content)).setText("spring");
		device.click(R.id.tv_send);
		device.waitFor("the inserted story", () -> Stories.stories(list).equals(Arrays.asList("summer by the sea 1", "spring 1", "old days 1")));
		kept = Stories.photos("alice");
		// The server appends the new picture, so its time is the third entry: one millisecond past
		// the chosen time.
		assertEquals(format.parse("2025-05-01 10:00").getTime() + 1, Long.parseLong(kept.getString("times").split("§")[2]));

		// Share the spring story to the group room.
		Screens.longPress(device, list, Stories.storyRow(device, list, "spring"));
		Screens.tapInDialog(device, Utils.getAppString("share_story"));
		ListView chats = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.pop_listview);
		device.waitFor("the rooms", () -> Screens.rowShowing(chats, "第一组") != null);
		Screens.pick(device, chats, "第一组");
		Screens.tapInDialog(device, Utils.getAppString("confirm"));
		// The spring picture is third in the server's list as read after the insert, and its path
		// identifies the shared message.
		String spring = kept.getString("filePaths").split("§")[2];
		// The wait ends once the message shows sendState 0.
		device.waitFor("the share sent to the room", () -> sent(spring) != null && sent(spring).sendState == 0);
		assertEquals(9, sent(spring).msgType);

		// Delete the old story.
		Screens.longPress(device, list, Stories.storyRow(device, list, "old days"));
		Screens.tapInDialog(device, Utils.getAppString("delete_story"));
		// Deleting asks for a second confirmation.
		Screens.tapInDialog(device, Utils.getAppString("fc_confirm"));
		device.waitFor("the story gone", () -> Stories.stories(list).equals(Arrays.asList("summer by the sea 1", "spring 1")));
		// Only the two kept stories remain on the server, in upload order.
		assertEquals("summer by the sea§spring", Stories.photos("alice").getString("contents"));
	}

	private static ChatItem sent(String path) {
		// Scans the group1 room's messages for the first one whose text begins with the picture
		// path; the result is null until one arrives.
		for (ChatItem item : ChatMsgDAO.getInstance().getChatMsg("group1")) {
			if (item.msg.startsWith(path)) {
				return item;
			}
		}
		return null;
	}
}
