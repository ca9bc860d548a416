/*
 * Lets the user tick device images into a list of paths capped by a maximum, then returns that
 * list and a merged media list. addViews reads the extras, builds a confirm button over a
 * multiple-choice list, asks for image read permission when needed and fills the list; loadImages
 * runs again once the permission answer arrives. selectPhotos is the shared state: taps toggle it,
 * checkmarks are set from it, and confirm hands it back together with keepImages' merge of the
 * caller's media list.
 */
package com.drabetro.cloud.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.suzhou.release.R;

import java.util.ArrayList;

/**
 * The device's images (MediaStore) to tap, at most "max", starting from "selectPhotos".
 * Confirming returns "selectPhotos" and "mediaList".
 */
public class PicGalleryActivity extends ScreenActivity implements AdapterView.OnItemClickListener {
    private int max;
    private ArrayList<String> selectPhotos;
    private ArrayList<String> images;
    private ListView listView;

    @Override
    protected void addViews(Bundle savedInstanceState) {
        // Defaults to 9 when the caller passes no max.
        max = getIntent().getIntExtra("max", 9);
        selectPhotos = getIntent().getStringArrayListExtra("selectPhotos");
        if (selectPhotos == null) {
            selectPhotos = new ArrayList<>();
        }
        addButton(R.string.scr_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        addFilling(listView);
        // From API 33 images need READ_MEDIA_IMAGES; older versions use the general external
        // storage read permission.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below API 23 permissions are granted at install, so no runtime request is made;
        // requestPermissions returns at once, so the load below runs before the user answers.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        }
        loadImages();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reloads whatever the answer, grant or deny, and whatever the requestCode.
        loadImages();
    }

    /**
     * The selected paths first (camera shots are not in MediaStore), then the device's images.
     */
    private void loadImages() {
        // Starts from a copy of selectPhotos so chosen paths are listed first even when MediaStore
        // has no row for them.
        images = new ArrayList<>(selectPhotos);
        // Reads only the DATA column, which holds the file path, with the newest images first by
        // DATE_ADDED.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Null paths are skipped, and a path already listed, such as a preselected one, is
                // not added twice.
                if (path != null && !images.contains(path)) {
                    images.add(path);
                }
            }
            cursor.close();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        // Sets every row's checkmark from selectPhotos, so the ticks match the selection after
        // each load.
        for (int i = 0; i < images.size(); i++) {
            listView.setItemChecked(i, selectPhotos.contains(images.get(i)));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = images.get(position);
        if (selectPhotos.contains(path)) {
            // path is a String, so this calls remove(Object) and drops the entry equal to it, not
            // one at an index.
            selectPhotos.remove(path);
        } else if (selectPhotos.size() < max) {
            selectPhotos.add(path);
        } else {
            // Example with max 3 and 3 already chosen: tapping a fourth unticked image shows this
            // message and leaves the selection unchanged.
            ToastUtils.show(this, getString(R.string.scr_gallery_max, max));
        }
        // In multiple-choice mode the ListView has already flipped the row's check before this
        // listener runs, so this resets it to match selectPhotos, which undoes the flip when the
        // max was hit.
        listView.setItemChecked(position, selectPhotos.contains(path));
    }

    private void confirm() {
        // Read from the starting intent each time, so the merge is always against the list the
        // caller passed.
        ArrayList<BrokeMediaIndex> mediaList = getIntent().getParcelableArrayListExtra("mediaList");
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectPhotos", selectPhotos)
                .putParcelableArrayListExtra("mediaList", keepImages(mediaList, selectPhotos)));
        finish();
    }

    /**
     * Keeps the other media in order, drops images no longer in photos and adds new ones as type 2.
     */
    static ArrayList<BrokeMediaIndex> keepImages(ArrayList<BrokeMediaIndex> mediaList, ArrayList<String> photos) {
        // Example: mediaList [type 4 v.mp4, type 2 a.jpg, type 2 b.jpg] with photos [b.jpg, c.jpg]
        // gives [v.mp4, b.jpg, new type 2 c.jpg]; a.jpg is dropped.
        ArrayList<BrokeMediaIndex> result = new ArrayList<>();
        ArrayList<String> kept = new ArrayList<>();
        // A null mediaList yields only new type 2 entries, one for each photo.
        if (mediaList != null) {
            for (BrokeMediaIndex media : mediaList) {
                if (media.getType() != 2) {
                    result.add(media);
                } else if (photos.contains(media.getPath())) {
                    result.add(media);
                    // kept records which photos already have an entry so the loop below does not
                    // add them twice.
                    kept.add(media.getPath());
                }
            }
        }
        // New photos go after every existing entry, in the order photos holds them.
        for (String path : photos) {
            if (!kept.contains(path)) {
                result.add(new BrokeMediaIndex(2, path));
            }
        }
        return result;
    }
}
