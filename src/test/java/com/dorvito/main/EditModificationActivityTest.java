/*
 * Edits the profile by opening the editor through ProfileSteps and checking its starting rows. It
 * then sets the nickname in a text dialog, education and height on wheels, and the area on a
 * two-wheel picker, moving each wheel by tapping its arrow a set number of times. After saving, it
 * compares the fields the server keeps with the rows tab 4 shows once it reloads. tap performs the
 * clicks on whichever dialog is currently open.
 */
package com.dorvito.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile editor's nickname dialog, wheels and area picker; the save reaches the server and tab 4 reloads. */
@RunWith(RobolectricTestRunner.class)
public class EditModificationActivityTest {
	@Test
	public void pickedFieldsAreSavedOnTheServerAndShownOnTheProfile() throws Exception {
		StandIn.start();
		Device device = new Device();
		ProfileSteps.edit(device);
		assertEquals("Alice", ProfileSteps.row(device, R.id.modify_iiv_nickname));
		assertEquals("女", ProfileSteps.row(device, R.id.modify_iiv_sex));

		device.click(R.id.modify_iiv_nickname);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et_content)).setText("Alicia");
		tap(device, R.id.dialog_btn_confirm, 1);
		device.click(R.id.match_data_iiv_education);
		// Confirming education before moving the wheel is refused with the invalid-value toast, so
		// its starting position is not a valid choice; three taps down then reach "本科".
		tap(device, R.id.wheel_btn_confirm, 1);
		assertEquals(Utils.getAppString("select_valid_value"), ShadowToast.getTextOfLatestToast());
		tap(device, R.id.iv_arrow_down, 3);
		tap(device, R.id.wheel_btn_confirm, 1);
		device.click(R.id.modify_iiv_height);
		// After 36 taps down the height row reads "165cm"; the server keeps it without the unit,
		// as "165".
		tap(device, R.id.iv_arrow_down, 36);
		tap(device, R.id.wheel_btn_confirm, 1);
		device.click(R.id.modify_iiv_area);
		// The area picker has two wheels, and two taps down on each give "广东省 深圳市".
		tap(device, R.id.iv_arrow_down1, 2);
		tap(device, R.id.iv_arrow_down2, 2);
		tap(device, R.id.wheel_btn_confirm, 1);
		assertEquals("本科", ProfileSteps.row(device, R.id.match_data_iiv_education));
		assertEquals("165cm", ProfileSteps.row(device, R.id.modify_iiv_height));
		assertEquals("广东省 深圳市", ProfileSteps.row(device, R.id.modify_iiv_area));

		device.click(R.id.iv_right);
		device.waitForScreen(MainActivity.class);
		// The server keeps codes rather than the texts shown, for example "3" for education and
		// "302" for the city; sex was never touched and stays "2".
		BlJSON server = ProfileSteps.userInfo("alice");
		assertEquals("Alicia", server.getString("name"));
		assertEquals("3", server.getString("education"));
		assertEquals("165", server.getString("height"));
		assertEquals("302", server.getString("city"));
		assertEquals("2", server.getString("sex"));
		assertEquals(Utils.getAppString("toast_save_successful"), ShadowToast.getTextOfLatestToast());
		// On tab 4 the height row has a different id than it has in the editor.
		assertEquals("Alicia", ProfileSteps.row(device, R.id.iiv_nickname));
		assertEquals("本科", ProfileSteps.row(device, R.id.match_data_iiv_education));
		assertEquals("165cm", ProfileSteps.row(device, R.id.iiv_height_modification));
		assertEquals("广东省 深圳市", ProfileSteps.row(device, R.id.modify_iiv_area));
	}

	/** Taps a button of the open dialog. */
	private static void tap(Device device, int id, int times) {
		// The dialog is fetched once, so every tap goes to it even if a click opens another one,
		// and the device idles only after the last tap.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < times; i++) {
			dialog.findViewById(id).performClick();
		}
		device.idle();
	}
}
