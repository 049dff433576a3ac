package com.fenvatia.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageManage {
    // Request code of the gallery pick; onActivityResult hands every result here.
    public static final int REQUEST_PICK_IMAGE = 120;
    // Request code of the storage permission asked by SaveImageByBitMap.
    public static final int REQUEST_WRITE_STORAGE = 110;

    private Activity mActivity;

    public ImageManage(Activity activity) {
        mActivity = activity;
    }

    public void TakePhotoImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Answers only REQUEST_PICK_IMAGE. The picked file's path goes to Unity as
     * {"eventName":"takePhoto","path":...}; the path is "" when nothing was picked.
     */
    public static void getRealPathFromUri(Context ctx, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE) return;
        String path = "";
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();
                }
            }
        }
        Log.i("ceaponFire3D", "getRealPathFromUri: " + path);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("eventName", "takePhoto");
            jsonBody.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonTools.onSendMsgToUnity(jsonBody.toString());
    }

    /**
     * Tells Unity whether the storage permission of SaveImageByBitMap was granted, so it can ask
     * for the save again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_WRITE_STORAGE) return;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("eventName", "storagePermission");
            jsonBody.put("granted", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonTools.onSendMsgToUnity(jsonBody.toString());
    }

    // The bytes of the game's logo, the raw resource "logo".
    public byte[] getFromRawLogo() {
        Resources resource = mActivity.getResources();
        int logoID = resource.getIdentifier("logo", "raw", mActivity.getPackageName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = resource.openRawResource(logoID)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    // Has the media scanner add the file to the gallery.
    public void refreshPhotos(String path) {
        MediaScannerConnection.scanFile(mActivity, new String[]{path}, null, null);
    }
}
