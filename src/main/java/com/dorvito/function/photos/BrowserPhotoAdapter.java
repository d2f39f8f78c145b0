/*
 * Binds a list of photo groups to list rows, one group per row, showing a single sized image or a
 * nine-grid, the group's text, an upload-state badge and a formatted time. getView sorts each
 * group in place and picks the layout by group size; for a single image it calls handlerOneImage,
 * which sizes the view, loads and transforms the bitmap and opens GalleryBrowserActivity on tap.
 * The owning user is looked up once in the constructor, and its username is passed to the grid and
 * the browser. Edit and delete taps go by row position to the listener set through
 * setOnItemDeleteClickListener, and addFirst prepends a group.
 */
package com.dorvito.function.photos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.User;
import com.dorvito.util.SortUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BrowserPhotoAdapter extends BaseAdapter {

	/**
	 * Looked up once from UserDAO by the username given to the constructor; getView and the image
	 * tap read its username.
	 */
	private User mUser;
	// 填充数据的list
	private ArrayList<ArrayList<Gallery>> datalist;
	private Context context;
	private onItemObjListener mOnItemObjListener;

	/** 构造器， 将上下文环境和需要的数据传递进来 **/
	public BrowserPhotoAdapter(Context context, String username, ArrayList<ArrayList<Gallery>> datalist) {
		this.context = context;
		// 将数据保存下来
		this.datalist = datalist;
		this.mUser = UserDAO.getInstance().findByUsername(username);
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The group is sorted in place with SortUtils.storyImgSort on every bind, so the list held
		// by the caller is reordered too, and index 0 below is the first item after sorting.
		final List<Gallery> itemList = datalist.get(position);
		// 对集合进行排序
		Collections.sort(itemList, SortUtils.storyImgSort);
		// Views are inflated and looked up only for a fresh row; recycled rows reuse the
		// ViewHolder stored as the tag. Delete and edit start hidden, and nothing in this adapter
		// shows them again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_browser_photo, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.ivMore = (NineGridlayout) convertView.findViewById(R.id.iv_ngrid_layout);
			viewHolder.ivOne = (CustomImageView) convertView.findViewById(R.id.iv_oneimage);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.tvDel = (TextView) convertView.findViewById(R.id.tvDel);
			viewHolder.tvDel.setVisibility(View.GONE);
			viewHolder.tvEdit = (TextView) convertView.findViewById(R.id.tvEdit);
			viewHolder.tvEdit.setVisibility(View.GONE);
			viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
			viewHolder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
			viewHolder.ivFail = (ImageView) convertView.findViewById(R.id.ivFail);

			convertView.setTag(viewHolder);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		// Listeners are reattached on every bind so a recycled row reports its current position;
		// mOnItemObjListener must be set before a tap arrives.
		viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemObjListener.onEditClick(position);
			}
		});
		viewHolder.tvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnItemObjListener.onDeleteClick(position);

			}
		});
		// An empty group clears the row and returns early, because the text and time below read
		// item 0.
		if (itemList.isEmpty()) {
			viewHolder.ivMore.setVisibility(View.GONE);
			viewHolder.ivOne.setVisibility(View.GONE);
			viewHolder.tvContent.setText("");
			viewHolder.ivFail.setVisibility(View.GONE);
			viewHolder.tvTime.setText("");
			return convertView;
		} else if (itemList.size() == 1) {
			viewHolder.ivMore.setVisibility(View.GONE);
			viewHolder.ivOne.setVisibility(View.VISIBLE);
			handlerOneImage(viewHolder, itemList.get(0), 0.7d);
		} else {
			viewHolder.ivMore.setVisibility(View.VISIBLE);
			viewHolder.ivOne.setVisibility(View.GONE);
			viewHolder.ivMore.setImagesData(mUser.username, itemList, 0.7d);
		}
		viewHolder.tvContent.setText(itemList.get(0).content);
		viewHolder.ivFail.setVisibility(View.GONE);

		for (int i = 0; i < itemList.size(); i++) {
			// Shows the badge when any item has a state above zero other than 5, and picks the
			// fail or uploading icon by Const.canSynStroy; the loop stops at the first such item.
			if (itemList.get(i).state > 0 && itemList.get(i).state != 5) {
				viewHolder.ivFail.setVisibility(View.VISIBLE);
				Bitmap bm = null;
				if (Const.canSynStroy) {
					bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_fail);
				} else {
					bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_uploading);
				}
				viewHolder.ivFail.setImageBitmap(bm);
				break;
			}
		}
		// 原生日期
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		long time;
		// A time of "0", or one that does not start with "00", is parsed whole; otherwise the two
		// leading characters are dropped, so "00123" parses as 123.
		if (itemList.get(0).time.equals("0") || !itemList.get(0).time.substring(0, 2).equals("00")) {
			time = Long.parseLong(itemList.get(0).time);
		} else {
			time = Long.parseLong(itemList.get(0).time.substring(2));
		}
		Date mDate = new Date(time);
		String retStrFormatNowDate = formatter.format(mDate);
		// For times at or below this fixed bound, the printed year is lowered by one, padded to
		// four digits and, unless it is now 0, given a minus sign: a printed year of 5 becomes 4,
		// which gives "-0004年" followed by the rest of the formatted text.
		if (time < 0 && time <= Long.parseLong("-62167420800000")) {
			long year = Long.parseLong(retStrFormatNowDate.split("年")[0]) - 1;
			String yearStr = "";
			if (year < 10) {
				yearStr = "000" + year;
			} else if (year > 9 && year < 100) {
				yearStr = "00" + year;
			} else if (year > 99 && year < 1000) {
				yearStr = "0" + year;
			} else {
				yearStr = year + "";
			}
			retStrFormatNowDate = yearStr + "年" + retStrFormatNowDate.split("年")[1];
			if (year != 0) {
				retStrFormatNowDate = "-" + retStrFormatNowDate;
			}
		}
		viewHolder.tvTime.setText(retStrFormatNowDate);
		return convertView;
	}

	class ViewHolder {
		// 报头头像
		public ImageView ivHead;
		// 报头姓名
		public TextView tvName;
		// 正文
		public TextView tvContent;
		// 图片gird容器
		public NineGridlayout ivMore;
		// 图片单图
		public CustomImageView ivOne;
		// 底部发送时间
		public TextView tvTime;
		// 删除
		public TextView tvDel;
		// 编辑
		public TextView tvEdit;
		public TextView tvMonth;
		public TextView tvDay;
		public ImageView ivFail;
	}

	/**
	 * Receives the row position of edit and delete taps.
	 */
	public interface onItemObjListener {

		public void onEditClick(int position);

		public void onDeleteClick(int position);
	}

	public void setOnItemDeleteClickListener(onItemObjListener mPhotoDeleteListener) {

		this.mOnItemObjListener = mPhotoDeleteListener;

	}

	/**
	 * Fits the image into a box as wide as the screen minus 80dp, times rate: the longer side is
	 * capped at that width and the other side follows the image's ratio. With a 588px box and a
	 * 300 by 600 image whose height converts to 900px, the height becomes 588 and the width
	 * 588*300/600 = 294.
	 */
	private void handlerOneImage(final ViewHolder viewHolder, final Gallery gallery, Double rate) {
		ScreenTools instance = ScreenTools.instance(context);
		int totalWidth = (int) ((instance.getScreenWidth() - instance.dip2px(80)) * rate);
		int showWidth = instance.dip2px(gallery.width);
		int showHeight = instance.dip2px(gallery.height);

		if (gallery.width <= gallery.height) {// 当宽度不大于高度
			if (showHeight > totalWidth) {
				showHeight = totalWidth;
				showWidth = showHeight * gallery.width / gallery.height;
			}
		} else {
			if (showWidth > totalWidth) {
				showWidth = totalWidth;
				showHeight = showWidth * gallery.height / gallery.width;
			}
		}
		ViewGroup.LayoutParams layoutParams = viewHolder.ivOne.getLayoutParams();
		layoutParams.height = showHeight;
		layoutParams.width = showWidth;
		viewHolder.ivOne.setLayoutParams(layoutParams);
		viewHolder.ivOne.setClickable(true);
		viewHolder.ivOne.setScaleType(ImageView.ScaleType.FIT_XY); // 拉伸
		ImageSize targetSize = new ImageSize(200, 200, 0);
		// A non-empty filePath is appended to the remote image base; an empty one falls back to
		// the local diskPath as a file URI.
		String photoPath = "http://app.photohost.example/images" + gallery.filePath;
		if (gallery.filePath.equals("")) {
			photoPath = Uri.fromFile(new File(gallery.diskPath)).toString();
		}
		// 设置图片
		Bitmap mBitmap = ImageLoader.getInstance().loadImageSync(photoPath, targetSize,
				BolaawApplication.ChatImgOptions());
		if (null == mBitmap) {
			mBitmap = ImageLoader.getInstance().loadImageSync(photoPath, targetSize,
					BolaawApplication.ChatImgOptions());
		}
		if (null == mBitmap) {
			mBitmap = ImageLoader.getInstance().loadImageSync(photoPath, targetSize,
					BolaawApplication.ChatImgOptions());
		}
		if (null != mBitmap) {
			// Transforms only when angle is non-zero or a mirror factor is not 1; the rotation is
			// applied first and then the mirror scale, where a factor of -1 flips that axis, and
			// the whole bitmap is redrawn with filtering.
			if (gallery.angle != 0 || gallery.mirrorX != 1 || gallery.mirrorY != 1) {
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();

				matrix.postRotate(gallery.angle);
				matrix.postScale(gallery.mirrorX, gallery.mirrorY);

				int lock_width = mBitmap.getWidth();
				int lock_height = mBitmap.getHeight();
				// 对整张图片做变换
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
						lock_width, lock_height, matrix, true);

			}
		}
		if (null != mBitmap) {
			viewHolder.ivOne.setImageBitmap(mBitmap);
		} else {
			// If every synchronous attempt returned null, the image loads asynchronously instead,
			// with a placeholder while loading and on failure; a cancelled load shows the
			// placeholder and starts one more display call.
			ImageLoader.getInstance().displayImage(photoPath, viewHolder.ivOne,
					BolaawApplication.ChatImgOptions(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							viewHolder.ivOne.setImageResource(R.drawable.img_no_head);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							viewHolder.ivOne.setImageResource(R.drawable.img_no_head);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							viewHolder.ivOne.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							viewHolder.ivOne.setImageResource(R.drawable.img_no_head);
							ImageLoader.getInstance().displayImage(imageUri, viewHolder.ivOne,
									BolaawApplication.ChatImgOptions());
						}
					});
		}
		viewHolder.ivOne.setTag(photoPath);

		viewHolder.ivOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap opens the browser with a one-item list holding only this image, at
				// position 0, together with the user's username.
				ArrayList<Gallery> listData = new ArrayList<>();
				listData.add(gallery);
				Intent intent = new Intent(context,GalleryBrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("gallerys", listData);
				intent.putExtras(bundle);
				intent.putExtra("position", 0);
				intent.putExtra("username", mUser.username);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * Prepends a group to the shared list and refreshes, so every existing row's position, which
	 * is what the edit and delete callbacks receive, grows by one.
	 */
	public void addFirst(ArrayList<Gallery> mGalleryList) {
		datalist.add(0, mGalleryList);
		notifyDataSetChanged();
	}

}
