/*
 * A shared popup that lists ChangeUser entries below a title view and has an add button. initPop
 * must run first: each call builds a new PopupWindow, list and adapter, and showPop, refreshList
 * and notifyDataSetChanged act on those. Choosing a row or tapping add reports to the
 * PopClickCallBack and then closes the popup.
 */
package com.dorvito.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.main.adapter.ChatpopListAdapter;
import com.dorvito.util.DensityUtils;

import java.util.List;

public class ChatChangePopuView {

    private static ChatChangePopuView mInstance;
    private PopupWindow popupwindow;
    private ListView popListView;
    private TextView btnAdd;//新增多人
    private ChatpopListAdapter popAdapter;


    /**
     * Lazily creates one instance, so every caller shares the same popup and adapter.
     */
    public static ChatChangePopuView getInstance() {
        if (mInstance == null) {
            mInstance = new ChatChangePopuView();
        }
        return mInstance;
    }

    public void initPop(Context context, List<ChangeUser> list, PopClickCallBack callBack) {


        final PopClickCallBack finalCallBack = callBack;
        View popView = View.inflate(context, R.layout.fragment_chat_change_popview,
                null);

        // 180 dp wide, converted to pixels, and as tall as its content; the last argument makes
        // the popup focusable.
        popupwindow = new PopupWindow(popView, DensityUtils.dip2px(context, 180),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));


        popupwindow.setBackgroundDrawable(dw); //设置外部点击关闭
        btnAdd = (TextView) popView.findViewById(R.id.btn_add);

        popListView = (ListView) popView.findViewById(R.id.pop_listview);
        // The same callback is handed to the adapter; this class itself never calls deleteClick,
        // only itemClick and addUser.
        popAdapter = new ChatpopListAdapter(context, list, callBack);
        popListView.setAdapter(popAdapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finalCallBack.itemClick(position);
                popupwindow.dismiss();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalCallBack.addUser();
                popupwindow.dismiss();
            }
        });
    }


    public void showPop(View titleView) {
        // Does nothing if initPop has not run yet.
        if (popupwindow != null) {
            popupwindow.showAsDropDown(titleView, 0, 0);
        }
    }

    public void refreshList(List<ChangeUser> mList) {
        // popAdapter is created in initPop, so calling this earlier throws a NullPointerException.
        popAdapter.refeshList(mList);
    }

    public void notifyDataSetChanged() {
        popAdapter.notifyDataSetChanged();
    }


    public interface PopClickCallBack {
        public void itemClick(int position);

        public void deleteClick(int position);

        public void addUser();
    }
}
