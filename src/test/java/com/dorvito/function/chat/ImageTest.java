package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Alice sends a picture from her album through the picture screen; bob gets its server path; she opens it
 * full size, and downloads it from its long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	@Test
	public void aliceSendsAPictureFromHerAlbum() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		// Storage and camera are granted up front, so the album and camera paths are not held up
		// by permission prompts.
		shadowOf(device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		// The path is relative, so it resolves under the test's working directory. A 64x48 image
		// is enough to serve as the album pick.
		File photo = new File("storage/emulated/0/DCIM/beach.jpg").getAbsoluteFile();
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		LogIn.as(device, "alice", "alice123");
		ChatActivity chat = Chats.openFromBob(device, bob);

		device.click(R.id.moreBtn);
		Screens.pick(device, chat.findViewById(R.id.mGridViewPager), Utils.getAppString("chat_send_pictures"));
		Screens.tapInPopup(device, Utils.getAppString("ulbum_option"));
		device.handBack(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ChatImgGalleryActivity picture = device.waitForScreen(ChatImgGalleryActivity.class);
		device.click(R.id.iv_right);
		// msgType 7 is what marks bob's copy as a picture; the body read next holds the server
		// path.
		device.waitFor("bob to get the picture", () -> bob.first(m -> Integer.valueOf(7).equals(m.get("msgType"))) != null);
		String path = (String) bob.first(m -> Integer.valueOf(7).equals(m.get("msgType"))).get("body");
		byte[] kept = StandIn.get("http://app.example/images" + path);
		assertTrue(kept != null && kept.length > 0);

		ListView list = chat.findViewById(R.id.listView);
		// The wait also requires the chat to be on top again, because the picture screen sits
		// above it until the send finishes.
		device.waitFor("her picture in the chat", () -> device.top() == chat && Screens.has(list, o -> ((ChatItem) o).msgType == 7));
		Screens.rowOf(device, list, o -> ((ChatItem) o).msgType == 7).findViewById(R.id.chatImg).performClick();
		// idle runs the queued work from the click, so the browser screen has started before
		// waiting for it.
		device.idle();
		ChatImgBrowserActivity browser = device.waitForScreen(ChatImgBrowserActivity.class);
		assertEquals(path, browser.getIntent().getStringArrayListExtra("imgPaths").get(0));
		device.back();
		device.waitForScreen(ChatActivity.class);

		Screens.longPress(device, Screens.rowOf(device, list, o -> ((ChatItem) o).msgType == 7).findViewById(R.id.chatImg));
		Screens.tapInPopup(device, Utils.getAppString("download"));
		File saved = new File(ImageUtils.getDownloadPath() + path);
		// The download counts as done once the file named by the server path under the download
		// folder is as long as the bytes kept on the server.
		device.waitFor("the download", () -> saved.length() == kept.length);
		bob.close();
	}
}
