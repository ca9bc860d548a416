package com.drabetro.cloud.api.callback;

import com.drabetro.ctmediacloud.base.BaseResultEntity;

public interface SubmitCallback {
    void onFailure(String errorSr);

    void onSuccess(BaseResultEntity entity);
}
