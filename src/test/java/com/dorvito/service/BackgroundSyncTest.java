package com.dorvito.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.InsideNote.InsideNoteActivity;
import com.dorvito.function.InsideNote.NewInsideNoteActivity;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The background sync goes on across accounts: after Alice logs out, the administrator's new inside note still reaches its server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
	private static final String URL = "http://notes-server.example:9090/plugins/BolaawPlugin/insidenote";

	@Test
	public void theNextAccountsNotesAreSynced() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.tab4);
		device.click(R.id.btn_logout);
		LogIn.type(device, device.waitForScreen(LoginActivity.class), "admin", "admin888");
		MainActivity main = device.waitForScreen(MainActivity.class);
		device.waitFor("the session", () -> DorvitoService.isOnline && "admin".equals(DorvitoService.USER_NAME));

		// As the group's member list opens a member's profile.
		main.startActivity(new Intent(main, CenterUserInfoActivity.class).putExtra("username", "alice").putExtra("chatName", "group1"));
		device.waitForScreen(CenterUserInfoActivity.class);
		device.click(R.id.iv_right);
		Screens.tapInPopup(device, R.id.bt_inside_note);
		InsideNoteActivity notes = device.waitForScreen(InsideNoteActivity.class);
		ListView list = notes.findViewById(R.id.listView);
		device.click(R.id.exit);
		NewInsideNoteActivity add = device.waitForScreen(NewInsideNoteActivity.class);
		((EditText) add.findViewById(R.id.ed_note)).setText("ready to lead");
		device.click(R.id.btn_note_save);
		device.waitForScreen(InsideNoteActivity.class);
		assertEquals(Arrays.asList("ready to lead"), Screens.texts(list, R.id.tv_content));
		device.waitFor("the note on its server", () -> HttpRequest.sendGet(URL, "type=all&username=alice&lastTime=0")
				.matches(".*contents§:ready to lead§§.*authors§:admin.*"));
	}
}
