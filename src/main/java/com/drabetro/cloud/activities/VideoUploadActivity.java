/*
 * Launches the system video camera or video picker, resolves the returned video to a file path and
 * adds it, with a thumbnail, to the caller's list and as a type 4 media entry. onCreate reads and
 * null-guards both passed lists, then either finishes at once with a toast when the count limit is
 * already reached or starts the capture or pick. onActivityResult resolves the path, appends to
 * both lists, sets them as the result and finishes in every case. The screen has no layout of its
 * own.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.suzhou.release.R;

import java.util.ArrayList;

/**
 * Records a video with the system camera ("isRecord") or picks one from the device, at most
 * "videoCount" in all. Returns "list" and "mediaList" with the new video added.
 */
public class VideoUploadActivity extends Activity {
    private ArrayList<VideoEntity> list;
    private ArrayList<BrokeMediaIndex> mediaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = getIntent().getParcelableArrayListExtra("list");
        mediaList = getIntent().getParcelableArrayListExtra("mediaList");
        if (list == null) {
            list = new ArrayList<>();
        }
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        int videoCount = getIntent().getIntExtra("videoCount", 3);
        // Example with the default 3: a list already holding 3 videos shows the limit toast and
        // closes without setting a result, so the caller receives RESULT_CANCELED.
        if (list.size() >= videoCount) {
            ToastUtils.show(this, getString(R.string.scr_video_max, videoCount));
            finish();
        } else if (savedInstanceState == null) {
            Intent intent = getIntent().getBooleanExtra("isRecord", false)
                    ? new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    : new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing intent or a path that cannot be resolved leaves the result unset, so
        // the caller receives RESULT_CANCELED.
        String path = resultCode == RESULT_OK && data != null ? getPath(data.getData()) : null;
        if (path != null) {
            // MICRO_KIND asks for the smallest thumbnail; the call may return null, which
            // VideoEntity stores as is.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            list.add(new VideoEntity(path, thumbnail));
            // 4 is the media type used here for videos, alongside type 2 for images in the gallery
            // screens.
            mediaList.add(new BrokeMediaIndex(4, path));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("list", list)
                    .putParcelableArrayListExtra("mediaList", mediaList));
        }
        finish();
    }

    private String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path; any other URI is looked up through the DATA column of
        // the content provider.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            // A cursor with no rows leaves path null, which the caller treats as no result.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Parcelable pair of a video path and its thumbnail, returned in the "list" extra.
     */
    public static class VideoEntity implements Parcelable {
        private String path;
        private Bitmap thumbnail;

        public VideoEntity(String path, Bitmap thumbnail) {
            this.path = path;
            this.thumbnail = thumbnail;
        }

        public String getPath() {
            return path;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order path then thumbnail, the same order createFromParcel reads them
            // back.
            dest.writeString(path);
            // The micro thumbnail is small enough to travel in the intent.
            dest.writeParcelable(thumbnail, flags);
        }

        public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
            @Override
            public VideoEntity createFromParcel(Parcel source) {
                // Bitmap's class loader lets readParcelable rebuild the bitmap; a null thumbnail
                // comes back as null.
                return new VideoEntity(source.readString(), (Bitmap) source.readParcelable(Bitmap.class.getClassLoader()));
            }

            @Override
            public VideoEntity[] newArray(int size) {
                return new VideoEntity[size];
            }
        };
    }
}
