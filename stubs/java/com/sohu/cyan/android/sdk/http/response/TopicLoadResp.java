// Stand-in for the Changyan comment SDK's topic answer (com.sohu.cyan.android.sdk); the topic is
// loaded from the stand-in server by CommentApi.
package com.sohu.cyan.android.sdk.http.response;

public class TopicLoadResp {
    public long topic_id;
}
