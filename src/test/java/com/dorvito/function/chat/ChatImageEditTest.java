package com.dorvito.function.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.photos.Stories;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceCpuClock;
import com.dorvito.host.DeviceMedia;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Job 45: a picture from the album, turned and mirrored in the preview, then sent to the center chat. */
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

	private static ChatItem sent() {
		for (ChatItem item : ChatMsgDAO.getInstance().getChatMsg("center1")) {
			if (item.msgType == 7) {
				return item;
			}
		}
		return null;
	}
}
