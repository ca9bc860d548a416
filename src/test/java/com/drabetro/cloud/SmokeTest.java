package com.drabetro.cloud;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.drabetro.cloud.activities.consult.ConsultTwoDetailActivity;
import com.suzhou.release.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends ServerTestBase {
    @Test
    public void consultLoads() throws Exception {
        Intent i = new Intent().putExtra("contentId", "101");
        ActivityController<ConsultTwoDetailActivity> c = Robolectric.buildActivity(ConsultTwoDetailActivity.class, i).setup();
        TextView title = c.get().findViewById(R.id.consultdetail_title);
        waitFor(() -> title.getText().length() > 0);
        System.out.println("TITLE " + title.getText());
    }
}
