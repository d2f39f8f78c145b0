/*
 * Logs carol in and waits for the two things the tab check reads: the app-lock entry in
 * BasicConfigDAO and carol's Contact module in UserDAO. Tab 3 is then refused with the
 * account_module toast and stays unselected. Tabs 2 and 4 open, and the static
 * MainActivity.idxFragment follows the shown tab as 0, 1 and 3, one less than the tab number.
 */
package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.PlateItem;
import com.dorvito.basic.dao.BasicConfigDAO;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The server locks the ABO and Contact plates; carol holds the Contact module only, so tab 3 stays shut for her. */
@RunWith(RobolectricTestRunner.class)
public class PlateLockTest {
	@Test
	public void aLockedTabOpensOnlyWithItsModule() throws Exception {
		StandIn.start();
		Device device = new Device();
		MainActivity main = LogIn.as(device, "carol", "carol123");
		device.waitFor("the app-lock config", () -> BasicConfigDAO.getInstance().findBasicConfigForName(PlateItem.BASIC_CONFIG_APP_LOCK) != null);
		device.waitFor("carol's modules", () -> UserDAO.getInstance().checkModule(PlateItem.PLATE_CONTACT));

		device.click(R.id.tab3);
		assertEquals(Utils.getAppString("account_module"), ShadowToast.getTextOfLatestToast());
		assertFalse(main.findViewById(R.id.tab3).isSelected());
		// The refused tap must leave the first tab's index in place.
		assertEquals(0, MainActivity.idxFragment);

		Screens.settle(device, () -> true); // the user's pace: the refused tap's module refresh is done
		device.click(R.id.tab2);
		assertTrue(main.findViewById(R.id.tab2).isSelected());
		// A selected tab also draws its label in the blue colour resource.
		assertEquals(main.getColor(R.color.blue), ((TextView) main.findViewById(R.id.tab2)).getCurrentTextColor());
		assertEquals(1, MainActivity.idxFragment);
		device.click(R.id.tab4);
		assertTrue(main.findViewById(R.id.tab4).isSelected());
		assertEquals(3, MainActivity.idxFragment);
	}
}
