/*
 * Binds MediaInfo rows to a layout showing a name, a thumbnail and a radio button, and keeps a
 * single selection. For video items, the thumbnail is read from a ".bl" file under Const.PATH,
 * with a fallback icon when nothing decodes. The states map records which row position is checked;
 * clicking a button clears every entry, marks its own position and redraws the list.
 */
package com.dorvito.function.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.Const;
import com.dorvito.util.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class LectureAdapter extends ArrayAdapter<MediaInfo>
{
  Context context;
  /**
   * Keyed by row position, not by item; a missing entry means unchecked.
   */
  public HashMap<Integer, Boolean> states=new HashMap<Integer, Boolean>();


  @SuppressWarnings("deprecation")
  public LectureAdapter(Context context)
  {
    super(context, 0);
    this.context = context;

  }

  /**
   * Removes only tabs and carriage returns, not spaces or newlines; "a\tb c\r" becomes "ab c", and
   * null becomes "".
   */
  public String removeAllSpace(String str)
  {
    String tmp = "";
    if(str != null)
    {
      Pattern p = Pattern.compile("\t|\r");
      Matcher m = p.matcher(str);
      tmp = m.replaceAll("");
    }
    return tmp;
  }

  @SuppressLint("NewApi")
  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    if(convertView == null)
    {
      convertView = LayoutInflater.from(context).inflate(R.layout.row_lecture, null);
    }

    final MediaInfo item = getItem(position);
    RadioButton rb_check = (RadioButton)convertView.findViewById(R.id.rb_check);
    ImageView iv_media_img = (ImageView)convertView.findViewById(R.id.iv_media_img);
    TextView tv_media_name = (TextView)convertView.findViewById(R.id.tv_media_name);

    tv_media_name.setText(item.media_name);
    FileInputStream fs = null;

    if(item.media_format.equals(MediaType.MEDIA_FORMAT_VIDEO))
    {

      // Derives the thumbnail path from the URL: it drops the first character and the last four,
      // prefixes "/" and appends ".bl", so "/x/clip.mp4" becomes "/x/clip.bl". The result is
      // written back into the item, so later binds skip this step.
      if(!item.img_path.contains(".bl"))
      {
        item.img_path ="/"+ item.media_url.substring(1, item.media_url.length() - 4) + ".bl";
      }
      try
      {
        // If the file is missing, fs stays null and the row falls back to the blue video icon.
        fs = new FileInputStream(Const.PATH + item.img_path);
      } catch (FileNotFoundException e)
      {

        e.printStackTrace();

      }
      Bitmap bitmap = BitmapFactory.decodeStream(fs);
      if(fs != null)
      {
        try
        {
          fs.close();
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if(bitmap != null && !bitmap.isRecycled())
      {
        iv_media_img.setImageBitmap(bitmap);
      }else
      {
        iv_media_img.setImageResource(R.drawable.ic_video_blue);
      }
    }else if(item.media_format.equals(MediaType.MEDIA_FORMAT_VOICE))
    {
      iv_media_img.setImageDrawable(Utils.getContext().getDrawable(R.drawable.ic_voice_blue));
    }
    rb_check.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v)
      {
        // Clearing every position before marking the clicked one keeps the buttons single-choice;
        // notifyDataSetChanged then rebinds the other rows unchecked.
        for(int i = 0; i < getCount(); i++)
        {
          states.put(i, false);
        }
        states.put(position,true);
        LectureAdapter.this.notifyDataSetChanged();

      }
    });
    // Set on every bind because convertView is reused and may still carry another row's checked
    // state.
    if(states.get(position) != null && states.get(position) == true)
    {
      rb_check.setChecked(true);
    }else
    {
      rb_check.setChecked(false);
    }

    return convertView;
  }
}
