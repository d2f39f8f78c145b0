package com.dorvito.function.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.filechooser.FilechooserActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Receiving: bob's device offers alice a file live, then leaves one uploaded for her; each time she taps
 * accept and picks her Download folder, and the file lands there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveFileTest {
	@Test
	public void aliceAcceptsALiveAndAnUploadedFile() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		shadowOf(device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File download = new File("storage/emulated/0/Download").getAbsoluteFile();
		download.mkdirs();
		LogIn.as(device, "alice", "alice123");
		ChatActivity chat = Chats.openFromBob(device, bob);
		// Reads alice's full JID from the plugin's answer by keeping the value after the jid
		// marker, up to the next § or closing brace. The live offer is addressed to that JID.
		String alice = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user", "type=getUserJID&username=alice")
				.replaceAll(".*jid§:([^§}]*).*", "$1");

		File song = new File("bob-song.txt").getAbsoluteFile();
		Files.write(song.toPath(), "la la la".getBytes(StandardCharsets.UTF_8));
		// The offer body is comma-separated and starts with the id 501, which accept matches as
		// the row's prefix. Next come the file name and the size in bytes, which is 8 for "la la
		// la".
		bob.send("alice", "501,bob-song.txt," + song.length() + ",1,0,bob@localhost/peer," + alice + "," + song, 23);
		bob.sendFile(alice, song, "501");
		// ChatActivity.fileRequestList only gains an entry once the live transfer has been
		// offered, so the tap waits for it.
		device.waitFor("the offer", () -> !ChatActivity.fileRequestList.isEmpty());
		accept(device, chat, "501");
		device.waitFor("the live file saved", () -> new File(download, "bob-song.txt").length() == song.length());

		byte[] list = "milk, bread".getBytes(StandardCharsets.UTF_8);
		// The stored name is the offer id 502 followed by the file name, matching the offer sent
		// next.
		StandIn.store("/OffLineFiles/502list.txt", list);
		bob.send("alice", "502,list.txt," + list.length + ",3,0,bob@localhost/peer,alice@localhost,/sdcard/list.txt", 23);
		accept(device, chat, "502");
		device.waitFor("the uploaded file saved", () -> new File(download, "list.txt").length() == list.length);
		assertArrayEquals(list, Files.readAllBytes(new File(download, "list.txt").toPath()));
		bob.close();
	}

	/**
	 * Waits for the file name to show in the list, then finds the type 23 row whose body starts
	 * with the id and a comma, taps accept, picks Download/ and confirms. It returns once the chat
	 * is back on top. Only the id 501 maps to bob-song.txt; any other id waits for list.txt.
	 */
	private static void accept(Device device, ChatActivity chat, String id) {
		ListView messages = chat.findViewById(R.id.listView);
		device.waitFor("the file message " + id, () -> Screens.shown(messages, id.equals("501") ? "bob-song.txt" : "list.txt") != null);
		Screens.rowOf(device, messages, o -> ((ChatItem) o).msgType == 23 && ((ChatItem) o).msg.startsWith(id + ","))
				.findViewById(R.id.file_accept).performClick();
		// idle runs the work queued by the click, so the chooser has started before waiting for
		// it.
		device.idle();
		FilechooserActivity chooser = device.waitForScreen(FilechooserActivity.class);
		Screens.pick(device, chooser.findViewById(R.id.lv_fc), "Download/");
		device.click(R.id.tv_fc_confirm);
		device.waitForScreen(ChatActivity.class);
	}
}
