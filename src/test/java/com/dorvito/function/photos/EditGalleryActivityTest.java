package com.dorvito.function.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceProvider;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tab5;
import com.dorvito.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** Tab 5 → gallery: a photo taken with the camera and described is saved on the server and shown first in the grid. */
@RunWith(RobolectricTestRunner.class)
public class EditGalleryActivityTest {
	@Test
	public void cameraPhotoIsAddedToTheGallery() throws Exception {
		StandIn.start();
		Device device = new Device();
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		Tab5.open(device, "alice", "alice123");
		device.click(R.id.tv_other_gallery);
		EditGalleryActivity gallery = device.waitForScreen(EditGalleryActivity.class);
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rv_gallery);
		int before = grid.getAdapter().getItemCount();

		device.click(R.id.iv_right);
		Screens.popup().findViewById(R.id.tv_item2).performClick();
		// the camera writes its photo where the screen asked, then reports OK
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		try (OutputStream out = new FileOutputStream(ImageUtils.getClipDir())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(gallery).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		device.idle();

		GalleryActivity edit = device.waitForScreen(GalleryActivity.class);
		((EditText) edit.findViewById(R.id.et_gallery_content)).setText("blue sky");
		device.click(R.id.iv_right);
		device.waitForScreen(EditGalleryActivity.class);
		assertEquals(before + 1, grid.getAdapter().getItemCount());

		BlJSON kept = Stories.photos("alice");
		assertTrue(kept.getString("contents"), kept.getString("contents").contains("blue sky"));
	}

	/**
	 * The phone's media scanner: a camera request with a file output (the app targets SDK 23) has the file scanned
	 * into the media store first, which answers with the picture's content URI.
	 */
	public static class MediaScanner extends DeviceProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}
	}
}
