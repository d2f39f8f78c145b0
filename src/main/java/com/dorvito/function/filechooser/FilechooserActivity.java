/*
 * Keeps the directory shown in current and its filtered, sorted children in entries, which the
 * list adapter renders with FileHolder. A tap on a directory or the up button calls showDir to
 * replace the listing. A tap on a file or confirm calls returnSelection, which puts the three
 * one-item lists into the result and finishes. The item type read in onCreate decides what showDir
 * lists and whether the confirm button appears.
 */
package com.dorvito.function.filechooser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.holder.BaseHolder;
import com.dorvito.main.adapter.CustomBaseAdapter;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses external storage to pick one file (ItemType.FILE: tap it) or one directory
 * (ItemType.DIRECTORY: only directories are listed; confirm picks the one shown). The result
 * holds the path, the size as a decimal byte count and the name, each in a one-item list; a
 * cancel returns no data.
 */
public class FilechooserActivity extends BlActivity implements View.OnClickListener {

	/** Spelled "filechoser", as the callers put it. */
	private static final String EXTRA_ITEM_TYPE = "com.dorvito.filechoser:item-type";
	/**
	 * The result keys use "filechooser", unlike the extra key above.
	 */
	private static final String RESULT_PATHS = "com.dorvito.filechooser:selected-paths";
	private static final String RESULT_SIZES = "com.dorvito.filechooser:selected-sizes";
	private static final String RESULT_NAMES = "com.dorvito.filechooser:selected-names";

	private ItemType itemType;
	/**
	 * The external storage root; the up button is disabled there.
	 */
	private File root;
	private File current;
	private final List<File> entries = new ArrayList<File>();
	private CustomBaseAdapter<File> adapter;
	private TextView tvPath;
	private TextView tvUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_filechooser);
		// "com.dorvito.filechooser:selection-mode" is always SelectionMode.SINGLE_ITEM.
		itemType = (ItemType) getIntent().getSerializableExtra(EXTRA_ITEM_TYPE);
		// An intent with no item type means file picking.
		if (itemType == null) {
			itemType = ItemType.FILE;
		}
		boolean pickDirectory = itemType == ItemType.DIRECTORY;

		((TextView) findViewById(R.id.tv_fc_title)).setText(
				Utils.getAppString(pickDirectory ? "fc_select_folder" : "fc_select_file"));
		tvPath = (TextView) findViewById(R.id.tv_fc_path);
		tvUp = (TextView) findViewById(R.id.tv_fc_up);
		tvUp.setText(Utils.getAppString("fc_parent_dir"));
		tvUp.setOnClickListener(this);
		TextView tvCancel = (TextView) findViewById(R.id.tv_fc_cancel);
		tvCancel.setText(Utils.getAppString("fc_cancel"));
		tvCancel.setOnClickListener(this);
		TextView tvConfirm = (TextView) findViewById(R.id.tv_fc_confirm);
		tvConfirm.setText(Utils.getAppString("fc_confirm"));
		tvConfirm.setOnClickListener(this);
		tvConfirm.setVisibility(pickDirectory ? View.VISIBLE : View.GONE);

		ListView listView = (ListView) findViewById(R.id.lv_fc);
		adapter = new CustomBaseAdapter<File>(entries) {
			@Override
			protected BaseHolder<File> getHolder() {
				return new FileHolder();
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				File file = entries.get(pos);
				// In directory mode only directories are listed, so a tap there always navigates
				// and picking goes through confirm.
				if (file.isDirectory()) {
					showDir(file);
				} else {
					returnSelection(file);
				}
			}
		});

		// Listing starts at external storage, which is also as far up as the up button goes.
		root = Environment.getExternalStorageDirectory();
		showDir(root);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fc_up:
			// showDir disables this button at root, so it cannot climb above the storage root.
			showDir(current.getParentFile());
			break;
		case R.id.tv_fc_confirm:
			// Returns the directory being shown, not a tapped entry.
			returnSelection(current);
			break;
		case R.id.tv_fc_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Lists a directory: directories first, then files (none when picking a directory), each
	 * group by name.
	 */
	private void showDir(File dir) {
		// Confirm and up both read current, and onCreate sets it by showing root before either can
		// be pressed.
		current = dir;
		tvPath.setText(dir.getAbsolutePath());
		// Compared with root through File.equals, which compares paths.
		tvUp.setEnabled(!dir.equals(root));
		entries.clear();
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable or missing directory, which leaves the list
		// empty.
		if (files != null) {
			for (File file : files) {
				// File mode keeps everything; directory mode keeps only directories.
				if (file.isDirectory() || itemType == ItemType.FILE) {
					entries.add(file);
				}
			}
		}
		Collections.sort(entries, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		adapter.notifyDataSetChanged();
	}

	private void returnSelection(File file) {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> sizes = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		paths.add(file.getAbsolutePath());
		// For a directory this is whatever File.length reports, written as a decimal string.
		sizes.add(String.valueOf(file.length()));
		names.add(file.getName());
		Intent data = new Intent();
		data.putStringArrayListExtra(RESULT_PATHS, paths);
		data.putStringArrayListExtra(RESULT_SIZES, sizes);
		data.putStringArrayListExtra(RESULT_NAMES, names);
		// This is the only place that sets RESULT_OK.
		setResult(RESULT_OK, data);
		finish();
	}

	private static String sizeText(long bytes) {
		FileSizeUtils.FileSizeDivider divider = FileSizeUtils.getFileSizeDivider(bytes);
		// Divides to two decimals, rounding up, then drops trailing zeros and avoids exponent
		// form: 1536 bytes is 1.5KB, 1025 bytes is 1.01KB, and 1000 bytes stays 1000B.
		return new BigDecimal(bytes).divide(divider.div, 2, RoundingMode.CEILING).stripTrailingZeros()
				.toPlainString() + divider.unitText;
	}

	private class FileHolder extends BaseHolder<File> {
		private TextView name;
		private TextView size;

		@Override
		protected View initView() {
			View view = View.inflate(FilechooserActivity.this, R.layout.item_filechooser, null);
			name = (TextView) view.findViewById(R.id.tv_fc_name);
			size = (TextView) view.findViewById(R.id.tv_fc_size);
			return view;
		}

		@Override
		protected void RefreshUI(File file) {
			// Directories get a trailing slash and no size.
			name.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
			size.setText(file.isDirectory() ? "" : sizeText(file.length()));
		}
	}
}
