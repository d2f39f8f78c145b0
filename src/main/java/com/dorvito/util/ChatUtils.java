/*
 * Saves chat images into the download directory and deletes cached copies. downloadImg first looks
 * the image up in the ImageLoader disk cache. A cached file is copied under the download directory
 * and the gallery is told about it; otherwise xUtils posts a request that saves the file there and
 * reports only through the callback. Relative paths get a fixed image host prefix for cache keys
 * and requests. isWithinDir checks both target paths against the download directory before
 * anything is written.
 */
package com.dorvito.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *  IM使用的常用工具类
 */
public class ChatUtils {

    public interface DownloadCallBack {
        void onSucc();

        void onFail();
    }

    /**
     * 下载图片到相册
     */
    public static void downloadImg(final String path, final DownloadCallBack callBack) {
        // 先检查本地是否有缓存
        File file;

        if (path.contains("http")){
            file = ImageLoader.getInstance().getDiskCache().get(path);
        }else{
            file = ImageLoader.getInstance().getDiskCache().get("http://app.imagehost.example/images" + path);
        }

        File newFile = null;
        // The app's UnlimitedDiskCache names a file for any key, cached or not.
        if (file != null && file.exists()) {

            // The copy keeps only the last path segment as its file name, so /chat/2/pic.jpg is
            // saved as pic.jpg in the download directory.
            String [] url = path.split("/");

            FileInputStream fis = null;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            // 有缓存，将文件复制到下载目录下
            try {
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);

                newFile = new File(ImageUtils.getDownloadPath() + "/" + url[url.length - 1]);
                // Canonical paths resolve segments such as "..", so a name that would land outside
                // the download directory fails before any file is created.
                if (!isWithinDir(ImageUtils.getDownloadPath(), newFile.getPath())) {
                    newFile = null;
                    callBack.onFail();
                    return;
                }
                // An existing file with that name counts as success and is not overwritten. The
                // return also skips the gallery notification at the end.
                if (newFile.exists()) {
                    callBack.onSucc();
                    return;
                } else {
                    newFile.createNewFile();
                }
                fos = new FileOutputStream(newFile);
                bos = new BufferedOutputStream(fos);
                byte[] buf = new byte[8129];
                while (true) {
                    int len = bis.read(buf);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buf, 0, len);
                }
                bos.flush();
                callBack.onSucc();
            } catch (Exception e) {
                callBack.onFail();
                e.printStackTrace();
            } finally {
                // Buffered wrappers are closed before the streams they wrap.
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // 无缓存，直接去服务器上下载
            if (!isWithinDir(ImageUtils.getDownloadPath(), ImageUtils.getDownloadPath() + path)) {
                callBack.onFail();
                return;
            }
            RequestParams params = new RequestParams(path.contains("http") ? path : "http://app.imagehost.example/images" + path);
            params.setSaveFilePath(ImageUtils.getDownloadPath() + path);
            // The request runs asynchronously, so downloadImg returns before either callback
            // fires. A cancelled request calls neither onSucc nor onFail.
            x.http().post(params, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    callBack.onSucc();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    callBack.onFail();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });

        }

        // 没有复制出本地文件时无需通知图库
        if (newFile == null) {
            return;
        }

        // 最后通知图库更新
        try {
            // Inserts a MediaStore row for the copied file with a JPEG MIME type whatever the
            // source format. A failure here is only logged.
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("_data", newFile.toString());
            localContentValues.put("description", "save image ---");
            localContentValues.put("mime_type", "image/jpeg");
            ContentResolver localContentResolver = Utils.getContext().getContentResolver();
            Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            localContentResolver.insert(localUri, localContentValues);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        // Also asks the media scanner to index the file so gallery apps list it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(newFile);
        intent.setData(uri);
        Utils.getContext().sendBroadcast(intent);
    }

    /**
     * Returns true only when target's canonical path starts with baseDir's canonical path plus a
     * separator. So /sdcard/dl2 does not pass for /sdcard/dl, and any IOException while resolving
     * counts as outside.
     */
    private static boolean isWithinDir(String baseDir, String target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String dest = new File(target).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return dest.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 删除url图片缓存
     */
    public static void delImgForUrl(String url) {
        // Builds the key with the host prefix, so it expects a relative path like the ones
        // downloadImg accepts.
        File file = ImageLoader.getInstance().getDiskCache().get("http://app.imagehost.example/images" + url);
        if (file.exists()) {
            file.delete();
        }
    }
}
