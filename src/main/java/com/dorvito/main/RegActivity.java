/*
 * Registration screen that collects a phone number with an area code, a nickname, an email and a
 * sex, plus an optional avatar, then validates them and registers the account on a pool thread.
 * Area codes come from AreaCodeDAO into a dropdown list, and sex labels come from SexDAO for the
 * stored language. The chosen sex index is kept in a User object, which the worker fills and
 * passes to UserManager. The worker reports the outcome to getUserIDHandler by message code; the
 * handler shows a toast and, for codes 10 to 12, closes the screen. Avatar selection runs as a
 * chain of activity results: picker, crop screen, then display.
 */
package com.dorvito.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.dao.SexDAO;
import com.dorvito.basic.model.AreaCode;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.holder.AreaCodeHolder;
import com.dorvito.holder.BaseHolder;
import com.dorvito.main.adapter.CustomBaseAdapter;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Tool;
import com.dorvito.util.Utils;
import com.dorvito.util.wheel.OneWheelView;
import com.dorvito.view.BlView;
import com.dorvito.view.InfoItemView;
import com.dorvito.xmpp.XmppConnection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RegActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mHeadImg;
	private TextView mTvZone;// 区号
	private EditText mEtPhone;// 手机
	private EditText mEtName;// 昵称
	private EditText mEtEmail;// 邮箱
	TextView mTvEmail;// 邮箱
	private InfoItemView mIivBorn;
	private InfoItemView mIivCallTime;
	private InfoItemView mIivSex;
	private InfoItemView mIivCity;
	private InfoItemView mMarital;
	private EditText mEtIdCardNum;
	private EditText mEtPwd;
	private EditText mEtPwdAgain;
	private EditText mEtIntro;

	@BlView(click = "onClick")
	Button mBtnReg;

	/**
	 * Holds the form's choices as indices, which initUser sets to 0. At submit time it also holds
	 * the mobile, name, email and avatar path sent to the server.
	 */
	private User mUser;

	private OneWheelView mOneWheelView;

	/**
	 * Label arrays for the wheel pickers; a picked index is both the position shown and the value
	 * stored in mUser.
	 */
	private String[] mDataSex;
	private String[] mDataMarital;

	/**
	 * Scratch values handed to mOneWheelView for whichever picker is being opened.
	 */
	private String title;
	private int firstIndex;
	/**
	 * Language code read from shared preferences in onCreate, default "zh"; it selects the sex
	 * labels and the empty-selection text in getMultiValue.
	 */
	public String mLanguage;

	@BlView(click = "onClick")
	LinearLayout changeAdrLayout;

	ListView mLvListView;
	/**
	 * Created on the first tap of the zone field and reused afterwards, so the same list view is
	 * shown each time.
	 */
	PopupWindow pWindow;
	/**
	 * Area codes in list order; the item-click position indexes this list directly, so it must
	 * hold the same data as the adapter.
	 */
	ArrayList<AreaCode> mAreaDatas;

	private String[] mDataCallTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initData, which needs the language to load the sex labels.
		mLanguage = BolaawApplication.sharedPreferences.getString("language",
				"zh");
		initUser();// 初始化用户对象
		// initView runs before initListen because the listeners are attached to the views it looks
		// up.
		initView();// 初始化界面
		initListen();// 初始化监听器
		initTitle();
		// Builds the area-code list view, so the zone popup only works once this step has run.
		initData();
	}

	/**
	 * 初始化用户对象,默认为0
	 */
	private void initUser() {
		// Index 0 for each choice also makes each wheel open on its first entry the first time.
		mUser = new User();
		mUser.sex = 0;
		mUser.marital = 0;
		mUser.education = 0;
		mUser.city = 0;

	}

	/**
	 * 初始化listener
	 */
	private void initListen() {
		mHeadImg.setOnClickListener(this);
		mTvZone.setOnClickListener(this);

		mIivSex.setOnClickListener(this);

		mBtnReg.setOnClickListener(this);
	}

	/**
	 * 初始化界面控件
	 */
	public void initView() {
		setContentView(R.layout.acti_match_register);
		mHeadImg = (ImageView) findViewById(R.id.civ_head_img);
		mTvZone = (TextView) findViewById(R.id.tv_zone);
		mEtPhone = (EditText) findViewById(R.id.et_register_phone);
		mEtPhone.setHint(Utils.getAppString("input_mobile"));
		mEtName = (EditText) findViewById(R.id.et_register_name);
		mEtName.setHint(Utils.getAppString("input_nickname"));

		TextView tv_email = (TextView) findViewById(R.id.tv_email);
		tv_email.setText(Utils.getAppString("email"));

		mEtEmail = (EditText) findViewById(R.id.et_register_email);
		mEtEmail.setHint(Utils.getAppString("toast_input_email"));

		mIivSex = (InfoItemView) findViewById(R.id.iiv_register_sex);
		mIivSex.setKey(Utils.getAppString("sex"));
		// The placeholder text set here is what the submit check compares against to detect that
		// no sex has been chosen.
		mIivSex.setValue(Utils.getAppString("please_choose"));

		mBtnReg = (Button) findViewById(R.id.btn_register_reg);
		mBtnReg.setText(Utils.getAppString("sure"));
	}

	public void initData() {
		mDataSex = SexDAO.getInstance().getDatas(mLanguage);
		mOneWheelView = new OneWheelView(this);
		initListView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zone:
			initPopupWindow();
			break;
		case R.id.iiv_register_sex:

			title = Utils.getAppString("sex");
			// The wheel opens on the last confirmed index, which is 0 until the user picks one.
			firstIndex = mUser.sex;
			mOneWheelView.setDatas(title, firstIndex, mDataSex);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {

						@Override
						public void onConfirm(int index) {
							mIivSex.setValue(mDataSex[index]);
							// Replacing the placeholder label is what lets the submit check for
							// sex pass.
							mUser.sex = index;
						}
					});
			mOneWheelView.openDialog();
			break;
		case R.id.civ_head_img:
			startAlbum();
			break;
		case R.id.btn_register_reg:
			String zone = mTvZone.getText().toString();
			String phone = mEtPhone.getText().toString();
			nickname = mEtName.getText().toString();
			// A fresh random password is drawn on every tap, before validation. Masking with
			// Long.MAX_VALUE clears the sign bit so the text has no minus sign; for example, a raw
			// -5 becomes 9223372036854775803. The value is never shown on this screen.
			pwd = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
			email = mEtEmail.getText().toString();

			// Checks run in this order, and the first failure shows its toast and stops; nothing
			// is sent until all of them pass.
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.toast(Utils.getAppString("toast_input_phone"));

				break;
			}

			else if (!Utils.isMobileNumber(phone) && "+86".equals(zone)) {
				ToastUtil.toast(Utils.getAppString("toast_phone_format"));

				break;
			}

			else if (TextUtils.isEmpty(nickname)) {
				ToastUtil.toast(Utils.getAppString("toast_input_name"));

				break;
			}

			else if (TextUtils.isEmpty(email) || !Utils.isEmail(email)) {
				ToastUtil.toast(Utils.getAppString("toast_email_format"));

				break;
			}

			else if (Utils.getAppString("please_choose").equals(
					mIivSex.getValue())) {
				ToastUtil.toast(Utils.getAppString("toast_select_sex"));
				break;
			}

			else {
				// Joined as zone, dash, number; for example, zone +86 and phone 13900000000 give
				// "+86-13900000000".
				mobile = zone + "-" + phone;
				createAccount(pwd);
			}

			break;
		case R.id.modify_iiv_marital:

			title = Utils.getAppString("marital");
			firstIndex = mUser.marital;
			mOneWheelView.setDatas(title, firstIndex, mDataMarital);
			mOneWheelView
					.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {

						@Override
						public void onConfirm(int index) {
							mMarital.setValue(mDataMarital[index]);
							mUser.marital = index;
						}
					});
			mOneWheelView.openDialog();
			break;

		case R.id.dialog_btn_cancel:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Wraps mLvListView from initListView in a popup of 130 by 300 dp converted to pixels. Being
	 * focusable and outside-touchable lets a tap outside close it.
	 */
	private void initPopupWindow() {
		// 如果窗口是null的. 实例化它
		if (pWindow == null) {
			pWindow = new PopupWindow(this.mLvListView,
					DensityUtils.dip2px(this, 130),
					DensityUtils.dip2px(this, 300));

		}
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		pWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.search_input_bg));

		// 显示窗口
		pWindow.showAsDropDown(mTvZone);
	}

	/**
	 * Loads all area codes once from AreaCodeDAO. A tap on a row writes the chosen code into the
	 * zone field and closes the popup if it is open.
	 */
	private void initListView() {
		mLvListView = (ListView) View.inflate(this, R.layout.layout_listview,
				null);
		AreaCodeDAO dao = AreaCodeDAO.getInstance();
		mLvListView.setEnabled(true);
		mLvListView.setClickable(true);
		mAreaDatas = dao.findAllAreaCode();
		MyAdapter adapter = new MyAdapter(mAreaDatas);
		mLvListView.setAdapter(adapter);
		mLvListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mTvZone.setText(mAreaDatas.get(position).code);
						if (pWindow != null) {
							pWindow.dismiss();
						}
					}
				});

	}

	/**
	 * 自定义的Listview适配器
	 */
	private class MyAdapter extends CustomBaseAdapter<AreaCode> {

		public MyAdapter(ArrayList<AreaCode> datas) {
			super(datas);
		}

		@Override
		protected BaseHolder<AreaCode> getHolder() {
			// Each AreaCode row is drawn by a new AreaCodeHolder.
			return new AreaCodeHolder();
		}

	}

	private AlertDialog.Builder build;

	private AlertDialog dialog;
	/**
	 * Form values copied from the fields on submit. email starts empty, so the handler's
	 * empty-email branch applies until a submit sets it.
	 */
	String email = "";
	/**
	 * Set only after validation passes, in zone-dash-phone form.
	 */
	String mobile;
	String nickname;
	String pwd;
	/**
	 * Set by the handler's message 1 when neither the phone nor the email is already registered.
	 */
	String username;
	String id_card_num;
	/**
	 * Indices picked in the multi-choice dialog, kept as 0-based strings and cleared each time a
	 * dialog opens.
	 */
	private List<String> multiSelectList = new ArrayList<String>();
	private AlertDialog alertDialog3;

	/**
	 * Opens a multi-choice dialog over items. checkStr is a comma list of 1-based positions to
	 * preselect; for example, "1,3" with four items checks the first and third and seeds
	 * multiSelectList with "0" and "2". On confirm, the joined labels go into view, and for type
	 * Movie or Music the 1-based selection string also goes into mUser.
	 */
	public void showMutilAlertDialog(final InfoItemView view, String title,
			final String[] items, String checkStr, final String type) {
		// 清空已选择的数据
		multiSelectList.clear();
		boolean[] checkItems = null;
		// 根据checkStr设置默认选中的选项
		if (!TextUtils.isEmpty(checkStr)) {
			// checkItems stays null when checkStr is empty, which AlertDialog treats as nothing
			// checked.
			checkItems = new boolean[items.length];
			String[] checkedArr = checkStr.split(",");

			for (int i = 0; i < items.length; i++) {
				boolean isChecked = false;
				for (int j = 0; j < checkedArr.length; j++) {
					// Each entry must parse as an integer or parseInt throws; a repeated number
					// adds the same index more than once.
					if (i == Integer.parseInt(checkedArr[j]) - 1) {
						isChecked = true;
						multiSelectList.add(i + "");
					}
				}
				checkItems[i] = isChecked;
			}

		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);

		alertDialogBuilder.setMultiChoiceItems(items, checkItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							final boolean isChecked) {
						if (isChecked) {
							multiSelectList.add(which + "");
						} else {
							// Removes by string value, taking the first matching entry.
							multiSelectList.remove(which + "");
						}
					}
				});

		alertDialogBuilder.setPositiveButton(Utils.getAppString("sure"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<String> result = getMultiValue(items,
								multiSelectList);
						// Index 0 of the result is the label text and index 1 the 1-based
						// selection string, as built by getMultiValue.
						view.setValue(result.get(0));
						if (type.equals("Movie")) {
							mUser.movie = result.get(1);
						}
						if (type.equals("Music")) {
							mUser.music = result.get(1);
						}
						alertDialog3.dismiss();
					}
				});

		alertDialogBuilder.setNegativeButton(Utils.getAppString("cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog3.dismiss();
					}
				});

		alertDialog3 = alertDialogBuilder.create();
		alertDialog3.show();

	}

	// 获取选择的多选数据
	private List<String> getMultiValue(String[] datas, List<String> list) {
		// Sorts the chosen indices numerically, since string order would put "10" before "2", then
		// joins labels and 1-based positions with commas. For datas {A,B,C} and list ["2","0"] the
		// result is ["A,C", "1,3"]. The sort reorders the caller's list in place. With nothing
		// chosen, the label is the placeholder in the current language and the positions string is
		// empty.
		List<String> resultList = new ArrayList<String>();
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Integer.valueOf(a).compareTo(Integer.valueOf(b));
			}
		});
		String valueStr = "";
		String selectStr = "";
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Only the last entry goes without a trailing comma.
				if (i != list.size() - 1) {
					valueStr = valueStr + datas[Integer.parseInt(list.get(i))]
							+ ",";
					selectStr = selectStr + (Integer.parseInt(list.get(i)) + 1)
							+ ",";
				} else {
					valueStr = valueStr + datas[Integer.parseInt(list.get(i))];
					selectStr = selectStr + (Integer.parseInt(list.get(i)) + 1);
				}

			}
		} else {
			if (mLanguage.equals("zh")) {
				valueStr = "请选择";

			} else {
				valueStr = "Please choose";
			}

		}
		resultList.add(valueStr);
		resultList.add(selectStr);
		return resultList;
	}

	/**
	 * Offers a chooser for GET_CONTENT with a gallery PICK intent as an extra option; the result
	 * arrives in onActivityResult under 2002. If no app can handle it, the exception is only
	 * printed.
	 */
	private void startAlbum() {

		try {

			Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getIntent.setType("image/*");

			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickIntent.setType("image/*");

			Intent chooserIntent = Intent.createChooser(getIntent,
					"Select Image");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { pickIntent });
			startActivityForResult(chooserIntent, 2002);

		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The crop screen receives the source path and a request code as extras, and its result always
	 * comes back under 2003.
	 */
	private void startCropImageActivity(String path, int requestCode) {
		Intent intent = new Intent(this, ClipImageActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("requestcode", requestCode);
		startActivityForResult(intent, 2003);

	}

	/**
	 * avatarPath is a server-relative path, appended to the image base address for display. It is
	 * stored on mUser and announced on the EventBus as a plain string event.
	 */
	private void updateAvatar(String avatarPath) {

		ImageLoader.getInstance().displayImage(
				"http://app.example/images" + avatarPath, mHeadImg,
				BolaawApplication.initOptions());
		mUser.avatar = avatarPath;

		// 通知头像已更新
		EventBus.getDefault().post("action_updata_user_head");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes form a chain: the photo result (2001) and the gallery result (2002) both lead to
		// the crop screen, whose result comes back as 2003.
		switch (requestCode) {
		case 2001:
			// Crops from ImageUtils' fixed clip directory rather than from a returned path.
			if (resultCode != RESULT_CANCELED) {
				// 拍照裁剪
				startCropImageActivity(ImageUtils.getClipDir().toString(),
						2001);
			}

			break;

		case 2002:
			if (resultCode != RESULT_CANCELED) {
				if (data == null) {
					ToastUtil.toast("相片返回错误");
					return;
				}
				Uri uri = data.getData();
				if (uri == null) {
					ToastUtil.toast("相片路径为空");
					return;
				}
				// A missing scheme or a file scheme is used as a raw path, and a content URI is
				// resolved through ImageUtils. Any other scheme leaves imgPath null.
				String scheme = uri.getScheme();
				String imgPath = null;
				if (scheme == null)
					imgPath = uri.getPath();
				else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
					imgPath = uri.getPath();
				} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
					imgPath = ImageUtils.getRealPathFromUri(this, uri);
				}

				// 相册裁剪
				startCropImageActivity(imgPath, 2001);
			}
			break;

		case 2003:
			// The crop screen signals success with result code 1 and returns the avatar path in
			// the "path" extra.
			if (requestCode == 2003 && resultCode == 1) {
				String avatarPath = data.getStringExtra("path");
				updateAvatar(avatarPath);

			}
			break;

		default:
			break;

		}
	}

	@SuppressLint("HandlerLeak")
	private final android.os.Handler getUserIDHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Decides from the hasMobile and hasEmail flags in Const, which hold "yes" or "no".
			// With no email, only the phone flag counts. With an email, both flags being "no"
			// takes the user name from DorvitoService, and each "yes" combination shows its own
			// already-registered toast.
			case 1:
				if (TextUtils.isEmpty(email)) {
					if ("no".equals(Const.hasMobile)) {
						username = DorvitoService.USER_NAME;
					} else {
						Tool.initToast(RegActivity.this,
								Utils.getAppString("toast_phone_reged"));
					}
				} else {
					if ("no".equals(Const.hasMobile)
							&& "no".equals(Const.hasEmail)) {
						username = DorvitoService.USER_NAME;

					} else if ("yes".equals(Const.hasMobile)
							&& "yes".equals(Const.hasEmail)) {
						Tool.initToast(RegActivity.this,
								Utils.getAppString("toast_phone_email_reged"));
					} else if ("yes".equals(Const.hasMobile)) {
						Tool.initToast(RegActivity.this,
								Utils.getAppString("toast_phone_reged"));
					} else if ("yes".equals(Const.hasEmail)) {
						Tool.initToast(RegActivity.this,
								Utils.getAppString("toast_email_reged"));
					}
				}

				break;

			case 4:
				ToastUtil.toast("注册失败,请检查您的网络");
				break;

			// Success leaves isLogin false and closes the screen. The toast asks the user to get
			// the login password from an administrator, since the generated one is never shown.
			case 10:
				// 注册成功, 保持未登录状态
				Const.isLogin = false;
				ToastUtil.toast("账号注册成功,请与管理员获取登录密码!");
				finish();
				break;

			case 11:
				ToastUtil.toast("账号注册失败");
				finish();
				break;

			// When the registration limit is reached, a long toast is shown and then the screen
			// closes.
			case 12:
				ToastUtil.showLongToast(RegActivity.this,
						"账号注册已达上限，如有疑问请联系：admin@support.example!");
				finish();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 创建账户
	 * 
	 * @param password
	 */
	private void createAccount(final String password) {
		// Without an XMPP connection the call returns without posting anything to the handler.
		if (XmppConnection.connection != null) {
			ThreadManager.getDownloadPool().execute(new Runnable() {
				@Override
				public void run() {
					// 设置手机号
					mUser.mobile = mobile;
					// 设置昵称
					mUser.name = mEtName.getText().toString();
					// 设置email
					mUser.email = mEtEmail.getText().toString();

					// regUser runs on this pool thread and answers "true", "false" or "limited",
					// which map to messages 10, 11 and 12. Any other answer sends nothing, and the
					// screen stays open.
					String result = UserManager.getInstance().regUser(
							RegActivity.this, mUser, password, "HappyHome");
					if (result.equals("true")) {
						getUserIDHandler.sendEmptyMessage(10);
					} else if (result.equals("false")) {
						getUserIDHandler.sendEmptyMessage(11);
					} else if (result.equals("limited")) {
						getUserIDHandler.sendEmptyMessage(12);
					}
				}
			});
		}

	}

	/**
	 * Generic single-choice wheel that opens at dataIndex. On confirm it only sets the view's
	 * text; unlike the sex picker, it stores nothing in mUser.
	 */
	private void setItemData(final InfoItemView view, String title,
			int dataIndex, final String[] datas) {
		mOneWheelView.setDatas(title, dataIndex, datas);
		mOneWheelView
				.setOnButtonClickListener(new OneWheelView.OnButtonClickListener() {

					@Override
					public void onConfirm(int index) {

						view.setValue(datas[index]);

					}
				});
		mOneWheelView.openDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops the label arrays once the screen is destroyed.
		mDataSex = null;
		mDataMarital = null;

	}

}
