/*
 * Signs alice in, opens tab 3 and checks that the happiness dashboard starts at zero. A full test
 * result is then posted for her, as another device would send it. The push that follows must
 * redraw both gauges and the pp3 percentage from the posted values.
 */
package com.dorvito.function.happy;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.MainActivity;
import com.dorvito.view.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab 3 charts what is stored: a test taken on another device arrives by the Happy push and redraws the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class HappyDashboardTest {
	@Test
	public void anotherDevicesTestRedrawsTheDashboard() throws Exception {
		StandIn.start();
		Device device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");
		Screens.lockedTab(device, R.id.tab3);
		LoopView happy = main.findViewById(R.id.loop_test_happy);
		LoopView meaning = main.findViewById(R.id.loop_test_meaning);
		// The zero start is what makes the later 70 a sign of the push rather than of earlier
		// data.
		assertEquals(0.0, happy.getCount(), 0);

		Tools.aliceOnTheWeb();
		HttpRequest.sendPost("http://app.example:9090/plugins/ServerPlugin/happy", "type=set&jsonStr={username§:alice§§yx_meaning§:40§§yx_efficiency§:30"
				+ "§§hb_person§:20§§hb_family§:20§§hb_friend§:15§§hb_help§:15§§hb_money§:15§§hb_hobby§:15"
				+ "§§hv_person§:70§§hv_family§:70§§hv_friend§:70§§hv_help§:70§§hv_money§:70§§hv_hobby§:70}");
		// Only the happy gauge is polled; once it reads 70, the posted hv values, the meaning and
		// pp3 checks below read the same redraw.
		device.waitFor("the pushed value", () -> happy.getCount() == 70.0);
		assertEquals(40.0, meaning.getCount(), 0);
		// pp3 is read as text, so the expected value includes the percent sign.
		assertEquals("20%", ((TextView) main.findViewById(R.id.pp3)).getText().toString());
	}
}
