package com.drabetro.cloud.activities.broken;

import com.drabetro.cloud.activities.ScreenActivity;

public class BrokeDetailActivity extends ScreenActivity {
}
