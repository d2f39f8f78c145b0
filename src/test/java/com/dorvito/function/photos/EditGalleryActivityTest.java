/*
 * Adds two photos to alice's single-photo gallery from tab 5, one through the camera and one
 * through the system picker. Each goes through GalleryActivity, where a description is typed, and
 * on saving, the grid in EditGalleryActivity grows by one. The grid's count before the first photo
 * is taken as the base, so the test allows for photos the account already has. The server's list
 * is then checked for both descriptions.
 */
package com.dorvito.function.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceMedia;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tab5;
import com.dorvito.main.model.Gallery;
import com.dorvito.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Tab 5 → gallery: a photo taken with the camera, then one picked from the album (the system picker), each described, is
 * saved on the server and shown first in the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class EditGalleryActivityTest {
	@Test
	public void cameraAndAlbumPhotosAreAddedToTheGallery() throws Exception {
		StandIn.start();
		File dog = Stories.picture("DCIM/Single", "dog.jpg", 64, 48);
		Device device = new Device();
		DeviceMedia.install();
		Tab5.open(device, "alice", "alice123");
		device.click(R.id.tv_other_gallery);
		EditGalleryActivity gallery = device.waitForScreen(EditGalleryActivity.class);
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rv_gallery);
		int before = grid.getAdapter().getItemCount();

		device.click(R.id.iv_right);
		// Item 2 of the popup starts the camera.
		Screens.popup().findViewById(R.id.tv_item2).performClick();
		// the camera writes its photo where the screen asked, then reports OK
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		try (OutputStream out = new FileOutputStream(ImageUtils.getClipDir())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the screen must read the photo back from the file
		// it named.
		shadowOf(gallery).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		device.idle();

		GalleryActivity edit = device.waitForScreen(GalleryActivity.class);
		((EditText) edit.findViewById(R.id.et_gallery_content)).setText("blue sky");
		device.click(R.id.iv_right);
		device.waitForScreen(EditGalleryActivity.class);
		assertEquals(before + 1, grid.getAdapter().getItemCount());

		device.click(R.id.iv_right);
		// Item 1 opens the system album picker, which goes outside the app.
		Screens.popup().findViewById(R.id.tv_item1).performClick();
		assertEquals(Intent.ACTION_PICK, device.outsideRequest().getAction());
		// The picker's answer is a media URI for the dog file.
		device.handBack(Activity.RESULT_OK, new Intent().setData(DeviceMedia.uri(dog)));
		edit = device.waitForScreen(GalleryActivity.class);
		// The URI is turned back into the file's path on the card.
		assertEquals(dog.getPath(), ((Gallery) edit.getIntent().getParcelableExtra("gallery")).diskPath);
		((EditText) edit.findViewById(R.id.et_gallery_content)).setText("my dog");
		device.click(R.id.iv_right);
		device.waitForScreen(EditGalleryActivity.class);
		assertEquals(before + 2, grid.getAdapter().getItemCount());

		BlJSON kept = Stories.photos("alice");
		// The check uses contains because the account may hold other photos; on failure, the
		// message shows the whole contents.
		assertTrue(kept.getString("contents"), kept.getString("contents").contains("blue sky"));
		assertTrue(kept.getString("contents"), kept.getString("contents").contains("my dog"));
	}
}
