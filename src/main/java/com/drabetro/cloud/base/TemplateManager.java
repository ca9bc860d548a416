package com.drabetro.cloud.base;

import android.content.Context;

import com.suzhou.release.R;

public class TemplateManager {

    public static int getApiVersion(Context context) {
        return context.getResources().getInteger(R.integer.api_version);
    }
}
