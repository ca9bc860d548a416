/*
 * Prepares photos for upload: startCamera has the camera app write into the image folder through a
 * FileProvider uri, and afterCamera adds the file to the media index. startTransformImageTask
 * writes downscaled JPEG copies into a bak subfolder, getBakPath swaps a path for its copy when
 * one exists, and deleteBakFile empties that folder. The copy's name is derived from the source
 * path, so transform, lookup and cleanup agree without any stored mapping.
 */
package com.cmstopcloud.librarys.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.entities.UploadFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils {
    /**
     * getUriForFile needs a FileProvider registered under this authority.
     */
    private static final String AUTHORITY = "com.suzhou.release.fileprovider";
    /**
     * The longest side, in pixels, that the decoded copy may keep after halving.
     */
    private static final int MAX_SIZE = 1280;

    /**
     * Starts the system camera, which writes the photo to AppConfig.IMAGE_FLODER_PATH + fileName.
     */
    public static void startCamera(Activity activity, int requestCode, String fileName) {
        File dir = new File(AppConfig.IMAGE_FLODER_PATH);
        dir.mkdirs();
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, new File(dir, fileName));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void afterCamera(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Writes a scaled, compressed copy of each image off the main thread, then sends what to
     * the handler. The entries keep their paths; the uploader sends getBakPath(path).
     */
    public static void startTransformImageTask(List<UploadFileEntity> list, final int what, final Handler handler) {
        // Copied so that later changes to the caller's list do not affect the loop on the worker
        // thread.
        final List<UploadFileEntity> entities = new ArrayList<>(list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (UploadFileEntity entity : entities) {
                    if ("image".equals(entity.getType())) {
                        transformImage(entity.getPath());
                    }
                }
                // Sent after every entry is handled, whether or not each copy was written.
                handler.sendEmptyMessage(what);
            }
        }).start();
    }

    private static void transformImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits: a 4000x3000 photo gives 4000, then
        // 2000, then 1000, so inSampleSize ends at 4. An unreadable file leaves outWidth at -1, so
        // the loop stops at 1 and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        File bak = getBakFile(path);
        bak.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(bak);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write removes the partial file, so getBakPath falls back to the original
            // path.
            bak.delete();
        }
        bitmap.recycle();
    }

    private static File getBakDir() {
        return new File(AppConfig.IMAGE_FLODER_PATH, "bak");
    }

    private static File getBakFile(String path) {
        // Every character other than letters, digits, dot and hyphen becomes an underscore, so
        // /a/b.jpg maps to _a_b.jpg.bak.jpg.
        return new File(getBakDir(), path.replaceAll("[^A-Za-z0-9.-]", "_") + ".bak.jpg");
    }

    /**
     * The transformed copy of path when there is one, else path.
     */
    public static String getBakPath(String path) {
        File bak = getBakFile(path);
        return bak.exists() ? bak.getPath() : path;
    }

    public static void deleteBakFile() {
        File[] files = getBakDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
