/*
 * Sends three kinds of server request: a blacklist check, publishing a report and counting a
 * praise. Each method puts its arguments into a string map under the server's field names and
 * hands it to the shared CTMediaCloudRequest with one endpoint path. The blacklist and publish
 * calls relay the subscriber's success and failure to the caller's callback, publish wrapping its
 * result in a BaseResultEntity; the praise call sends with no subscriber.
 */
package com.drabetro.cloud.api;

import android.content.Context;

import com.drabetro.cloud.api.callback.BlacklistCallback;
import com.drabetro.cloud.api.callback.PraiseCallback;
import com.drabetro.cloud.api.callback.SubmitCallback;
import com.drabetro.cloud.entities.BrokePublish;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton with no fields besides the instance.
 */
public class ApiManager {
    private static ApiManager instance;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public void checkBlacklist(Context context, String memberId, final BlacklistCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Only memberid is sent; the response is parsed as a BrokePublish.
        params.put("memberid", memberId);
        // The callback is used without a null check, so callers must pass one.
        CTMediaCloudRequest.getInstance().request("broke/blacklist", params, BrokePublish.class, new CmsSubscriber<BrokePublish>(context) {
            @Override
            public void onSuccess(BrokePublish result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String errStr) {
                callback.onFailure(errStr);
            }
        });
    }

    public void publishBroke(Context context, String title, String content, String memberId, String address, String longitude,
                             String latitude, String isPublic, String brand, int type, String dataJson, final SubmitCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);
        params.put("memberid", memberId);
        params.put("address", address);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("ispublic", isPublic);
        params.put("brand", brand);
        // type travels as its decimal string, so 3 becomes "3".
        params.put("type", String.valueOf(type));
        // dataJson is sent as one string field, not expanded into separate parameters.
        params.put("data", dataJson);
        CTMediaCloudRequest.getInstance().request("broke/publish", params, BaseResultEntity.ResultData.class,
                new CmsSubscriber<BaseResultEntity.ResultData>(context) {
                    @Override
                    public void onSuccess(BaseResultEntity.ResultData result) {
                        callback.onSuccess(new BaseResultEntity(result));
                    }

                    @Override
                    public void onFailure(String errStr) {
                        callback.onFailure(errStr);
                    }
                });
    }

    /**
     * Counts a praise on the server; the caller keeps its own state and passes no callback.
     */
    public void praiseArticle(Context context, String contentId, String siteId, String memberId, PraiseCallback callback) {
        // Sends contentid, siteid and memberid, with String as the response type.
        Map<String, String> params = new HashMap<>();
        params.put("contentid", contentId);
        params.put("siteid", siteId);
        params.put("memberid", memberId);
        CTMediaCloudRequest.getInstance().request("praise", params, String.class, null);
    }
}
