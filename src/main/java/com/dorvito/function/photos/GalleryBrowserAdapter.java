/*
 * Pages through a list of Gallery photos full screen, one zoomable PhotoView with its caption per
 * page. Tapping a photo closes the host activity, so the context passed in must be an Activity. A
 * long press offers to download that photo. Each page's view object serves as its own key for the
 * pager.
 */
package com.dorvito.function.photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.main.model.Gallery;
import com.dorvito.util.ChatUtils;
import com.dorvito.util.ChatUtils.DownloadCallBack;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

public class GalleryBrowserAdapter extends PagerAdapter {

	private Context context;
	private List<Gallery> data;
	
    public GalleryBrowserAdapter(Context context,List<Gallery> data) {  
        this.context=context;  
        this.data=data;  
    }
      
    @Override  
    public int getCount() {  
        return data.size();
    }
  
    @Override  
    public boolean isViewFromObject(View arg0, Object arg1) {  
        // instantiateItem returns the page view itself, so identity is the match.
        return arg0 == arg1;  
    }  
  
    @Override  
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.item_gallerybrowser,null);
        PhotoView ivGallery = (PhotoView) view.findViewById(R.id.iv_gallerybrowser);
        ivGallery.setOnPhotoTapListener(new OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				Activity activity = (Activity) context;
				activity.finish();
			}
		});
        ivGallery.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The long press is not consumed, so other handlers may still see it.
				showSaveDialog(data.get(position));
				return false;
			}
		});
        TextView tvContent = (TextView) view.findViewById(R.id.tv_gallerybrowser);

        Gallery gallery = data.get(position);
        String photoPath = "";
        // An empty filePath means the photo exists only on the device, so it loads from its local
        // file URI; otherwise it loads from the server URL.
        if(gallery.filePath.equals(""))
        	photoPath = Uri.fromFile(new File(gallery.diskPath)).toString();
        else
        	photoPath = "http://app.photos.example/images"+gallery.filePath;
		ImageLoader.getInstance().displayImage(photoPath, ivGallery, BolaawApplication.initOptions());
        // A stored literal "null" caption is shown as blank.
        if(gallery.content.equals("null")){
        	tvContent.setText("");
        }else{
        	tvContent.setText(gallery.content);
        }
        
        container.addView(view);  
        return view;  
    } 
  
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {  
        container.removeView((View)object);
    }

	/**
	 * Asks the user to confirm, then downloads by server filePath and reports where the file was
	 * saved.
	 */
	private void showSaveDialog(final Gallery gallery) {
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setTitle(Utils.getAppString("download"));
		builer.setPositiveButton(Utils.getAppString("sure"), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChatUtils.downloadImg(gallery.filePath, new DownloadCallBack() {

					@Override
					public void onSucc() {
						ToastUtil.showLongToast(context, Utils.getAppString("download_successfully") + " "
								+ ImageUtils.getDownloadPath() + " "
								+Utils.getAppString("directory_view"));
					}

					@Override
					public void onFail() {
						ToastUtil.showShortToast(context, Utils.getAppString("download_failed"));
					}
				});
			}
		});
		builer.setNegativeButton(Utils.getAppString("cancel"), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});

		AlertDialog dialog = builer.create();
		dialog.show();
	}
}
