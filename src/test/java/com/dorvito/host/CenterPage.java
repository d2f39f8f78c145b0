package com.dorvito.host;

import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.center.CenterActivity;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.util.Utils;

/** The center page of tab 1 (its right button), which lists the center's people. */
public final class CenterPage {
	private CenterPage() {
	}

	/** Opens the center page and taps the member with this name: the member's menu opens. */
	public static void tapMember(Device device, String name) {
		device.click(R.id.rightBtn);
		ListView people = device.waitForScreen(CenterActivity.class).findViewById(R.id.lv_tab1_list);
		device.waitFor("the center's people", () -> Screens.find(people, name) != null);
		Screens.pick(device, people, name);
	}

	/** Opens the profile of the member with this name from the center page. */
	public static CenterUserInfoActivity openProfile(Device device, String name) {
		tapMember(device, name);
		Screens.tapInPopup(device, Utils.getAppString("user_info"));
		return device.waitForScreen(CenterUserInfoActivity.class);
	}
}
