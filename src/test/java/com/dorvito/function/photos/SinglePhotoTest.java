/*
 * Adds three single photos to alice's gallery through the popup that the first list row opens: a
 * camera shot turned left, an album picture, and a second camera shot. The test plays the camera
 * itself. It copies a file to the output URI that the app put in its capture request, then hands
 * back RESULT_OK with no data. Each photo's description is typed in GalleryActivity and sent. The
 * list, the server's records and the served pictures are then checked, and native graphics mode
 * makes the left turn act on real pixels.
 */
package com.dorvito.function.photos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceCpuClock;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Single photos from the gallery's photo popup, one from the camera (turned left), one from the album, then one
 * from the camera again (the same file as the first shot, whose folder the album showed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCpuClock.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePhotoTest {
	@Test
	public void addPhotosFromCameraAndAlbum() throws Exception {
		StandIn.start();
		File shot = Stories.picture("DCIM/Shots", "shot.jpg", 640, 320);
		File second = Stories.picture("DCIM/Shots", "second.jpg", 300, 450);
		Stories.picture("DCIM/Single", "dog.jpg", 640, 320);
		Device device = Stories.phone();
		ListView list = Stories.gallery(device).findViewById(R.id.lv_list);

		// The camera: the shot is written where the app asked for it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		device.idle();
		Screens.tapInPopup(device, Utils.getAppString("take_photo"));
		Intent asked = device.outsideRequest();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The output URI is kept, because the second camera step writes to the same path without
		// reading a new request.
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(shot.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		device.handBack(Activity.RESULT_OK, null);
		GalleryActivity photo = device.waitForScreen(GalleryActivity.class);
		Stories.tapUntilChanged(device, photo.findViewById(R.id.btn_left_rotation), photo.findViewById(R.id.iv_gallery_photo));
		((EditText) photo.findViewById(R.id.et_gallery_content)).setText("my cat");
		Stories.tapUntil(device, photo.findViewById(R.id.iv_right), () -> device.top() instanceof BrowserPhotoActivity);
		device.waitFor("the cat photo", () -> Stories.stories(list).equals(Arrays.asList("my cat 1")));

		// The album.
		list.performItemClick(list.getChildAt(0), 0, 0);
		device.idle();
		Screens.tapInPopup(device, Utils.getAppString("ulbum_option"));
		Stories.pickFromAlbum(device, "Single", 0);
		photo = device.waitForScreen(GalleryActivity.class);
		((EditText) photo.findViewById(R.id.et_gallery_content)).setText("my dog");
		Stories.tapUntil(device, photo.findViewById(R.id.iv_right), () -> device.top() instanceof BrowserPhotoActivity);
		// Newest first, so the dog photo is above the cat.
		device.waitFor("the dog photo", () -> Stories.stories(list).equals(Arrays.asList("my dog 1", "my cat 1")));

		// The camera again: the new shot, not the first one the album's folder list showed.
		list.performItemClick(list.getChildAt(0), 0, 0);
		device.idle();
		Screens.tapInPopup(device, Utils.getAppString("take_photo"));
		// This shot is written to the first request's output path; the 300x450 check below shows
		// that this file was read, not the first shot.
		Files.copy(second.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		device.handBack(Activity.RESULT_OK, null);
		photo = device.waitForScreen(GalleryActivity.class);
		((EditText) photo.findViewById(R.id.et_gallery_content)).setText("my bird");
		Stories.tapUntil(device, photo.findViewById(R.id.iv_right), () -> device.top() instanceof BrowserPhotoActivity);
		device.waitFor("the bird photo", () -> Stories.stories(list).equals(Arrays.asList("my bird 1", "my dog 1", "my cat 1")));

		BlJSON kept = Stories.photos("alice");
		// The server keeps the photos in upload order, the reverse of the list.
		assertEquals("my cat§my dog§my bird", kept.getString("contents"));
		// Single photos have no title (each is a story of its own).
		assertEquals("", kept.getString("titles").replace("null", "").replace("§", ""));
		String[] paths = kept.getString("filePaths").split("§");
		// Turned left: quarters [0 1 / 2 3] become [1 3 / 0 2].
		assertEquals("320x640 1302", Stories.describe(Stories.served(paths[0])));
		assertEquals("640x320 0123", Stories.describe(Stories.served(paths[1])));
		// The second shot keeps its size, and its quarters stay unturned.
		assertEquals("300x450 0123", Stories.describe(Stories.served(paths[2])));
	}
}
