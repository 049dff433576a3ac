/*
 * Saves a bitmap, either captured from a View's drawing cache or passed in, as a JPEG that the
 * device gallery can show. The public entry points branch on SDK level. From Android 11 (R) on
 * they call saveImageToGallery2, which writes through a pending MediaStore entry under
 * Pictures/fzl. Below R they call saveImageToGallery, which writes a file under getWritePath and
 * then registers it with MediaStore and a scanner broadcast. Both name the image with the current
 * time in milliseconds plus ".jpg" and return that name, or null on failure.
 */
package com.calvonia.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 将图片存入手机图库
 */
public class ImageToGallery {
    /**
     * From R on, the folder is Constants.SDCardConstants.getDir with a separator appended. Below R
     * it is the Pictures folder at the external storage root. Either way the result ends in a
     * separator, so a file name can be appended directly.
     */
    public static String getWritePath(Context context){
        String path ="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//android 11
            return Constants.SDCardConstants.getDir(context) + File.separator;
        }else{
            path = Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
        }
        return path;
    }
    /**
     * Matches where each save path writes: from R on, the public Pictures/fzl/ folder that
     * saveImageToGallery2 uses as RELATIVE_PATH, otherwise the folder saveImageToGallery writes
     * to.
     */
    public static String getSavePath(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//android 11
            return  Environment.getExternalStorageDirectory().getPath() + "/Pictures" + File.separator + "fzl/";//public
        }else{
            return getWritePath(context);
        }
    }

    private static Bitmap getViewBitmap(View view) {
        // Focus and pressed highlights are cleared so they are not drawn into the capture.
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // An existing cache was drawn over the old background color, so it is dropped to force a
        // rebuild on the transparent background set above.
        if (color != Color.TRANSPARENT) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();//拿到位图
        // The view's cache settings are put back before returning, so a failed capture leaves the
        // view as it was.
        if (cacheBitmap == null) {
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // The result is made from the cache before destroyDrawingCache below releases it.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }
    public static void saveImageToGalleryByView(Context context,View view) {
        Bitmap bitmap = getViewBitmap(view);
        // A view that yields no bitmap is skipped with no error and nothing saved.
        if (bitmap == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//android 11
            saveImageToGallery2(context,bitmap);
        }else{
            saveImageToGallery(context,bitmap);
        }
    }
    public static String saveImageToGalleryByBitmap(Context context,Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//android 11
            return saveImageToGallery2(context,bitmap);
        }else{
            return saveImageToGallery(context,bitmap);
        }
    }
    /**
     * Writes a JPEG at quality 100 into getWritePath and returns only the file name, not the full
     * path, or null when the write fails. The bitmap is recycled after writing, so callers must
     * not use it afterwards.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        String path = getWritePath(context);
        File folders = new File(path);
        // mkdir creates only the last directory level and its result is not checked. If the folder
        // still does not exist, opening the stream throws FileNotFoundException and null is
        // returned.
        if(!folders.exists()){
            folders.mkdir();
        }
        String filename = System.currentTimeMillis() + ".jpg";
        File file = new File(folders, filename);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            Log.e("ImageToGallery","saveImageToGallery1"+e.getMessage());
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e("ImageToGallery","saveImageToGallery2"+e.getMessage());
            e.printStackTrace();
            return null;
        }

        // 保存图片后通知更新数据库
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_TAKEN is stored in milliseconds, whereas saveImageToGallery2 stores its dates in
        // seconds.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        return filename;
    }


    /**
     * Inserts a pending MediaStore entry under Pictures/fzl, streams the JPEG into it, then clears
     * the pending flag. Unlike saveImageToGallery, the bitmap is not recycled. Returns the display
     * name, or null when the write fails.
     */
    public static String saveImageToGallery2(Context context, Bitmap bitmap) {
        // One timestamp feeds all three date columns. The file name reads the clock again, so it
        // can differ slightly from them.
        Long current = System.currentTimeMillis();
        String filename = System.currentTimeMillis() + ".jpg";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "fzl");
        // 设置图片名称、格式、添加日期、修改日期和过期日期
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // MediaStore date columns take seconds, so milliseconds are divided by 1000. For example,
        // current = 5,000,500 gives 5000, and the expiry (5,000,500 + 86,400,000) / 1000 gives
        // 91,400, one day later.
        values.put(MediaStore.Images.Media.DATE_ADDED, current / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, current / 1000);
        values.put(MediaStore.Images.Media.DATE_EXPIRES, (current + DateUtils.DAY_IN_MILLIS) / 1000);
        // While IS_PENDING is 1, the entry is withheld from other apps until the write below
        // clears it.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Log.e("ImageToGallery","saveImageToGallery2"+filename);
        ContentResolver resolver = context.getContentResolver();
        //在Picture目录下创建与文件名相应的文件，并且返回该文件对应的Uri
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        try {
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                // A false result from compress becomes an IOException so it reaches the same
                // cleanup as a stream failure.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                    throw new IOException("Failed to compress");
                }
            }
            // 写入完成后取消待定状态
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            // The expiry set for the pending state is cleared so the finished image is no longer
            // marked to expire.
            values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
            resolver.update(uri,values,null,null);
        } catch (IOException e) {
            // On failure the pending entry is deleted so no empty image remains, and null is
            // returned instead of the file name.
            resolver.delete(uri,"",null);
            Log.i("ImageToGallery","Exception:"+e.toString());
            return null;
        }
        return filename;
    }
}
