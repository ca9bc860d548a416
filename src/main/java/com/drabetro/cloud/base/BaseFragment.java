package com.drabetro.cloud.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.ctmediacloud.OpenCmsClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private static final int PERMISSION_REQUEST = 1000;
    protected Activity currentActivity;
    protected ImageLoader imageLoader;
    private View rootView;
    private PermissionCallback permissionCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentActivity = getActivity();
        imageLoader = ImageLoader.getInstance();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initData(savedInstanceState);
        initView(rootView);
        afterViewInit();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View view);

    protected abstract void afterViewInit();

    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    public void reloadData() {
    }

    public void onTabResumeFragment() {
    }

    public void onTabPauseFragment() {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    /**
     * True when all are granted; otherwise asks for the missing ones and answers through the
     * PermissionCallback.
     */
    protected boolean checkPerms(String[] perms) {
        List<String> missing = BaseActivity.missingPerms(currentActivity, perms);
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST && permissionCallback != null) {
            permissionCallback.noPermission(BaseActivity.missingPerms(currentActivity, permissions));
        }
    }

    protected void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    protected void cancelApiRequest(OpenCmsClient client) {
        if (client != null) {
            client.cancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public interface PermissionCallback {
        /**
         * The permissions still missing; empty when all were granted.
         */
        void noPermission(List<String> permissions);
    }
}
