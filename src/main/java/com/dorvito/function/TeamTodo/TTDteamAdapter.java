package com.dorvito.function.TeamTodo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.function.blutils.util.ScaleTextView;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.util.Utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TTDteamAdapter extends ArrayAdapter<TTDTeam> {
    Context context;
    boolean showCB;
    private CallBack mCallBack;
    public interface CallBack {
        public void moreClick(int pos, View view);
    }

    /**
     * Passes resource id 0 to ArrayAdapter because getView inflates ttd_row_team itself; items are
     * supplied later through the inherited add/addAll methods.
     */
    public TTDteamAdapter(Context context,CallBack callBack) {
        super(context, 0);
        this.context = context;
        mCallBack = callBack;
    }

    /**
     * Deletes only tab and carriage-return characters, keeping spaces and newlines, so "a\tb\r\nc"
     * becomes "ab\nc"; a null input returns "".
     */
    public String removeAllSpace(String str) {
        String tmpStr = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r");
            Matcher m = p.matcher(str);
            tmpStr = m.replaceAll("");
        }
        return tmpStr;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; inflating with a null parent leaves the row's
        // layout params to the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ttd_row_team, null);
        }
        TTDTeam item = getItem(position);

        ImageView iv_more = (ImageView) convertView.findViewById(R.id.iv_more);

        iv_more.setVisibility(View.VISIBLE);

        ScaleTextView tv_name = (ScaleTextView) convertView.findViewById(R.id.tv_name);
        ScaleTextView tv_info = (ScaleTextView) convertView.findViewById(R.id.tv_info);

        // A null or empty team name takes the else branch, which blanks both texts and resets
        // colour and strike-through so a recycled row shows no stale data.
        if (item.team_name != null && !item.team_name.isEmpty()) {
            tv_name.setText(item.team_name);
            String state;
            String time = "";
            List<TTDTodo> list = TTDDao.getInstance().getAllTodos(item.username, item.team_id);
            if (item.state == 3) {
                tv_name.setTextColor(Color.RED);
                state = Utils.getAppString("ttd_state_delete");
                time = Utils.dateFormat(item.edit_time, "yyyy/MM/dd HH:mm:ss");
                // The strike-through bit is ORed into the existing paint flags here and masked out
                // in the other branches, because a recycled view keeps the flag from its previous
                // team.
                tv_name.getPaint().setFlags(tv_name.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tv_name.getPaint().setFlags(tv_name.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                if (list.size() == 0) {
                    tv_name.setTextColor(Color.GRAY);
                    state = Utils.getAppString("ttd_no_todo");
                } else {
                    if (TTDDao.getInstance().todoNotRead(item.username, item.team_id)) {
                        tv_name.setTextColor(Color.RED);
                    } else {
                        tv_name.setTextColor(Color.BLACK);
                    }

                    TTDTodo new_todo = TTDDao.getInstance().getNewTodo(item.username, item.team_id);
                    if (new_todo == null) {
                        time = Utils.dateFormat(item.edit_time, "yyyy/MM/dd HH:mm:ss");
                    } else {
                        time = Utils.dateFormat(new_todo.edit_time, "yyyy/MM/dd HH:mm:ss");
                    }
                    state = Utils.getAppString("ttd_updated");

                }
            }


            if (time.equals("")) {
                tv_info.setText(state);
            } else {
                User user = UserDAO.getInstance().findByUsername(item.edit_user);
                tv_info.setText(user.name + " " + time + "  " + state);
            }

        } else {
            tv_name.setText("");
            tv_info.setText("");
            tv_name.setTextColor(Color.BLACK);
            tv_name.getPaint().setFlags(tv_name.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }


        // The listener is replaced on every bind, so a recycled icon reports the position of the
        // row it now shows and not the one it showed before.
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.moreClick(position,v);

            }
        });


        String contents = removeAllSpace(item.team_name);

        if (contents.contains("\n")) {
            contents = contents.substring(0, contents.indexOf("\n"));
        }


        if (item.flag == 1 || item.flag == 2) {

        } else {
            int flag = item.flag;

        }


        return convertView;



    }

}
