/*
 * Bob sends alice two lecture messages with the same video path. They differ only in the field
 * after "1:00", one a minute in the past and one an hour ahead, and in their last field. Alice
 * opens the chat and taps each lecture's picture. The stale one only shows a toast; the fresh one
 * opens BlPlayerActivity. A MediaInfo provider records every data source the shadow player opens.
 * The second test opens the player directly with a scheduled stream error and lets the clock run
 * until the retry line shows.
 */
package com.dorvito.function.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Bob shares two lectures with alice; the one whose time is up does not play, the other opens
 * BlPlayerActivity, whose player gets the video through the video-cache proxy, which serves the stand-in's file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLectureTest {
	@Test
	public void aSharedLecturePlaysUntilItExpires() throws Exception {
		StandIn.start();
		// 300 KiB of random bytes from a fixed seed, stored at the lecture's path, so the proxy
		// read at the end can be compared byte for byte.
		byte[] video = new byte[300 * 1024];
		new Random(7).nextBytes(video);
		StandIn.store("/video/Lecture/happy.mp4", video);
		List<DataSource> opened = new CopyOnWriteArrayList<>();
		// Every data source the shadow player opens is recorded here. Each is reported as 60 000
		// ms long, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			opened.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");

		long now = System.currentTimeMillis();
		Peer bob = new Peer("bob", "bob123");
		// The values are wrapped in commas so each marker matches only its own message;
		// fromBob(expired) and fromBob(valid) rely on that to tell the two rows apart.
		String expired = "," + (now - 60000) + ",", valid = "," + (now + 3600000) + ",";
		bob.send("alice", "1,幸福讲座,LECTURE,VIDEO,/video/Lecture/happy.mp4,,,1:00" + expired + (now - 7200000), 25);
		bob.send("alice", "1,幸福讲座,LECTURE,VIDEO,/video/Lecture/happy.mp4,,,1:00" + valid + now, 25);

		Screens.lockedTab(device, R.id.tab2);
		ListView conversations = (ListView) device.top().findViewById(R.id.aty_chat_list_listview);
		// fromBob("") matches any of bob's chat items, so this waits for his conversation row to
		// appear at all.
		device.waitFor("bob's conversation", () -> Screens.has(conversations, fromBob("")));
		Screens.tapRow(device, conversations, fromBob(""));
		ChatActivity chat = device.waitForScreen(ChatActivity.class);
		ListView messages = (ListView) chat.findViewById(R.id.listView);
		device.waitFor("both lectures in the chat", () -> Screens.has(messages, fromBob(expired)) && Screens.has(messages, fromBob(valid)));

		// Tapping the stale lecture must give the lecture_expired toast and leave ChatActivity on
		// top, with no player opened.
		tapLecture(device, messages, expired);
		assertEquals(Utils.getAppString("lecture_expired"), ShadowToast.getTextOfLatestToast());
		assertTrue(device.top() instanceof ChatActivity);

		tapLecture(device, messages, valid);
		BlPlayerActivity player = device.waitForScreen(BlPlayerActivity.class);
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.sv_player);
		// The fake SurfaceHolder never calls its callbacks by itself, so surfaceCreated is called
		// here for each one the player registered.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		ImageView play = (ImageView) player.findViewById(R.id.iv_player_play);
		// The wait ends when the play button's drawable is R.drawable.start.
		device.waitFor("the lecture playing", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.start);

		String lecture = "http://app.lecturehub.example/video/Lecture/happy.mp4";
		// The proxy turns the lecture's address into a loopback URL.
		String proxied = BolaawApplication.getProxy(player).getProxyUrl(lecture);
		assertTrue(proxied.startsWith("http://127.0.0.1:"));
		// The player opened exactly one source, and it is the proxied URL, not the lecture's own
		// address.
		assertEquals(1, opened.size());
		assertEquals(DataSource.toDataSource(proxied), opened.get(0));
		try (InputStream in = new URL(proxied).openStream()) {
			assertArrayEquals(video, in.readAllBytes());
		}
	}

	/** The lecture's stream breaks while it plays: the player shows its error line, which retries on a tap. */
	@Test
	public void aBrokenStreamShowsTheRetryLine() throws Exception {
		StandIn.start();
		// The stream fails 1000 ms into playback with MEDIA_ERROR_UNKNOWN and the extra
		// MEDIA_ERROR_IO.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
			info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			return info;
		});
		Device device = new Device();
		MediaInfo lecture = new MediaInfo("1,幸福讲座,LECTURE,VIDEO,/video/Lecture/happy.mp4,,,1:00,0," + System.currentTimeMillis());
		// Opened straight from an intent carrying the MediaInfo, skipping the chat.
		BlPlayerActivity player = (BlPlayerActivity) device.open(new Intent(device.app(), BlPlayerActivity.class).putExtra("info", lecture));
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.sv_player);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		View retry = player.findViewById(R.id.tv_player_error);
		// By default the device clock stands still, so the error scheduled at 1000 ms would never
		// fall due. After runClock, each idle inside waitFor advances the looper by the real time
		// that has passed.
		device.runClock();
		device.waitFor("the retry line", () -> retry.getVisibility() == View.VISIBLE);
	}

	/** A chat item of bob's chat whose text holds part ("" for any). */
	private static Predicate<Object> fromBob(String part) {
		// String.valueOf turns a null msg into "null" rather than throwing, and contains("") is
		// true for any text.
		return item -> item instanceof ChatItem && "bob".equals(((ChatItem) item).chatName) && String.valueOf(((ChatItem) item).msg).contains(part);
	}

	/** Taps the picture of the lecture message that holds part. */
	private static void tapLecture(Device device, ListView messages, String part) {
		// The idle() after the click lets follow() open any screen the tap started.
		Screens.rowOf(device, messages, fromBob(part)).findViewById(R.id.chatImg).performClick();
		device.idle();
	}
}
