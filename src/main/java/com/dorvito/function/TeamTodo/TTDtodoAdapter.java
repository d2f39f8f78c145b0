/*
 * Renders each TTDTodo as a list row. The title is the first line of its content, coloured and
 * struck through by state and read flag, and an info line is built from the editing or opening
 * user looked up through UserDAO. Each row's checkbox is shown only while setShowCB(true) is in
 * force, and ticking it writes straight into the item's checked field. The row's more icon reports
 * its position to the CallBack given at construction. setShowCB only takes effect on the next
 * getView, so callers must trigger a redraw after changing it.
 */
package com.dorvito.function.TeamTodo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.blutils.util.ScaleTextView;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TTDtodoAdapter extends ArrayAdapter<TTDTodo>{
    Context context;
    private CallBack mCallBack;
    boolean showCB;
    
    public TTDtodoAdapter(Context context,CallBack callBack){
        super(context, 0);
        this.context = context;
        this.mCallBack = callBack;
    }
    
    /**
     * Strips only tabs and carriage returns; spaces and line feeds stay, so getView can still cut
     * at the first line feed. For example "a\tb\r\nc" becomes "ab\nc", and null yields an empty
     * string.
     */
    public String removeAllSpace(String str) {

		String tmpstr = "";
		if (str != null) {
			Pattern p = Pattern.compile("\t|\r");
			Matcher m = p.matcher(str);
			tmpstr = m.replaceAll("");
			return tmpstr;
		}
		return tmpstr;
	}
    
    public void setShowCB(boolean b){
        showCB = b;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.ttd_row_todo, null);
        }
        final TTDTodo item = getItem(position);
        ImageView iv_more = (ImageView)convertView.findViewById(R.id.iv_more);
        ScaleTextView tv_name = (ScaleTextView)convertView.findViewById(R.id.tv_name);
        ScaleTextView tv_info = (ScaleTextView)convertView.findViewById(R.id.tv_info);
        TextView view = (TextView)convertView.findViewById(R.id.tv_time);
        TextView tv_tkid = (TextView) convertView.findViewById(R.id.tv_tkid);
        tv_tkid.setVisibility(View.GONE);
        
        // Position is captured on each bind, so a recycled row reports the item it shows now, not
        // the one it was first created for.
        iv_more.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mCallBack.moreClick(position, v);
            }
        });
        CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_choose);
        // A fresh listener bound to this item replaces the recycled row's old one before
        // setChecked below runs, so restoring the box state cannot write into the previous item.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				item.checked = isChecked;
			}
        });
        
        
        if(showCB){
            check.setVisibility(View.VISIBLE);
        }
        else{
            check.setVisibility(View.GONE);
        }
        
        if(item.content != null && !item.content.isEmpty()){
        	
        	String contents = removeAllSpace(item.content);
        	
            // Only the text before the first line feed is shown: "Buy milk\nat 5" shows "Buy
            // milk".
            if(contents.contains("\n")){
                String cons = contents.substring(0, contents.indexOf("\n"));
                tv_name.setText(cons);
            }else
                tv_name.setText(contents);
            
            if(item.state == 1){//已完成
                tv_name.setTextColor(Color.parseColor("#8B4513"));
            }else{
                if(item.read == 1){//已读
                    tv_name.setTextColor(Color.BLACK);
                }else{//未读
                    tv_name.setTextColor(Color.RED);
                }
            }

            // Both branches set or clear strike-through, so a reused row never keeps it from a
            // previous item.
            if(item.state == 1 || item.state == 3)
                tv_name.getPaint().setFlags(tv_name.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //画线
            else
                tv_name.getPaint().setFlags(tv_name.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG); 
        }else{
            // Empty content still resets text, colour and strike-through, so a recycled row keeps
            // nothing from its last item.
            tv_name.setText("");
            tv_name.setTextColor(Color.BLACK);
            tv_name.getPaint().setFlags(tv_name.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The info line starts with the editor's name, the edit time and a state label: finished
        // for 1, deleted for 3, updated otherwise.
        User edit_user = UserDAO.getInstance().findByUsername(item.edit_user);

            if(item.state == 1){
                tv_info.setText(edit_user.name + " " + Utils.dateFormat(item.edit_time,"yyyy/MM/dd HH:mm:ss")+ "  "+Utils.getAppString("ttd_state_finish"));
            }else if(item.state == 3){
                tv_info.setText(edit_user.name + " " + Utils.dateFormat(item.edit_time,"yyyy/MM/dd HH:mm:ss")+ "  "+Utils.getAppString("ttd_state_delete"));
            }else{
                tv_info.setText(edit_user.name + " " + Utils.dateFormat(item.edit_time,"yyyy/MM/dd HH:mm:ss")+ "  "+Utils.getAppString("ttd_updated"));
                // For other states the line is replaced when open_user lists someone else first.
                // With open_user "bob,alice" and the current user alice, it shows bob's name and
                // the opened label; if the current user is first, the updated text stays.
                if(!Utils.isEmpty(item.open_user)){
                	String[] userArr = item.open_user.split(",");
                	if(!DorvitoService.USER_NAME.equals(userArr[0])){
                		User open_user = UserDAO.getInstance().findByUsername(userArr[0]);
                		tv_info.setText(open_user.name + "  "+Utils.getAppString("ttd_opened"));
                	}
                }
            }
        check.setChecked(item.checked);
        
        return convertView;
    }
    
    public interface CallBack{
        public void moreClick(int position,View v);
    }
}
