/*
 * Walks the profession picker from the profile editor: a list that mixes categories with their
 * groups, then the functions of the tapped group, where only one can be ticked. Confirming returns
 * the name to the editor, and saving the profile stores the function's id, "3", in the server's
 * user info while the row keeps showing the name.
 */
package com.dorvito.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.EditModificationActivity;
import com.dorvito.main.MainActivity;
import com.dorvito.main.ProfileSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profession is picked by category and group, at most one, then saved with the profile. */
@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {
	@Test
	public void aProfessionIsPickedFromTheServersFunctionsAndSaved() throws Exception {
		StandIn.start();
		Device device = new Device();
		ProfileSteps.edit(device);
		device.click(R.id.match_data_iiv_profession);

		ListView groups = (ListView) device.waitForScreen(FunctionActivity.class).findViewById(R.id.listView1);
		// Categories and their groups are listed as one flat list, each category just before its
		// groups.
		assertEquals("研发|软件开发|销售|市场销售|", rows(groups));
		// Row 0, a category, is not tappable; only the group rows open a function list.
		assertFalse(groups.getAdapter().isEnabled(0));
		Screens.tapRow(device, groups, 1);
		// The tapped group opens its own function list, titled with the group's name.
		ListView functions = (ListView) device.waitForScreen(SidFunctionActivity.class).findViewById(R.id.listView1);
		assertEquals("软件开发", ((TextView) device.top().findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Java开发|安卓开发|", rows(functions));
		Screens.tapRow(device, functions, 0);
		Screens.tapRow(device, functions, 1);
		assertTrue(functions.isItemChecked(0));
		// A second tap while one function is ticked does not move the tick, so at most one stays
		// chosen.
		assertFalse(functions.isItemChecked(1));
		device.click(R.id.sure);

		device.waitForScreen(EditModificationActivity.class);
		assertEquals("Java开发", ProfileSteps.row(device, R.id.match_data_iiv_profession));
		device.click(R.id.iv_right);
		device.waitForScreen(MainActivity.class);
		// The server keeps the function's id, not its name.
		assertEquals("3", ProfileSteps.userInfo("alice").getString("profession"));
		assertEquals("Java开发", ProfileSteps.row(device, R.id.match_data_iiv_profession));
	}

	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no view to reuse and is read as a TextView, so the text
			// is what the adapter itself produces.
			out.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
		}
		return out.toString();
	}
}
