package com.dorvito.function.photos;

import static org.junit.Assert.assertEquals;

import com.dorvito.helper.DBHelper;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.model.Gallery;
import com.dorvito.util.SortUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the galleries rest on: the order of stories and of the photos in a story, and the local copy of a gallery. */
@RunWith(RobolectricTestRunner.class)
public class StoryOrderTest {

	/** Stories newest first; same times keep their order even in a long list; a leading "00" is read as a number, an unreadable time last. */
	@Test
	public void storiesNewestFirst() {
		List<ArrayList<Gallery>> stories = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			stories.add(story("s" + i, String.valueOf(1700000000000L + (i % 4) * 1000)));
		}
		stories.add(story("old", "001500000000000"));
		stories.add(story("broken", "soon"));
		stories.add(story("newest", "1800000000000"));
		Collections.sort(stories, SortUtils.storySort);

		List<String> order = new ArrayList<>();
		for (List<Gallery> s : stories) {
			order.add(s.get(0).content);
		}
		assertEquals("newest", order.get(0));
		assertEquals(Arrays.asList("s3", "s7", "s11"), order.subList(1, 4));
		assertEquals(Arrays.asList("s37", "s0", "s4"), order.subList(30, 33));
		assertEquals(Arrays.asList("s36", "old", "broken"), order.subList(40, 43));
	}

	/** Photos of a story: the picked ones in the order they were ticked, then the server's ones by their number. */
	@Test
	public void photosInTheOrderTheyWerePicked() {
		List<Gallery> photos = new ArrayList<>();
		photos.add(photo("12", "", "server 12"));
		photos.add(photo("", "1700000000300", "picked third"));
		photos.add(photo("9", "", "server 9"));
		photos.add(photo("", "1700000000100", "picked first"));
		photos.add(photo("", "1700000000200", "picked second"));
		Collections.sort(photos, SortUtils.storyImgSort);

		List<String> order = new ArrayList<>();
		for (Gallery g : photos) {
			order.add(g.content);
		}
		assertEquals(Arrays.asList("picked first", "picked second", "picked third", "server 9", "server 12"), order);
	}

	/** Another user's gallery kept on the phone follows the server: a photo deleted there goes, new ones come, newest first. */
	@Test
	public void localGalleryFollowsTheServer() {
		DBHelper.setDBName("alice");
		GalleryDAO dao = GalleryDAO.getInstance();
		dao.save(Arrays.asList(kept("101", "1000"), kept("102", "3000"), kept("103", "2000")));
		dao.update("bob", new ArrayList<>(Arrays.asList(kept("101", "1000"), kept("103", "2000"), kept("104", "999"))));

		List<String> ids = new ArrayList<>();
		for (Gallery g : dao.findAll("bob", 0)) {
			ids.add(g.photo_id);
		}
		assertEquals(Arrays.asList("103", "101", "104"), ids);
	}

	private static ArrayList<Gallery> story(String content, String time) {
		Gallery g = new Gallery();
		g.content = content;
		g.time = time;
		return new ArrayList<>(Collections.singletonList(g));
	}

	private static Gallery photo(String photoId, String oldPhotoId, String content) {
		Gallery g = new Gallery();
		g.photo_id = photoId;
		g.oldPhotoID = oldPhotoId;
		g.content = content;
		return g;
	}

	private static Gallery kept(String photoId, String time) {
		Gallery g = new Gallery();
		g.username = "bob";
		g.photo_id = photoId;
		g.title = "t" + photoId;
		g.filePath = "/photo/" + photoId + ".jpg";
		g.time = time;
		return g;
	}
}
