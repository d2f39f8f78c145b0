package com.dorvito.function.chat;

import com.dorvito.function.photos.GalleryBrowserActivity;
import com.dorvito.main.model.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo browser over the images of a chat: the "imgPaths" extra holds server paths, or local
 * paths (containing "storage") for images not uploaded yet.
 */
public class ChatImgBrowserActivity extends GalleryBrowserActivity {

	@Override
	protected List<Gallery> getGallerys() {
		List<Gallery> gallerys = new ArrayList<Gallery>();
		ArrayList<String> imgPaths = getIntent().getStringArrayListExtra("imgPaths");
		if (imgPaths != null) {
			for (String path : imgPaths) {
				Gallery gallery = new Gallery();
				if (path.contains("storage")) {
					gallery.diskPath = path;
				} else {
					gallery.filePath = path;
				}
				gallerys.add(gallery);
			}
		}
		return gallerys;
	}
}
