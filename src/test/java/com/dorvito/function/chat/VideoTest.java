package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.player.BlPlayerActivity;
import com.dorvito.function.player.MediaInfo;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

/**
 * The admin (who may send videos) picks a video file from the album; the service uploads it and its
 * thumbnail, bob gets a video message (type 24); tapping it plays it in BlPlayerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	@Test
	public void adminSendsAVideoFile() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		shadowOf(device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		File video = new File("storage/emulated/0/DCIM/walk.mp4").getAbsoluteFile();
		video.getParentFile().mkdirs();
		// The content is 40000 zero bytes. Only the length matters, and it is checked again on the
		// server copy.
		Files.write(video.toPath(), new byte[40000]);
		// What the phone's media framework reads from that file: a three-second 320x240 clip.
		String path = video.getPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
		// The frame registered at time 1 is the bitmap the metadata shadow returns for this path,
		// sized like the clip.
		ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		// Every source the player shadow is given reports a 3000 ms duration, matching the
		// metadata above.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		LogIn.as(device, "admin", "admin888");
		ChatActivity chat = Chats.openFromBob(device, bob, "admin");

		device.click(R.id.moreBtn);
		Screens.pick(device, chat.findViewById(R.id.mGridViewPager), Utils.getAppString("chat_send_pictures"));
		Screens.tapInPopup(device, Utils.getAppString("ulbum_option"));
		device.handBack(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		// For a video, picking from the album leads to a confirmation dialog, and sure sends it.
		Screens.tapInDialog(device, Utils.getAppString("sure"));
		// The upload of the video and its thumbnail is given a 40000 ms limit in this wait.
		device.waitFor("bob to get the video", () -> bob.first(m -> Integer.valueOf(24).equals(m.get("msgType"))) != null, 40000);
		// The body is parsed into MediaInfo, and its media_url is used both to fetch the server
		// copy and to check what the player receives.
		MediaInfo sent = new MediaInfo((String) bob.first(m -> Integer.valueOf(24).equals(m.get("msgType"))).get("body"));
		byte[] kept = StandIn.get("http://app.example" + sent.media_url);
		// A missing file yields -1, so the failure shows "nothing kept" rather than a null error.
		assertEquals(40000, kept == null ? -1 : kept.length);

		ListView list = chat.findViewById(R.id.listView);
		android.view.View thumbnail = Screens.rowOf(device, list, o -> ((ChatItem) o).msgType == 24).findViewById(R.id.chatImg);
		thumbnail.performClick(); // the first tap closes the open panel below
		thumbnail.performClick();
		device.idle();
		BlPlayerActivity player = device.waitForScreen(BlPlayerActivity.class);
		// The player must receive the same media_url that bob got in the message.
		assertTrue(((MediaInfo) player.getIntent().getSerializableExtra("info")).media_url.equals(sent.media_url));
		bob.close();
	}
}
