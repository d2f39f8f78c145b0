/*
 * Renders a title and text body into a 580-pixel-wide image on a worker thread and sends it to
 * WeChat as an image message. The constructor stores the inputs, reads the screen height and calls
 * displayBar. shareToWX writes the content to a cache file and lets TextProperty wrap it into
 * lines. It then draws the title, a blue rule and the lines onto a bitmap, compresses it to a size
 * chosen from the network type, and decodes the saved JPEG again for the message and its
 * thumbnail. hideBar is called in a finally block.
 */
package com.dorvito.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Config;
import com.dorvito.thread.ThreadManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * 分享到微信
 */
public class ShareWX {
	/**
	 * Width budget passed to TextProperty, which compares character weights against twice this
	 * value, 40.
	 */
	private final int WORDNUM = 20;
	private final int WIDTH = 580;
	/** 手机高度 */
	private int pHeight;
	private Context mContext;
	private CallBack mCallBack;
	private String title;
	private int shareScene;
	private String content;
	
	/**
	 * The bar is shown here, and hideBar runs only in shareToWX's finally block, so each instance
	 * needs a shareToWX call to hide it again.
	 */
	public ShareWX(Context ctx, CallBack callBack, String title, int shareScene, String content) {
		
		this.mContext = ctx;
		this.mCallBack = callBack;
		this.title = title;
		this.shareScene = shareScene;
		this.content = content;
		
		WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE); 
		// Screen height in pixels; a third of it bounds the thumbnail crop below.
		pHeight = wm.getDefaultDisplay().getHeight();
		mCallBack.displayBar();
	}
	
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public void shareToWX() {
    	// Read on the calling thread and captured by the worker.
    	final String type = NetUtil.getNetworkType();
    	ThreadManager.getLongPool().execute(new Runnable() {
			
			private String imgPath;

			@Override
			public void run() {
				
				String mLanguage =BolaawApplication.sharedPreferences.getString("language", "0");
				
				//根据不同情况压缩图片
				int resSize = 256;
				// Sets the JPEG ceiling in KB and the shared static thumbnail limit: WIFI or 4G
				// give 1024 and 30, 3G gives 512 and 20, 2G gives 256 and 10; any other type keeps
				// 256 and leaves Config unchanged.
				if (type.equals("WIFI") || type.equals("4G")) {
					Config.SHARE_NOTE_FOR_WEIXIN = 30;
					resSize = 1024;
				} else if (type.equals("3G")) {
					Config.SHARE_NOTE_FOR_WEIXIN = 20;
					resSize = 512;
				} else if (type.equals("2G")) {
					Config.SHARE_NOTE_FOR_WEIXIN = 10;
				}
				
				// TextProperty reads from a stream, so the content goes through this cache file;
				// an existing file is deleted and the FileOutputStream recreates it.
				File f = new File(Utils.getContext().getCacheDir(), "temp.txt");
				try {
					if (f.exists()) {
						f.delete();
					} else {
						f.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(content.getBytes());
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final float nwidth = WIDTH;
				int leftOffset = 10;
				try {
					final int textSize = 25;
					final int sx = 10, sy = 10, fontWidth = 35;
			        InputStreamReader in = new InputStreamReader(new FileInputStream(f));
			        TextProperty tp = new TextProperty(WORDNUM, in);
			        int lineY = sy + fontWidth;
			       
			        // Estimates the title width as characters × 25 px. It is halved unless
			        // the language is "zh" and the title is not "ABO12". The title is then centred
			        // on 580 px: x = 290 - sumWidth/2.
			        int sumWidth = title.length() * textSize;
			        if (mLanguage.equals("zh") && !title.equals("ABO12")) {
			        } else {
			        	sumWidth /= 2;
			        }
			        // This is the bitmap height: getHeigt returns the wrapped line count plus one,
			        // so 3 lines give 4 × 35 + 45 = 185 px.
			        int width = tp.getHeigt() * fontWidth + 45;
			        int dWidth = 22;
			        Bitmap bitmap = Bitmap.createBitmap((int)nwidth, width, Bitmap.Config.RGB_565);
			        Canvas canvas = new Canvas(bitmap);
			        
			        Paint p = new Paint();
			        p.setAntiAlias(true);
			        p.setTextSize(textSize);

			        canvas.drawColor(Color.WHITE);
			        // 标题
			        int titleY = sy + dWidth;
			        canvas.drawText(title, WIDTH / 2 - sumWidth / 2, titleY, p);
			        
			        Paint p1 = new Paint();
			        p1.setAntiAlias(true);
			        p1.setStrokeWidth(2);
			        p1.setStyle(Style.STROKE);
			        p1.setColor(Color.BLUE);
			        
			        canvas.drawLine(0, lineY, nwidth, lineY, p1);
			        
			        String[] ss = tp.getContext();
					int y = lineY + 40;
					// Draws exactly the wrapped lines, heigt − 1 of them, from y = 85 in 35 px
					// steps; 3 lines land at 85, 120 and 155.
					for(int i = 0; i < tp.getHeigt() - 1; i++) {
						canvas.drawText(ss[i], leftOffset, y, p);
						y += fontWidth;
					}
					canvas.save(Canvas.ALL_SAVE_FLAG );  
					canvas.restore();
					
					imgPath = Utils.getContext().getCacheDir() + "/temp.png";
					FileOutputStream fOut = new FileOutputStream(new File(imgPath));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int options = 100;
					// Lowers quality by 5 from 100 until the size in whole KB fits resSize;
					// integer division makes 1,049,599 bytes count as 1024. When quality would
					// reach 0, it encodes at 1 and stops.
					while (baos.toByteArray().length / 1024 > resSize) {
						options -= 5;
						baos.reset();
						if (options <= 0) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 1, baos);
							break;
						}
						bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
					}
					bitmap.recycle();
					fOut.write(baos.toByteArray());					
					fOut.flush();
					fOut.close();
					baos.close();
					
					// 通过内存卡中的文件地址直接分享图片
					Bitmap bimp = BitmapFactory.decodeFile(imgPath);
					
					//直接使用创建的bitmap对象	             
		            WXImageObject imgObj = new WXImageObject(bimp);
		           
		            WXMediaMessage msg = new WXMediaMessage();
		            msg.mediaObject = imgObj;       //直接使用要分享的bitmap对象

		            // 压缩缩略图，过高时只取屏幕高度的三分之一
		            byte[] comp = Utils.bmpToByteArray(bimp, false);
        			// A thumbnail over the limit is first cropped to its top 580 × (screen height
        			// / 3) region if tall enough; on a 1920 px screen that crop is 640 px high.
        			if (comp.length/1024 > Config.SHARE_NOTE_FOR_WEIXIN) {
        				if (bimp.getHeight() >= pHeight/3) {
        					comp = ImageUtils.compressNoteForWeixin(Bitmap.createBitmap(bimp, 0, 0, WIDTH, pHeight/3), imgPath);
        				} else {
        					comp = ImageUtils.compressNoteForWeixin(bimp, imgPath);
        				}
        				
        			}
        			bimp.recycle();
        			
		            msg.thumbData = comp;        //设置分享图片的缩略图数据

		            SendMessageToWX.Req req = new SendMessageToWX.Req();
		            req.transaction = buildTransaction("imgshareappdata");
		            req.message = msg;
		            req.scene = shareScene;
		            Utils.getWxApi().sendReq(req);  
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether sending succeeded or threw; hideBar is called on this pool
					// thread.
					if (f.exists()) {
						f.delete();
					}
					if (imgPath != null) {
						File imgFile = new File(imgPath);
						if (imgFile.exists()) {
							imgFile.delete();
						}
					}
					mCallBack.hideBar();
				}
			}
		});
    }
	
    /**
     * Appends the current milliseconds to type, or uses them alone when type is null.
     */
    private String buildTransaction(final String type) {
	   return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
    
	/**
	 * displayBar is called from the constructor, hideBar after sharing ends.
	 */
	public interface CallBack {
		public void displayBar();
		public void hideBar();
	}
}
