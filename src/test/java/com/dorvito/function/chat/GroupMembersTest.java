/*
 * Opens the group chat from tab 1 and goes from its right button to the members grid, waiting
 * until bob's cell shows "Bob". A tap on that cell must open a menu whose arrow lines up with the
 * cell, and the menu leads to bob's profile. Back on the grid, the room's avatar is replaced with
 * a generated PNG that passes through the crop screen. The rename dialog then has to update both
 * the title and the room held by ChatManager.
 */
package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.ClipImageActivity;
import com.dorvito.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group's members screen lists the members, opens a member's profile, sets the room's avatar and renames it. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {
	@Test
	public void groupMembersShowsProfilesAndTakesARoomAvatar() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.layout_group);
		device.waitForScreen(GroupChatActivity.class);
		device.click(R.id.rightBtn);
		GroupMembersActivity members = device.waitForScreen(GroupMembersActivity.class);
		GridView grid = members.findViewById(R.id.chat_group_gridView);
		device.waitFor("the group's members", () -> Screens.find(grid, "Bob") != null);

		// The cell is fetched before the tap so that its position on screen can be read
		// afterwards.
		View bob = Screens.rowShowing(grid, "Bob");
		Screens.pick(device, grid, "Bob");
		int[] cell = new int[2];
		bob.getLocationOnScreen(cell);
		View menu = Screens.popup();
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) menu.getRootView().getLayoutParams();
		// The bottom of the popup window (its y plus its height) must equal the bottom of the
		// tapped cell. For example, a cell at y 200 that is 120 high requires the menu to end at
		// 320.
		assertEquals("the menu's arrow at the tapped member", cell[1] + bob.getHeight(), at.y + menu.getHeight());
		Screens.tap(device, menu, Utils.getAppString("user_info"));
		CenterUserInfoActivity profile = device.waitForScreen(CenterUserInfoActivity.class);
		assertEquals("bob", profile.getIntent().getStringExtra("username"));
		device.back();

		// Tapping the head image opens the picture-source popup. pause is called before tapping
		// inside that popup.
		device.click(R.id.civ_head_img);
		Screens.pause(device);
		Screens.tapInPopup(device, Utils.getAppString("ulbum_option"));
		File picture = new File(device.app().getExternalCacheDir(), "group.png");
		// A 300x300 solid-colour PNG written to the app's external cache serves as the album's
		// answer, and handBack returns it as an OK result.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		device.handBack(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		device.waitForScreen(ClipImageActivity.class);
		device.click(R.id.iv_right);
		// Two conditions end this wait: the members screen is back on top after the crop, and the
		// server's room list for bob already carries an avatar path under /room/group1/.
		device.waitFor("the room's new avatar", () -> members == device.top()
				&& HttpRequest.sendGet("http://app.chat-server.example:9090/plugins/ChatPlugin/chat", "type=getUserAllRooms&username=bob")
						.contains("/room/group1/"));
		assertTrue(ChatManager.getInstance().getRoomForRoomName("group1").roomAvatar.startsWith("/room/group1/"));

		// Tapping the title opens a dialog with a text field. The new name is checked both on
		// screen and as the naturalName of the group1 room in ChatManager.
		device.click(R.id.titleView);
		((EditText) Screens.dialog().findViewById(R.id.edtText1)).setText("羽毛球, 周末");
		Screens.tapInDialog(device, Utils.getAppString("sure"));
		device.waitFor("the new name", () -> "羽毛球, 周末".equals(((TextView) members.findViewById(R.id.titleView)).getText().toString()));
		assertEquals("羽毛球, 周末", ChatManager.getInstance().getRoomForRoomName("group1").naturalName);
	}
}
