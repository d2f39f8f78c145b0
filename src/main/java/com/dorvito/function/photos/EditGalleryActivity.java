/*
 * Shows the user's gallery entries of one photo type in a three-column grid, and lets the user add
 * entries from the device album or camera or open an existing entry in GalleryActivity. Adding
 * takes two steps: the picker or camera yields a file path, then addGallery wraps it in a new
 * Gallery and sends it to GalleryActivity, whose successful result is put at the front of the
 * grid. Editing passes the item's position along, so the result can replace or remove the entry at
 * that position. mDataGallery is the same list the adapter shows, so position indexes mean the
 * same in both.
 */
package com.dorvito.function.photos;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.model.Gallery;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;
import com.dorvito.view.DividerGridItemDecoration;
import com.dorvito.view.TitleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class EditGalleryActivity extends BlActivity implements View.OnClickListener {

    private RecyclerView mRvGallery;
    ImageView mIvBack;
    ImageView mIvAdd;
    private View mPopupView;
    private PopupWindow mPopupWindow;
    private TextView mItem1;
    private TextView mItem2;
    private TextView mItem3;
    private TextView mItem4;
    /**
     * Holds the URI last returned by the album picker, set in onActivityResult before its path is
     * worked out.
     */
    private Uri mPhoneUri;
    /**
     * Loaded in initData for the shared USER_NAME and photo_type, then handed to MyGalleryAdapter,
     * which edits it in addFirst and removePostion.
     */
    private List<Gallery> mDataGallery;
    private MyGalleryAdapter mGalleryAdapter;
    /**
     * Read from the launching intent and stamped on every new Gallery, so new entries join the
     * same set that initData loaded.
     */
    private int photo_type;

    /**
     * 新建图片
     */
    public final static int REQUEST_CODE_ADD_GALLERY_CAMERA_IMAGE = 1000;
    /**
     * Request code for GalleryActivity when the new entry's image came from the camera; a cancel
     * here deletes the returned file.
     */
    public final static int REQUEST_CODE_ADD_GALLERY_TAKE_PHONE = 1001;
    /**
     * Request code for opening an existing entry; its result carries the position to update or
     * remove.
     */
    public final static int REQUEST_CODE_ADD_GALLERY_EXPLORER = 1002;
    /**
     * Result codes from GalleryActivity; RESULT_CODE_FAIL and RESULT_CODE_DELETE are also used as
     * the request codes for the camera and album pickers.
     */
    public static final int RESULT_CODE_SUCCESS = 2000;
    public static final int RESULT_CODE_FAIL = 2001;
    public static final int RESULT_CODE_DELETE = 2002;

    public static final String TMP_PATH = "clip_temp.jpg";

    /**
     * Title given to every Gallery built by addGallery, marking it as not yet saved.
     */
    public static final String NEW_GALLERY_TITLE = "com.bolaaw.gallery.newgallery";

    private final int PHOTO_MAX = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is a String, not an int; Integer.parseInt throws NumberFormatException if it
        // is missing or not a number.
        photo_type = Integer.parseInt(getIntent().getStringExtra("photo_type"));
        setContentView(R.layout.activity_edit_gallery);
        // initView must run before initData, because initData attaches the adapter to mRvGallery,
        // which initView sets.
        initView();
        initData();
    }

    private void initView() {
        TitleView ccvt_tv_title = (TitleView) this.findViewById(R.id.ccvt_tv_title);
        ccvt_tv_title.setTile(Utils.getAppString("gallery"));

        mIvBack = (ImageView) this.findViewById(R.id.iv_left);
        mIvAdd = (ImageView) this.findViewById(R.id.iv_right);

        mRvGallery = (RecyclerView) this.findViewById(R.id.rv_gallery);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRvGallery.setLayoutManager(gridLayoutManager);

        // The popup items must be inflated before initListener, which registers clicks on mItem1
        // to mItem4.
        initPopupWindowView();
        initListener();
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);
        mItem1.setOnClickListener(this);
        mItem2.setOnClickListener(this);
        mItem3.setOnClickListener(this);
        mItem4.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                openPopupWindowView();
                break;
            // Each popup option starts its picker first and then closes the popup, whose dismiss
            // listener restores the window alpha.
            case R.id.tv_item1:
                startAlbum();
                if (mPopupWindow != null && mPopupWindow.isShowing() == true)
                    mPopupWindow.dismiss();
                break;
            case R.id.tv_item2:
                setCameraData();
                if (mPopupWindow != null && mPopupWindow.isShowing() == true)
                    mPopupWindow.dismiss();
                break;
            // The third item is labelled cancel in openPopupWindowView and only closes the popup.
            case R.id.tv_item3:

                if (mPopupWindow != null && mPopupWindow.isShowing() == true)
                    mPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void setCameraData() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its picture to the file from ImageUtils.getClipDir; the
        // RESULT_CODE_FAIL branch reads the same path back.
        Uri imageUri = Uri.fromFile(ImageUtils.getClipDir());
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Uses RESULT_CODE_FAIL (2001) as the request code; onActivityResult's case
        // RESULT_CODE_FAIL handles the camera's return.
        startActivityForResult(openCameraIntent, RESULT_CODE_FAIL);
    }

    private void startAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Uses RESULT_CODE_DELETE (2002) as the request code; the matching case in
        // onActivityResult turns the picked URI into a file path.
        startActivityForResult(intent, RESULT_CODE_DELETE);
    }

    private void initPopupWindowView() {
        mPopupView = View.inflate(this, R.layout.item_pupop_layout, null);
        mItem1 = (TextView) mPopupView.findViewById(R.id.tv_item1);
        mItem2 = (TextView) mPopupView.findViewById(R.id.tv_item2);
        mItem3 = (TextView) mPopupView.findViewById(R.id.tv_item3);
        mItem4 = (TextView) mPopupView.findViewById(R.id.tv_item4);
    }

    private void openPopupWindowView() {
        mItem1.setText(Utils.getAppString("ulbum_option"));
        mItem2.setText(Utils.getAppString("take_photo"));
        mItem3.setText(Utils.getAppString("cancel"));

        // Only three options are shown, so the fourth item is hidden even though it has a click
        // listener.
        mItem4.setVisibility(View.GONE);
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable is set so that touches outside the focusable popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // Returns the window to full opacity whenever the popup closes, undoing the dimming set
        // just below.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // Dims the activity behind the popup to 60% opacity while it is showing.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds a new Gallery for the image at filePath: diskPath keeps the source file, filePath
     * gets a fresh name from ImageUtils.getPhotoName, and isadd true tells GalleryActivity it is
     * new.
     */
    private Intent addGallery(String filePath) {
        Gallery gallery = new Gallery();
        gallery.username = DorvitoService.USER_NAME;
        gallery.photo_id = DorvitoService.USER_NAME;
        gallery.title = NEW_GALLERY_TITLE;//默认为新的
        gallery.content = "";
        gallery.time = "";
        gallery.diskPath = filePath;
        gallery.filePath = ImageUtils.getPhotoName();
        gallery.photo_type = photo_type;
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("gallery", gallery);
        intent.putExtra("isadd", true);    //判断当前的gallery是否是新增的
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two kinds of return arrive here: picker results (2001 camera, 2002 album) start
        // GalleryActivity, and GalleryActivity results (1000, 1001, 1002) update the grid.
        switch (requestCode) {
            case REQUEST_CODE_ADD_GALLERY_CAMERA_IMAGE:  // 1000
                if (resultCode == RESULT_CODE_SUCCESS) {
                    Gallery gallery = data.getParcelableExtra("gallery");
                    addFirst(gallery);
                }
                break;
            case REQUEST_CODE_ADD_GALLERY_TAKE_PHONE:
                if (resultCode == RESULT_CODE_SUCCESS) {
                    Gallery gallery = data.getParcelableExtra("gallery");
                    addFirst(gallery);
                } else if (resultCode == 0) {
                    String filePath = data.getStringExtra("filepath");
                    deletefile(filePath);
                }
                break;
            case REQUEST_CODE_ADD_GALLERY_EXPLORER:
                if (resultCode == RESULT_CODE_SUCCESS) {
                    // If the extra is absent the position falls back to 0, so the first entry
                    // would be replaced.
                    int position = data.getIntExtra("position", 0);// 得到localgallery的position
                    Gallery gallery = data.getParcelableExtra("gallery");
                    mDataGallery.set(position, gallery);
                    mGalleryAdapter.notifyDataSetChanged();
                } else if (resultCode != 0) {
                    if (resultCode == RESULT_CODE_DELETE) {// 在localgallery中
                        // 返回校验属于localgallery，则删除所指定的localgallery
                        int position = data.getIntExtra("position", 0);// 得到localgallery的position
                        removePosition(position);
                    }
                }
                break;
            case RESULT_CODE_FAIL:
                // Any non-cancel result from the camera counts as a capture; the image is read
                // from the clip path it was told to write to.
                if (resultCode != 0) {
                    String filePath = ImageUtils.getClipDir().toString();
                    Intent intent = addGallery(filePath);
                    startActivityForResult(intent, REQUEST_CODE_ADD_GALLERY_TAKE_PHONE);
                }
                break;
            case RESULT_CODE_DELETE:
                if (resultCode != 0) {
                    if (null == data) {
                        ToastUtil.toast("相片返回错误");
                    } else {
                        mPhoneUri = data.getData();
                        if (null == mPhoneUri) {
                            ToastUtil.toast("相片路径为空");
                        } else {
                            String imgPath = null;
                            String scheme = mPhoneUri.getScheme();
                            if (scheme == null) {
                                imgPath = mPhoneUri.getPath();
                            } else if ("file".equals(scheme)) {
                                imgPath = mPhoneUri.getPath();
                            } else if ("content".equals(scheme)) {
                                String[] proj = {Media.DATA};
                                Cursor cursor = getContentResolver().query(mPhoneUri, proj, null, null, null);
                                if (null != cursor) {
                                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                                    cursor.moveToFirst();
                                    imgPath = cursor.getString(column_index);
                                    cursor.close();
                                }
                            }
                            Intent intent = addGallery(imgPath);
                            startActivityForResult(intent, REQUEST_CODE_ADD_GALLERY_CAMERA_IMAGE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    private boolean deletefile(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        // 路径为文件且不为空则进行删除
        if (file.exists() && file.isFile()) {
            // The method returns true whenever the path was an existing regular file and a delete
            // was attempted; it returns false for directories and missing paths.
            file.delete();
            flag = true;
        }
        return flag;
    }

    private void initData() {
        // Loads the stored entries for the shared USER_NAME and this photo_type.
        mDataGallery = GalleryDAO.getInstance().findAll(DorvitoService.USER_NAME, photo_type);
        for (int i = 0; i < mDataGallery.size(); i++) {
            Gallery gallery = mDataGallery.get(i);
        }
        mRvGallery.addItemDecoration(new DividerGridItemDecoration(this));
        mGalleryAdapter = new MyGalleryAdapter(this, mDataGallery, GalleryDAO.getInstance());
        mRvGallery.setAdapter(mGalleryAdapter);
        mRvGallery.setItemAnimator(new DefaultItemAnimator());
        // Clicking a cell opens that entry with isadd false and its position, under
        // REQUEST_CODE_ADD_GALLERY_EXPLORER.
        mGalleryAdapter.setOnItemClickListener(new MyGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ImageView iv, int position) {
                Gallery gallery = mDataGallery.get(position);
                Intent intent = new Intent(EditGalleryActivity.this, GalleryActivity.class);
                intent.putExtra("gallery", gallery);
                intent.putExtra("isadd", false);// 判断当前的gallery是否是新增的
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_ADD_GALLERY_EXPLORER);
            }
        });
    }

    private void addFirst(Gallery gallery) {
        // Goes through the adapter so that mDataGallery and the grid change together.
        mGalleryAdapter.addFirst(gallery);
    }

    // 删除对应位置的图片

    private void removePosition(int position) {
        // Position is the index returned by GalleryActivity, which is the index sent to it from
        // onItemClick.
        mGalleryAdapter.removePostion(position);
    }

    //根据URI获取文件路径
    public String getFilePath(Uri mUri) {
        String path = null;
        try {
            if (mUri.getScheme().equals("file")) {
                path = mUri.getPath();
            } else {
                path = getFilePathByUri(mUri);
            }
        } catch (FileNotFoundException e) {
        }
        return path;
    }

    /**
     * Reads the column at index 1 of the first row returned for the URI and closes the cursor.
     */
    private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
        String path = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(mUri, null, null, null, null);
        cursor.moveToFirst();
        path = cursor.getString(1);
        cursor.close();
        return path;
    }

}
