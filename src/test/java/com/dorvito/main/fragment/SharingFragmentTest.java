/*
 * Opens tab 5 as alice, checks that the card entry opens BlCardActivity, and comes back to
 * MainActivity. It then adds two "multi" adverts before opening the share entry, so the feed's
 * list and its header carousel are built from server data that holds them. A second tap on the
 * share entry must hide the feed again.
 */
package com.dorvito.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.function.card.BlCardActivity;
import com.dorvito.function.sharing.Advertisement;
import com.dorvito.host.Device;
import com.dorvito.host.StandIn;
import com.dorvito.host.Tab5;
import com.dorvito.main.MainActivity;
import com.dorvito.util.Utils;
import com.dorvito.view.CycleViewPager;
import com.dorvito.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tab 5's card entry opens the card; its share entry shows the sharing feed with the adverts the server lists, those of
 * type "multi" in a carousel with a dot each.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingFragmentTest {
	@Test
	public void shareEntryShowsTheServersAdverts() throws Exception {
		StandIn.start();
		Device device = new Device();
		MainActivity main = Tab5.open(device, "alice", "alice123");

		device.click(R.id.tv_other_card);
		BlCardActivity card = device.waitForScreen(BlCardActivity.class);
		assertEquals(Utils.getAppString("bolaaw_card"), ((TitleView) card.findViewById(R.id.titleview_gallery_browser)).getTile());
		device.click(R.id.iv_left);
		device.waitForScreen(MainActivity.class);

		// Each record is tab-separated; both have type "multi" and so belong to the carousel
		// rather than the list body.
		StandIn.data("ad\tid=2\ttype=multi\ttitle=春\tcontent=春季课程\tfilePath=/ads/spring.jpg\twebsite=http://app.example/");
		StandIn.data("ad\tid=3\ttype=multi\ttitle=秋\tcontent=秋季课程\tfilePath=/ads/autumn.jpg\twebsite=http://app.example/");
		device.click(R.id.tv_other_share);
		device.waitFor("the feed", () -> main.findViewById(R.id.adv_listview) != null && main.findViewById(R.id.adv_listview).isShown());
		ListView feed = (ListView) main.findViewById(R.id.adv_listview);
		// The ListView count includes its header views, so header count plus one means exactly one
		// advert in the body.
		device.waitFor("the server's advert", () -> feed.getAdapter().getCount() == feed.getHeaderViewsCount() + 1);
		// The first position after the headers holds that one body advert.
		Advertisement ad = (Advertisement) feed.getItemAtPosition(feed.getHeaderViewsCount());
		// Id "1" and its image path are not added here; they come from the server's own data, so
		// the two "multi" adverts stay out of the body.
		assertEquals("1", ad.id);
		assertEquals("/ads/welcome.jpg", ad.path);
		CycleViewPager carousel = main.findViewById(R.id.adv_head_vpager);
		device.waitFor("the carousel on its first advert", () -> carousel.isShown() && carousel.getCurrentItem() == 1);
		// One dot per "multi" advert: 2 adverts give 2 children.
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.adv_head_point_layout)).getChildCount());

		device.click(R.id.tv_other_share);
		// The share entry toggles, so the second tap hides the feed that the first showed.
		assertTrue(!feed.isShown());
	}
}
