/*
 * Pages through a list of photo paths one at a time with previous and next buttons and, when
 * opened from the editor, can delete the photo on screen. addViews reads the list and start index,
 * builds a counter, an image area and a button row, then showPhoto draws the entry at index.
 * onClick moves index within the list's bounds or removes the entry and returns the shortened list
 * together with a media list merged through PicGalleryActivity.keepImages.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.suzhou.release.R;

import java.util.ArrayList;

/**
 * Shows "photoList" from "index". Opened from the editor ("isFromNewsBrokeEdit"), a delete button
 * drops the shown photo and returns "selectPhotos" and "mediaList" as the gallery does.
 */
public class PicPreviewActivity extends ScreenActivity implements View.OnClickListener {
    private ArrayList<String> photoList;
    private int index;
    private TextView countText;
    private ImageView imageView;
    private Button prevButton;
    private Button nextButton;
    private Button deleteButton;

    @Override
    protected void addViews(Bundle savedInstanceState) {
        photoList = getIntent().getStringArrayListExtra("photoList");
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        // The start index is not checked here; showPhoto draws nothing while it lies outside the
        // list.
        index = getIntent().getIntExtra("index", 0);
        countText = addText("");
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addFilling(imageView);
        LinearLayout buttons = new LinearLayout(this);
        prevButton = addButton(buttons, R.string.scr_prev, this);
        nextButton = addButton(buttons, R.string.scr_next, this);
        deleteButton = addButton(buttons, R.string.scr_delete, this);
        deleteButton.setVisibility(getIntent().getBooleanExtra("isFromNewsBrokeEdit", false) ? View.VISIBLE : View.GONE);
        // Added after the filling image view, so the button row sits at the bottom.
        layout.addView(buttons);
        showPhoto();
    }

    private void showPhoto() {
        // An empty list or an out-of-range index leaves the counter and image as they were.
        if (index < 0 || index >= photoList.size()) {
            return;
        }
        // The counter is 1-based: index 0 of four photos shows "1/4".
        countText.setText((index + 1) + "/" + photoList.size());
        String path = photoList.get(index);
        ImageLoader.getInstance().displayImage(path.contains("://") ? path : "file://" + path, imageView);
    }

    @Override
    public void onClick(View v) {
        if (v == prevButton && index > 0) {
            index--;
            showPhoto();
        } else if (v == nextButton && index < photoList.size() - 1) {
            index++;
            showPhoto();
        } else if (v == deleteButton && index >= 0 && index < photoList.size()) {
            // The screen finishes right after the removal, so index needs no adjusting.
            photoList.remove(index);
            ArrayList<BrokeMediaIndex> mediaList = getIntent().getParcelableArrayListExtra("mediaList");
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectPhotos", photoList)
                    .putParcelableArrayListExtra("mediaList", PicGalleryActivity.keepImages(mediaList, photoList)));
            finish();
        }
    }
}
