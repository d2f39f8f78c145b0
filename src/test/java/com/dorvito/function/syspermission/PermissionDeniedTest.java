package com.dorvito.function.syspermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Choosing an avatar from the album without the storage permission opens PermissionActivity, which asks for
 * it; refused, it explains and offers the settings, then closes. Once granted, the album opens without it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDeniedTest {
	@Test
	public void aRefusedPermissionIsExplained() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		shadowOf(device.app()).denyPermissions(storage); // not granted yet, as on a device since Android 6
		device.click(R.id.tab4);
		device.click(R.id.civ_head_img);
		albumInPopup(device);
		device.idle();

		PermissionActivity asking = device.waitForScreen(PermissionActivity.class);
		assertArrayEquals(storage, asking.getIntent().getStringArrayExtra("permission"));
		assertArrayEquals(storage, shadowOf(asking).getLastRequestedPermission().requestedPermissions);

		// The user refuses.
		asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, storage,
				new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog explained = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(explained.isShowing());
		assertEquals(Utils.getAppString("permission_denied_tip"), shadowOf(explained).getMessage().toString());
		assertEquals(Utils.getAppString("permission_to_settings"), explained.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		explained.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		device.waitForScreen(MainActivity.class);

		// Allowed in the settings, the album opens at once.
		shadowOf(device.app()).grantPermissions(storage);
		Screens.pause(device);
		device.click(R.id.civ_head_img);
		albumInPopup(device);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(device.app()).peekNextStartedActivity().getAction());
	}

	/** After the user's pause (the profile takes no second tap within half a second), the album in the open popup. */
	private static void albumInPopup(Device device) {
		Screens.pause(device);
		Screens.popup().findViewById(R.id.tv_item1).performClick();
	}
}
