/*
 * Binds a list of users to ListView rows showing name, address, star level, sport and marital
 * status, plus an avatar. The constructor reads the language setting once and loads the country
 * and sport labels for it. setInfo indexes those arrays, and the marital labels, by the user's
 * numeric codes, and asks the hosting CenterActivity to resolve province, city and area from the
 * address id. Rows are recycled through a ViewHolder stored as the view tag. setInfo loads avatars
 * through the shared ImageLoader. A separate background-task loader is also defined here: an
 * AsyncDrawable set on an ImageView points weakly at the task filling that view, so a later
 * request can cancel or skip a stale load, and the task can drop its result if the view has been
 * reused.
 */
package com.dorvito.function.center;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.CountryDAO;
import com.dorvito.basic.dao.MaritalDAO;
import com.dorvito.basic.dao.SportDAO;
import com.dorvito.basic.model.Area;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.main.model.User;
import com.dorvito.util.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class CenterListImageAdapter extends BaseAdapter {

	/**
	 * Holds the child views found once per inflated row, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView mHeadImg;
		TextView mName;
		TextView mAddress;
		TextView mLevel;
		TextView mSport;
		TextView mMarital;
	}

	private String[] mDataCountry;
	private String[] mDataSport;
	private CenterActivity mActivity;
	private List<User> mList;
	private String mLanguage;
	private ListView mListView;

	public CenterListImageAdapter(Context context, List<User> objects) {
		// The cast throws ClassCastException unless the context is a CenterActivity, which is
		// later used for area lookups and resources.
		this.mActivity = (CenterActivity) context;
		mList = objects;

		// The language defaults to "zh" when unset; the labels are loaded only here, so an
		// existing adapter does not see a later language change.
		mLanguage = BolaawApplication.sharedPreferences.getString("language", "zh");
		mDataCountry = CountryDAO.getInstance().getDatas(mLanguage);
		mDataSport = SportDAO.getInstance().getDatas(mLanguage);
	}
	
	public void setData(List<User> data) {
		mList = data;
	}
	
	/**
	 * Appends to the list object given to the constructor or setData, so that list must support
	 * add.
	 */
	public void addData(User data) {
		mList.add(data);
	}
	
	/**
	 * Returns true when a new load should start: either no task is bound to the view, or the bound
	 * task was for another avatar and has just been cancelled. Example: a view still loading
	 * "/a.jpg" that is asked for "/b.jpg" cancels its task and returns true; asked for "/a.jpg" it
	 * returns false.
	 */
	public boolean cancelPotentialWork(String avatar, ImageView imageView) {
		boolean loader = true;
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		
		if (bitmapWorkerTask != null) {
			String bitmapAvatar = bitmapWorkerTask.avatar;
			if (bitmapAvatar == null || !bitmapAvatar.equals(avatar)) {
				bitmapWorkerTask.cancel(true);
			} else {
				loader = false;
			}
		}
		
		return loader;
	}
	
	/**
	 * A view is linked to a task only through an AsyncDrawable; a null view, any other drawable or
	 * a collected task gives null.
	 */
	private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mListView == null) {
			// Keeps the first parent seen; the cast requires that parent to be a ListView.
			mListView = (ListView) parent;
		}
		View mView = null;
		ViewHolder mHolder = null;
		User mUser = mList.get(position);

		// Inflates a new row only when no recycled view is offered; otherwise reuses the holder
		// tagged on that view.
		if (convertView == null) {
			mView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_tab1,null);
			mHolder = new ViewHolder();
			mHolder.mHeadImg = (ImageView) mView.findViewById(R.id.iv_head_img);
			mHolder.mName = (TextView) mView.findViewById(R.id.tv_name);
			mHolder.mAddress = (TextView) mView.findViewById(R.id.tv_address);// 地址
			mHolder.mLevel = (TextView) mView.findViewById(R.id.tv_level);// 星级
			mHolder.mSport = (TextView) mView.findViewById(R.id.tv_sport);// 爱好的运动
			mHolder.mMarital = (TextView) mView.findViewById(R.id.tv_marital);// 婚姻
			mView.setTag(mHolder);
			
		} else {
			mView = convertView;
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, since a recycled row still shows the previous user's
		// values.
		setInfo(mHolder, mUser);
		return mView;
	}

	private void setInfo(ViewHolder mHolder, User mUser) {
		mHolder.mName.setText(mUser.name);

		String address = "";
		
		// Code 0 means unset for both country and address; when both are unset the row shows "-".
		if (mUser.country == 0 && mUser.address == 0) {
			address = "-";
		} else {
			
			if (mUser.country != 0) {
				// The country code indexes the label array directly, so it must be within that
				// array's bounds.
				address = mDataCountry[mUser.country] + " "; // 国家
			}
			
			if (mUser.address != 0) {
				// The area's pid is used to look up the province, and pid with mid to look up the
				// city.
				Area area = mActivity.queryAreaById(mUser.address);
				String province = mActivity.queryProvinceById(area.pid);// 省份
				// 国家编号大于2时不显示省份
				if (mUser.country > 2) {
					province = "";
				}
				String city = mActivity.queryCityById(area.pid, area.mid);// 城市
				// Example: country 1 gives "<country> <province> <city> <area>", while country 3
				// empties the province and gives "<country>  <city> <area>" with a double space.
				address += province + " " + city + " " + area.area_zh; // 地址
			}
		}
		mHolder.mAddress.setText(address);
		
		mHolder.mLevel.setText("：" + mUser.level);
		mHolder.mMarital.setText("："
				+ MaritalDAO.getInstance().getDatas(mLanguage)[Integer.valueOf(mUser.marital)]);
		
		// Sport 0 means none and shows "-"; any other code indexes the sport labels.
		if (mUser.sport == 0) {
			mHolder.mSport.setText("：-");
		} else {
			mHolder.mSport.setText("：" + mDataSport[mUser.sport]);
		}
		
		// The string "null" marks a user without an avatar, who gets the default drawable.
		if("null".equals(mUser.avatar)){
			mHolder.mHeadImg.setImageResource(R.drawable.default_avatar);
		}else{
			ImageLoader.getInstance().displayImage("http://app.media-host.example/images"+mUser.avatar, mHolder.mHeadImg, BolaawApplication.initOptions());
		}
	}

	/**
	 * Loads one avatar off the main thread, holding the view only weakly so that a pending task
	 * does not keep a discarded row alive; cancelPotentialWork compares its avatar field against a
	 * new request.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
		private WeakReference<ImageView> imageViewReference;
		String avatar;

		public BitmapWorkerTask(ImageView iv) {
			imageViewReference = new WeakReference<ImageView>(iv);
		}

		@Override
		protected BitmapDrawable doInBackground(String... params) {
			
			// params[0] is the avatar path, used both for the server request and as the cache key.
			Bitmap bitmap = getAvatarFromServer(params[0]);
			BitmapDrawable bitmapDrawable = null;
			if(bitmap != null) {
				// Wrapping the bitmap with the activity's resources lets the drawable scale for
				// the screen density.
				bitmapDrawable = new BitmapDrawable(mActivity.getResources(), bitmap);
				addBitmapToMemoryCache(params[0], bitmapDrawable);
			}
			
			return bitmapDrawable;
		}
		
		/**
		 * The server reply's fileString field holds the image as a string that FileUtil turns into
		 * a bitmap; a null reply or empty content gives a null bitmap.
		 */
		private Bitmap getAvatarFromServer(String filePath) {
			 Bitmap bitmap = null;
			 BlJSON json = CenterUserManager.getInstance().getAvatarFromServer(filePath);
			 if(json != null) {
				String content = json.getString("fileString");
				 if(!TextUtils.isEmpty(content)) {
					bitmap = FileUtil.stringtoBitmap(content); 
				 }
			 }
			 return bitmap;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			ImageView iv = getAttachedImageView();
			// A null result leaves the current drawable in place, and so does a view that is no
			// longer bound to this task.
			if (iv != null && result != null) {
				iv.setImageDrawable(result);
			}
			super.onPostExecute(result);
		}

		/**
		 * Returns the view only if its drawable still points at this task, so a row reused for
		 * another load, or a collected view, gets no stale image.
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if(this == bitmapWorkerTask)
				return imageView;
			return null;
		}

	}

	/**
	 * Drawable set on a view while a task loads into it; it links the view to that task weakly.
	 */
	class AsyncDrawable extends BitmapDrawable {
		private WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
	
	LruCache<String, BitmapDrawable> mMemoryCache;
	
	public void addBitmapToMemoryCache(String avatar, BitmapDrawable bitmapDrawable) {
		// The first drawable stored for a key is kept, and later ones for the same avatar are
		// dropped.
		if(getBitmapFormCache(avatar) == null) {
			mMemoryCache.put(avatar, bitmapDrawable);
		}
	}
	
	private BitmapDrawable getBitmapFormCache(String avatar) {
		return mMemoryCache.get(avatar);
	}

	private int getMaxCache() {
		// One eighth of the heap limit in bytes; for example, a 256 MB limit gives 32 MB.
		int cache = (int) Runtime.getRuntime().maxMemory() / 8;
		return cache;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so an id moves with the row rather than staying with a
		// user.
		return arg0;
	}
}
