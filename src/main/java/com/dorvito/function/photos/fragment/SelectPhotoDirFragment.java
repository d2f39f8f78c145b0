/*
 * Lists the device's image directories and hands the chosen directory's photos to the host
 * activity. initData reads every MediaStore image row and groups the rows by parent path into
 * datas, ordering the groups by folder name. initGallery then binds datas to the list, so it must
 * run after initData, and both run in onActivityCreated once the view exists. A row tap sorts that
 * group newest first, wraps each path in a Gallery and passes the list to the activity captured in
 * onAttach.
 */
package com.dorvito.function.photos.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.function.photos.ImageItem;
import com.dorvito.main.fragment.BaseFragment;
import com.dorvito.main.model.Gallery;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.SortUtils;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 图片wall的选择fragment
 *
 */
public class SelectPhotoDirFragment extends BaseFragment{

	private ListView listView;
	private View mRootView;
	private String type="";
	/**
	 * Reused for every directory tap: it is cleared and refilled, so the host receives the same
	 * list instance each time.
	 */
	private ArrayList<Gallery> imageArr;
	private ProgressDialog mPbSubmit; 
	private ImageAdapter imageAdapter;
	private DisplayImageOptions options;
    /**
     * One inner list per parent directory, and none is ever empty; element 0 of each supplies the
     * dirPath used for matching, the folder name used for ordering and the row thumbnail.
     */
    private ArrayList<ArrayList<ImageItem>> datas;
	
    private DirItemClickListener listener = null;
    
	/**
	* 回调事件
	*/
	public interface DirItemClickListener
	{
		public void onDirClick(ArrayList<Gallery> selectedItem);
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
		initData();
		// initGallery binds datas, so it has to come after initData, which creates that list.
		initGallery();
	}
	
	private View initView(LayoutInflater inflater)
	{
		mRootView = View.inflate(mContext, R.layout.multip_image_dir, null);
		
		listView = (ListView)mRootView.findViewById(R.id.listView);
		
		return mRootView;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		// The host activity must implement DirItemClickListener, otherwise this cast throws
		// ClassCastException.
		listener = (DirItemClickListener)activity;
		super.onAttach(activity);
	}
	
	private void initData(){
		imageArr = new ArrayList<Gallery>();	
		datas = new ArrayList<ArrayList<ImageItem>>();
		// Projects the STORE_IMAGES columns over external-storage images; the reads below depend
		// on that array's order.
		Cursor imagecursor = MediaStore.Images.Media.query(mContext.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
		boolean isHasDirPath=false;
	
		// Walks the rows from last to first, so within each directory the items end up in reverse
		// cursor order.
		for(int i=imagecursor.getCount()-1;i>=0;i--){
			imagecursor.moveToPosition(i);  
			String diskPath = imagecursor.getString(imagecursor.getColumnIndex(STORE_IMAGES[1]));  
			String fileName = imagecursor.getString(imagecursor.getColumnIndex(STORE_IMAGES[0]));
			String folder=imagecursor.getString(imagecursor.getColumnIndex(STORE_IMAGES[5]));
			// Parent directory is everything before the last slash; a path without a slash would
			// make substring throw StringIndexOutOfBoundsException.
			String dirPath=diskPath.substring(0,diskPath.lastIndexOf("/"));  
			String time = imagecursor.getString(imagecursor.getColumnIndex(STORE_IMAGES[6]));
			
			ImageItem item=new ImageItem();
			item.diskPath=diskPath;
			item.fileName=fileName;
			item.dirPath=dirPath;
			item.folder=folder;
			// Rows whose date column is null or the text "null" keep ImageItem's default time; any
			// other non-numeric text would make parseLong throw.
			if(time!=null&&!time.equals("null"))
				item.time=Long.parseLong(time);
			// Groups are matched on the exact dirPath of their first item. A new group is made
			// only when nothing matches, so at most one group has each path.
			for(int j=0;j<datas.size();j++){
				ArrayList<ImageItem> itemList=datas.get(j);
				if(itemList.get(0).dirPath.equals(item.dirPath)){
					datas.get(j).add(item);
					isHasDirPath=true;
				}
			}
			
			if(isHasDirPath==false)
			{
				ArrayList<ImageItem> subList = new ArrayList<ImageItem>();  
				subList.add(item);
				int p=0;
    			// p is one past the last group for which singleSort(item.folder, groupFolder)
    			// returns 1, or 0 if none does; with groups A, B, C where only A and B return 1, p
    			// is 2 and the new group goes between B and C.
    			for(int m=0;m<datas.size();m++){
    				if(SortUtils.singleSort(item.folder,datas.get(m).get(0).folder)==1)
    					p=m+1;
    			 }
				datas.add(p,subList);
			}
			// Resets the match flag so the next row is tested on its own.
			isHasDirPath=false;
	
		}
		imagecursor.close();
	}
	
	//按最新日期排序
	private List<ImageItem> timeSort(ArrayList<ImageItem> list){
		// Works on a copy of the list's elements, so the caller's list keeps its order. Exchange
		// sort, largest time first: times 5, 9, 7 become 9, 5, 7 on the first pass and 9, 7, 5 on
		// the second. The result is a fixed-size view over the array.
		ImageItem[] array = list.toArray(new ImageItem[list.size()]);
		ImageItem temp;
		for(int i=0;i<array.length-1;i++){
			for(int j=i+1;j<array.length;j++){
				if(array[i].time<array[j].time){
					temp=array[i];
					array[i]=array[j];
					array[j]=temp;
				}
					
			}
		}
		return  Arrays.asList(array);
	}
	
	/**
	 * Indexes 0, 1, 5 and 6 are read by position in initData, so inserting or reordering entries
	 * changes which column each field gets.
	 */
	private final String[] STORE_IMAGES = new String[]{
			MediaStore.Images.Media.DISPLAY_NAME,		//显示名称
			MediaStore.Images.Media.DATA,				//路径
			MediaStore.Images.Media.LONGITUDE, 
			MediaStore.Images.Media._ID,				//ID
			MediaStore.Images.Media.BUCKET_ID,			//所处目录ID
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,//所处目录名称  
			MediaStore.Images.Media.DATE_TAKEN			//拍摄日期
			
	};
	
	private void initGallery(){
		
    	options = new DisplayImageOptions.Builder()
 			.showStubImage(R.drawable.icon_chose_pic)
 			.showImageForEmptyUri(R.drawable.icon_chose_pic)
 			.cacheInMemory()
 			.cacheOnDisc()
 			.build();
        
        // 绑定数据
		imageAdapter = new ImageAdapter(mContext, datas);
		listView.setAdapter(imageAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				// Empties the shared list before refilling it, so only the tapped directory's
				// photos are sent.
				imageArr.clear();
				ArrayList<Gallery> testData=new ArrayList<Gallery>();
				// Each Gallery carries only the disk path, in newest-first order from timeSort.
				for(ImageItem imgItem:timeSort(datas.get(position))){
					Gallery item=new Gallery();
					item.diskPath=imgItem.diskPath;
					imageArr.add(item);
				}
    			
    			listener.onDirClick(imageArr);
			}
		});
	}
	
	//按名称排序
	public List<ImageItem> listSort(List<ImageItem> list) {
		// Swaps any pair for which singleSort(first, second) returns 1. The input list is left
		// unchanged, and a fixed-size list backed by the sorted array is returned.
		ImageItem[] array = list.toArray(new ImageItem[list.size()]);
		ImageItem temp;
		
		for(int i=0;i<array.length-1;i++){
			for(int j=i+1;j<array.length;j++){
				if(SortUtils.singleSort(array[i].folder,array[j].folder)==1)
				{
					temp=array[i];
					array[i]=array[j];
					array[j]=temp;
				}
			}
		}
		
		return  Arrays.asList(array);
	}
	
	private void initProgressBar(){
		// Spinner dialog that cannot be cancelled by the user; its text comes from the "sending"
		// app string.
		mPbSubmit=new ProgressDialog(mContext);
		mPbSubmit.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPbSubmit.setTitle(null);
   		mPbSubmit.setMessage(Utils.getAppString("sending"));
        mPbSubmit.setCancelable(false); 
        
	}
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages 0, 1 and 2 are ignored; any other what value dismisses the progress dialog.
			switch (msg.what) {
			case 0:
			case 1:
			case 2:
				break;
			default:
				mPbSubmit.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Uploads the given photos through XFileUpload with type "saveFile" and the service's user
	 * name. A true "result" in the reply posts message 0 carrying XFileUpload.filePathArr, and an
	 * error posts message 1.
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
		// Stops the shared ImageLoader so pending thumbnail loads do not target views that are
		// being torn down.
		ImageLoader.getInstance().stop();
	}
	
	public class ImageAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		ArrayList<ArrayList<ImageItem>> mList;

		public ImageAdapter(Context context,ArrayList<ArrayList<ImageItem>> datas) {

			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mList = new ArrayList<ArrayList<ImageItem>>();
			mList = datas;

		}

		@Override
		public int getCount() {
			// Counts the outer datas, which is the same list object the constructor stored in
			// mList.
			return datas.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered and inflates only otherwise; every field
			// is rewritten below, so nothing from the old row remains.
			if (convertView==null){
				convertView = mInflater.inflate(R.layout.row_multip_image_dir,null);
			}
			
			// 文件夹名称
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
			TextView tvCount= (TextView)convertView.findViewById(R.id.tv_count);

			// 文件夹中的第一张图片
			ImageView imageView = (ImageView)convertView.findViewById(R.id.iv_img);
			// The thumbnail is the directory's first item, loaded from its local path through the
			// file scheme with the stub options built in initGallery.
			ImageLoader.getInstance().displayImage("file://"+datas.get(position).get(0).diskPath, imageView,options);
			
			tvName.setText(datas.get(position).get(0).folder);
			tvCount.setText(datas.get(position).size()+"");
		
			
			return convertView;
		}

	}

}
