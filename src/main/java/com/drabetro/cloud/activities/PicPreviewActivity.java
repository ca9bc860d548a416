package com.drabetro.cloud.activities;

import android.app.Activity;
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
public class PicPreviewActivity extends Activity implements View.OnClickListener {
    private ArrayList<String> photoList;
    private int index;
    private TextView countText;
    private ImageView imageView;
    private Button prevButton;
    private Button nextButton;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoList = getIntent().getStringArrayListExtra("photoList");
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        index = getIntent().getIntExtra("index", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        countText = new TextView(this);
        layout.addView(countText);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        prevButton = addButton(buttons, R.string.scr_prev);
        nextButton = addButton(buttons, R.string.scr_next);
        deleteButton = addButton(buttons, R.string.scr_delete);
        deleteButton.setVisibility(getIntent().getBooleanExtra("isFromNewsBrokeEdit", false) ? View.VISIBLE : View.GONE);
        layout.addView(buttons);
        setContentView(layout);
        showPhoto();
    }

    private Button addButton(LinearLayout parent, int text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    private void showPhoto() {
        if (index < 0 || index >= photoList.size()) {
            return;
        }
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
            photoList.remove(index);
            ArrayList<BrokeMediaIndex> mediaList = getIntent().getParcelableArrayListExtra("mediaList");
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectPhotos", photoList)
                    .putParcelableArrayListExtra("mediaList", PicGalleryActivity.keepImages(mediaList, photoList)));
            finish();
        }
    }
}
