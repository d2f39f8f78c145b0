package com.dorvito.function.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.dorvito.R;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.host.Device;
import com.dorvito.host.Peer;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.model.Gallery;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A story alice adds on tab4 is posted as a story message (type 9) to her center and her group, once each though she shares stories to her center. */
@RunWith(RobolectricTestRunner.class)
public class StoryShareTest {
	@Test
	public void aNewStoryIsSharedToTheRooms() throws Exception {
		StandIn.start();
		StandIn.data("member\troom=center1\tusername=alice\tshare_story=1");
		Device device = new Device();
		shadowOf(device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Peer bob = new Peer("bob", "bob123");
		// Bob joins both rooms before the story goes out, so the messages from each room are
		// already in his received list when the loop below looks for them.
		bob.join("center1@bolaawcenter.localhost");
		bob.join("group1@bolaawgroup.localhost");
		Stories.gallery(device);
		device.click(R.id.iv_right);
		EditMultipActivity story = device.waitForScreen(EditMultipActivity.class);
		GridView photos = story.findViewById(R.id.gridview);
		// performClick alone only queues the start of the next screen; idle() then runs the
		// looper, and Device's follow() opens the started album screen.
		photos.getChildAt(0).findViewById(R.id.imageView1).performClick();
		device.idle();

		// In the phone's album the user picks one photo.
		Activity album = device.waitForScreen(SelectMultipActivity.class);
		// A real 200×200 PNG is written so the picked Gallery's diskPath points to a file that can
		// be decoded.
		File picture = new File(device.app().getExternalCacheDir(), "story.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery picked = new Gallery();
		picked.diskPath = picture.getPath();
		ArrayList<Gallery> pick = new ArrayList<>();
		pick.add(picked);
		// The album sets its result and finishes; on the next idle, follow() destroys it, passes
		// the result code and "dataList" to EditMultipActivity through receiveResult, and resumes
		// that editor.
		album.setResult(PhotoConstant.RESULT_SELECT_MULTIP_PHOTO_AGAIN, new Intent().putParcelableArrayListExtra("dataList", pick));
		album.finish();
		device.waitForScreen(EditMultipActivity.class);

		((EditText) story.findViewById(R.id.et_content)).setText("a day at the sea");
		device.click(R.id.tv_send);
		// Checks the group first, then the center. Each wait idles and retries every 20 ms for up
		// to 20 s until a message whose "from" starts with the room's JID for alice arrives.
		for (String room : new String[] { "group1@bolaawgroup.localhost/alice", "center1@bolaawcenter.localhost/alice" }) {
			device.waitFor("the story in " + room, () -> bob.first(m -> ((String) m.get("from")).startsWith(room)) != null);
			Map<String, Object> got = bob.first(m -> ((String) m.get("from")).startsWith(room));
			assertTrue(got.toString(), ((String) got.get("body")).contains("a day at the sea"));
			assertEquals(got.toString(), 9, got.get("msgType"));
		}
		// Waits until ChatMsgDAO's getOffMsg list is empty, so the count below is taken only after
		// that list has drained.
		Screens.settle(device, () -> ChatMsgDAO.getInstance().getOffMsg().isEmpty());
		// Exactly one message from the center: joining the room and having share_story set must
		// not make two posts.
		assertEquals(1, bob.received().stream().filter(m -> ((String) m.get("from")).startsWith("center1@bolaawcenter.localhost/alice")).count());
		bob.close();
	}
}
