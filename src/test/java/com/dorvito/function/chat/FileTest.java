/*
 * Sends two files from the file chooser to bob, first while he is online and then while he is
 * offline. The online file has to arrive byte for byte in bob's accept folder. For the offline
 * one, the test waits until the server reports no JID for bob, then logs him in again and waits
 * for a type 23 message naming the file. The first field of that message's comma-separated body
 * prefixes the stored file name, and the file fetched under that name must equal the bytes sent.
 * sendFile drives the more panel, the chooser's Documents folder and the file row, and returns
 * once the chat is back on top.
 */
package com.dorvito.function.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.function.filechooser.FilechooserActivity;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceViewAnimator;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Alice sends bob a file picked in the file chooser; while he is online it goes by XMPP file transfer to his
 * device; while he is offline it is uploaded, and he finds the file message at his next login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceViewAnimator.class)
public class FileTest {
	@Test
	public void liveTransferThenOfflineUpload() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		// Files bob's peer accepts are written here, resolved against the working directory.
		File bobsFiles = new File("bob-files").getAbsoluteFile();
		bob.acceptFiles(bobsFiles);
		Device device = new Device();
		// The storage permission is granted before login, so the chooser can list the Documents
		// folder.
		shadowOf(device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File docs = new File("storage/emulated/0/Documents").getAbsoluteFile();
		docs.mkdirs();
		// The file contents are kept as bytes, so what arrives can be compared exactly with what
		// was written.
		byte[] notes = "meeting at nine".getBytes("UTF-8"), plan = "walk the dog".getBytes("UTF-8");
		Files.write(new File(docs, "notes.txt").toPath(), notes);
		Files.write(new File(docs, "plan.txt").toPath(), plan);
		LogIn.as(device, "alice", "alice123");
		ChatActivity chat = Chats.openFromBob(device, bob);

		sendFile(device, chat, "notes.txt");
		// The transfer gets a longer limit, 40000, and the byte comparison only runs once the size
		// matches.
		device.waitFor("bob's device to receive the file", () -> new File(bobsFiles, "notes.txt").length() == notes.length, 40000);
		assertArrayEquals(notes, Files.readAllBytes(new File(bobsFiles, "notes.txt").toPath()));

		bob.close();
		// An empty jid from the server is the sign that bob is offline, so the second send cannot
		// go directly to his device.
		device.waitFor("bob offline", () -> new BlJSON(HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
				"type=getUserJID&username=bob")).getString("jid").isEmpty());
		sendFile(device, chat, "plan.txt");
		Peer later = new Peer("bob", "bob123");
		device.waitFor("bob to find the file message at login", () -> later.first(m -> Integer.valueOf(23).equals(m.get("msgType"))
				&& ((String) m.get("body")).contains("plan.txt")) != null, 40000);
		// The body is split on commas; the test expects "3" in the fourth field and uses the first
		// field as the prefix of the stored name.
		String[] offer = ((String) later.first(m -> ((String) m.get("body")).contains("plan.txt")).get("body")).split(",");
		assertEquals("3", offer[3]);
		assertArrayEquals(plan, StandIn.get("http://app.example/OffLineFiles/" + offer[0] + "plan.txt"));
		later.close();
	}

	private static void sendFile(Device device, ChatActivity chat, String name) {
		device.click(R.id.moreBtn);
		Screens.pick(device, chat.findViewById(R.id.mGridViewPager), Utils.getAppString("send_file"));
		FilechooserActivity chooser = device.waitForScreen(FilechooserActivity.class);
		Screens.pick(device, chooser.findViewById(R.id.lv_fc), "Documents/");
		// The chooser is first opened into Documents/ and then the file is tapped there by its
		// name.
		Screens.pick(device, chooser.findViewById(R.id.lv_fc), name);
		device.waitForScreen(ChatActivity.class);
	}
}
