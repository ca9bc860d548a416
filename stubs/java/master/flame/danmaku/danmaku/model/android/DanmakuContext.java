// Stand-in for DanmakuFlameMaster's DanmakuContext: holds the danmaku display settings.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

public class DanmakuContext {

    private int style;
    private float styleValue;
    private boolean duplicateMerging;
    private float scrollSpeedFactor;
    private float textScale;
    private Map<Integer, Integer> maximumLines;
    private Map<Integer, Boolean> preventOverlapping;
    private int margin;

    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    public DanmakuContext a(int style, float value) {
        this.style = style;
        this.styleValue = value;
        return this;
    }

    public DanmakuContext a(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    public DanmakuContext b(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext a(float scale) {
        textScale = scale;
        return this;
    }

    public DanmakuContext a(Map<Integer, Integer> lines) {
        maximumLines = lines;
        return this;
    }

    public DanmakuContext b(Map<Integer, Boolean> overlapping) {
        preventOverlapping = overlapping;
        return this;
    }

    public DanmakuContext a(int margin) {
        this.margin = margin;
        return this;
    }
}
