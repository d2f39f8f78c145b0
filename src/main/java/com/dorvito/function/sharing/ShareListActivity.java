/*
 * Lets the user pick a chat from the shared DorvitoManager list and send it the text passed in the
 * launching intent. The intent's title extra appears in the header and in the confirm dialog, and
 * its content extra is the text sent. Tapping a row builds a confirm dialog. Confirming sends
 * through DorvitoConnection and closes the screen, while the back button closes the connection and
 * finishes.
 */
package com.dorvito.function.sharing;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.main.BaseActivity;
import com.dorvito.plugin.DorvitoConnection;
import com.dorvito.plugin.DorvitoManager;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.ToastUtil;
import com.dorvito.view.BlView;

import java.util.ArrayList;
import java.util.List;

public class ShareListActivity extends BaseActivity {
	
	 private List<ChatItem> datas = new ArrayList<ChatItem>();
	
	ListView listView;
	private ShareListAdapter adapter;
	private String title;
	private String msg;
	
	private AlertDialog dialog;
	
	private TextView titleView;
	
	@BlView
	ImageView img_back;
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// initView must run first because initData fills the adapter that initView creates.
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initData() {
		datas = new ArrayList<ChatItem>();
		 // datas becomes the shared DorvitoManager.list. Clicks index into it, so it must stay in
		 // the same order as the adapter's contents.
		 datas = DorvitoManager.list;
		 adapter.clear();
		 adapter.addAll(datas);
		 adapter.notifyDataSetChanged();
	}
	
	private void initView() {
		setContentView(R.layout.acti_sharelist);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.listView);
		title = getIntent().getStringExtra("title");
		msg = getIntent().getStringExtra("content");
		titleView.setText(title);
		
		adapter = new ShareListAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						ToastUtil.showShortToast(ShareListActivity.this, "点击了"+position);
						final ChatItem item = datas.get(position);
						// jid and chatType come from the adapter's row, not from datas.
						final String jid = adapter.getItem(position).jid;
						final int chatType = adapter.getItem(position).chatType;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShareListActivity.this);
						builder.setTitle("保律分享");
						View view1 = LayoutInflater.from(ShareListActivity.this).inflate(R.layout.resume_delete_dialog, null);
						builder.setView(view1);
						TextView content = (TextView) view1.findViewById(R.id.dialog_content);
						content.setText(""+title);
						Button cancel = (Button) view1.findViewById(R.id.left);
						Button confirm = (Button) view1.findViewById(R.id.right);
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
									dialog.cancel();
							}
						});
						confirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try {
									// For chatType 1 the multi-user chat is joined first, and then
									// the message goes to the same jid.
									if(chatType==1){
										DorvitoConnection.getInstance().joinMultiUserChat(DorvitoService.USER_NAME, jid, false);
									}
									DorvitoConnection.getInstance().sendMsg(jid, msg, chatType);
									dialog.cancel();
									ShareListActivity.this.finish();
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.showShortToast(ShareListActivity.this, "分享失败");
								}
							}
						});
						// The dialog field is replaced on every tap. Both buttons cancel whatever
						// dialog it holds when clicked, which is the one just shown.
						dialog = builder.create();
						dialog.show();
					}
				});
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back ends the connection and leaves without sending, unlike confirm, which keeps
				// the connection open.
				DorvitoConnection.getInstance().closeConnection();
				ShareListActivity.this.finish();	
			}
		});
	}
}
