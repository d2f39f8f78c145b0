/*
 * Runs the story editor end to end. Two four-quarter pictures go on the card, and the editor's add
 * cell opens their album folder. The first picture is turned right and mirrored in the photo
 * editor, the second is ticked, and the story is sent with its text. The test then reads back what
 * the server keeps and the pictures it serves, and waits for the gallery to list the new story.
 * Native graphics mode makes the turn and the mirror act on real pixels, which describe() then
 * samples.
 */
package com.dorvito.function.photos;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceCpuClock;
import com.dorvito.host.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;

/** A story of two album pictures, the first turned and mirrored on the way, uploaded and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCpuClock.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddStoryTest {
	@Test
	public void addStoryOfTwoPictures() throws Exception {
		StandIn.start();
		Stories.picture("DCIM/Story", "one.jpg", 640, 320);
		Stories.picture("DCIM/Story", "two.jpg", 640, 320);
		Device device = Stories.phone();
		BrowserPhotoActivity browser = Stories.gallery(device);
		device.click(R.id.iv_right);

		EditMultipActivity editor = device.waitForScreen(EditMultipActivity.class);
		GridView grid = editor.findViewById(R.id.gridview);
		// A new story starts with only the add cell in its grid.
		device.waitFor("the add cell", () -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.imageView1).performClick();
		device.idle();
		GridView photos = Stories.openFolder(device, "Story");

		photos.getChildAt(0).findViewById(R.id.imageView1).performClick();
		device.idle();
		EditPhotoActivity edit = device.waitForScreen(EditPhotoActivity.class);
		Stories.tapUntilChanged(device, edit.findViewById(R.id.btn_right_rotation), edit.findViewById(R.id.iv_gallery_photo));
		Stories.tapUntilChanged(device, edit.findViewById(R.id.btn_mirror), edit.findViewById(R.id.iv_gallery_photo));
		Stories.tapUntil(device, edit.findViewById(R.id.iv_right), () -> device.top() instanceof SelectMultipActivity);
		GridView picked = device.top().findViewById(R.id.gridview);
		// The edited picture comes back already ticked, so only the second needs a tap.
		device.waitFor("the turned picture ticked", () -> ((CheckBox) picked.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		((CheckBox) picked.getChildAt(1).findViewById(R.id.checkBox1)).performClick();
		device.click(R.id.tv_send);

		device.waitForScreen(EditMultipActivity.class);
		// Three cells: the two chosen pictures and the add cell.
		device.waitFor("the two pictures and the add cell", () -> grid.getChildCount() == 3);
		((EditText) editor.findViewById(R.id.et_content)).setText("garden party");
		device.click(R.id.tv_send);
		device.waitForScreen(BrowserPhotoActivity.class);

		BlJSON kept = Stories.photos("alice");
		// The server keeps one text per picture, joined by §, so a story of two pictures holds its
		// text twice.
		assertEquals("garden party§garden party", kept.getString("contents"));
		String[] paths = kept.getString("filePaths").split("§");
		// The picture turned right, then mirrored: quarters [0 1 / 2 3] become [0 2 / 1 3], standing up.
		BufferedImage turned = Stories.served(paths[0]), plain = Stories.served(paths[1]);
		// describe() samples each corner one eighth of the shorter side in, 40 px here, and the
		// turned 640x320 picture reads 320x640.
		assertEquals("320x640 0213", Stories.describe(turned));
		assertEquals("640x320 0123", Stories.describe(plain));
		ListView list = browser.findViewById(R.id.lv_list);
		device.waitFor("the new story with its pictures", () -> list.getAdapter().getCount() == 2 && Stories.drawn(list) == 2);
		// A count of 2 for one story means child 0 is the header row, so the story row is child 1.
		assertEquals("garden party", ((TextView) list.getChildAt(1).findViewById(R.id.tvContent)).getText().toString());
	}
}
