/*
 * Opens the center page from the main screen's right button and waits for its member list and
 * photo carousel to fill. It then renames the center through the title's edit dialog. The rename
 * is checked on screen and through the chat server's room list for bob, which shows that another
 * member sees the new name.
 */
package com.dorvito.function.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.photos.Stories;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab1's center page lists the center's people, shows the carousel of those with a photo and renames the center on the server. */
@RunWith(RobolectricTestRunner.class)
public class CenterPageTest {
	@Test
	public void centerPageListsPeopleAndRenamesTheCenter() throws Exception {
		StandIn.start();
		// admin puts up a profile photo on another device
		StandIn.upload(Map.of("/avatar/admin.jpg", Stories.picture("DCIM", "admin.png", 240, 160)), "username", "admin", "filePath", "/avatar/admin.jpg");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.rightBtn);
		CenterActivity page = device.waitForScreen(CenterActivity.class);
		ListView list = page.findViewById(R.id.lv_tab1_list);
		// Bob's row marks that the list has loaded, so 管理员 is asserted straight after without
		// another wait.
		device.waitFor("the center's people", () -> Screens.find(list, "Bob") != null);
		assertNotNull(Screens.find(list, "管理员"));
		device.waitFor("the carousel of people with a photo", () -> {
			// The carousel view can still be missing while the page builds, hence the null check
			// before reading its visibility.
			View carousel = page.findViewById(R.id.vp_fragment1_carousel);
			return carousel != null && carousel.getVisibility() == View.VISIBLE;
		});
		assertEquals("北京中心", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

		device.click(R.id.tv_title);
		((EditText) Screens.dialog().findViewById(R.id.edtText1)).setText("北京新中心");
		Screens.tapInDialog(device, Utils.getAppString("sure"));
		device.waitFor("the new name", () -> "北京新中心".equals(((TextView) page.findViewById(R.id.tv_title)).getText().toString()));
		// Bob's room list comes from the chat server, so finding the new name there shows the
		// rename left the device.
		String rooms = HttpRequest.sendGet("http://app.chat-server.example:9090/plugins/ChatPlugin/chat", "type=getUserAllRooms&username=bob");
		assertTrue(rooms, rooms.contains("北京新中心"));
	}
}
