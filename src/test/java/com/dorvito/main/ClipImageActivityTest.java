/*
 * Sets a new avatar on tab 4 twice, first from the album and then from the camera. For each, the
 * test answers the app's outside request itself, and cropAndSave confirms the crop and checks the
 * toast, the server's profile, the local user store and the served image. photo writes a
 * solid-colour JPEG that stands for the picture the outside app returns. Different colours give
 * different uploads, so the two stored paths must differ.
 */
package com.dorvito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceMedia;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A new avatar from the album, then from the camera, cropped, uploaded, kept and shown. */
@RunWith(RobolectricTestRunner.class)
public class ClipImageActivityTest {
	@Test
	public void anAvatarFromTheAlbumThenTheCameraIsUploadedAndKept() throws Exception {
		StandIn.start();
		Device device = new Device();
		// Permissions and the camera feature are set before the app signs in and before either
		// popup item is tapped.
		shadowOf(device.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		DeviceMedia.install();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.tab4);

		device.click(R.id.civ_head_img);
		Screens.pause(device);
		Screens.tapInPopup(device, R.id.tv_item1);
		// The album item leaves the app through a chooser, and the test answers it the way the
		// picked app would, with a file URI in the data.
		assertEquals(Intent.ACTION_CHOOSER, device.outsideRequest().getAction());
		File photo = photo(new File("storage/emulated/0/DCIM/beach.jpg"), Color.BLUE);
		device.handBack(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		String fromAlbum = cropAndSave(device);

		device.click(R.id.civ_head_img);
		Screens.pause(device);
		Screens.tapInPopup(device, R.id.tv_item2);
		// The camera writes into the file the app named in EXTRA_OUTPUT, so the red photo goes
		// there and the result carries no data.
		Intent camera = device.outsideRequest();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
		device.handBack(Activity.RESULT_OK, null);
		String fromCamera = cropAndSave(device);
		assertNotEquals(fromAlbum, fromCamera);
	}

	/** Confirms the crop; checks that the server keeps and serves the avatar, and that the app keeps it. */
	private static String cropAndSave(Device device) throws Exception {
		// Confirming the crop returns to the main screen once the upload is done.
		device.waitForScreen(ClipImageActivity.class);
		device.click(R.id.iv_right);
		device.waitForScreen(MainActivity.class);
		assertEquals(Utils.getAppString("toast_save_successful"), ShadowToast.getTextOfLatestToast());
		String avatar = ProfileSteps.userInfo("alice").getString("avatar");
		// The assertion message is the avatar value itself, so a failure shows what the server
		// stored.
		assertTrue(avatar, avatar.startsWith("/avatar/"));
		assertEquals(avatar, UserDAO.getInstance().getAvatar("alice"));
		// The stored path is appended to the image host's base, so "/avatar/x.jpg" is fetched from
		// ".../images/avatar/x.jpg"; get returns null on failure, which would throw here rather
		// than fail the assertion.
		assertTrue(StandIn.get("http://app.appsite.example/images" + avatar).length > 0);
		return avatar;
	}

	private static File photo(File file, int color) throws Exception {
		// DCIM may not exist yet on the emulated storage, so the parent directories are created
		// first.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
