/*
 * Draws each note row with the first line of its content, either an unsynced label or the
 * formatted edit time, and a checkbox shown only in selection mode. Ticking the checkbox writes
 * straight to item.checked.
 */
package com.dorvito.function.InsideNote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.util.DateUtil;
import com.dorvito.util.Utils;

import java.util.regex.Pattern;

public class InsideNoteAdapter extends ArrayAdapter<InsideNoteItem>
{
    Context context;
    boolean showCB;
    
    public InsideNoteAdapter(Context context)
    {
        // Passes resource 0 because getView inflates the row layout itself.
        super(context, 0);
        this.context = context;
    }
    
    public void setShowCB(boolean show)
    {
        showCB = show;
    }
    
    /**
     * Strips only tabs and carriage returns; a null input gives "". For example,
     * "Shop\tlist\nmilk" becomes "Shoplist\nmilk".
     */
    public String removeAllSpace(String str)
    {
        String dest = "";
        if (str != null)
        {
            Pattern p = Pattern.compile("\t|\r");
            dest = p.matcher(str).replaceAll("");
        }
        return dest;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_contact, null);
        }
        
        final InsideNoteItem item = getItem(position);
        
        // 初始化组件
        TextView  content      = (TextView)convertView.findViewById(R.id.tv_content);
        TextView time = (TextView)convertView.findViewById(R.id.tv_time);
        TextView IcNote_id       = (TextView)convertView.findViewById(R.id.tv_tkid);
        IcNote_id.setVisibility(View.GONE);
        CheckBox check = (CheckBox)convertView.findViewById(R.id.cb_choose);
        // The listener is replaced before setChecked below, so when a recycled row is rebound the
        // resulting callback writes to this item, not the row's previous one.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                item.checked = isChecked;
            }
        });
        if (showCB)
        {
            check.setVisibility(View.VISIBLE);
        }
        else
        {
            check.setVisibility(View.GONE);
        }
        // 装载方法
         IcNote_id.setText(item.number+"");
         String contents = removeAllSpace(item.content);
         // Only the text before the first newline is shown; "Shoplist\nmilk" displays "Shoplist".
         if (contents.contains("\n"))
         {
        	 String cons = contents.substring(0, contents.indexOf("\n"));
        	 content.setText(cons);
         }
         else
         {
        	 content.setText(contents);
         }
         // 未同步的笔记不显示编辑时间
         if(item.flag == 1||item.flag == 2||item.flag == 5){
        	 time.setText(Utils.getAppString("no_syn"));
         }else{
        	 // Drops the first two characters of edit_time before formatting, so edit_time must be
        	 // at least two characters long.
        	 time.setText(DateUtil.formatData(item.edit_time.substring(2, item.edit_time.length())));
         }
        
        check.setChecked(item.checked);
        
        return convertView;
        
    }
    
}
