/*
 * Lays out photo cells in a fixed grid. setImagesData derives the cell size and the column and row
 * counts, and it adds, reuses or removes child views to match. onMeasure and onLayout then size
 * and place the cells from those fields alone. Until setImagesData has run, rows is 0 and the grid
 * measures as empty. Each cell's click handler starts GalleryBrowserActivity with a copy of the
 * full list.
 */
package com.dorvito.function.photos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvito.constant.BolaawApplication;
import com.dorvito.main.model.Gallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of up to nine photos: three columns, or two for exactly four photos. A tap on a cell opens
 * the whole list in GalleryBrowserActivity at that photo.
 */
public class NineGridlayout extends ViewGroup {

	private static final int MAX_COUNT = 9;
	private static final int GAP_DP = 4;

	/**
	 * The whole list is kept. Only the first nine get cells, but a tap sends every entry to the
	 * browser.
	 */
	private List<Gallery> images = new ArrayList<Gallery>();
	private String username = "";
	/**
	 * Together with the three fields below, set by setImagesData and read by onMeasure and
	 * onLayout.
	 */
	private int columns = 3;
	private int rows = 0;
	private int cellSize = 0;
	private int gap = 0;

	public NineGridlayout(Context context) {
		super(context);
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the images in a grid as wide as (screen width - 80dp) * rate and returns that width.
	 * Cell views are reused from the previous data.
	 */
	public int setImagesData(String username, List<Gallery> images, double rate) {
		ScreenTools tools = ScreenTools.instance(getContext());
		// Example: a 1080 px screen at density 3 with rate 1 gives (1080 - 240) * 1 = 840.
		int totalWidth = (int) ((tools.getScreenWidth() - tools.dip2px(80)) * rate);
		this.username = username;
		this.images = images;
		gap = tools.dip2px(GAP_DP);
		// The size always comes from three columns, so four photos in two columns keep the same
		// cell size. Example: (840 - 24) / 3 = 272.
		cellSize = (totalWidth - 2 * gap) / 3;
		int count = Math.min(images.size(), MAX_COUNT);
		columns = count == 4 ? 2 : 3;
		// Rounds up: 5 photos give (5 + 2) / 3 = 2 rows, 4 photos give (4 + 1) / 2 = 2, and none
		// give 0.
		rows = (count + columns - 1) / columns;

		// Surplus cells are dropped from the end. The cast below expects every remaining child to
		// be a CustomImageView, like the ones this method adds.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		for (int i = 0; i < count; i++) {
			CustomImageView cell;
			if (i < getChildCount()) {
				cell = (CustomImageView) getChildAt(i);
			} else {
				cell = new CustomImageView(getContext());
				cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
				addView(cell);
			}
			// Reused cells are bound again, so they get the new image and a click handler for the
			// new position.
			bindCell(cell, i);
		}
		requestLayout();
		return totalWidth;
	}

	private void bindCell(CustomImageView cell, final int position) {
		Gallery gallery = images.get(position);
		// An empty filePath marks a photo that exists only on disk, and it is loaded through a
		// file Uri instead.
		String photoPath = "http://app.photohost.example/images" + gallery.filePath;
		if (gallery.filePath.equals("")) {
			photoPath = Uri.fromFile(new File(gallery.diskPath)).toString();
		}
		ImageLoader.getInstance().displayImage(photoPath, cell, BolaawApplication.ChatImgOptions());
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), GalleryBrowserActivity.class);
				Bundle bundle = new Bundle();
				// putParcelableArrayList needs an ArrayList, and the copy keeps later changes to
				// images out of the launched screen.
				bundle.putParcelableArrayList("gallerys", new ArrayList<Gallery>(images));
				intent.putExtras(bundle);
				intent.putExtra("position", position);
				if (!TextUtils.isEmpty(username)) {
					intent.putExtra("username", username);
				}
				getContext().startActivity(intent);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every cell is measured as an exact square of cellSize.
		int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// Example with 5 photos, cell 272 and gap 12: width 3 * 272 + 2 * 12 = 840, height 2 * 272
		// + 12 = 556.
		int width = rows == 0 ? 0 : columns * cellSize + (columns - 1) * gap;
		int height = rows == 0 ? 0 : rows * cellSize + (rows - 1) * gap;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Row-major placement. Example: i = 4 in three columns is column 1, row 1, so left and
			// top are padding + 284.
			int left = getPaddingLeft() + (i % columns) * (cellSize + gap);
			int top = getPaddingTop() + (i / columns) * (cellSize + gap);
			getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
		}
	}
}
