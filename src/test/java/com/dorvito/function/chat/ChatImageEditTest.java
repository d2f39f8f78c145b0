package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.photos.BrowserPhotoActivity;
import com.dorvito.function.photos.Stories;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceCpuClock;
import com.dorvito.host.DeviceMedia;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A picture from the album, turned and mirrored in the preview, then sent to the center chat; then camera pictures,
 * one before and one after an album screen showed the capture's folder: each preview sends its own picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCpuClock.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatImageEditTest {
	@Test
	public void editPictureBeforeSending() throws Exception {
		StandIn.start();
		File picture = Stories.picture("DCIM/Chat", "view.jpg", 640, 320);
		Device device = Stories.phone();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.moreBtn);
		device.click(R.id.shareImg);
		Screens.tapInPopup(device, Utils.getAppString("ulbum_option"));
		assertEquals(Intent.ACTION_PICK, device.outsideRequest().getAction());
		device.handBack(Activity.RESULT_OK, new Intent().setData(DeviceMedia.uri(picture)));

		ChatImgGalleryActivity preview = device.waitForScreen(ChatImgGalleryActivity.class);
		Stories.tapUntilChanged(device, preview.findViewById(R.id.btn_right_rotation), preview.findViewById(R.id.iv_gallery_photo));
		Stories.tapUntilChanged(device, preview.findViewById(R.id.btn_mirror_vertical), preview.findViewById(R.id.iv_gallery_photo));
		Stories.tapUntil(device, preview.findViewById(R.id.iv_right), () -> !(device.top() instanceof ChatImgGalleryActivity));

		device.waitFor("the picture sent", () -> sent() != null && sent().sendState == 0);
		// Turned right, then mirrored top to bottom: quarters [0 1 / 2 3] become [3 1 / 2 0], standing up.
		assertEquals("320x640 3120", Stories.describe(Stories.served(sent().msg)));
		ListView chat = device.top().findViewById(R.id.listView);
		device.waitFor("the standing picture in the chat", () -> shown(chat) != null && shown(chat).getHeight() > shown(chat).getWidth());

		sendFromCamera(device, Stories.picture("DCIM/Chat", "first.jpg", 480, 240));
		// Tab 4's gallery → album: the folder list shows the capture's folder, its cover kept by the image loader.
		device.click(R.id.tab4);
		device.click(R.id.tv_fragment4_gallery_edit);
		ListView stories = device.waitForScreen(BrowserPhotoActivity.class).findViewById(R.id.lv_list);
		stories.performItemClick(stories.getChildAt(0), 0, 0);
		device.idle();
		Screens.tapInPopup(device, Utils.getAppString("ulbum_option"));
		String capture = "file://" + ImageUtils.getClipDir();
		device.waitFor("the capture's folder cover", () -> DiskCacheUtils.findInCache(capture, ImageLoader.getInstance().getDiskCache()) != null);
		device.back();
		device.back();
		device.click(R.id.tab1);
		sendFromCamera(device, Stories.picture("DCIM/Chat", "second.jpg", 300, 450));
		assertEquals("300x450 0123", Stories.describe(Stories.served(sent().msg)));
	}

	/** Takes a picture with the camera (it writes the file the chat names) and sends it from the preview. */
	private static void sendFromCamera(Device device, File picture) throws Exception {
		String before = sent().msg;
		device.click(R.id.shareImg);
		Screens.tapInPopup(device, Utils.getAppString("take_photo"));
		Uri output = device.outsideRequest().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		device.handBack(Activity.RESULT_OK, null);
		ChatImgGalleryActivity preview = device.waitForScreen(ChatImgGalleryActivity.class);
		Stories.tapUntil(device, preview.findViewById(R.id.iv_right), () -> !(device.top() instanceof ChatImgGalleryActivity));
		device.waitFor("the camera picture sent", () -> !sent().msg.equals(before) && sent().sendState == 0);
	}

	/** The picture a message row of the chat shows. */
	private static Bitmap shown(ListView chat) {
		for (int i = 0; i < chat.getChildCount(); i++) {
			ImageView img = chat.getChildAt(i).findViewById(R.id.chatImg);
			if (img != null && img.getDrawable() instanceof BitmapDrawable) {
				return ((BitmapDrawable) img.getDrawable()).getBitmap();
			}
		}
		return null;
	}

	/** The last picture sent. */
	private static ChatItem sent() {
		ChatItem last = null;
		for (ChatItem item : ChatMsgDAO.getInstance().getChatMsg("center1")) {
			if (item.msgType == 7) {
				last = item;
			}
		}
		return last;
	}
}
