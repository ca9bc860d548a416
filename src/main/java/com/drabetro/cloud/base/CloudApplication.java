package com.drabetro.cloud.base;

import android.app.Application;

import com.cmstopcloud.librarys.utils.LocationUtils;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.suzhou.release.R;

import java.io.File;

/**
 * Sets up, once, the image loader, the server address and the location updates.
 */
public class CloudApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.IMAGE_FLODER_PATH = new File(getFilesDir(), "images") + "/";
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        CTMediaCloudRequest.getInstance().setBaseUrl(getString(R.string.server_url));
        LocationUtils.getInstance().startLocation(this);
    }
}
