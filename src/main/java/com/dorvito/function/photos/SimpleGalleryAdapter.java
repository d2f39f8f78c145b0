/*
 * Backs a RecyclerView of Gallery thumbnails on MainActivity, taking the source of each image from
 * the record's paths. Clicks go to an optional listener together with the whole item view and its
 * layout position.
 */
package com.dorvito.function.photos;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.main.MainActivity;
import com.dorvito.main.model.Gallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class SimpleGalleryAdapter extends RecyclerView.Adapter<SimpleGalleryAdapter.SimpleGalleryViewHolder> {

	private OnItemClickListenner onItemClickListenner;
	private MainActivity mActivity;
	private List<Gallery> mGalleryData;

	public SimpleGalleryAdapter(Context context ,List<Gallery> data) {
		// The context must be a MainActivity, or this cast throws ClassCastException.
		mActivity=(MainActivity) context;
		mGalleryData=data;
	}

	@Override
	public int getItemCount() {
		return mGalleryData.size();
	}

	public void updateData(List<Gallery> data) {
		// Only the reference is swapped, so the caller has to call a notify method for the change
		// to show.
		mGalleryData = data;
	}
	
	@Override
	public SimpleGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false gives the item layout params from the
		// RecyclerView without adding it twice.
		SimpleGalleryViewHolder holder = new SimpleGalleryViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_fragment4_gallery, parent, false));
		return holder;
	}

	public void setOnItemClickListenner(OnItemClickListenner onItemClickListenner) {
		this.onItemClickListenner = onItemClickListenner;
	}

	public interface OnItemClickListenner {
		void onItemClick(View view, int position);
	}

	@Override
	public void onBindViewHolder(SimpleGalleryViewHolder holder, int position) {
		Gallery gallery = mGalleryData.get(position);
		// 没有服务器路径时使用本地文件
		String photoPath;
		// An empty filePath means the picture has no server copy yet, so a file URI built from
		// diskPath is loaded instead. filePath must not be null here.
		if (gallery.filePath.equals("")) {
			Uri uri = Uri.fromFile(new File(gallery.diskPath));
			photoPath = uri.toString();
		} else {
			photoPath = "http://app.gallery.example/images" + gallery.filePath;
		}
		ImageLoader.getInstance().displayImage(photoPath, holder.mIv, BolaawApplication.initOptions());
	}

	class SimpleGalleryViewHolder extends RecyclerView.ViewHolder {
		private ImageView mIv;

		public SimpleGalleryViewHolder(View itemView) {
			super(itemView);
			mIv = (ImageView) itemView.findViewById(R.id.iv_fragment4_gallery_item);

			mIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListenner != null) {
						// Unlike MyGalleryAdapter, the listener receives the whole item view
						// rather than the ImageView.
						onItemClickListenner.onItemClick(itemView, getLayoutPosition());
					}
				}
			});
		}
	}

}
