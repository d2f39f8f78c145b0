/*
 * Has Alice write a note about Bob from his profile menu and then edit it. Each step is checked
 * twice: the note server's reply for Bob must carry the text with Alice as author, and the screen
 * list must show the same text. The edit is made by tapping the only row, and the list still holds
 * one note afterwards.
 */
package com.dorvito.function.IcNote;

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

/** From Bob's profile Alice writes an IC note about him and edits it: the note server keeps it as Bob's, by Alice. */
@RunWith(RobolectricTestRunner.class)
public class IcNoteTest {
	/**
	 * The note server's endpoint that web() reads from.
	 */
	private static final String URL = "http://app.example:9090/plugins/NotePlugin/icnote";

	@Test
	public void aNoteAboutAFriendIsWrittenAndEdited() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		// Waits until the app holds the alice/bob friend row with ic_note equal to 1 before Bob's
		// profile menu is opened.
		device.waitFor("the friends", () -> com.dorvito.function.chat.dao.FriendDAO.getInstance().getFriendItem("alice", "bob").ic_note == 1);
		Tools.profileMenu(device, "bob");
		Screens.tapInPopup(device, R.id.bt_ic_note);
		IcNoteActivity notes = device.waitForScreen(IcNoteActivity.class);
		ListView list = notes.findViewById(R.id.listView);

		device.click(R.id.exit);
		Tools.write(device, NewIcNoteActivity.class, "always on time", IcNoteActivity.class);
		// matches() must cover the whole reply, hence the leading and trailing .*; both the server
		// copy and the list must show the text.
		device.waitFor("the note synced", () -> web().matches(".*contents§:always on time§§.*authors§:alice.*")
				&& Tools.synced(list, "always on time"));

		// Tapping the existing row opens it for editing rather than adding a second note.
		Screens.tapRow(device, list, 0);
		Tools.write(device, NewIcNoteActivity.class, "always early", IcNoteActivity.class);
		device.waitFor("the edit on the server", () -> web().matches(".*contents§:always early§§.*authors§:alice.*"));
		// Editing replaced the text; the list still holds only one note.
		assertEquals(Arrays.asList("always early"), Screens.texts(list, R.id.tv_content));
	}

	private static String web() {
		// Bob's notes since time 0, as the server holds them.
		return HttpRequest.sendGet(URL, "type=all&username=bob&lastTime=0");
	}
}
