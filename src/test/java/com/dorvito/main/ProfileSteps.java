package com.dorvito.main;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.view.InfoItemView;

/** Steps the own-profile tests share: open the profile editor, read a profile row, and the profile the stand-in keeps. */
public final class ProfileSteps {
	private ProfileSteps() {
	}

	/** Alice's profile editor, opened from tab 4 after logging in. */
	public static void edit(Device device) {
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.tab4);
		device.click(R.id.tv_info_edit);
		device.waitForScreen(EditModificationActivity.class);
	}

	/** The value an InfoItemView row of the top screen shows. */
	public static String row(Device device, int id) {
		return ((InfoItemView) device.top().findViewById(id)).getValue();
	}

	/** The stand-in's UserInfo of a user. */
	public static BlJSON userInfo(String user) {
		return new BlJSON(HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user", "type=UserInfo&username=" + user));
	}
}
