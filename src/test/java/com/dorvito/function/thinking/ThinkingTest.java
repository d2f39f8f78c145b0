/*
 * Alice writes a thought in the app and waits until the server and the list both show it. The
 * thought is then deleted by a direct HTTP request, not through the app. The open list must empty
 * without any tap, only from what the app is pushed.
 */
package com.dorvito.function.thinking;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
import com.dorvito.http.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** A thought written on its own endpoint; another device deletes it, and its push takes it off the open list. */
@RunWith(RobolectricTestRunner.class)
public class ThinkingTest {
	private static final String URL = "http://app.service.example:9090/plugins/AppPlugin/think";

	@Test
	public void aThoughtDeletedElsewhereLeavesTheList() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		Tools.open(device, R.id.bt_Sentiment);
		ThinkingActivity thoughts = device.waitForScreen(ThinkingActivity.class);
		ListView list = thoughts.findViewById(R.id.listView);

		device.click(R.id.exit);
		// The exit button opens NewthinkingActivity, which Tools.write fills in before returning
		// to ThinkingActivity.
		Tools.write(device, NewthinkingActivity.class, "patience pays", ThinkingActivity.class);
		device.waitFor("the thought synced", () -> web().contains("contents§:patience pays")
				&& Tools.synced(list, "patience pays"));
		assertEquals(Arrays.asList("patience pays"), Screens.texts(list, R.id.tv_content));

		Tools.aliceOnTheWeb();
		// The digits after "all_ids§:" in the server's listing give the thought's id. With one
		// thought there is one match. If nothing matches, replaceAll returns the whole response
		// unchanged.
		String id = web().replaceAll(".*all_ids§:(\\d+).*", "$1");
		HttpRequest.sendPost(URL, "type=del&jsonStr={username§:alice§§id§:" + id + "}");
		// Nothing is tapped here: only a push can empty the list before the timeout.
		device.waitFor("the pushed delete", () -> Screens.texts(list, R.id.tv_content).equals(Collections.emptyList()));
	}

	private static String web() {
		return HttpRequest.sendGet(URL, "type=all&username=alice&lastTime=0");
	}
}
