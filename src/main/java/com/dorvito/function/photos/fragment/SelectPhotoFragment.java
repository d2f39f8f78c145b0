/*
 * Shows a grid of photos supplied in the fragment arguments and reports the checked set to the
 * host activity each time a checkbox changes. initView reads the arguments and builds the adapter,
 * and the adapter shares the imageArr list with the fragment. Tapping a thumbnail opens
 * EditPhotoActivity for a result. onActivityResult writes the returned Gallery back at its
 * position and marks it checked, and AnimateFirstDisplayListener then draws that photo with its
 * saved rotation and mirroring. Checked state lives in the adapter's SparseBooleanArray, keyed by
 * grid position.
 */
package com.dorvito.function.photos.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.function.photos.EditPhotoActivity;
import com.dorvito.function.photos.PhotoConstant;
import com.dorvito.main.fragment.BaseFragment;
import com.dorvito.main.model.Gallery;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** 
 * 图片wall的选择fragment
 *
 */
public class SelectPhotoFragment extends BaseFragment{

	private GridView gridView;
	private ImageView  img_back;
	private ImageAdapter imageAdapter;
	private TextView tvSend;
	private ProgressDialog mPbSubmit; 
	private DisplayImageOptions options;
	private View mRootView;
	private String type;
	
	private int photo_type=0;
	private int img_count=0;
	
	/**
	 * Shared with ImageAdapter as the same list object, so writes through either one are seen by
	 * both.
	 */
	private ArrayList<Gallery> imageArr;
	
	private PhotoItemClickListener listener = null;
	
	/**
	* 回调事件
	*/
	public interface PhotoItemClickListener
	{
		public void onPhotoClick(ArrayList<Gallery> selectedItem);
	    
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return initView(inflater);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		initProgressBar();
		
	}
	
	private View initView(LayoutInflater inflater)
	{
		imageArr = new ArrayList<Gallery>();	
		// Without arguments the grid stays empty and type stays null.
		Bundle bundle=getArguments();
		if(bundle!=null){  		
			type=bundle.getString("type");
			// photo_type and img_count arrive as strings; a missing or non-numeric value makes
			// parseInt throw NumberFormatException.
			photo_type=Integer.parseInt(bundle.getString("photo_type"));
			img_count=Integer.parseInt(bundle.getString("img_count"));
			imageArr=bundle.getParcelableArrayList("imageArr");
		}
		mRootView = View.inflate(mContext, R.layout.multip_image_grid, null);
		RelativeLayout title_top=(RelativeLayout)mRootView.findViewById(R.id.title_bar);
		// Hides the title bar of the shared grid layout, so this fragment shows no header.
		title_top.setVisibility(View.GONE);
		
		gridView = (GridView)mRootView.findViewById(R.id.gridview);
		// Runs inside onCreateView, so options and imageAdapter exist before any later lifecycle
		// callback uses them.
		initGallery();
		return mRootView;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		// The host activity must implement PhotoItemClickListener, otherwise this cast throws
		// ClassCastException.
		listener = (PhotoItemClickListener)activity;
		super.onAttach(activity);
	}
	
	/**
	 * Rebuilds imageArr with one Gallery per MediaStore row, storing the row index as position so
	 * an edit can later be written back to the same slot.
	 */
	private void initData(){ 
		imageArr = new ArrayList<Gallery>();	
		String[] coloums = new String[]{"_data","_id"};
		Cursor imagecursor = MediaStore.Images.Media.query(mContext.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
		for(int i=0;i<imagecursor.getCount();i++){
			imagecursor.moveToPosition(i);  
			String diskPath = imagecursor.getString(imagecursor.getColumnIndex(STORE_IMAGES[1]));  
			String fileName = imagecursor.getString(imagecursor.getColumnIndex(STORE_IMAGES[0]));
			String folder=imagecursor.getString(imagecursor.getColumnIndex(STORE_IMAGES[5]));
			String dirPath=diskPath.substring(0,diskPath.lastIndexOf("/"));  
			
			Gallery item=new Gallery();
			item.position=i;
			item.diskPath=diskPath;
			imageArr.add(item);
		}
		imagecursor.close();
	}
	
	/**
	 * Columns are read by index 0, 1 and 5, so their order matters.
	 */
	private final String[] STORE_IMAGES = new String[]{
			MediaStore.Images.Media.DISPLAY_NAME,		//显示名称
			MediaStore.Images.Media.DATA,				//路径
			MediaStore.Images.Media.LONGITUDE, 
			MediaStore.Images.Media._ID,				//ID
			MediaStore.Images.Media.BUCKET_ID,			//所处目录ID
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,//所处目录名称  
			
	};

	private void initGallery(){
		
    	// RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT decodes at an integer
    	// subsample, which keeps grid thumbnails small in memory.
    	options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_chose_pic)
			.showImageForEmptyUri(R.drawable.icon_chose_pic)
			.showImageOnFail(R.drawable.icon_chose_pic)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
        
        imageAdapter = new ImageAdapter(mContext, imageArr);
        int screenWight = Utils.getScreenWight(mContext);
        // Columns are a fifth of the screen width, while getView sizes each image to a quarter; on
        // a 1080 px screen that is 216 and 270.
        int length =screenWight/5;
        gridView.setColumnWidth(length);                                             
		gridView.setAdapter(imageAdapter);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		case PhotoConstant.REQUEST_EDIT_PHOTO:
			if(resultCode==PhotoConstant.RESULT_EDIT_PHOTO){
				Gallery mGallery = (Gallery)data.getParcelableExtra("gallery");
				mGallery.checked=true;
				// The returned Gallery must carry the position set in the click handler, or set
				// writes to the wrong slot or throws IndexOutOfBoundsException.
				imageArr.set(mGallery.position, mGallery);
				setBitmap(mGallery);
			}
		}	
	}		
	
	
	@TargetApi(11)
	private void setBitmap(Gallery mGallery){
		imageAdapter.setItem(mGallery);
		imageAdapter.notifyDataSetChanged();
	}
	
	private void initProgressBar(){
		mPbSubmit=new ProgressDialog(mContext);
		mPbSubmit.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPbSubmit.setTitle(null);
   		mPbSubmit.setMessage(Utils.getAppString("sending"));
        mPbSubmit.setCancelable(false); 
        
	}
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is named, and nothing is done for it or for any other value.
			switch (msg.what) {
			case 0:

				break;
			}
		}
	};
	
	/**
	 * Uploads the list through XFileUpload with type "saveFile" and the service's user name. A
	 * true "result" posts message 0 with XFileUpload.filePathArr, and an error posts message 1.
	 */
	private void sendPicture(ArrayList<Gallery> galleryList){
		
		Map<String,Object> argMap=new HashMap<String,Object>();
		argMap.put("type", "saveFile");
		argMap.put("username", DorvitoService.USER_NAME);
		
		XFileUpload.uploadMultipFile(new XFileUpload.XFileCallback(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				BlJSON json = new BlJSON(result);
				if(json.getBoolean("result")){
					Message msg=mHandler.obtainMessage(0, XFileUpload.filePathArr);
					mHandler.sendMessage(msg);
					
				}
				
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				super.onError(throwable, isOnCallback);
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
				super.onCancelled(cancelledException);
			}

			@Override
			public void onFinished() {
				super.onFinished();
			}
			
		}, type, argMap,galleryList);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		ImageLoader.getInstance().stop();
	}
	
	public void btnChoosePhotosClick(View v){
		// getCheckedItems also assigns or clears photo IDs, so this call changes the items as well
		// as counting them.
		ArrayList<Gallery> selectedItems = imageAdapter.getCheckedItems();
		Toast.makeText(mContext, "Total photos selected: " + selectedItems.size(), Toast.LENGTH_SHORT).show();
	}
	
	@SuppressLint("NewApi")
	public class ImageAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		/**
		 * Unset positions read as false, so a photo counts as checked only after its box has been
		 * ticked or an edit has returned.
		 */
		SparseBooleanArray mSparseBooleanArray;
		ArrayList<Gallery> mList;
		/**
		 * Last ID handed out; it persists across calls so IDs from one adapter keep increasing.
		 */
		private long lastStamp = 0;

		public ImageAdapter(Context context,ArrayList<Gallery> imageList) {

			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();
			mList = new ArrayList<Gallery>();
			mList = imageList;

		}

		public void setItem(Gallery item){
			mSparseBooleanArray.put(item.position, item.checked);
			mList.set(item.position, item);
		}

		/**
		 * Runs on every checkbox change, so IDs are assigned as soon as a photo is checked and are
		 * wiped once it is unchecked.
		 */
		public ArrayList<Gallery> getCheckedItems() {
			ArrayList<Gallery> mTempArry = new ArrayList<Gallery>();

			for(int i=0;i<mList.size();i++) {
				Gallery gallery=mList.get(i);
				if(mSparseBooleanArray.get(i)) {
					// A checked item whose ID is shorter than 13 characters gets the current time
					// in milliseconds, advanced past the last one given, which is currently 13 digits.
					// Existing 13-character IDs are kept.
					if(gallery.oldPhotoID.length()<13) {
						// If two photos are stamped within the same millisecond T, the first gets
						// T and the second gets T+1.
						lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
						gallery.oldPhotoID = lastStamp+"";
					}
					mList.set(i, gallery);
					mTempArry.add(gallery);
				}else{
					// Unchecked photos lose their ID, so re-checking one later gives it a new
					// timestamp.
					gallery.oldPhotoID="";
					mList.set(i, gallery);
				}
			}

			return mTempArry;
		}

		@Override
		public int getCount() {
			// Counts imageArr, which is the same list object as mList.
			return imageArr.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView==null){
				convertView = mInflater.inflate(R.layout.row_multiphoto_item,null);
			}
			Gallery sGallery = mList.get(position);
			ViewHolder holder=new ViewHolder();
			holder.mCheckBox=(CheckBox)convertView.findViewById(R.id.checkBox1);
			holder.imageView=(ImageView)convertView.findViewById(R.id.imageView1);
			ViewGroup.LayoutParams para;
			para = holder.imageView.getLayoutParams();
	        // Each image is a square a quarter of the screen width, recomputed on every bind.
	        int screenWight = Utils.getScreenWight(mContext);
	        int length =screenWight/4;
	        para.height = length;
	        para.width = length;
	        holder.imageView.setLayoutParams(para);
	       
	        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener(sGallery);
	        // The listener gets this position's Gallery, so the rotation and mirroring applied
	        // after loading match the photo shown.
	        ImageLoader.getInstance().displayImage("file://"+imageArr.get(position).diskPath, holder.imageView, options,animateFirstListener);

			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,EditPhotoActivity.class);
					Gallery mGallery = imageArr.get(position);
					// Stores the grid index on the Gallery so onActivityResult can put the edited
					// copy back in the same slot.
					mGallery.position = position;
					intent.putExtra("gallery", mGallery);
					startActivityForResult(intent, PhotoConstant.REQUEST_EDIT_PHOTO);
				}
			});

			// The tag is set before setChecked, so if a recycled box's existing listener fires, it
			// records the state under the current position rather than the old one.
			holder.mCheckBox.setTag(position);// holder.mCheckBox是一个CheckBox控件。
			holder.mCheckBox.setChecked(mSparseBooleanArray.get(position));
			holder.mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

			return convertView;
		}

		CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// One listener is shared by every checkbox, and the tag tells it which position
				// changed; the full checked list is then sent to the host.
				mSparseBooleanArray.put((Integer) buttonView.getTag(),isChecked);
				listener.onPhotoClick(getCheckedItems());
			}

		};


	}
	
	class ViewHolder{
		CheckBox mCheckBox;
		ImageView imageView;
	}
	
	/**
	 * Static and synchronized, so it is shared by all instances and remembers every URI that has
	 * already faded in, which stops the fade from repeating.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{	
		private Gallery gallery;
		public AnimateFirstDisplayListener(Gallery _gallery){
			this.gallery=_gallery;
		}
		
		@SuppressLint("NewApi")
		@TargetApi( 11 )
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) 
		{
			if (loadedImage != null) 
			{
				ImageView imageView = (ImageView) view;
				if(gallery.checked)
				{
					// Rotation is applied first and then scaling; a scale factor of -1 on an axis
					// mirrors the image along it. The result is a new bitmap, and the loaded one
					// is left unchanged.
					Matrix matrix  = new Matrix(); 
					matrix.postRotate(gallery.angle);
					matrix.postScale(gallery.mirrorX,gallery.mirrorY);
					Bitmap mBitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, false);
					imageView.setImageBitmap(mBitmap);
				}
			
				// Only the first completed load of each URI fades in, over 150 ms.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) 
				{
					FadeInBitmapDisplayer.animate(imageView, 150);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}
