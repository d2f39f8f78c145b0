package com.dorvito.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.BasicManager;
import com.dorvito.basic.PlateItem;
import com.dorvito.function.principle.BlRuleActivity;
import com.dorvito.host.Device;
import com.dorvito.host.Tab5;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Tab 5 lists the plates that have screens, each behind its plate lock: with the Card plate locked by the server,
 * alice (no Card module) is turned away from the card; the unlocked Dorvito plate opens the community rules.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherFragmentTest {
	@Test
	public void lockedPlateIsRefusedAndOpenPlateOpensItsScreen() throws Exception {
		Tab5.startStandInLocking(PlateItem.PLATE_CARD);
		Device device = new Device();
		MainActivity main = Tab5.open(device, "alice", "alice123");
		assertEquals(Utils.getAppString("bolaaw_card"), ((TextView) main.findViewById(R.id.tv_other_card)).getText().toString());
		device.waitFor("the server's plate lock", () -> BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_CARD));

		device.click(R.id.tv_other_card);
		assertEquals(Utils.getAppString("account_module"), ShadowToast.getTextOfLatestToast());
		assertTrue(device.top() instanceof MainActivity);

		device.click(R.id.tv_other_rule);
		BlRuleActivity rules = device.waitForScreen(BlRuleActivity.class);
		assertEquals(Utils.getAppString("rule_0"), ((TextView) rules.findViewById(R.id.tv_rule_0)).getText().toString());
		assertEquals(Utils.getAppString("rule_15"), ((TextView) rules.findViewById(R.id.tv_rule_15)).getText().toString());
		device.click(R.id.iv_left);
		device.waitForScreen(MainActivity.class);
	}
}
