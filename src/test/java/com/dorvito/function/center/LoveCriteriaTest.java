/*
 * Opens bob's love criteria from his profile and finds, anywhere in the window, his name, center,
 * sex, birth date and the header for his information.
 */
package com.dorvito.function.center;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.dorvito.R;
import com.dorvito.host.CenterPage;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another member's love criteria, read-only, from their profile. */
@RunWith(RobolectricTestRunner.class)
public class LoveCriteriaTest {
	@Test
	public void anotherUsersLoveCriteria() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		CenterPage.openProfile(device, "Bob");
		device.click(R.id.user_love_criteria);
		CenterOthersCriteriaActivity criteria = device.waitForScreen(CenterOthersCriteriaActivity.class);
		// The search covers the whole decor view, so the texts may sit in any layout under it.
		View sheet = criteria.getWindow().getDecorView();
		assertNotNull(Screens.find(sheet, "Bob"));
		assertNotNull(Screens.find(sheet, "北京中心"));
		assertNotNull(Screens.find(sheet, "男"));
		assertNotNull(Screens.find(sheet, "1988-11-20"));
		assertNotNull(Screens.find(sheet, criteria.getString(R.string.match_his_information)));
	}
}
