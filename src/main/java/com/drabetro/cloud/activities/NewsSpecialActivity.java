package com.drabetro.cloud.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.fragments.NewsSpecialFragment;
import com.suzhou.release.R;

/**
 * Hosts NewsSpecialFragment with the intent's "entity" (a NewItem) and shows the special's title.
 */
public class NewsSpecialActivity extends Activity implements NewsSpecialFragment.SpecialInfoListener {
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(this);
        layout.addView(titleText);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.scr_fragment_container);
        layout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("entity", getIntent().getSerializableExtra("entity"));
            NewsSpecialFragment fragment = new NewsSpecialFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.scr_fragment_container, fragment).commit();
        }
    }

    @Override
    public void onSpecialInfo(String contentId, String linkUrl, String descText, String imageUrl, String titleText) {
        this.titleText.setText(titleText);
    }
}
