package com.dorvito.function.InsideNote;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The administrator lists Alice's inside notes from their own server and deletes one there (HTTP del). */
@RunWith(RobolectricTestRunner.class)
public class InsideNoteTest {
	private static final String URL = "http://notes-server.example:9090/plugins/BolaawPlugin/insidenote";

	@Test
	public void anInsideNoteIsListedAndDeleted() throws Exception {
		StandIn.start();
		HttpRequest.sendPost(URL, "type=set&jsonStr={username§:alice§§content§:wants to lead a group§§author§:bob§§token§:9}");
		Device device = new Device();
		MainActivity main = LogIn.as(device, "admin", "admin888");
		// As the group's member list opens a member's profile.
		main.startActivity(new Intent(main, CenterUserInfoActivity.class).putExtra("username", "alice").putExtra("chatName", "group1"));
		device.waitForScreen(CenterUserInfoActivity.class);
		device.click(R.id.iv_right);
		Screens.tapInPopup(device, R.id.bt_inside_note);
		InsideNoteActivity notes = device.waitForScreen(InsideNoteActivity.class);
		ListView list = notes.findViewById(R.id.listView);
		device.waitFor("the server's note", () -> Screens.texts(list, R.id.tv_content).equals(Arrays.asList("wants to lead a group")));

		Tools.settle(device);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_choose)).setChecked(true);
		device.click(R.id.tv_remove);
		Screens.tapInDialog(device, Utils.getAppString("confirm"));
		assertEquals(Collections.emptyList(), Screens.texts(list, R.id.tv_content));
		device.waitFor("the delete on the server", () -> HttpRequest.sendGet(URL, "type=all&username=alice&lastTime=0").contains("result§:no"));
	}
}
