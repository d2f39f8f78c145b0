/*
 * Sets StandIn to offer version 2.0 with open_updata=true before login. The start-up check must
 * then show an AlertDialog titled with updata_version whose message ends with the description, and
 * its negative button dismisses it. The offer is then set to 1.0 and CheckVersionTask is run by
 * hand. The latest dialog staying the same dismissed instance shows that no new dialog opened, and
 * the absence of the failed_server_info toast shows the check did not fail.
 */
package com.dorvito.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A newer version offered by the stand-in shows the update dialog at the start; the app's own version shows none. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	@Test
	public void aNewerVersionShowsTheUpdateDialogAndTheSameOneNone() throws Exception {
		StandIn.start();
		StandIn.data("version\tversion=2.0\turl=http://app.example/apk/dorvito-2.0.apk\tdescription=新的讲座播放器\topen_updata=true");
		Device device = new Device();
		MainActivity main = LogIn.as(device, "alice", "alice123");

		device.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf((AlertDialog) update).getTitle().toString().equals(Utils.getAppString("updata_version")));
		assertTrue(shadowOf((AlertDialog) update).getMessage().toString().endsWith("新的讲座播放器"));
		((AlertDialog) update).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		device.idle();
		assertFalse(update.isShowing());

		// The stand-in now offers the version the app has (1.0): the same check shows nothing.
		StandIn.data("version\tversion=1.0");
		// CheckVersionTask is an inner class of MainActivity, so it is created on the main
		// instance and run directly instead of waiting for the start-up run.
		main.new CheckVersionTask().run();
		device.idle();
		assertSame(update, ShadowDialog.getLatestDialog());
		assertFalse(update.isShowing());
		assertFalse(Utils.getAppString("failed_server_info").equals(ShadowToast.getTextOfLatestToast()));
	}
}
