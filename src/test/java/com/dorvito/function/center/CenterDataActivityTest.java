/*
 * Drives the base-data screen reached from tab 5. It first waits for the wheel reference lists,
 * then shows that saving with nothing picked is refused with the height toast. Each row is then
 * set by stepping its wheel down with pick, and the test checks that a second save closes the
 * screen, shows the success toast and stores the values both in the server's user info and in the
 * local UserDAO row.
 */
package com.dorvito.function.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.dorvito.R;
import com.dorvito.basic.dao.EducationDAO;
import com.dorvito.basic.dao.IndustryDAO;
import com.dorvito.basic.dao.MaritalDAO;
import com.dorvito.basic.dao.MonthlyDAO;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tab5;
import com.dorvito.main.MainActivity;
import com.dorvito.main.ProfileSteps;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.util.Utils;
import com.dorvito.view.InfoItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tab 5 → base data: the required fields left unset stop the save; once picked on the wheels, the data is saved on the
 * server and in the local profile, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterDataActivityTest {
	@Test
	public void pickedBaseDataIsSavedOnTheServer() throws Exception {
		StandIn.start();
		Device device = new Device();
		Tab5.open(device, "alice", "alice123");
		// The wheels are filled from these lists, so the step counts below only land on the
		// intended entries once all four hold the expected number of items (5, 6, 5 and 3).
		device.waitFor("the reference data", () -> MaritalDAO.getInstance().getDatas("zh").length == 5
				&& EducationDAO.getInstance().getDatas("zh").length == 6 && MonthlyDAO.getInstance().getDatas("zh").length == 5
				&& IndustryDAO.getInstance().getDatas("zh").size() == 3);
		device.click(R.id.tv_other_center_data);
		CenterDataActivity screen = device.waitForScreen(CenterDataActivity.class);
		// Sex comes already filled from alice's profile, so the save can only be blocked by the
		// fields left unpicked.
		assertEquals("女", ((InfoItemView) screen.findViewById(R.id.match_data_iiv_sex)).getValue());

		device.click(R.id.match_data_tv_complete);
		// With nothing picked, the toast names height, so height is the missing field the screen
		// reports.
		assertEquals(Utils.getAppString("toast_select_height"), ShadowToast.getTextOfLatestToast());

		pick(device, R.id.match_data_iiv_height, 41); // 170cm
		pick(device, R.id.match_data_iiv_weight, 31); // 60kg
		pick(device, R.id.match_data_iiv_marital, 1); // 未婚
		pick(device, R.id.match_data_iiv_education, 3); // 本科
		pick(device, R.id.match_data_iiv_profession, 1); // 互联网
		pick(device, R.id.match_data_iiv_salary, 2); // 5000-10000
		assertEquals("170cm", ((InfoItemView) screen.findViewById(R.id.match_data_iiv_height)).getValue());
		assertEquals("本科", ((InfoItemView) screen.findViewById(R.id.match_data_iiv_education)).getValue());

		device.click(R.id.match_data_tv_complete);
		device.waitForScreen(MainActivity.class);
		assertEquals(Utils.getAppString("toast_save_successful"), ShadowToast.getTextOfLatestToast());
		// Height and weight are checked as measured values (170 and 60), while education,
		// profession and salary are checked as codes equal to their step counts (3, 1 and 2).
		BlJSON kept = ProfileSteps.userInfo("alice");
		assertEquals(170, kept.getInt("height"));
		assertEquals(60, kept.getInt("weight"));
		assertEquals(3, kept.getInt("education"));
		assertEquals(1, kept.getInt("profession"));
		assertEquals(2, kept.getInt("salary"));
		// The local profile row has to follow the server, or screens reading UserDAO would show
		// the old height.
		assertTrue(UserDAO.getInstance().findByUsername("alice").height == 170);
	}

	/** Taps a row, moves its wheel down steps times and confirms. */
	private static void pick(Device device, int row, int steps) {
		// Tapping the row opens its wheel as an AlertDialog, which is fetched through
		// Robolectric's shadow as the latest one shown.
		device.click(row);
		AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < steps; i++) {
			wheel.findViewById(R.id.iv_arrow_down).performClick();
		}
		wheel.findViewById(R.id.wheel_btn_confirm).performClick();
		// Idling lets the confirm's posted work reach the row before the next pick opens another
		// dialog.
		device.idle();
	}
}
