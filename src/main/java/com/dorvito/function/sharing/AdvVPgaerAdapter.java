package com.dorvito.function.sharing;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvito.constant.BolaawApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Carousel pages for N ads with a wrap page at each end: page 0 shows the last ad, pages 1..N the
 * ads in order, page N+1 the first ad.
 */
public class AdvVPgaerAdapter extends PagerAdapter {

	private Context context;
	private List<Advertisement> list;

	public AdvVPgaerAdapter(Context context, List<Advertisement> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the caller's list reference and rebuilds every page.
	 */
	public void refreshList(List<Advertisement> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.isEmpty() ? 0 : list.size() + 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int size = list.size();
		Advertisement adv = list.get(position == 0 ? size - 1 : position == size + 1 ? 0 : position - 1);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage("http://app.sample.example/images" + adv.path, image,
				BolaawApplication.ChatImgOptions());
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
