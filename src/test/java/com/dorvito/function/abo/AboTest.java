/*
 * Checks the ABO flow from start to end: an ABO created on the server shows in the open list, an
 * edit posted from outside the device replaces its text there without any tap, and ticking it
 * finished empties the list. The test then polls the ABO and result endpoints together until the
 * ABO is gone and a result carrying its edited text and the FromABO action has appeared.
 */
package com.dorvito.function.abo;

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

/** An ABO another device edits changes by push in the open list; finished, it is deleted on the server (BlComm) and becomes a result "from ABO". */
@RunWith(RobolectricTestRunner.class)
public class AboTest {
	/**
	 * The ABO and result plugins sit on different hosts, so each query below names its own
	 * endpoint.
	 */
	private static final String ABOS = "http://app.example:9090/plugins/AppPlugin/abo";
	private static final String RESULTS = "http://app.results.example:9090/plugins/ResultsPlugin/result";

	@Test
	public void aPushedAboIsFinishedIntoAResult() throws Exception {
		StandIn.start();
		// The ABO exists on the server before the device logs in, so the open list has to show it
		// on its first load.
		HttpRequest.sendPost(ABOS, "type=set&jsonStr={username§:alice§§content§:call mother§§token§:7}");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		Tools.open(device, R.id.bt_ABO);
		AboActivity abos = device.waitForScreen(AboActivity.class);
		ListView list = abos.findViewById(R.id.listView);
		device.waitFor("the server's ABO", () -> Screens.texts(list, R.id.tv_content).equals(Arrays.asList("call mother")));

		Tools.aliceOnTheWeb();
		// The regex captures the digits after all_ids; if it does not match, replaceAll returns
		// the whole response unchanged, and the edit below would carry that text as its id.
		String id = HttpRequest.sendGet(ABOS, "type=all&username=alice&lastTime=0").replaceAll(".*all_ids§:(\\d+).*", "$1");
		HttpRequest.sendPost(ABOS, "type=set&jsonStr={id§:" + id + "§§content§:call mother weekly}");
		device.waitFor("the pushed edit", () -> Screens.texts(list, R.id.tv_content).equals(Arrays.asList("call mother weekly")));

		Tools.tickFirst(device, list, R.id.tv_finish);
		// Asserted at once, without waiting, so the row must leave the list before any server
		// round trip completes.
		assertEquals(Collections.emptyList(), Screens.texts(list, R.id.tv_content));
		// The ABO query spells its parameter lastTime and the result query spells it last_time;
		// the regex requires the contents to come before the FromABO action.
		device.waitFor("the ABO gone and the result on the server",
				() -> HttpRequest.sendGet(ABOS, "type=all&username=alice&lastTime=0").contains("result§:no")
						&& HttpRequest.sendGet(RESULTS, "type=all&username=alice&last_time=0").matches(".*contents§:call mother weekly.*actions§:FromABO.*"));
	}
}
