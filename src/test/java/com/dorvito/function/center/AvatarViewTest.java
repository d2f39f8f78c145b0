package com.dorvito.function.center;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.host.Device;
import com.dorvito.host.StandIn;
import com.dorvito.host.UserActions;
import com.dorvito.main.AvatarBrowserActivity;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: another member's avatar (which they uploaded) opens full size from their profile. */
@RunWith(RobolectricTestRunner.class)
public class AvatarViewTest {
	@Test
	public void anotherUsersAvatarFullSize() throws Exception {
		StandIn.start();
		Device device = new Device();
		UserActions.login(device, "alice", "alice123");
		File photo = new File(device.app().getExternalCacheDir(), "admin.png");
		Bitmap picture = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AtomicBoolean uploaded = new AtomicBoolean();
		XFileUpload.uploadFile(new XFileUpload.XFileCallback() {
			@Override
			public void onSuccess(String result) {
				uploaded.set(true);
			}
		}, photo.getPath(), "username", "admin", "filePath", "/avatar/admin.jpg");
		device.waitFor("the admin's photo on the server", uploaded::get);
		device.click(R.id.rightBtn);
		ListView list = device.waitForScreen(CenterActivity.class).findViewById(R.id.lv_tab1_list);
		device.waitFor("the center's people", () -> UserActions.find(list, "管理员") != null);
		UserActions.tapRow(device, list, "管理员");
		UserActions.tap(device, UserActions.popup(), Utils.getAppString("user_info"));
		device.waitForScreen(CenterUserInfoActivity.class);
		device.click(R.id.civ_head_img);
		AvatarBrowserActivity browser = device.waitForScreen(AvatarBrowserActivity.class);
		assertEquals("/avatar/admin.jpg", browser.getIntent().getStringExtra("avatar"));
		ImageView shown = browser.findViewById(R.id.iv_avatar_browser);
		device.waitFor("the photo", () -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 240);
	}
}
