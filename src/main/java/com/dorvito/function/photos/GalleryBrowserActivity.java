package com.dorvito.function.photos;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.main.model.Gallery;
import com.dorvito.view.BlActivity;
import com.dorvito.view.GalleryBorwserViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over photos, opened at the "position" extra with an "i/N" indicator. The
 * photos come from the "gallerys" extra; a tap on a photo closes the screen.
 */
public class GalleryBrowserActivity extends BlActivity {

	private TextView mTvIndex;
	private List<Gallery> mGallerys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_gallery_browser);
		mGallerys = getGallerys();
		if (mGallerys == null) {
			mGallerys = new ArrayList<Gallery>();
		}
		mTvIndex = (TextView) findViewById(R.id.tv_gallery_browser_index);
		GalleryBorwserViewPager pager = (GalleryBorwserViewPager) findViewById(R.id.vp_gallery_browser);
		pager.setAdapter(new GalleryBrowserAdapter(this, mGallerys));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position, false);
		showIndex(pager.getCurrentItem());
	}

	/**
	 * The photos to show, read from the intent.
	 */
	protected List<Gallery> getGallerys() {
		return getIntent().getParcelableArrayListExtra("gallerys");
	}

	private void showIndex(int position) {
		mTvIndex.setText(mGallerys.isEmpty() ? "" : (position + 1) + "/" + mGallerys.size());
	}
}
