// Stand-in for the Tencent location SDK: the settings of a location request.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    int requestLevel;
    boolean allowCache;
    long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public static void copy(TencentLocationRequest dest, TencentLocationRequest src) {
        dest.requestLevel = src.requestLevel;
        dest.allowCache = src.allowCache;
        dest.interval = src.interval;
    }
}
