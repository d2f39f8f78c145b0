/*
 * Seeds alice's happiness data on the server, signs in as admin and opens alice's profile menu.
 * All eight tool rows must be visible, and the happy-test button must carry the happy_value_title
 * label. Tapping that button must open HappyValueActivity, whose gauges show the seeded values.
 */
package com.dorvito.function.happy;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;
import com.dorvito.view.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The administrator (roleid 10) sees every tool of Alice's, and her happiness value rather than his own test. */
@RunWith(RobolectricTestRunner.class)
public class HappyValueTest {
	@Test
	public void theAdministratorSeesAlicesHappinessValue() throws Exception {
		StandIn.start();
		// Posted before any device exists, so the data is already on the server when the admin's
		// screen asks for it.
		HttpRequest.sendPost("http://app.example:9090/plugins/ServerPlugin/happy", "type=set&jsonStr={username§:alice§§yx_meaning§:40§§yx_efficiency§:30"
				+ "§§hv_person§:64§§hv_family§:64§§hv_friend§:64§§hv_help§:64§§hv_money§:64§§hv_hobby§:64}");
		Device device = new Device();
		LogIn.as(device, "admin", "admin888");
		Tools.profileMenu(device, "alice");

		View menu = Screens.popup();
		int[] rows = { R.id.lv_target, R.id.lv_happytest, R.id.lv_todo, R.id.lv_ABO, R.id.lv_result, R.id.lv_Sentiment, R.id.lv_ic_note,
				R.id.lv_inside_note };
		// Every row is asserted visible; no friend flags are set up here.
		for (int id : rows) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		// The label is compared with the app's own string, so a change to that text does not break
		// the test.
		assertEquals(Utils.getAppString("happy_value_title"), ((Button) menu.findViewById(R.id.bt_happytest)).getText().toString());
		Screens.tapInPopup(device, R.id.bt_happytest);
		HappyValueActivity value = device.waitForScreen(HappyValueActivity.class);
		LoopView happy = value.findViewById(R.id.loop_test_happy);
		// 64 is the hv value posted for every plate, and the meaning gauge's 40 is the posted
		// yx_meaning.
		device.waitFor("alice's value", () -> happy.getCount() == 64.0);
		assertEquals(40.0, ((LoopView) value.findViewById(R.id.loop_test_meaning)).getCount(), 0);
	}
}
