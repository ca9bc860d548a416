/*
 * Loads one page of a comment topic. loadTopic packs the topic ids, paging values and app id into
 * a string map and sends it to the "comment/topic" path through CTMediaCloudRequest. The
 * subscriber then forwards success or failure to the caller's CommentLoadCallback.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.HashMap;
import java.util.Map;

/**
 * Comment topics: the server keeps one topic per source id.
 */
public class CommentApi {

    public interface CommentLoadCallback {
        /**
         * isFirst is handed back exactly as given to loadTopic, so the caller can tell a first
         * load from a later page.
         */
        void onTopicLoaded(boolean isFirst, TopicLoadResp data);

        void onError(String errStr);
    }

    /**
     * isFirst and callback are final so the anonymous subscriber can read them in its callbacks.
     */
    public static void loadTopic(Context context, final boolean isFirst, long topicId, String topicSourceId, int page, int pageSize,
                                 int appId, final CommentLoadCallback callback) {
        // Every value is sent as a string. topicSourceId goes in as given, so a null source id is
        // stored as a null map value.
        Map<String, String> params = new HashMap<>();
        params.put("topic_id", String.valueOf(topicId));
        params.put("topic_source_id", topicSourceId);
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("appid", String.valueOf(appId));
        CTMediaCloudRequest.getInstance().request("comment/topic", params, TopicLoadResp.class, new CmsSubscriber<TopicLoadResp>(context) {
            @Override
            public void onSuccess(TopicLoadResp result) {
                callback.onTopicLoaded(isFirst, result);
            }

            @Override
            public void onFailure(String errStr) {
                callback.onError(errStr);
            }
        });
    }
}
