/*
 * Lets the user pick photos in two steps: first an album in SelectPhotoDirFragment, then photos
 * from that album in SelectPhotoFragment, both shown in one frame. Settings arrive as string
 * intent extras and are passed on as bundle arguments to each fragment. The fragments report back
 * through the two listener interfaces, and each photo callback replaces the stored selection after
 * sorting it by oldPhotoID. The save button requires the existing plus newly selected total to be
 * between 1 and 9, and for the "Select" type it returns the list with
 * RESULT_SELECT_MULTIP_PHOTO_AGAIN. The activity registers with AppManager on create and is
 * removed from it on destroy.
 */
package com.dorvito.function.photos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.function.photos.fragment.SelectPhotoDirFragment;
import com.dorvito.function.photos.fragment.SelectPhotoFragment;
import com.dorvito.main.model.Gallery;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 作用：可以显示photo文件夹下的图片文件 ，可以选择图片。 用到的fragment是SelectPhotoDirFragment.java，
 * SelectPhotoFragment.java
 * 
 * 
 */
public class SelectMultipActivity extends BlActivity implements View.OnClickListener,
		SelectPhotoDirFragment.DirItemClickListener, SelectPhotoFragment.PhotoItemClickListener {
	/*********************** Activity 核心成员变量 **************************/
	private FragmentManager manager;
	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_send;

	/********************** 2个显示图片的 fragment ********************/
	private Fragment select_dir;
	/**
	 * Built anew each time an album is opened.
	 */
	private Fragment select_photo;

	/********************** 传递过来的变量 ********************************/
	private String photo_id;
	/** 过来跳转过来的type */
	private String type;
	/** 哪一类的图片 */
	private int photo_type = PhotoConstant.PHOTO_TYPE_my_story;
	/** 此处的图片的数量，用于控制界面显示的多图 */
	private int img_count = 0;
	/*******************************************************/
	/** 选中图片的集合类 */
	private ArrayList<Gallery> selectedItemArr = new ArrayList<Gallery>();
	/** 当前 fragment 的名字 比如 dir，photo */
	private String curFragmentTag = "";
	/** 是否是插入故事页 */
	private boolean insert_story = false;
	
	/** 之前已经选择的图片类型 (用于照片不能重复选择) */
	private String select_photo_type = ""; 
	

	/**
	 * Activity ---- onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(SelectMultipActivity.this);
		// 初始化数据
		type = getIntent().getStringExtra(PhotoConstant.SELECTOR_TYPE);
		insert_story = getIntent().getBooleanExtra("insert_story", false);
		// The extra must be present and numeric: Integer.parseInt throws NumberFormatException on
		// null or non-numeric text.
		photo_type = Integer.parseInt(getIntent().getStringExtra(
				PhotoConstant.PHOTO_TYPE));
		photo_id = getIntent().getStringExtra("photo_id");
		// A missing photo_id becomes an empty string, so later code never sees null.
		if (photo_id == null) {
			photo_id = "";
		}
		// 此处的图片的数量
		img_count = Integer.parseInt(getIntent().getStringExtra("img_count"));
		initFragment();
	}

	/**
	 * 加载dir_fragment
	 */
	private void initFragment() {
		// The layout is set here, so the views exist before the album fragment is shown.
		setContentView(R.layout.activity_selete_photos);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(Utils.getAppString("choose_album"));
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setText(Utils.getAppString("save"));
		tv_send.setOnClickListener(this);

		manager = getSupportFragmentManager();
		show_select_dir();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(SelectMultipActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// From the album list, back closes the screen. From the photo grid, it returns to the
			// album list.
			if (select_dir != null && select_dir.isVisible()) {
				finish();
			}
			if (select_photo != null && select_photo.isVisible()) {
				show_select_dir();
			}
			break;
		case R.id.tv_send: 
			// The limit counts images already present plus the new picks: img_count 3 with 6 picks
			// gives 9 and is accepted, while 3 with 7 gives 10 and is rejected.
			if ((img_count + selectedItemArr.size()) == 0) {
				Toast.makeText(this, Utils.getAppString("not_select_picture") ,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if ((img_count + selectedItemArr.size()) > 9) {
				String msg = this.getResources().getString(
						R.string.choose_only_9_pictures);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// For any other type the button shows no message, returns no result and leaves the
			// screen open.
			if (type.equals(PhotoConstant.SELECTOR_TYPE_select)) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("dataList", selectedItemArr);
				setResult(PhotoConstant.RESULT_SELECT_MULTIP_PHOTO_AGAIN,intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示dir_fragment
	 */
	private void show_select_dir() {
		FragmentTransaction transaction = manager.beginTransaction();
		// The album fragment is added only once and then shown or hidden, so it keeps its state.
		if (select_dir == null) {
			select_dir = new SelectPhotoDirFragment();
			Bundle bundle = new Bundle();
			bundle.putString(PhotoConstant.SELECTOR_TYPE, type);
			bundle.putString(PhotoConstant.PHOTO_TYPE , String.valueOf(photo_type));
			bundle.putString("img_count", String.valueOf(img_count));
			select_dir.setArguments(bundle);
			transaction.add(R.id.selete_frameLayout, select_dir);
		} else {
			transaction.show(select_dir);
		}
		if (select_photo != null) {
			// The photo fragment is removed, not hidden, so its current picks in the fragment are
			// dropped. Only selectedItemArr keeps what was last reported.
			transaction.remove(select_photo);
		}
		transaction.commit();
		tv_title.setText(Utils.getAppString("choose_album"));
		// Saving is offered only on the photo grid.
		tv_send.setVisibility(View.GONE);
	}

	/**
	 * 显示photo_framgent
	 */
	private void show_select_photo(ArrayList<Gallery> imageArr) {
		FragmentTransaction transaction = manager.beginTransaction();

		select_photo = new SelectPhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putString(PhotoConstant.SELECTOR_TYPE, type);
		bundle.putString(PhotoConstant.PHOTO_TYPE , String.valueOf(photo_type));
		bundle.putString("img_count", String.valueOf(img_count));
		bundle.putParcelableArrayList("imageArr", imageArr);

		select_photo.setArguments(bundle);
		transaction.add(R.id.selete_frameLayout, select_photo);

		// Hiding rather than removing keeps the album list intact for the return trip.
		if (!(null == select_dir)) {
			transaction.hide(select_dir);
		}
		
		transaction.commit();
		
		tv_title.setText(Utils.getAppString("select_picture"));
		tv_send.setVisibility(View.VISIBLE);
		// The button text depends on the selector type: "Select" gets the confirm label and other
		// types get the send label.
		if (type.equals(PhotoConstant.SELECTOR_TYPE_select)) {
			tv_send.setText(Utils.getAppString("sure"));
		} else {
			tv_send.setText(Utils.getAppString("send_picture"));
		}
	}

	/**
	 * 自定义接口 点击相应的图片组,跳转到下一级
	 */
	@Override
	public void onDirClick(ArrayList<Gallery> imageArr) {
		show_select_photo(imageArr);
	}

	/**
	 * 用接口传值 接口。获取从fragment选择的值
	 */
	@Override
	public void onPhotoClick(ArrayList<Gallery> itemArr) {
		// The fragment's own list is sorted in place and then kept by reference, not copied.
		Collections.sort(itemArr, comparator); 
		selectedItemArr = itemArr;
	}
	
	
	// 排序
	Comparator<Gallery> comparator = new Comparator<Gallery>() { 
		@Override
		public int compare(Gallery g1, Gallery g2) {
			int result = 0;

			// oldPhotoID must parse as a long. Comparing numbers gives numeric order: "12" sorts
			// after "5", unlike string order.
			long id1 = Long.parseLong(g1.oldPhotoID);
			long id2 = Long.parseLong(g2.oldPhotoID);

			if (id1 - id2 > 0) {
				result = 1;
			}
			if (id1 - id2 == 0){
				result = 0;
			}
			if (id1 - id2 < 0){
				result = -1;
			}
			return result;
		}
	};

}
