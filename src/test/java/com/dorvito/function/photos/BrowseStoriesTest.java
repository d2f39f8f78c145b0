/*
 * Seeds the server with five stories for alice and two for bob, one of bob's with photo type 1. It
 * then logs in as alice and checks her strip in tab 4 and her full gallery list. It searches that
 * list by text and by date through the search button's menu. Then it opens bob's profile from tab
 * 1: his public gallery holds only the type 0 story and hides the add and search buttons, while
 * the type 1 story appears only from his inside-story strip. A second test runs the date search on
 * an empty gallery.
 */
package com.dorvito.function.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.Const;
import com.dorvito.host.CenterPage;
import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.Screens;
import com.dorvito.host.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/** The own story gallery (tab4) with its searches, and another user's gallery from their profile. */
@RunWith(RobolectricTestRunner.class)

public class BrowseStoriesTest {
	@Test
	public void browseOwnAndAnotherUsersStories() throws Exception {
		StandIn.start();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		File a = Stories.picture("DCIM/browse", "a.jpg", 40, 20), b = Stories.picture("DCIM/browse", "b.jpg", 20, 40);
		Stories.postStory("alice", "new year", day.parse("2026-01-01 09:00").getTime(), 0, a);
		Stories.postStory("alice", "lake walk", day.parse("2025-03-02 10:00").getTime(), 0, a, b);
		Stories.postStory("alice", "mountain hike", day.parse("2024-11-11 11:00").getTime(), 0, b);
		Stories.postStory("alice", "school", day.parse("2024-09-01 08:00").getTime(), 0, b);
		Stories.postStory("alice", "first day", day.parse("2023-05-20 08:00").getTime(), 0, a);
		Stories.postStory("bob", "sea", day.parse("2025-05-05 12:00").getTime(), 0, a, b);
		Stories.postStory("bob", "bob's heart", day.parse("2025-07-07 07:00").getTime(), 1, b);

		Device device = new Device();
		device.runClock();
		LogIn.as(device, "alice", "alice123");
		device.click(R.id.tab4);
		RecyclerView strip = device.top().findViewById(R.id.rv_fragment4_gallery);
		// The strip counts alice's five stories and none of bob's.
		device.waitFor("the story strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 5);
		device.click(R.id.tv_fragment4_gallery_edit);
		BrowserPhotoActivity browser = device.waitForScreen(BrowserPhotoActivity.class);
		ListView list = browser.findViewById(R.id.lv_list);
		// The adapter holds a header row plus the five stories, and stories() skips the header.
		device.waitFor("alice's stories with their pictures", () -> list.getAdapter().getCount() == 6 && Stories.drawn(list) == 1);
		// Newest first. Each entry is the story's text and its number of pictures.
		assertEquals(Arrays.asList("new year 1", "lake walk 2", "mountain hike 1", "school 1", "first day 1"), Stories.stories(list));

		// the screen's own fetch, and the picture loads it starts two seconds apart, reload the list and its scroll when they end
		Screens.settle(device, () -> !Const.isImgSyning);
		device.click(R.id.iv_right2);
		// Item 1 of the search menu asks for text; item 0, used below, opens the date picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("lake");
		// The text search runs from the dialog's negative button.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The match must be the top row, with both of its pictures drawn.
		device.waitFor("the lake story on top", () -> "lake walk".equals(top(list)) && Stories.drawn(list.getChildAt(0)) == 2);

		device.click(R.id.iv_right2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		date.findViewById(R.id.iv_arrow_up1).performClick();
		date.findViewById(R.id.iv_arrow_up1).performClick();
		date.findViewById(R.id.btn_sure).performClick();
		// 2024-01-01 was chosen: the list shows from the oldest story on or after it.
		device.waitFor("the 2024 stories on top", () -> "school".equals(top(list)));
		device.back();

		device.click(R.id.tab1);
		RecyclerView bobStrip = CenterPage.openProfile(device, "Bob").findViewById(R.id.rv_user_info_activity);
		// Only sea is in bob's public strip; his type 1 story is left out.
		device.waitFor("bob's story strip", () -> bobStrip.getChildCount() == 1);
		Stories.tap(bobStrip.getChildAt(0));
		device.idle();
		BrowserPhotoActivity bobs = device.waitForScreen(BrowserPhotoActivity.class);
		ListView bobList = bobs.findViewById(R.id.lv_list);
		// Two rows: the header and the sea story, with both of its pictures drawn.
		device.waitFor("bob's story with its pictures", () -> bobList.getAdapter().getCount() == 2 && Stories.drawn(bobList) == 2);
		assertEquals(Arrays.asList("sea 2"), Stories.stories(bobList));
		// On another user's gallery, the add and search buttons are hidden.
		assertFalse(bobs.findViewById(R.id.iv_right).isShown());
		assertFalse(bobs.findViewById(R.id.iv_right2).isShown());
		device.back();

		// Back on bob's profile, the inside-story strip holds just his type 1 story.
		RecyclerView insideStrip = device.top().findViewById(R.id.rv_inside_story);
		device.waitFor("bob's inside story strip", () -> insideStrip.getChildCount() == 1);
		Stories.tap(insideStrip.getChildAt(0));
		device.idle();
		ListView inside = device.waitForScreen(BrowserPhotoActivity.class).findViewById(R.id.lv_list);
		device.waitFor("bob's inside story", () -> Stories.drawn(inside) == 1);
		assertEquals(Arrays.asList("bob's heart 1"), Stories.stories(inside));
	}

	/** With no story yet, the search by date finds nothing to search and the gallery stays open. */
	@Test
	public void searchByDateWithNoStories() throws Exception {
		StandIn.start();
		Device device = Stories.phone();
		BrowserPhotoActivity browser = Stories.gallery(device);
		Screens.settle(device, () -> !Const.isImgSyning);
		device.click(R.id.iv_right2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		device.idle();
		// The date choice leads nowhere, and the gallery is still the top screen.
		assertEquals(browser, device.top());
	}

	/** The text of the story row at the top of the screen. */
	private static String top(ListView list) {
		TextView content = list.getChildAt(0).findViewById(R.id.tvContent);
		// Null when the top row has no story text view.
		return content == null ? null : content.getText().toString();
	}
}
