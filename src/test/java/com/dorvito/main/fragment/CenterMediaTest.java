/*
 * Installs the DeviceMicrophone and DeviceViewAnimator shadows, grants storage and recording
 * permissions, and writes a small JPEG into the DCIM folder before alice logs in. The picture goes
 * through the more button, the album option and the gallery screen, whose iv_right sends it. Bob
 * must receive it in the center room, and the server must serve the image its body names. The
 * voice clip is a two-second press on btnRec, and the file its body names must start with the AMR
 * header.
 */
package com.dorvito.main.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvito.R;
import com.dorvito.function.chat.ChatImgGalleryActivity;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceMicrophone;
import com.dorvito.host.DeviceViewAnimator;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Media on tab 1: a picture from the album and a held voice clip reach the center room. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceMicrophone.class, DeviceViewAnimator.class })
public class CenterMediaTest {
	@Test
	public void pictureAndVoiceInTheCenter() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		bob.join("center1@bolaawcenter.localhost");
		Device device = new Device();
		shadowOf(device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		// Every media source reports a 1000 ms duration and no preparation delay, so any player
		// the app opens gets a length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File photo = new File("storage/emulated/0/DCIM/sunset.jpg").getAbsoluteFile();
		photo.getParentFile().mkdirs();
		// The JPEG is written to an absolute path so the file URI handed back below points to it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		MainActivity main = LogIn.as(device, "alice", "alice123");

		device.click(R.id.moreBtn);
		device.click(R.id.shareImg);
		Screens.tapInPopup(device, Utils.getAppString("ulbum_option"));
		// handBack answers the album request with RESULT_OK and the photo's file URI.
		device.handBack(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		device.waitForScreen(ChatImgGalleryActivity.class);
		device.click(R.id.iv_right);
		device.waitFor("bob to get the picture in the center", () -> bob.first(m -> Integer.valueOf(7).equals(m.get("msgType"))
				&& ((String) m.get("from")).startsWith("center1@bolaawcenter.localhost/alice")) != null);
		String picture = (String) bob.first(m -> Integer.valueOf(7).equals(m.get("msgType"))).get("body");
		// The picture message's body is a path under the server's images prefix; a non-empty
		// download shows the upload arrived.
		assertTrue(StandIn.get("http://app.example/images" + picture).length > 0);

		// The voice steps start only once MainActivity is on top again after the gallery screen.
		device.waitForScreen(MainActivity.class);
		device.click(R.id.sendBtn);
		View record = main.findViewById(R.id.btnRec);
		long t = SystemClock.uptimeMillis();
		// The press and the release are stamped 2000 ms apart, and the clock moves forward the
		// same two seconds between them, so the recording measures two seconds long.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		device.idle();
		device.waitFor("bob to get the voice in the center", () -> bob.first(m -> Integer.valueOf(8).equals(m.get("msgType"))
				&& ((String) m.get("from")).startsWith("center1@bolaawcenter.localhost/alice")) != null);
		String clip = (String) bob.first(m -> Integer.valueOf(8).equals(m.get("msgType"))).get("body");
		// The clip's bytes are read as ASCII and must begin with the AMR file header.
		assertTrue(new String(StandIn.get("http://app.example" + clip), "US-ASCII").startsWith("#!AMR"));
		bob.close();
	}
}
