/*
 * Seeds a result on the results endpoint by HTTP before the app starts, then has alice see it,
 * edit it and delete it. Each step is checked first in the list and then on the server. The edit
 * must keep the action FromABO. A second test has bob type a new result containing "%20" and
 * checks the server stores that text unchanged.
 */
package com.dorvito.function.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

/** Results on their own endpoint and fields: the server's result (from an ABO) is listed, edited and deleted (by HTTP). */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
	private static final String URL = "http://app.results.example:9090/plugins/ResultsPlugin/result";

	@Test
	public void aServerResultIsEditedAndDeleted() throws Exception {
		StandIn.start();
		// Posted before the Device exists, so the results screen's first load already finds it on
		// the server.
		HttpRequest.sendPost(URL, "type=set&jsonStr={username§:alice§§content§:read ten books§§action§:FromABO§§token§:3}");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		Tools.open(device, R.id.bt_result);
		ResultsActivity results = device.waitForScreen(ResultsActivity.class);
		ListView list = results.findViewById(R.id.listView);
		// Waits for exactly this one row; an extra or duplicated row would keep the condition
		// false until the 20 s timeout.
		device.waitFor("the server's result", () -> Screens.texts(list, R.id.tv_content).equals(Arrays.asList("read ten books")));
		// A result whose action comes from elsewhere shows the iv_from marker.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_from).getVisibility());

		// Tapping the row opens it in NewResultsActivity for editing.
		Screens.tapRow(device, list, 0);
		Tools.write(device, NewResultsActivity.class, "read twelve books", ResultsActivity.class);
		// The server must show the new text while the action is still FromABO, so editing does not
		// reset where the result came from.
		device.waitFor("the edit synced", () -> web().matches(".*contents§:read twelve books.*actions§:FromABO.*")
				&& Tools.synced(list, "read twelve books"));
		assertEquals(Arrays.asList("read twelve books"), Screens.texts(list, R.id.tv_content));

		// The row leaves the list at once; the server's delete is waited for on its own
		// afterwards.
		Tools.tickFirst(device, list, R.id.tv_remove);
		assertEquals(Collections.emptyList(), Screens.texts(list, R.id.tv_content));
		device.waitFor("the delete on the server", () -> web().contains("result§:no"));
	}

	/** A result bob writes here reaches the server as typed, a link's "%20" included. */
	@Test
	public void aNewResultReachesTheServerAsTyped() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "bob", "bob123");
		Tools.open(device, R.id.bt_result);
		ListView list = device.waitForScreen(ResultsActivity.class).findViewById(R.id.listView);
		device.click(R.id.exit);
		String text = "notes at site.example/my%20notes";
		Tools.write(device, NewResultsActivity.class, text, ResultsActivity.class);
		device.waitFor("the result synced", () -> Tools.synced(list, text));
		// The text, "%20" included, must appear literally after "contents§:".
		assertTrue(HttpRequest.sendGet(URL, "type=all&username=bob&last_time=0").contains("contents§:" + text));
	}

	private static String web() {
		return HttpRequest.sendGet(URL, "type=all&username=alice&last_time=0");
	}
}
