/*
 * Runs a screen for composing, inserting or editing a multi-photo story: a grid of photo tiles
 * with a trailing empty add tile, a description field that rejects emoji, and a date picker
 * limited to begin_time and end_time. Tapping the add tile opens a multi-photo picker, tapping a
 * photo opens a single-photo editor, and a long press marks the photo for deletion. On save,
 * uploadPicture stamps state, text, time and type onto the Gallery items. It then uploads them
 * with XFileUpload or, when offline or on error, saves them through GalleryDAO. Upload outcomes
 * reach mHandler, which writes the returned records locally, posts EventBus refresh events and
 * finishes the screen.
 */
package com.dorvito.function.photos;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.syspermission.PermissionActivity;
import com.dorvito.function.syspermission.PermissionUtil;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DateUtil;
import com.dorvito.util.EmojiFilter;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.NetUtil;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.dorvito.util.wheel.impl.ChoiceDate;
import com.dorvito.view.InfoItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@TargetApi(11)
public class EditMultipActivity extends BaseActivity {

	/**
	 * Everything shown in the grid, usually ending with an empty Gallery (empty filePath and
	 * diskPath) that acts as the add tile.
	 */
	private ArrayList<Gallery> imageArr;
	/**
	 * Items picked or edited during this session; in edit_story mode only these are uploaded, and
	 * a long-press delete removes local ones from here.
	 */
	private ArrayList<Gallery> changeArr;
	/**
	 * Shown when saving starts; closeDialog and onDestroy dismiss it and set it to null.
	 */
	private ProgressDialog mPbSubmit = null;
	private ImageView img_back;
	private EditText etContent;
	private InfoItemView insertDateView;
	private GridView gridView;
	private ImageAdapter imageAdapter;
	private DisplayImageOptions options; // Options for Display Image
	private String type = "";
	private String photo_from = "";
	/**
	 * Compared against add_story, edit_story and insert_story; onCreate replaces this default with
	 * the intent extra.
	 */
	private String story_action = "add_story";//说故事的类型
	private int photo_type = 0;//图片类型
	private TextView tvSend;
	private  TextView tvTitle;
	private String title = "";
	private String content = "";
	private String time = "";
	/**
	 * Status code written onto Gallery items in uploadPicture: 1 for new, 2 by default, 3 for
	 * rotated or mirrored, and 4 for deleted. The value left after the loop also decides what the
	 * offline and error paths save.
	 */
	private int state = 0;
	/**
	 * Empty means the story is sent as a "saveFile" request; otherwise it is an "editFile" request
	 * for this id.
	 */
	private String photo_id = "";
	/**
	 * Server paths of deleted photos, each followed by a comma, such as "a.jpg,b.jpg,". The last
	 * comma is trimmed before the request is sent.
	 */
	private String del_filePaths = "";
	private int inc = 0;
	/**
	 * lastStr is the last accepted description text; isText false means the next onTextChanged
	 * call comes from restoring that text and is not checked.
	 */
	private String lastStr = "";
	private boolean isText = true;
	/**
	 * These bound the date picker and clamp the insert time; show_time is the date displayed
	 * first.
	 */
	private long begin_time;
	private long end_time;
	private long show_time;
	private boolean insert_story;

	/**
	 * Feeds the grid from the outer imageArr and sizes each tile. It also wires tile taps and long
	 * presses, and keeps per-position checked flags for getCheckedItems.
	 */
	public class ImageAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		SparseBooleanArray mSparseBooleanArray;// Variable to store selected
												// Images
		ArrayList<Gallery> mList;

		public ImageAdapter(Context context, ArrayList<Gallery> imageList) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();
			mList = new ArrayList<Gallery>();
			// mList ends up as the same list object passed in, so when built from imageArr it sees
			// every later add and remove.
			mList = imageList;
		}

		/**
		 * Collects items whose position is flagged; SparseBooleanArray.get returns false for
		 * positions never set, so those are skipped.
		 */
		public ArrayList<Gallery> getCheckedItems() {
			ArrayList<Gallery> mTempArry = new ArrayList<Gallery>();

			for (int i = 0; i < mList.size(); i++) {
				if (mSparseBooleanArray.get(i)) {
					mTempArry.add(mList.get(i));
				}
			}
			return mTempArry;
		}

		@Override
		public int getCount() {
			// Counts the outer imageArr, so the add tile is included.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.row_multiphoto_item, null);
			}
			CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			mCheckBox.setVisibility(View.GONE);
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);

			android.view.ViewGroup.LayoutParams para;
			para = imageView.getLayoutParams();

			// Each tile is sized to a third of the screen width, while initGallery sets the column
			// width to a quarter.
			int screenWight = Utils.getScreenWight(EditMultipActivity.this);
			para.height = screenWight / 3;// 显示图片高度
			para.width = screenWight / 3;// 显示图片宽度

			imageView.setLayoutParams(para);
			Gallery mGallery = imageArr.get(position);
			// Applies the stored rotation and then the mirror scale; mirror values of 1 leave that
			// axis unchanged.
			Matrix matrix = new Matrix();
			// 旋转图片 动作
			matrix.postRotate(mGallery.angle);
			matrix.postScale(mGallery.mirrorX, mGallery.mirrorY);

			// Picks the image source: a fixed drawable URI for the add tile, the server image
			// address built from filePath, or a file URI from diskPath. diskPath wins when both
			// are set.
			String tmpBmpPath = "";
			if (mGallery.filePath.equals("") && mGallery.diskPath.equals("")) {
				tmpBmpPath = "drawable://2130837575";
			} else {
				if (!mGallery.filePath.equals(""))
					tmpBmpPath = "http://app.gallery.example/images" + mGallery.filePath;
				if (!mGallery.diskPath.equals(""))
					tmpBmpPath = "file://" + mGallery.diskPath;
			}
			// loadImageSync blocks and is tried up to three times. If it still returns null,
			// createBitmap throws, and the catch leaves the tile's previous image in place.
			Bitmap mBitmap = ImageLoader.getInstance().loadImageSync(tmpBmpPath);
			if(mBitmap == null)
				mBitmap = ImageLoader.getInstance().loadImageSync(tmpBmpPath);
			if(mBitmap == null)
				mBitmap = ImageLoader.getInstance().loadImageSync(tmpBmpPath);
			Bitmap tmpBitmap = null;
			if (imageView != null) {
				try {
					tmpBitmap = Bitmap.createBitmap(mBitmap, (int) imageView
							.getX(), (int) imageView.getY(), mBitmap.getWidth(),
							mBitmap.getHeight(), matrix, true);
				} catch (Exception e) {
					tmpBitmap = null;
				}
				if (tmpBitmap != null)
					imageView.setImageBitmap(tmpBitmap);
			}
			// 设置图片点击事件
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Number of real photos, since the last entry is the add tile; it is passed to
					// the picker as a string extra.
					int img_count = imageArr.size() - 1;
					Gallery mGallery = imageArr.get(position);
					// The add tile needs storage permission before the picker opens; its result
					// comes back in onActivityResult. On denial, the denied permissions are handed
					// to PermissionActivity instead.
					if (mGallery.filePath.equals("") && mGallery.diskPath.equals("")) {
						PermissionUtil.checkPermission(EditMultipActivity.this,
								PermissionUtil.WRITE_SD_CARD_PERMISSIONS,
								new PermissionUtil.permissionInterface() {
									@Override
									public void success() {
										Intent intent = new Intent();
										intent.setClass(EditMultipActivity.this,
												SelectMultipActivity.class);
										intent.putExtra("type", "Select");
										intent.putExtra("photo_type", photo_type+"");
										intent.putExtra("photo_id", photo_id);
										intent.putExtra("img_count", img_count + "");
										startActivityForResult(intent,
												PhotoConstant.REQUEST_NEW_MULTIP_PHOTO_AGAIN);
									}

									@Override
									public void fail(List<String> permission) {

										Intent intent = new Intent(EditMultipActivity.this,
												PermissionActivity.class);
										intent.putExtra("permission", permission.toArray(new String[permission.size()]));
										startActivity(intent);
									}
								});
					} else {
						Intent intent = new Intent();
						intent.setClass(EditMultipActivity.this,
								EditPhotoActivity.class);
						// Stores the slot on the Gallery so onActivityResult can put the edited
						// copy back there and setBitmap can find the tile.
						mGallery.position = position;
						intent.putExtra("gallery", mGallery);
						intent.putExtra("photo_from", photo_from);
						startActivityForResult(intent, PhotoConstant.REQUEST_EDIT_PHOTO);
					}
				}
			});
			// 设置图片长按事件
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					Gallery mGallery = imageArr.get(position);
					// Returning false for the add tile shows no dialog and leaves the long press
					// unconsumed.
					if (mGallery.filePath.equals("") && mGallery.diskPath.equals(""))
						return false;
					new AlertDialog.Builder(EditMultipActivity.this)
							.setTitle(
									Utils.getAppString("toast_delete_information"))
							.setIcon(android.R.drawable.ic_delete)
							.setNegativeButton(Utils.getAppString("cancel"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									})
							.setPositiveButton(Utils.getAppString("sure"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Server photos have their path queued in
											// del_filePaths, and local photos are dropped from
											// changeArr. The item is then removed from the grid,
											// marked 4 and saved through GalleryDAO.
											Gallery mGallery = imageArr.get(position);
											if (!mGallery.filePath.equals("")) {
												del_filePaths += mGallery.filePath + ",";
											}
											
											if (!mGallery.diskPath.equals("")) {
												changeArr.remove(mGallery);
											}
											imageArr.remove(mGallery);
											mGallery.state = 4;
											GalleryDAO.getInstance().save(mGallery);
											// If the list now ends in a real photo, an add tile is
											// appended. Example: nine photos and no add tile,
											// delete one, eight photos remain, the last is real,
											// so an add tile is added back.
											Gallery gallery = imageArr.get(imageArr.size() - 1);
											if(!gallery.filePath.equals("") || !gallery.diskPath.equals(""))
												imageArr.add(new Gallery());
											imageAdapter.notifyDataSetChanged();
										}
									}).show();
					return true;
				}
			});
			// The tag carries the position so the shared listener knows which flag to set.
			mCheckBox.setTag(position);
			mCheckBox.setChecked(mSparseBooleanArray.get(position));
			mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
			return convertView;
		}

		CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSparseBooleanArray.put((Integer) buttonView.getTag(),
						isChecked);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks AppManager to finish existing instances of this class, then registers this one.
		AppManager.getAppManager().finishActivity(EditMultipActivity.class);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.multip_image_grid);
		this.initProgressBar();
		// Must be non-null, because the checks below call equals on it.
		story_action = getIntent().getStringExtra("story_action");
		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditMultipActivity.this.finish();
			}
		});

		tvSend = (TextView) findViewById(R.id.tv_send);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		if (story_action.equals("add_story"))
			tvTitle.setText(Utils.getAppString("add_bolaaw_story"));
		if (story_action.equals("edit_story"))
			tvTitle.setText(Utils.getAppString("edit_bolaaw_story"));
		if (story_action.equals("insert_story"))
			tvTitle.setText(Utils.getAppString("insert_bolaaw_story"));
		
		
		etContent = (EditText) this.findViewById(R.id.et_content);
		etContent.setVisibility(View.VISIBLE);
		// When EmojiFilter.checkEmoji rejects the text, the field is restored to lastStr with a
		// toast. That setText fires onTextChanged again, and with isText false the nested call
		// skips the check and only resets the flag.
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String currStr = s.toString();
				if(isText){
					if (EmojiFilter.checkEmoji(currStr)) {
						isText = true;
						lastStr = currStr;
					}else {
						isText = false;
						ToastUtil.toast(Utils.getAppString("chick_emoji"));
						etContent.setText(lastStr);
						etContent.setSelection(lastStr.length());
					}
				}else {
					isText = true;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		tvSend.setText(Utils.getAppString("save"));
		
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs a description and at least one real photo; a size of 1 means only
				// the add tile is present.
				if (etContent.getText().toString().equals("")) {
					Toast.makeText(
							EditMultipActivity.this,
							Utils.getAppString("content_is_null"),
							Toast.LENGTH_SHORT).show();
				} else {// 内容不为空
					if (imageArr.size() == 1) {
						Toast.makeText(
								EditMultipActivity.this,
								Utils.getAppString("not_select_picture"),
								Toast.LENGTH_SHORT).show();
					} else {
						tvSend.setEnabled(false);
						tvSend.setTextColor(Color.GRAY);
						try {
							mPbSubmit.show();
						} catch (Exception e) {

						}
						// Turns the picker text back into a numeric timestamp with
						// DateUtil.date2TimeStamp.
						long insert_time = Long.parseLong(DateUtil.date2TimeStamp(insertDateView.getValue(), "yyyy-MM-dd HH:mm:ss"));
						// Add and insert strip every add tile and upload the whole list, while
						// edit uploads only changeArr.
						if(!story_action.equals("edit_story")){
							// drop the empty placeholder items
							Iterator<Gallery> iterator = imageArr.iterator();
							while (iterator.hasNext()) {
								Gallery item = iterator.next();
								if (item.diskPath.equals("") && item.filePath.equals("")) {
									iterator.remove();
								}
							}
							// The chosen time gets +1; insert_story also clamps it inside the
							// bounds. Example: begin 5000, end 9000. A pick of 4000 gives "6001",
							// 9500 gives "8001", and 7000 gives "7001".
							if(story_action.equals("add_story"))
								time = (insert_time + 1) + "";
							if(story_action.equals("insert_story")){
								if(insert_time < begin_time)
									time = (begin_time + 1001) + "";
								else if(insert_time > end_time)
									time = (end_time - 999) + "";
								else 
									time = (insert_time + 1) + "";
							}
							uploadPicture(imageArr);
						}else{
							time = (insert_time + 1) + "";
							uploadPicture(changeArr);
						}
					}
				}
			}
		});

		type = getIntent().getStringExtra("type");
		// The photo_type extra must be a numeric string, or parseInt throws.
		photo_type = Integer.parseInt(getIntent().getStringExtra("photo_type"));
		ArrayList<Gallery> dataList = getIntent().getParcelableArrayListExtra("dataList");

		imageArr = new ArrayList<Gallery>();
		changeArr = new ArrayList<Gallery>();
		if (dataList != null) {
			imageArr.addAll(dataList);
		}
		
		// Story fields come from the last item of dataList, which must be non-null and non-empty
		// here. A time beginning "00" loses those two characters, so "00123456" becomes "123456",
		// unless it is exactly "0".
		if (story_action.equals("edit_story")) {
			Gallery gallery = dataList.get(dataList.size() - 1);
			content = gallery.content;
			etContent.setText(content);
			title = gallery.title;
			time = gallery.time;
			photo_id = gallery.photo_id;
			photo_type = gallery.photo_type;
			if(!time.equals("0") && time.substring(0, 2).equals("00"))
				time = time.substring(2);
			show_time = Long.parseLong(time);
			begin_time = 10000;
			end_time = Const.getNowTime();
		}else {	
			// Add starts the picker at the current time, with a lower bound of 10000.
			if (story_action.equals("add_story")) {
				begin_time = 10000;
				end_time = Const.getNowTime();
				show_time = end_time;
			}
			// Insert bounds come from the intent, defaulting to 0 when absent.
			if (story_action.equals("insert_story")) {
				begin_time = getIntent().getLongExtra("begin_time", 0);
				end_time = getIntent().getLongExtra("end_time", 0);
				show_time = end_time;
			}
		}
		
		insertDateView = (InfoItemView) this.findViewById(R.id.insert_date);
		insertDateView.setVisibility(View.VISIBLE);
		insertDateView.setValue(Utils.longTimeToDateStr(show_time));
		insertDateView.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	// The picker opens at the currently shown date within the bounds; onConfirm writes
            	// the chosen string back, and the save button reads it from there.
            	ChoiceDate cb = new ChoiceDate(EditMultipActivity.this, begin_time, end_time, Long.parseLong(DateUtil.date2TimeStamp(insertDateView.getValue(), "yyyy-MM-dd HH:mm:ss")), true);
            	cb.setOnButtonClickListener(new ChoiceDate.OnButtonClickListener() {
					@Override
					public void onConfirm(String content) {
						insertDateView.setValue(content);
					}
				});
            	cb.openDialog();
            }
        });
				
		// The add tile is appended only below nine items, so nine photos show no add tile.
		if(imageArr.size() < 9)
			imageArr.add(new Gallery());
		initGallery();
	}
	
	/**
	 * Must run after imageArr is built, because the adapter is created over that same list.
	 */
	private void initGallery() {
		imageAdapter = new ImageAdapter(this, imageArr);

		gridView = (GridView) this.findViewById(R.id.gridview);

		int screenWight = Utils.getScreenWight(this);
		int itemWidth = screenWight / 4;// 设置GridView组件每格的宽度

		gridView.setColumnWidth(itemWidth);// 设置组件的列宽度
		gridView.setAdapter(imageAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PhotoConstant.REQUEST_NEW_MULTIP_PHOTO_AGAIN:
			if (resultCode == PhotoConstant.RESULT_SELECT_MULTIP_PHOTO_AGAIN) {
				// Drops the add tile, appends the picks to both lists and re-adds the add tile if
				// there are fewer than nine items. Example: three photos plus the add tile make 4;
				// picking five gives 3, then 8, then 9 with the add tile.
				imageArr.remove(imageArr.size() - 1);
				ArrayList<Gallery> tmpArr = data.getParcelableArrayListExtra("dataList");
				imageArr.addAll(tmpArr);
				changeArr.addAll(tmpArr);
				if(imageArr.size() < 9)
					imageArr.add(new Gallery());
				imageAdapter.notifyDataSetChanged();
			}
			break;
		case PhotoConstant.REQUEST_EDIT_PHOTO:
			if (resultCode == PhotoConstant.RESULT_EDIT_PHOTO) {
				Gallery mGallery = data.getParcelableExtra("gallery");
				// set returns the item it replaced; that item is removed from changeArr and the
				// edited copy added. setBitmap then redraws only this tile.
				changeArr.remove(imageArr.set(mGallery.position, mGallery));
				changeArr.add(mGallery);
				setBitmap(mGallery);
			}
			break;
		default:
			break;
		}
	}

	@TargetApi(11)
	private void setBitmap(Gallery mGallery) {
		String tmpBmpPath = "";
		if (mGallery.filePath.equals("") && mGallery.diskPath.equals("")) {
			tmpBmpPath = "drawable://2130837575";
		} else {
			if (!mGallery.filePath.equals(""))
				tmpBmpPath = "http://app.gallery.example/images" + mGallery.filePath;
			if (!mGallery.diskPath.equals(""))
				tmpBmpPath = "file://" + mGallery.diskPath;
		}
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(tmpBmpPath);
		if(bitmap == null)
			bitmap = ImageLoader.getInstance().loadImageSync(tmpBmpPath);
		if(bitmap == null)
			bitmap = ImageLoader.getInstance().loadImageSync(tmpBmpPath);
		ImageView imgView = (ImageView) gridView.getChildAt(mGallery.position).findViewById(R.id.imageView1);

		Matrix matrix = new Matrix();
		// 旋转图片 动作
		matrix.postRotate(mGallery.angle);
		// 翻转图片 动作
		matrix.postScale(mGallery.mirrorX, mGallery.mirrorY);
		Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		imgView.setImageBitmap(mBitmap);
	}
	
	private void initProgressBar() {
		mPbSubmit = new ProgressDialog(this);
		// Style 0 is ProgressDialog.STYLE_SPINNER; making it non-cancelable keeps it up until
		// closeDialog.
		mPbSubmit.setProgressStyle(0);
		mPbSubmit.setTitle(null);
		mPbSubmit.setMessage(Utils.getAppString("uploading"));
		mPbSubmit.setCancelable(false);
	}
	
	/**
	 * Stamps state, text, time, type and user onto imageArr, changeArr and galleryList. It then
	 * sends galleryList with XFileUpload when the network is up, or saves locally through
	 * GalleryDAO otherwise.
	 */
	private void uploadPicture(ArrayList<Gallery> galleryList) {
		content = etContent.getText().toString();
		if(TextUtils.isEmpty(content)){
			ToastUtil.showShortToast(this, Utils.getAppString("please_fill_in_the_description"));
		}else{
			// New photos get ids built from this timestamp plus their index; with localTitle
			// "5000", index 2 gets "50002".
			String localTitle = System.currentTimeMillis() + "";
			for (int i = 0; i < imageArr.size(); i++) {
				Gallery g = imageArr.get(i);
				state = 2;
				if(galleryList.size() == 0 && del_filePaths.equals("")){
					state = 2;
				}
				if (g.filePath.equals("") && g.diskPath.equals("")){
					imageArr.remove(i);
				}else{
					if(g.photo_id.equals("")){//新增
						state = 1;
						g.photo_id = localTitle + i;
						// A new story uses the timestamp as its title, and an existing story keeps
						// its own title.
						if(photo_id.equals(""))
							g.title = localTitle;
						else
							g.title = title;
					}else{
						// Existing photos with no rotation and no mirroring get 4 if their path
						// occurs in del_filePaths, and otherwise keep 2; any rotation or mirroring
						// gives 3.
						if(g.angle == 0 && g.mirrorX == 1 && g.mirrorY == 1){
							if(del_filePaths.contains(g.filePath)){//删除
								state = 4;
							}
						}else{//编辑
							state = 3;
						}
						// Photos that are not being deleted set the story's photo_id, which makes
						// the request below an editFile.
						if(!del_filePaths.contains(g.filePath))
							photo_id = g.photo_id;
					}
					g.state = state;
					g.content = content;
					g.time = time;
					g.photo_type = photo_type;
					g.username = DorvitoService.USER_NAME;
					imageArr.set(i, g);
				}
			}
			
			// Every item in changeArr gets the same state: the last one from the loop, or 2 when
			// the two lists differ in size.
			if(changeArr.size() > 0){
				if(imageArr.size() != changeArr.size())
					state = 2;
				for (int j = 0; j < changeArr.size(); j++) {
					Gallery gall = changeArr.get(j);
					gall.state = state;
					gall.content = content;
					gall.time = time;
					gall.photo_type = photo_type;
					gall.username = DorvitoService.USER_NAME;
					changeArr.set(j, gall);
				}
			}

			// In edit mode galleryList is changeArr, so this sets those items again with the same
			// values.
			if (galleryList.size() > 0) {
				for (int k = 0; k < galleryList.size(); k++) {
					Gallery gg = galleryList.get(k);
					gg.content = content;
					gg.time = time;
					gg.state = state;
					galleryList.set(k, gg);
				}
			}

			if (NetUtil.isNetConned()) {
				Map<String, Object> argMap = new HashMap<String, Object>();
				argMap.put("content", content);
				// Only the "photo" type sends photo_type and title; an empty or "null" title is
				// replaced by the current millis.
				if (type.equals("photo")) {
					argMap.put("photo_type", photo_type);
					if(title.equals("") || title.equals("null"))
						title = System.currentTimeMillis() + "";
					argMap.put("title", title);
				}
				if (photo_id.equals("")) {
					argMap.put("type", "saveFile");
				} else {
					argMap.put("type", "editFile");
					argMap.put("photo_id", photo_id);
					// Drops the final comma, so "a.jpg,b.jpg," is sent as "a.jpg,b.jpg".
					if(del_filePaths.length() > 0)
						argMap.put("del_filePaths", del_filePaths.substring(0, del_filePaths.length() - 1));
				}
				argMap.put("time", time);
				argMap.put("username", DorvitoService.USER_NAME);
				
				XFileUpload.uploadMultipFile(new XFileUpload.XFileCallback() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						System.out.println("----EditMultipActivity--uploadPicture--onSuccess----");
						BlJSON blJson = new BlJSON(result);
						// A true "result" in the reply sends message 0 with the raw reply;
						// anything else sends 1, the failure path.
						boolean success = blJson.getBoolean("result");
						if (success) {
							Message msg = mHandler.obtainMessage(0, result);
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						System.out.println("----EditMultipActivity--uploadPicture--onError----");
						if(story_action.equals("add_story"))
							GalleryDAO.getInstance().save(imageArr);
						if (changeArr.size() == 0 && imageArr.size() > 0 && state == 2)
							GalleryDAO.getInstance().save(imageArr);

						if (changeArr.size() > 0 && imageArr.size() > 0 && state == 2)
							GalleryDAO.getInstance().save(changeArr);
						
						if (story_action.equals("insert_story"))
							GalleryDAO.getInstance().save(imageArr);
						
						EventBus.getDefault()
								.post(new Event("LOCAL_UPDATE_BOLAAW_STORY",time));
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
						super.onCancelled(cex);
						System.out.println("----EditMultipActivity--uploadPicture--onCancelled----");
					}

					@Override
					public void onFinished() {
						super.onFinished();
						System.out.println("----EditMultipActivity--uploadPicture--onFinished----");
					}

				}, type, argMap, galleryList);
			} else {
				// Add and insert save imageArr; with state 2, imageArr is saved when changeArr is
				// empty, and changeArr otherwise.
				if(story_action.equals("add_story"))
					GalleryDAO.getInstance().save(imageArr);
				if (changeArr.size() == 0 && imageArr.size() > 0 && state == 2)
					GalleryDAO.getInstance().save(imageArr);

				if (changeArr.size() > 0 && imageArr.size() > 0 && state == 2)
					GalleryDAO.getInstance().save(changeArr);
				
				if (story_action.equals("insert_story"))
					GalleryDAO.getInstance().save(imageArr);
				
				EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY",time));
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			AppManager.getAppManager().finishActivity(this);
			if (mPbSubmit != null) {
				mPbSubmit.dismiss();
				mPbSubmit = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Carries upload outcomes back to the main thread: 0 is success with the server reply, 1 is
	 * save failure with result code 2001, 2 is network trouble, and 444 runs storyUpOver. Each of
	 * these finishes the screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final BlJSON blJson = new BlJSON(msg.obj.toString());
				// This local type is the server's reply type and shadows the field.
				String type = blJson.getString("type");
				final String bTitle = blJson.getString("title");
				final String times = blJson.getString("times");
				final String photo_ids = blJson.getString("photo_ids");
				final String filePaths = blJson.getString("filePaths");
				final String file_path;
				// photo_ids, times and filePaths are comma lists matched by index. Each entry is
				// saved as a Gallery record and gets a 150x150 image preloaded on a pool thread.
				// Example: "a,b,c" gives index 2, so the thread handling the third path posts the
				// refresh event.
				if(!photo_ids.equals("")){
					final String[] photo_idArr = photo_ids.split(",");
					final String[] timeArr = times.split(",");
					final String[] filePathArr = filePaths.split(",");
					int index = photo_idArr.length - 1;
					file_path = filePathArr[index];
					for (int i = 0; i < photo_idArr.length; i++) {
						final int fileIndex = i;
						final String filePath = filePathArr[fileIndex];
						ThreadManager.getLongPool().execute(new Runnable() {
							@Override
							public void run() {
								ImageSize imageSize = new ImageSize(150, 150, 0);
								String photoPath = "http://app.gallery.example/images" + filePath;
								Bitmap mBitmap = ImageLoader.getInstance().loadImageSync(photoPath, imageSize,BolaawApplication.ChatImgOptions());
								if(mBitmap == null)
									mBitmap = ImageLoader.getInstance().loadImageSync(photoPath, imageSize,BolaawApplication.ChatImgOptions());
								if(mBitmap == null)
									mBitmap = ImageLoader.getInstance().loadImageSync(photoPath, imageSize,BolaawApplication.ChatImgOptions());
								if(filePath.equals(file_path))
									EventBus.getDefault().post(
											new Event(
													"LOCAL_UPDATE_BOLAAW_STORY",time));
							}
						});
						
						Gallery gallery = new Gallery();
						gallery.username = DorvitoService.USER_NAME;
						gallery.photo_id = photo_idArr[fileIndex];
						gallery.title = title;
						gallery.content = etContent.getText().toString();
						gallery.filePath = filePath;
						gallery.photo_type = photo_type;
						gallery.time = timeArr[fileIndex];
						GalleryDAO.getInstance().save(gallery);
					}
				}
				
				// After a new upload, when the user record exists, the uploaded paths and the text
				// joined by Const.MARK are posted. The event name depends on whether photo_type is
				// 1.
				if (type.equals("saveFile")) {
					User user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
					if (user != null) {
					if (photo_type == 1) {
						EventBus.getDefault().post(
								new Event("action_upload_inside_pic_to_msg",
										filePaths + Const.MARK + etContent.getText().toString()));
					}else{
						EventBus.getDefault().post(
								new Event("action_upload_pic_to_center_msg",
										filePaths + Const.MARK + etContent.getText().toString()));
					}
					}
				}
				
				// After an edit, the story's title, content and time are updated locally. Rows for
				// server-deleted paths are removed, and cached images for edited paths are evicted
				// so they reload.
				if (type.equals("editFile")) {
					String bContent = blJson.getString("content");
					String bTime = blJson.getString("time");
					GalleryDAO.getInstance().updateTitleAndContent(DorvitoService.USER_NAME, photo_id, bTitle, bContent, bTime);
					String del_filePaths = blJson.getString("del_filePaths");
					if(del_filePaths.length() > 0){
						String[] delArr = del_filePaths.split(",");
						for (String path : delArr)
							GalleryDAO.getInstance().delPhotoForFilePath(path);
					}
					
					String edit_filePaths = blJson.getString("edit_filePaths");
					if(edit_filePaths.length() > 0){
						String[] editArr = edit_filePaths.split(",");
						for (String path : editArr)
							ImageUtils.delFormCache("http://app.gallery.example/images" + path);
					}
				}
				
				closeDialog();
				EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY",time));
				EditMultipActivity.this.finish();
				break;
			case 1:
				ToastUtil.toast(Utils.getAppString("toast_save_failed"));
				closeDialog();
				setResult(2001);
				EditMultipActivity.this.finish();
				break;
			case 2:
				closeDialog();
				ToastUtil.toast(Utils.getAppString("toast_network_anomaly"));
				EditMultipActivity.this.finish();
				break;
			case 444:
				storyUpOver();
				break;
			default:
				closeDialog();
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		// Stops ImageLoader's pending work while the screen is not visible.
		ImageLoader.getInstance().stop();
		super.onStop();
	}

	/**
	 * Reports through a toast and the log how many items the adapter has flagged as checked.
	 */
	public void btnChoosePhotosClick(View v) {
		ArrayList<Gallery> selectedItems = imageAdapter.getCheckedItems();
		Toast.makeText(EditMultipActivity.this,
				"Total photos selected: " + selectedItems.size(),
				Toast.LENGTH_SHORT).show();
		Log.d(EditMultipActivity.class.getSimpleName(),
				"Selected Items: " + selectedItems.toString());
	}
	
    /**
     * Posts the refresh event with the current time, then closes the dialog and finishes.
     */
    private void storyUpOver() {
    	EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY",time));
		closeDialog();
		finish();
	}
	
	/**
	 * Sets the field to null after dismissing, and prints any exception from dismiss instead of
	 * throwing it.
	 */
	private void closeDialog() {
		if (mPbSubmit != null) {
			try {
				mPbSubmit.dismiss();
				mPbSubmit = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
