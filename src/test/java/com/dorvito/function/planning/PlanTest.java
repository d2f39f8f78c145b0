/*
 * Writes a plan in the app, waits until both the plan endpoint and the local list show it, then
 * finishes it. The list must empty at once, while the server has to move the plan over to the
 * results endpoint. At the end the results screen must show the plan marked as coming from a plan.
 */
package com.dorvito.function.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.results.ResultsActivity;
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

/** A plan written on its own endpoint, then finished: it leaves the plans and becomes a result "from a plan", here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
	/**
	 * Plans and results sit on different hosts and plugins. Their list queries also differ:
	 * lastTime here, last_time for results.
	 */
	private static final String PLANS = "http://app.example:9090/plugins/AppPlugin/plan";
	private static final String RESULTS = "http://app.results.example:9090/plugins/ResultsPlugin/result";

	@Test
	public void aFinishedPlanBecomesAResult() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		Tools.open(device, R.id.bt_todo);
		PlanActivity plans = device.waitForScreen(PlanActivity.class);
		ListView list = plans.findViewById(R.id.listView);

		// The exit button on the plans screen opens NewPlanActivity, the editor that Tools.write
		// fills in.
		device.click(R.id.exit);
		Tools.write(device, NewPlanActivity.class, "buy shoes", PlanActivity.class);
		// Both the server and the local list must show the plan before it is finished, so the
		// finish acts on a plan that has been synced.
		device.waitFor("the plan on the server", () -> HttpRequest.sendGet(PLANS, "type=all&username=alice&lastTime=0").contains("buy shoes")
				&& Tools.synced(list, "buy shoes"));

		Tools.tickFirst(device, list, R.id.tv_finish);
		// The row leaves the list at once, before the server has confirmed anything; the wait
		// below checks the server's side.
		assertEquals(Collections.emptyList(), Screens.texts(list, R.id.tv_content));
		device.waitFor("the plan gone and the result on the server",
				() -> HttpRequest.sendGet(PLANS, "type=all&username=alice&lastTime=0").contains("result§:no")
						&& HttpRequest.sendGet(RESULTS, "type=all&username=alice&last_time=0").matches(".*contents§:buy shoes.*actions§:FromPLAN.*"));

		// The results screen is reached from this screen's popup menu; the plans screen must be
		// finishing afterwards, as the last assertion checks.
		device.click(R.id.memu);
		Screens.tapInPopup(device, R.id.bt_result);
		ResultsActivity results = device.waitForScreen(ResultsActivity.class);
		ListView resultList = results.findViewById(R.id.listView);
		assertEquals(Arrays.asList("buy shoes"), Screens.texts(resultList, R.id.tv_content));
		// The iv_from marker on the row is what tells a result that came from somewhere else apart
		// from one typed in directly.
		assertEquals(View.VISIBLE, resultList.getAdapter().getView(0, null, resultList).findViewById(R.id.iv_from).getVisibility());
		assertTrue(plans.isFinishing());
	}
}
