/*
 * Logs alice out from tab 4 and signs in as admin, then waits until DorvitoService's static
 * session fields show admin online. Admin writes an inside note from alice's profile menu, and the
 * test checks both the local list and the notes server, whose query for alice must return the note
 * with admin as its author.
 */
package com.dorvito.service;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.InsideNote.InsideNoteActivity;
import com.dorvito.function.InsideNote.NewInsideNoteActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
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
	/**
	 * Notes endpoint polled at the end; it is queried with alice's name because the note is
	 * written about her.
	 */
	private static final String URL = "http://notes-server.example:9090/plugins/BolaawPlugin/insidenote";

	@Test
	public void theNextAccountsNotesAreSynced() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.tab4);
		device.click(R.id.btn_logout);
		LogIn.type(device, device.waitForScreen(LoginActivity.class), "admin", "admin888");
		device.waitForScreen(MainActivity.class);
		// Both flags are static, so this wait shows that the same service moved on to admin's
		// session.
		device.waitFor("the session", () -> DorvitoService.isOnline && "admin".equals(DorvitoService.USER_NAME));

		Tools.profileMenu(device, "alice");
		Screens.tapInPopup(device, R.id.bt_inside_note);
		InsideNoteActivity notes = device.waitForScreen(InsideNoteActivity.class);
		ListView list = notes.findViewById(R.id.listView);
		// The exit button opens the editor, and Tools.write types the text there and waits to come
		// back to the list.
		device.click(R.id.exit);
		Tools.write(device, NewInsideNoteActivity.class, "ready to lead", InsideNoteActivity.class);
		// The list must hold exactly this one note.
		assertEquals(Arrays.asList("ready to lead"), Screens.texts(list, R.id.tv_content));
		// Polls until the server's notes for alice contain the text and name admin as author.
		device.waitFor("the note on its server", () -> HttpRequest.sendGet(URL, "type=all&username=alice&lastTime=0")
				.matches(".*contents§:ready to lead§§.*authors§:admin.*"));
	}
}
