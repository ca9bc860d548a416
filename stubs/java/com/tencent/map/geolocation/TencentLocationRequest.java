// Stand-in for the Tencent location SDK: a location request; the stand-in manager uses only its interval.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public static void copy(TencentLocationRequest dest, TencentLocationRequest src) {
        dest.interval = src.interval;
    }
}
