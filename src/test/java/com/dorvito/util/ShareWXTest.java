/*
 * Logs alice in, opens the ABO editor, types a note and shares it through the popup's WeChat item,
 * then reads the request that WXAPIFactory records in sentRequests. The image height shows how
 * many rows the note was wrapped into: each row adds 35 and a fixed 45 is added on top. A second
 * share checks the case of a line exactly as wide as the wrap width.
 */
package com.dorvito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.function.abo.AboActivity;
import com.dorvito.function.abo.NewAboActivity;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tools;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ABO being written is shared to WeChat's timeline: the note is drawn as an image and handed to the registered WeChat API. */
@RunWith(RobolectricTestRunner.class)
public class ShareWXTest {
	@Test
	public void aNoteIsSharedAsAnImage() throws Exception {
		StandIn.start();
		Device device = new Device();
		LogIn.as(device, "alice", "alice123");
		Tools.open(device, R.id.bt_ABO);
		device.waitForScreen(AboActivity.class);
		// The exit button opens NewAboActivity, the editor under test.
		device.click(R.id.exit);
		NewAboActivity editor = device.waitForScreen(NewAboActivity.class);
		((EditText) editor.findViewById(R.id.ed_note)).setText("Always be kind\nto everyone you meet");

		device.click(R.id.tv_send);
		Screens.tapInPopup(device, R.id.item_weixin_share);
		View bar = editor.findViewById(R.id.progressBar1);
		// Waits for both the recorded request and the hidden progress bar, so the share has fully
		// finished.
		device.waitFor("the share", () -> !WXAPIFactory.sentRequests.isEmpty() && bar.getVisibility() == View.GONE);
		// sentRequests keeps every share, so index 0 is this first one.
		SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(0);
		assertEquals(1, req.scene);
		assertTrue(req.transaction.startsWith("imgshareappdata"));
		byte[] png = ((WXImageObject) req.message.mediaObject).imageData;
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(580, image.getWidth());
		// Two text rows plus the title make 3 rows: 3 × 35 + 45 = 150.
		assertEquals("two lines of text under the title", 3 * 35 + 45, image.getHeight());
		assertTrue(req.message.thumbData.length > 0);

		// A line exactly as wide as the wrap width (20 wide characters, 40 narrow ones) is one row, with no blank row after it.
		((EditText) editor.findViewById(R.id.ed_note)).setText("Always be kind to everyone you meet, too");
		device.click(R.id.tv_send);
		Screens.tapInPopup(device, R.id.item_weixin_share);
		// The list now holds both shares, so size 2 marks the second as sent.
		device.waitFor("the second share", () -> WXAPIFactory.sentRequests.size() == 2 && bar.getVisibility() == View.GONE);
		png = ((WXImageObject) WXAPIFactory.sentRequests.get(1).message.mediaObject).imageData;
		// One text row plus the title: 2 × 35 + 45 = 115, so no extra blank row is added.
		assertEquals("one line of text under the title", 2 * 35 + 45, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
	}
}
