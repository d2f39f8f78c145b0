/*
 * Edits one text field of the logged-in user, chosen by the "type" extra: 1 for intro, 2 for goal,
 * 3 for what the user plans to do. onCreate reads the type, wires the views, then loads the stored
 * user and fills the editor. Submit checks the text, caches it in preferences and updates the
 * local user record. It then sends the record to the server on a background pool. The outcome
 * comes back as the activity result, together with a main_refresh event.
 */
package com.dorvito.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;
import com.dorvito.view.TitleView;

import org.greenrobot.eventbus.EventBus;

/**
 * 心声编辑
 *
 */
public class EditMonologueActivity extends BlActivity implements View.OnClickListener{

    private ImageView mIvBack;
    private ImageView mIvSubmit;
    private EditText mContent;
    private User mUser;
    private TextView tvTitle;
    private int type;
	private int mResultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Any other value, including the default -1, leaves the editor empty, and submit then
        // sends a user carrying only the username.
        type = getIntent().getIntExtra("type",-1);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_edit_monologue);
        TitleView ccvt_tv_title = (TitleView) findViewById(R.id.ccvt_tv_title);
		ccvt_tv_title.setTile(Utils.getAppString("internal_monologue"));
        mIvBack = (ImageView) findViewById(R.id.iv_left);
        mIvSubmit = (ImageView) findViewById(R.id.iv_right);
        mContent = (EditText) findViewById(R.id.monologue_tv_content);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void initData() {
        mIvSubmit.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        setMonologueContent();
    }

    private void setMonologueContent() {
        // 显示心声内容
        mUser = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
        if (type == 1) {
            mContent.setText(mUser.intro);
        }else if (type==2) {
            tvTitle.setText(Utils.getAppString("my_goal"));
            // A stored goal or whatdo holding the literal text "null" is shown as an empty field.
            if (!mUser.goal.equals("null")) {
                mContent.setText(mUser.goal);
            }else {
                mContent.setText("");
            }
        }else if (type==3) {
            tvTitle.setText("准备做什么");
            if (!mUser.whatdo.equals("null")) {
                mContent.setText(mUser.whatdo);
            }else {
                mContent.setText("");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                submit();
                break;
        }
        
    }

    /**
     * 提交内心独白
     */
    private void submit() {
    	// The new User gets only the username and the one edited field; every other field keeps
    	// its default.
    	if (mUser!=null) {
			final User user = new User();
			user.username = mUser.username;
			final Intent data = new Intent();
			String content = mContent.getText().toString();
			if(!TextUtils.isEmpty(content)){
				if (type==1) {
					// An intro must be at least 150 characters; shorter text shows a toast and
					// nothing is saved or sent.
					if (content.length()>=150) {
						user.intro = content;
						// The preference copy is cleared again only after the server accepts the
						// change, so it remains when the submit fails.
						PreferenceUtils.setPrefString( Utils.getContext(), "intro", content );
						data.putExtra("intro", content);
					}else {
						ToastUtil.toast(Utils.getAppString("mologue_word_num"));
						return;
					}
				}else if (type==2) {
					user.goal = content;
					PreferenceUtils.setPrefString( Utils.getContext(), "goal", content );
					data.putExtra("goal", content);
				}else if (type==3) {
					user.whatdo = content;
					PreferenceUtils.setPrefString( Utils.getContext(), "whatdo", content );
					data.putExtra("whatdo", content);
				}
			}else {
				ToastUtil.toast("内容不能为空！");
				return;
			}
			//更新数据
			UserDAO.getInstance().updateUser(user, "submit");
			//提交服务器
			ThreadManager.getLongPool().execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread. mResultCode is set to 1 on success or 2 on failure
					// here and read later on the UI thread.
					boolean result = UserManager.getInstance().submitUserInfoToServer(user);
					if (result) {//提交服务器成功
						mResultCode = 1;
						//清空本地缓存
						if(type==1){
							PreferenceUtils.setPrefString( Utils.getContext(), "intro", null );
						}else if (type==2) {
							PreferenceUtils.setPrefString( Utils.getContext(), "goal", null );
						}else if (type==3) {
							PreferenceUtils.setPrefString( Utils.getContext(), "whatdo", null );
						}
					}else {//提交服务器失败
						mResultCode = 2;
					}
					// The result goes back once the server has answered, so it tells which way
					// the submit went.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(mResultCode, data);
							EventBus.getDefault().post("main_refresh");
							finish();
						}
					});
				}
			});
		}
    }

    /**
     * Writes the loaded mUser back through the DAO. The null check matters because mUser is set
     * only once setMonologueContent has run.
     */
    public void updateUser() {
        // 更新数据
        if (mUser!=null) {
            UserDAO.getInstance().updateUser(mUser, "updateUser");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUser!=null) {
            mUser = null;
        }
    }	

}
