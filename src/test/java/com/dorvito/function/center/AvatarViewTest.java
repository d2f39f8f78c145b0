/*
 * Checks that tapping another member's head image on their profile opens the avatar browser with
 * the uploaded photo at full size. The photo is uploaded under admin's name before the device logs
 * in, so the profile finds it on its first load.
 */
package com.dorvito.function.center;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.function.photos.Stories;
import com.dorvito.host.CenterPage;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.StandIn;
import com.dorvito.main.AvatarBrowserActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another member's avatar (which they uploaded) opens full size from their profile. */
@RunWith(RobolectricTestRunner.class)
public class AvatarViewTest {
	@Test
	public void anotherUsersAvatarFullSize() throws Exception {
		StandIn.start();
		// admin puts up a profile photo on another device
		StandIn.upload(Map.of("/avatar/admin.jpg", Stories.picture("DCIM", "admin.png", 240, 160)), "username", "admin", "filePath", "/avatar/admin.jpg");
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		// The profile is chosen by the display name 管理员, while the upload used the username admin.
		CenterPage.openProfile(device, "管理员");
		device.click(R.id.civ_head_img);
		AvatarBrowserActivity browser = device.waitForScreen(AvatarBrowserActivity.class);
		assertEquals("/avatar/admin.jpg", browser.getIntent().getStringExtra("avatar"));
		ImageView shown = browser.findViewById(R.id.iv_avatar_browser);
		// The picture was made 240 wide, so a bitmap of that width is the uploaded file and not
		// some other image.
		device.waitFor("the photo", () -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 240);
	}
}
