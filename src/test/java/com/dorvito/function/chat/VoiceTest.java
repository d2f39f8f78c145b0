/*
 * Drives a voice-message round trip on one simulated device: alice opens bob's chat and records by
 * holding the record button across a two-second clock advance. Bob's Peer must then receive a type
 * 8 message, and StandIn must hold an AMR clip at the path in that message's body. Tapping the
 * message row must start the chat's player. The Config installs DeviceMicrophone and
 * DeviceViewAnimator as shadows for the whole class.
 */
package com.dorvito.function.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceMicrophone;
import com.dorvito.host.DeviceViewAnimator;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Alice holds the record button for two seconds; bob gets a voice message (type 8) whose clip the server keeps; a tap plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceMicrophone.class, DeviceViewAnimator.class })
public class VoiceTest {
	@Test
	public void aliceSendsAVoiceClip() throws Exception {
		StandIn.start();
		Peer bob = new Peer("bob", "bob123");
		Device device = new Device();
		shadowOf(device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The phone's player reads any clip (Robolectric's knows only clips described to it): one second long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		LogIn.as(device, "alice", "alice123");
		ChatActivity chat = Chats.openFromBob(device, bob);

		// The assertion below expects btnRec to be shown once sendBtn has been tapped.
		device.click(R.id.sendBtn);
		View record = chat.findViewById(R.id.btnRec);
		assertTrue(record.isShown());
		// Both events share downTime t, and the UP event's eventTime is t + 2000, which matches
		// the two-second advance of the shadow clock. A hold measured from the event times or from
		// SystemClock therefore comes to the same 2000 ms.
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		device.idle();
		// Comparing with Integer.valueOf(8).equals leaves a message without msgType as a plain
		// non-match rather than an exception.
		device.waitFor("bob to get the voice message", () -> bob.first(m -> Integer.valueOf(8).equals(m.get("msgType"))) != null);
		String clip = (String) bob.first(m -> Integer.valueOf(8).equals(m.get("msgType"))).get("body");
		// The body is a path, so prefixing the host gives the key the upload is looked up under. A
		// null result means nothing was stored there.
		byte[] kept = StandIn.get("http://app.example" + clip);
		// The bytes are decoded as ASCII and must open with the AMR file header.
		assertTrue(kept != null && new String(kept, "US-ASCII").startsWith("#!AMR"));

		ListView list = chat.findViewById(R.id.listView);
		// Finds the row whose ChatItem has msgType 8 and taps its chatVoice view; the media info
		// provider set above is what lets the shadow player load that clip.
		Screens.rowOf(device, list, o -> ((ChatItem) o).msgType == 8).findViewById(R.id.chatVoice).performClick();
		device.idle();
		// mp is the chat screen's own player, read directly.
		assertTrue(chat.mp.isPlaying());
		bob.close();
	}
}
