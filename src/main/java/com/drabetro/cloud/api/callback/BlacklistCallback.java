package com.drabetro.cloud.api.callback;

import com.drabetro.cloud.entities.BrokePublish;

public interface BlacklistCallback {
    void onFailure(String errorSr);

    void onSuccess(BrokePublish result);
}
