package com.dorvito.function.photos;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.host.Device;
import com.dorvito.main.model.Gallery;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Steps the photo tests share: logging in, pictures on the phone, another phone's uploads and what the server keeps. */
public final class Stories {
	/** The colours of a test picture's quarters: top left, top right, bottom left, bottom right. */
	public static final int[] QUARTERS = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };

	private Stories() {
	}

	/** Taps the item with this text in the popup the app shows last. */
	public static void clickPopup(Device device, String text) {
		PopupWindow popup = shadowOf(device.app()).getLatestPopupWindow();
		View item = popup == null || !popup.isShowing() ? null : find(popup.getContentView(), text);
		if (item == null) {
			throw new AssertionError("No popup item " + text);
		}
		item.performClick();
		device.idle();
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

	/** Taps the button with this text in the dialog the app shows last. */
	public static void clickDialog(Device device, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View button = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
		if (button == null) {
			throw new AssertionError("No " + text + " in the dialog");
		}
		button.performClick();
		device.idle();
	}

	/** Long-presses the row of a list as a finger does. */
	public static void longPress(Device device, ListView list, View row) {
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		device.idle();
	}

	/** Scrolls the gallery list to the story with this text and returns its row. */
	public static View storyRow(Device device, ListView list, String content) {
		// A list refreshed by a late fetch scrolls back: scroll again until the row shows.
		device.waitFor("the story " + content + " on screen", () -> {
			list.setSelection(list.getHeaderViewsCount() + stories(list).indexOf(stories(list).stream().filter(s -> s.startsWith(content + " ")).findFirst().orElse(null)));
			return row(list, content) != null;
		});
		return row(list, content);
	}

	/** The row of the list that shows this text. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** In SelectMultipActivity, scrolls the album's folder list to this folder and opens it; returns its picture grid. */
	public static GridView openFolder(Device device, String folder) {
		SelectMultipActivity album = device.waitForScreen(SelectMultipActivity.class);
		ListView folders = album.findViewById(R.id.listView);
		device.waitFor("the album's folders", () -> folders.getAdapter() != null && folders.getAdapter().getCount() > 0);
		for (int i = 0; i < folders.getAdapter().getCount() && row(folders, folder) == null; i++) {
			folders.setSelection(i);
			device.idle();
		}
		View row = row(folders, folder);
		folders.performItemClick(row, folders.getPositionForView(row), 0);
		device.idle();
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

	/** The view showing this text, in this view or below it. */
	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
		String boundary = "----story" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		StringBuilder added = new StringBuilder();
		for (int i = 0; i < pictures.length; i++) {
			String path = "/photo/" + user + "_" + time + "_" + i + ".jpg";
			added.append(i > 0 ? "," : "").append(path);
			part(body, boundary, "Content-Disposition: form-data; name=\"" + path + "\"; filename=\"" + pictures[i].getName() + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n", Files.readAllBytes(pictures[i].toPath()));
		}
		String[][] fields = { { "type", "saveFile" }, { "username", user }, { "title", String.valueOf(time) }, { "content", content },
				{ "time", String.valueOf(time) }, { "photo_type", String.valueOf(photoType) }, { "add_filePaths", added.toString() },
				{ "filePath", added.substring(added.lastIndexOf(",") + 1) } };
		for (String[] f : fields) {
			part(body, boundary, "Content-Disposition: form-data; name=\"" + f[0] + "\"\r\n", f[1].getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example:8080/BLServlet/UploadServlet").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		return new BlJSON(read(c));
	}

	private static void part(ByteArrayOutputStream body, String boundary, String headers, byte[] data) throws Exception {
		body.write(("--" + boundary + "\r\n" + headers + "\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	/** What the server lists as the user's photos (AppPlugin/file findAllPhotos). */
	public static BlJSON photos(String user) throws Exception {
		URL url = new URL("http://app.example:9090/plugins/AppPlugin/file?type=findAllPhotos&username=" + URLEncoder.encode(user, "UTF-8"));
		return new BlJSON(read((HttpURLConnection) url.openConnection()));
	}

	/** The picture the server serves back at this photo path. */
	public static BufferedImage served(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/images" + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return ImageIO.read(in);
		}
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
