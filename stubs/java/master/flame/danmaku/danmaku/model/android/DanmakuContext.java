// Stand-in for DanmakuFlameMaster's DanmakuContext: takes the danmaku display settings; nothing draws them.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

public class DanmakuContext {

    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    public DanmakuContext a(int style, float value) {
        return this;
    }

    public DanmakuContext a(boolean duplicateMerging) {
        return this;
    }

    public DanmakuContext b(float scrollSpeedFactor) {
        return this;
    }

    public DanmakuContext a(float textScale) {
        return this;
    }

    public DanmakuContext a(Map<Integer, Integer> maximumLines) {
        return this;
    }

    public DanmakuContext b(Map<Integer, Boolean> preventOverlapping) {
        return this;
    }

    public DanmakuContext a(int margin) {
        return this;
    }
}
