package com.dorvito.function.photos;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.host.DeviceMedia;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.model.Gallery;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Steps the photo tests share: logging in, pictures on the phone, another phone's uploads and what the server keeps. */
public final class Stories {
	/** The colours of a test picture's quarters: top left, top right, bottom left, bottom right. */
	public static final int[] QUARTERS = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };

	private Stories() {
	}

	/** The stories a gallery list holds, in its order: each as its text and number of pictures. */
	@SuppressWarnings("unchecked")
	public static List<String> stories(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			List<Gallery> story = (List<Gallery>) list.getAdapter().getItem(i);
			out.add(story.get(0).content + " " + story.size());
		}
		return out;
	}

	/** Scrolls the gallery list to the story with this text and returns its row. */
	public static View storyRow(Device device, ListView list, String content) {
		// A list refreshed by a late fetch scrolls back: scroll again until the row shows.
		device.waitFor("the story " + content + " on screen", () -> Screens.rowShowing(list, content) != null);
		return Screens.rowShowing(list, content);
	}

	/** In SelectMultipActivity, scrolls the album's folder list to this folder and opens it; returns its picture grid. */
	public static GridView openFolder(Device device, String folder) {
		SelectMultipActivity album = device.waitForScreen(SelectMultipActivity.class);
		ListView folders = album.findViewById(R.id.listView);
		device.waitFor("the album's folders", () -> folders.getAdapter() != null && folders.getAdapter().getCount() > 0);
		Screens.pick(device, folders, folder);
		GridView photos = album.findViewById(R.id.gridview);
		device.waitFor("the folder's pictures", () -> photos != null && photos.getChildCount() > 0);
		return photos;
	}

	/** Picks the pictures at these places of the album folder, in SelectMultipActivity, and confirms. */
	public static void pickFromAlbum(Device device, String folder, int... places) {
		GridView photos = openFolder(device, folder);
		for (int place : places) {
			photos.getChildAt(place).findViewById(R.id.checkBox1).performClick();
		}
		device.click(R.id.tv_send);
	}

	/** A phone whose album (DeviceMedia) holds the pictures on its card, with the storage permission and its clock running. */
	public static Device phone() throws Exception {
		Device device = new Device();
		DeviceMedia.install();
		device.runClock();
		shadowOf(device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return device;
	}

	/** Alice's own gallery, opened from tab 4 after logging in. */
	public static BrowserPhotoActivity gallery(Device device) {
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.tab4);
		device.click(R.id.tv_fragment4_gallery_edit);
		return device.waitForScreen(BrowserPhotoActivity.class);
	}

	/** Taps the first view that takes taps in this view or below it (e.g. a list cell). */
	public static void tap(View view) {
		View target = tappable(view);
		if (target == null) {
			throw new AssertionError("Nothing to tap in " + view);
		}
		target.performClick();
	}

	private static View tappable(View view) {
		if (view.hasOnClickListeners()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = tappable(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the button, again while nothing happens (the edit screens drop taps that come within half a second), until
	 * done; not while a dialog (an upload's progress) covers the screen.
	 */
	public static void tapUntil(Device device, View button, BooleanSupplier done) {
		device.waitFor("the tap on " + device.app().getResources().getResourceEntryName(button.getId()) + " to take", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!done.getAsBoolean() && (dialog == null || !dialog.isShowing())) {
				button.performClick();
			}
			return done.getAsBoolean();
		});
	}

	/** Taps the button until the picture changes. */
	public static void tapUntilChanged(Device device, View button, ImageView picture) {
		Drawable before = picture.getDrawable();
		tapUntil(device, button, () -> picture.getDrawable() != before);
	}

	/** A w x h picture in four coloured quarters, written to the phone's storage card as folder/name. */
	public static File picture(String folder, String name, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, QUARTERS[(x < w / 2 ? 0 : 1) + (y < h / 2 ? 0 : 2)]);
			}
		}
		File file = new File("storage/emulated/0/" + folder + "/" + name).getAbsoluteFile();
		file.getParentFile().mkdirs();
		ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

	/** Size and the quarter colours at the corners (top left, top right, bottom left, bottom right), e.g. "40x20 0123". */
	public static String describe(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight(), m = Math.min(w, h) / 8;
		return w + "x" + h + " " + quarter(img, m, m) + quarter(img, w - m, m) + quarter(img, m, h - m) + quarter(img, w - m, h - m);
	}

	/** Pictures drawn in this view and below it (loaded bitmaps in shown image views; the user's avatar not counted). */
	public static int drawn(View v) {
		if (v instanceof ImageView) {
			Drawable d = ((ImageView) v).getDrawable();
			return v.isShown() && v.getId() != R.id.ivFail && v.getId() != R.id.civ_head_img && d instanceof BitmapDrawable
					&& ((BitmapDrawable) d).getBitmap() != null ? 1 : 0;
		}
		int n = 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += drawn(((ViewGroup) v).getChildAt(i));
			}
		}
		return n;
	}

	/** Which quarter colour (index into QUARTERS) is nearest to the picture's pixel at x, y. */
	public static int quarter(BufferedImage img, int x, int y) {
		int rgb = img.getRGB(x, y), best = 0, bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < QUARTERS.length; i++) {
			int d = 0;
			for (int shift = 0; shift <= 16; shift += 8) {
				int diff = ((rgb >> shift) & 0xFF) - ((QUARTERS[i] >> shift) & 0xFF);
				d += diff * diff;
			}
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	/** A story posted from the user's other phone: the upload its story editor sends (UploadServlet, saveFile). */
	public static BlJSON postStory(String user, String content, long time, int photoType, File... pictures) throws Exception {
		Map<String, File> files = new LinkedHashMap<>();
		for (int i = 0; i < pictures.length; i++) {
			files.put("/photo/" + user + "_" + time + "_" + i + ".jpg", pictures[i]);
		}
		String added = String.join(",", files.keySet());
		return new BlJSON(StandIn.upload(files, "type", "saveFile", "username", user, "title", String.valueOf(time), "content", content,
				"time", String.valueOf(time), "photo_type", String.valueOf(photoType), "add_filePaths", added,
				"filePath", added.substring(added.lastIndexOf(",") + 1)));
	}

	/** What the server lists as the user's photos (AppPlugin/file findAllPhotos). */
	public static BlJSON photos(String user) {
		return new BlJSON(HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/file", "type=findAllPhotos&username=" + user));
	}

	/** The picture the server serves back at this photo path. */
	public static BufferedImage served(String path) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(StandIn.get("http://app.example/images" + path)));
	}
}
