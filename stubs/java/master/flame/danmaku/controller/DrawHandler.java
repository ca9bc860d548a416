// Stand-in for DanmakuFlameMaster's draw handler: only holds its callback type.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void updateTimer(DanmakuTimer timer);

        void drawingFinished();

        void prepared();

        void danmakuShown(BaseDanmaku danmaku);
    }
}
