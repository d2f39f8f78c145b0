package com.dorvito.function.IcNote;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** From Bob's profile Alice writes an IC note about him and edits it: the note server keeps it as Bob's, by Alice. */
@RunWith(RobolectricTestRunner.class)
public class IcNoteTest {
	private static final String URL = "http://app.example:9090/plugins/NotePlugin/icnote";

	@Test
	public void aNoteAboutAFriendIsWrittenAndEdited() throws Exception {
		StandIn.start();
		Device device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");
		device.waitFor("the friends", () -> com.dorvito.function.chat.dao.FriendDAO.getInstance().getFriendItem("alice", "bob").ic_note == 1);
		// As the group's member list opens a member's profile.
		main.startActivity(new Intent(main, CenterUserInfoActivity.class).putExtra("username", "bob").putExtra("chatName", "group1"));
		device.waitForScreen(CenterUserInfoActivity.class);
		device.click(R.id.iv_right);
		Screens.tapInPopup(device, R.id.bt_ic_note);
		IcNoteActivity notes = device.waitForScreen(IcNoteActivity.class);
		ListView list = notes.findViewById(R.id.listView);

		device.click(R.id.exit);
		NewIcNoteActivity add = device.waitForScreen(NewIcNoteActivity.class);
		((EditText) add.findViewById(R.id.ed_note)).setText("always on time");
		device.click(R.id.btn_note_save);
		device.waitForScreen(IcNoteActivity.class);
		device.waitFor("the note synced", () -> web().matches(".*contents§:always on time§§.*authors§:alice.*")
				&& !Screens.texts(list, R.id.tv_time).contains(Utils.getAppString("no_syn")));

		Screens.tapRow(device, list, 0);
		NewIcNoteActivity edit = device.waitForScreen(NewIcNoteActivity.class);
		((EditText) edit.findViewById(R.id.ed_note)).setText("always early");
		device.click(R.id.btn_note_save);
		device.waitForScreen(IcNoteActivity.class);
		device.waitFor("the edit on the server", () -> web().matches(".*contents§:always early§§.*authors§:alice.*"));
		assertEquals(Arrays.asList("always early"), Screens.texts(list, R.id.tv_content));
	}

	private static String web() {
		return HttpRequest.sendGet(URL, "type=all&username=bob&lastTime=0");
	}
}
