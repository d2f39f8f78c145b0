/*
 * Backs a ListView of advertisements with two row layouts: a static image loaded by URL through
 * ImageLoader, and an animated GIF kept as a file under Const.PATH. getItemViewType picks the
 * layout, and getView inflates a row or recycles it through a ViewHolder tag. For a GIF, getView
 * either plays the cached file or downloads it first. refreshList swaps the backing list and
 * redraws.
 */
package com.dorvito.function.sharing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.util.XUtilsProgressCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AdvListAdapter extends BaseAdapter{

	private Context context;
	private List<Advertisement> list;
	
	private int maxType = 2;
	
	public AdvListAdapter(Context context, List<Advertisement> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public int getItemViewType(int position) {
		String type = list.get(position).type;
		// Yields 0 for single, 1 for gif and -1 for any other type; only 0 and 1 are counted by
		// getViewTypeCount.
		return type.equals(Advertisement.TYPE_SINGLE) ? 0 : type.equals(Advertisement.TYPE_GIF) ? 1 : -1;
	}
	
	@Override
	public int getViewTypeCount() {
		return maxType;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		int type = getItemViewType(position);
		
		ViewHolder holder = null;
		// ListView recycles views by getItemViewType, so a recycled view has the same type as the
		// row and its stored holder already has the matching view filled.
		if (contentView == null) {
			holder = new ViewHolder();
			if (type == 0){
				contentView = LayoutInflater.from(context).inflate(R.layout.adv_list_item_img, null);
				holder.img = (ImageView) contentView.findViewById(R.id.adv_list_item_img);
			} else if (type == 1){
				contentView = LayoutInflater.from(context).inflate(R.layout.adv_list_item_gif, null);
				holder.gif = (GifImageView) contentView.findViewById(R.id.adv_list_item_gif);
			}
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		
		Advertisement adv = list.get(position);
		if (type == 0){
			ImageLoader.getInstance().displayImage("http://app.sample.example/images" + adv.path, holder.img, BolaawApplication.ChatImgOptions());
		} else if (type == 1){
			File f = new File(Const.PATH, adv.path);
			// Both path forms are checked because the file is read through the first and the
			// download is saved to the second. A path such as "../x.gif" resolves outside
			// Const.PATH, and the row is returned without loading anything.
			if (!isInsideBase(f) || !isInsideBase(new File(Const.PATH + adv.path))){
				return contentView;
			}
			// The tag is set before any download starts, so the callback below can tell whether
			// this view was rebound in the meantime.
			holder.gif.setTag(adv.path);
			if (!f.exists()){
				RequestParams params = new RequestParams("http://app.sample.example/images" + adv.path);
				params.setSaveFilePath(Const.PATH + adv.path);
				final ViewHolder gifHolder = holder;
				final String gifPath = adv.path;
				x.http().post(params, new XUtilsProgressCallback() {
					@Override
					public void onSuccess(File result) {
						// The row may have been reused for another ad while downloading.
						if (gifPath.equals(gifHolder.gif.getTag())) {
							setGifFile(gifHolder, result);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ex.printStackTrace();
					}
				});
			} else {
				setGifFile(holder, f);
			}
		}
		return contentView;
	}
	
	private boolean isInsideBase(File file){
		try {
			String basePath = new File(Const.PATH).getCanonicalPath();
			// The trailing separator stops a sibling folder from matching. With base /data/ads,
			// the file /data/ads2/a.gif fails the prefix /data/ads/, and so does the base folder
			// itself.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@SuppressLint("NewApi")
	private void setGifFile(ViewHolder holder, File file){
		try {
            GifDrawable gifDrawable = new GifDrawable(file);
            holder.gif.setBackground(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private static class ViewHolder{
		public ImageView img;
		public GifImageView gif;
	}

	public void refreshList(List<Advertisement> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
}
