/*
 * Feeds a ViewPager with carousel pages, each showing one user's name and avatar, and passes a tap
 * on a page to the CallBack as that user's username. getCount reports a fixed 1000 pages and
 * instantiateItem wraps each position onto the user list with a modulo, so the list can be swiped
 * through repeatedly. getItemPosition returns POSITION_NONE, so after setData a data-set change
 * makes the pager rebuild every page rather than keep the old ones.
 */
package com.dorvito.function.center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.main.model.User;
import com.dorvito.util.ImageDefaultLoaderBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CenterCarouselAdapter extends PagerAdapter{
	
	private Context mContext;
	private List<User> mCarouselList;
	private ImageLoader loader;
	private CallBack mCallBack;

	
	@Override  
    public int getItemPosition(Object object) {  
        return POSITION_NONE;  
    }  
	
	public CenterCarouselAdapter(Context context,List<User> data,CallBack mCallBack){
		mContext = context;
		mCarouselList = data;
		loader = new ImageDefaultLoaderBuilder().builder();
		this.mCallBack = mCallBack;
	}
	
	public void setData(List<User> data) {
		mCarouselList = data;
	}

	@Override
	public int getCount() {
		// The count does not depend on the list size; with a null or empty list there are still
		// 1000 pages, each filled white.
		return 1000;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are matched by their root view, which is the object instantiateItem returns.
		return arg0 == arg1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View item_carousel = View.inflate(mContext, R.layout.item_fragment1_carousel, null);
		RelativeLayout itemFragmentCarousel = (RelativeLayout)item_carousel.findViewById(R.id.item_fragment_carousel);
		ImageView ivCarousel = (ImageView)item_carousel.findViewById(R.id.iv_fragment1_carousel);
		TextView tvCarousel = (TextView)item_carousel.findViewById(R.id.tv_fragment1_carousel);
		if(mCarouselList!=null && mCarouselList.size()>0){
			// Example: with 3 users, position 7 maps to 7 % 3 = 1, the second user.
			final User user = mCarouselList.get(position%mCarouselList.size());
			tvCarousel.setText(user.username);
			
			// The string "null" marks a user without an avatar; equals is called on the field, so
			// avatar must not be null here.
			if(!user.avatar.equals("null")){
				loader.displayImage("http://app.media-host.example/images"+user.avatar, ivCarousel, ImageDefaultLoaderBuilder.getDefaultOptions());
			}
			
			itemFragmentCarousel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCallBack.headClick(user.username);
				}
			});
		}else{
			// White placeholder for when there are no users to show.
			ivCarousel.setImageDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		}

		// The page is added before it is returned, because destroyItem later removes that same
		// view from the container.
		container.addView(item_carousel);
		return item_carousel;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface CallBack {
		// 头像点击回调
		void headClick(String username);
	}
	
}
