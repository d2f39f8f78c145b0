/*
 * Shows a list of Gallery records as a grid of square thumbnails in EditGalleryActivity, loading
 * each picture from the server path with Universal Image Loader. The list passed in is held by
 * reference, and addFirst and removePostion change it in place and then redraw every row. A tap on
 * a thumbnail goes to the optional listener along with the holder's layout position. A private
 * helper fetches a base64 image on a background pool, writes it to disk, stores the disk path
 * through GalleryDAO and decodes it on the UI thread.
 */
package com.dorvito.function.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.model.Gallery;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.FileUtil;
import com.dorvito.util.ImageDefaultLoaderBuilder;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyGalleryAdapter extends RecyclerView.Adapter<MyGalleryAdapter.GalleryViewHolder> {
	
	/**
	 * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
	 */
	private OnItemClickListener onItemClickListener;
	private ImageLoader loader = new ImageDefaultLoaderBuilder().builder();
	EditGalleryActivity mActivity;
	List<Gallery> mDataGallery;
	private GalleryDAO mGalleryDAO;
	
	public MyGalleryAdapter(Context context ,List<Gallery> data,GalleryDAO dao) {
		// The context must be an EditGalleryActivity, or this cast throws ClassCastException.
		mActivity=(EditGalleryActivity) context;
		mDataGallery=data;
		mGalleryDAO = dao;

	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener=onItemClickListener;
	}
	
	public interface OnItemClickListener {
		void onItemClick(ImageView v, int pos);
	}
	
 
    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so any change made to it outside this class
        // needs a notify call before the next layout.
        return mDataGallery.size();
    }
 
    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
    	
    	// 从服务器路径加载图片
		holder.mIv.post(new Runnable() {
			
			@Override
			public void run() {
				Gallery gallery = mDataGallery.get(position);
	    		// No separator is inserted between the prefix and filePath, so filePath must bring
	    		// its own leading slash.
	    		String photoPath = "http://app.gallery.example/images" + gallery.filePath;
	    		loader.displayImage(photoPath, holder.mIv, ImageDefaultLoaderBuilder.getDefaultOptions());
	    		
							
			}
		});
    	
    	
    	
    }
    
    public void addFirst(Gallery gallery) {
    	// Inserting at index 0 shifts every other position, which is why the whole data set is
    	// reported changed.
    	mDataGallery.add(0, gallery);
    	notifyDataSetChanged();
    }
    
    public void removePostion(int position){
    	// List.remove(int) throws IndexOutOfBoundsException for a position outside the list.
    	mDataGallery.remove(position);
    	notifyDataSetChanged();
    }
 
    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GalleryViewHolder holder=new GalleryViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_gallery_photo, null));
        return holder;
    }
    
    
	/***
	 * 从服务器获取图片并在UI上显示
	 * 
	 * @param holder
	 * @param position
	 */
	private void getPhotoFromServer(final GalleryViewHolder holder,
			final int position) {
		// The download and file write run on the long-task pool so the UI thread is not blocked.
		// Every view update is posted back through runOnUiThread.
		ThreadManager.getLongPool().execute(new Runnable() {

			@Override
			public void run() {
				Gallery gallery = mDataGallery.get(position);
				final String filePath = gallery.filePath;
				// 1、本地不存在 查看服务端是否存在
				BlJSON obj = UserManager.getInstance().getAvatarFromServer(filePath);
				if (obj != null) {
					String fileString = obj.getString("fileString");
					final String diskPath = ImageUtils.getImagePath() + filePath;
					boolean saveResult = FileUtil.saveFileByBase64(fileString, diskPath);
					if (saveResult) {
						// 保存本地路径
						gallery.diskPath = diskPath;
						// Saving the disk path lets later loads find the picture locally.
						mGalleryDAO.save(gallery);
						// 显示到界面
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The width is used for both bounds because the holder makes every
								// cell square.
								int width =  holder.mIv.getWidth();
								Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(
										gallery.diskPath, width, width);
								holder.mIv.setImageBitmap(bitmap);
							}
						});
					} else {
						// 保存图片失败
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.toast("保存图片失败");
							}
						});
					}

				} else {
					// 获取服务端图片失败
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtil.toast("下载图片失败");
						}
					});

				}
			}
		});
	}

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIv;
        
        
        public GalleryViewHolder(View itemView) {
            super(itemView);
            mIv = (ImageView) itemView.findViewById(R.id.iv_gallery_photo);
            // This cast needs the ImageView's parent in item_gallery_photo to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIv.getLayoutParams();
			int screenWight = Utils.getScreenWight(mActivity);
			// Three cells fill a row: a 1080 px wide screen gives 360 by 360 px cells.
			int length = screenWight/3;
			lp.width = length;
			lp.height = length;
			mIv.setLayoutParams(lp);
            
            mIv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(onItemClickListener !=null){
						onItemClickListener.onItemClick(mIv, getLayoutPosition());
					}
				}
            });
        }
    }
}
