/*
 * Seeds one inside note about Alice straight on the note server, logs in as the administrator and
 * opens it from Alice's profile menu. Removing it empties the screen list at once, and the test
 * then waits for the server's reply for Alice to report no notes.
 */
package com.dorvito.function.InsideNote;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
import com.dorvito.http.HttpRequest;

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
		// Written before any device starts, so the list can only show it by reading the server.
		HttpRequest.sendPost(URL, "type=set&jsonStr={username§:alice§§content§:wants to lead a group§§author§:bob§§token§:9}");
		Device device = new Device();
		// Logged in as the administrator, who opens the inside notes.
		LogIn.as(device, "admin", "admin888");
		Tools.profileMenu(device, "alice");
		Screens.tapInPopup(device, R.id.bt_inside_note);
		InsideNoteActivity notes = device.waitForScreen(InsideNoteActivity.class);
		ListView list = notes.findViewById(R.id.listView);
		device.waitFor("the server's note", () -> Screens.texts(list, R.id.tv_content).equals(Arrays.asList("wants to lead a group")));

		Tools.tickFirst(device, list, R.id.tv_remove);
		// The row disappears right after the tap, without waiting for the server.
		assertEquals(Collections.emptyList(), Screens.texts(list, R.id.tv_content));
		// The server reply for Alice reads result§:no once the note is gone.
		device.waitFor("the delete on the server", () -> HttpRequest.sendGet(URL, "type=all&username=alice&lastTime=0").contains("result§:no"));
	}
}
