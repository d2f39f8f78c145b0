/*
 * Shows one user's notes, read from InsideNoteDAO, sorted by content and drawn through
 * InsideNoteAdapter. Once DorvitoService is bound it is asked to sync the notes. From then on
 * initData reloads the list from the DAO on every connection status callback, on every broadcast
 * with either note action, and after the edit screen returns OK. A long press turns on a selection
 * mode with checkboxes and an edit bar. Deleting erases locally created notes from the DAO, marks
 * the others with flag 3, and then asks the service to sync again.
 */
package com.dorvito.function.InsideNote;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.main.BaseActivity;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.IConnectionStatusCallback;
import com.dorvito.service.L;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.SortUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlView;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 内部笔记列表
 */
public class InsideNoteActivity extends BaseActivity implements IConnectionStatusCallback
{
    
    public static final  String          INSIDENOTE12_ACTION                  = "com.dorvito.action.INSIDENOTE12";
    public static final String INSIDENOTE_ACTION = "com.dorvito.action.INSIDENOTE";
    /**
     * Set true in onCreate and after an OK result from the edit screen; set false in onDestroy and
     * when an item opens the edit screen.
     */
    public static boolean                isOnLine                             = false;
    private DorvitoService                   mService;
    private BroadcastReceiver            receiver;
    private InsideNoteAdapter               adapter;
    /**
     * Static, so every instance shares it. onCreate overwrites it from the "username" extra and
     * falls back to DorvitoService.USER_NAME when the extra is null or empty.
     */
    public static String                 username   = DorvitoService.USER_NAME;
    
    // 标题布局内容
    @BlView
    TextView                             titleView;
    @BlView
    TextView                             numView;
    ImageView                            img_back;
    ImageView                            exit;
    ImageView                            menu;
    // 列表内容
    @BlView
    ListView                             listView;
    /**
     * Holds the same item objects the adapter shows, so a checkbox ticked in a row sets
     * item.checked on the object that updateCheck and the delete loop read.
     */
    private List<InsideNoteItem>         insideNotes;
    private LinearLayout                 editLayout;
    private CheckBox                     check_all;
    private TextView                     tv_finish;
    private TextView                     tv_remove;
    private TextView                     tv_cancel;
    
    private NiftyDialogBuilder           dialogBuilder;
    private String                       del_thinki_id                        = "";
    public static final int              RESULT_CODE                  = 200;
    
    ServiceConnection                    mServiceConnection        = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The callback is registered before InsideNoteSyn is requested, so this activity is
            // already listening when the sync starts.
            mService = ((DorvitoService.DorvitoBinder)service).getService();
            mService.registerConnectionStatusCallback(InsideNoteActivity.this);
            mService.InsideNoteSyn();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mService.unRegisterConnectionStatusCallback();
            mService = null;
        }
    };
    
    private void bindXMPPService()
    {
        L.i(InsideNoteActivity.class, "[SERVICE] Unbind");
        Intent mServiceIntent = new Intent(this, DorvitoService.class);
        mServiceIntent.setAction("com.dorvito.action.INSIDENOTE");
        mServiceIntent.setAction("com.dorvito.action.INSIDENOTE12");
        // BIND_AUTO_CREATE starts the service if it is not already running. Adding these distinct
        // bit flags gives the same value as OR-ing them.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
    }
    
    private void unbindXMPPService()
    {
        // unbindService throws IllegalArgumentException when this connection is not bound.
        // Catching it lets onDestroy still go on to unregister the receiver.
        try
        {
            if (mService != null)
                mService.unRegisterConnectionStatusCallback();
            unbindService(mServiceConnection);
            L.i(InsideNoteActivity.class, "[SERVICE] Unbind");
        }
        catch (IllegalArgumentException e)
        {
            L.e(InsideNoteActivity.class, "Service wasn't bound!");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(InsideNoteActivity.this);
        username = getIntent().getStringExtra("username");
        if (TextUtils.isEmpty(username))
        {
            username = DorvitoService.USER_NAME;
        }
        InsideNoteManager.getInstance().getInsideNotes(username);
        
        // registerReceiver and bindXMPPService run before the views exist, yet their handlers
        // reload through initData.
        isOnLine = true;
        registerReceiver();
        bindXMPPService();
        // initView must run before initData, because initData writes to numView and to adapter,
        // and initView is what assigns them.
        initView();
        initData();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isOnLine = false;
        unbindXMPPService();
        unregisterReceiver(receiver);
    }
    
    private void initView()
    {
        setContentView(R.layout.acti_abo);
        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_finish.setText(Utils.getAppString("toast_completed"));
        tv_finish.setVisibility(View.GONE);
        
        check_all = (CheckBox) findViewById(R.id.check_all);
        check_all.setText(Utils.getAppString("toast_check_all"));
        check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateCheck(isChecked);
            }
        });
        
        tv_remove = (TextView) findViewById(R.id.tv_remove);
        tv_remove.setText(Utils.getAppString("toast_delete"));
        tv_remove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ends up true if at least one item is checked; later unchecked items do not reset
                // it. With no checked item the user only gets a toast and no dialog opens.
                boolean checked = false;
                for (int i = 0; i < adapter.getCount(); i++)
                {
                    InsideNoteItem item = adapter.getItem(i);
                    if (item.checked)
                    {
                        checked = item.checked;
                    }
                }
                if (!checked)
                {
                    ToastUtil.showShortToast(InsideNoteActivity.this, Utils.getAppString("toast_no_check"));
                }
                else
                {
                    dialogBuilder = NiftyDialogBuilder.getInstance(InsideNoteActivity.this);
                    DialogUtils.showRemoveDialog(InsideNoteActivity.this, dialogBuilder, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            for (int i = 0; i < adapter.getCount(); i++)
                            {
                                InsideNoteItem item = adapter.getItem(i);
                                if (item.checked)
                                {
                                    // 仅本地新建的笔记直接删除,其余标记为待删除
                                    if (item.flag == 1)
                                    {
                                        InsideNoteDAO.getInstance().delInsideNoteForId(item.id);
                                    }
                                    else
                                    {
                                        item.flag = 3;
                                        InsideNoteDAO.getInstance().updateFlag(item);
                                    }
                                }
                            }
                            
                            // cancelClick leaves selection mode and reloads from the DAO, so rows
                            // deleted or flagged above disappear from the list before the sync
                            // starts.
                            cancelClick();
                            mService.InsideNoteSyn();
                            dialogBuilder.dismiss();
                        }
                    });
                }
            }
        });
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setText(Utils.getAppString("cancel"));
        tv_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelClick();
                
            }
        });
        adapter = new InsideNoteAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        
        // item点击事件检测
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // cancelClick reloads the adapter first, so the item is read from the refreshed
                // list at the same position.
                cancelClick();
                Intent intent = new Intent();
                InsideNoteItem item = adapter.getItem(position);
                intent.putExtra("content", item.content);
                intent.putExtra("author", item.author);
                intent.putExtra("create_time", item.create_time);
                intent.putExtra("edit_time", item.edit_time);
                intent.putExtra("inside_note_id", item.inside_note_id);
                intent.putExtra("id", item.id);
                intent.putExtra("flag", item.flag);
                intent.setClass(getApplicationContext(), NewInsideNoteActivity.class);
                isOnLine = false;
                // Request code 1 is the only one onActivityResult reacts to, and only with
                // RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Re-running initData refills the adapter, so every row is redrawn with the
                // checkbox now visible.
                editLayout.setVisibility(View.VISIBLE);
                adapter.setShowCB(true);
                initData();
                return true;
            }
        });
        
        // 设置标题栏目
        RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.barLayout);
        TextView tvTitle = (TextView) barLayout.findViewById(R.id.tv_title);
        numView = (TextView) barLayout.findViewById(R.id.tv_left);
        tvTitle.setText(Utils.getAppString("bolaaw_inside_note"));
        img_back = (ImageView) barLayout.findViewById(R.id.img_back);
        exit = (ImageView) barLayout.findViewById(R.id.exit);
        menu = (ImageView) barLayout.findViewById(R.id.memu);
        // For the service's own user both icons are hidden. For any other user the exit icon,
        // which opens an empty NewInsideNoteActivity, is pinned to the right edge.
        if (DorvitoService.USER_NAME.equals(username))
        {
            exit.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
        }
        else
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // 创建布局管理
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // -1 is the value of RelativeLayout.TRUE, so the icon is centred in the bar.
            // rightMargin is in pixels.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            lp.rightMargin = 15;
            exit.setLayoutParams(lp);
            menu.setVisibility(View.GONE);
        }
        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InsideNoteActivity.this.finish();
            }
        });
        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelClick();
                Intent intent = new Intent();
                intent.setClass(InsideNoteActivity.this, NewInsideNoteActivity.class);
                // Uses request code 0, so onActivityResult does not reload after this screen; only
                // a broadcast or status callback refreshes the list.
                startActivityForResult(intent, 0);
            }
        });
        menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }
    
    private void initData()
    {
        // Each call builds fresh list objects from the DAO. Any checked state that is not stored
        // there is lost, which is how cancelClick clears a selection.
        insideNotes = new ArrayList<InsideNoteItem>();
        List<InsideNoteItem> tempItem = new ArrayList<InsideNoteItem>();
        List<InsideNoteItem> list = InsideNoteDAO.getInstance().findAllInsideNotes(username);
        if (list.size() > 0)
        {
            numView.setVisibility(View.VISIBLE);
            // For example, three stored notes show "[ 3 ]". An empty result hides the counter
            // instead.
            numView.setText("[ " + list.size() + " ]"); // 有几个内部笔记
        }
        else
        {
            numView.setVisibility(View.GONE);
        }
        // listSort returns a fixed-size list backed by an array. The adapter copies its elements
        // through addAll but shares the item objects.
        insideNotes = listSort(list);
        adapter.clear();
        adapter.addAll(insideNotes);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Sets checked on every item to the same value and then refills the adapter so the rows
     * redraw. When cancelClick unticks a ticked check_all, the listener calls this with false and
     * clears every item.
     */
    private void updateCheck(boolean checked)
    {
        for (int i = 0; i < insideNotes.size(); i++)
        {
            if (checked)
            {
                insideNotes.get(i).checked = true;
            }
            else
            {
                insideNotes.get(i).checked = false;
            }
        }
        adapter.clear();
        adapter.addAll(insideNotes);
        adapter.notifyDataSetChanged();
    }
    
    private void cancelClick()
    {
        check_all.setChecked(false);
        editLayout.setVisibility(View.GONE);
        adapter.setShowCB(false);
        initData();
    }
    
    /**
     * 内部笔记排序方法,按笔记内容两两比较排序
     * 
     * @param list 未排序对象集合
     * @return 排序好的对象结合
     */
    public List<InsideNoteItem> listSort(List<InsideNoteItem> list)
    {
        // Exchange sort, O(n²): position i is compared with each later j and the two are swapped
        // whenever SortUtils.singleSort(content_i, content_j) returns 1. For [A, B, C], if
        // singleSort(A, B) returns 1 the order becomes [B, A, C], and the comparison at i=0
        // continues with B against C. Lists of zero or one item come back unchanged.
        InsideNoteItem[] array = list.toArray(new InsideNoteItem[list.size()]);
        for (int i = 0; i < array.length - 1; i++)
        {
            for (int j = i + 1; j < array.length; j++)
            {
                String str_i = array[i].content;
                String str_j = array[j].content;
                if (SortUtils.singleSort(str_i, str_j) == 1)
                {
                    InsideNoteItem temp = array[i];
                    array[i] = array[j];
                    array[j] = temp;
                }
            }
        }
        // The returned list cannot grow or shrink, but its elements can be replaced.
        return Arrays.asList(array);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the item-click request (code 1) with RESULT_OK. Other results leave
        // isOnLine false.
        if (requestCode ==  1 && resultCode == RESULT_OK)
        {
            initData();
            isOnLine = true;
        }
    }
    
    private boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // 检查网络连接
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED)
        {
            return true;
        }
        return false;
    }
    
    @Override
    public void connectionStatusChanged(int connectedState, String reason)
    {
        // Reloads on every status change, whatever the state and reason.
        initData();
    }
    
    private void registerReceiver()
    {
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                initData();
            }
            
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.dorvito.action.INSIDENOTE");
        mFilter.addAction("com.dorvito.action.INSIDENOTE12");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the activity. Any broadcast with either action reloads the list.
        registerReceiver(receiver, mFilter);
    }
    
}
