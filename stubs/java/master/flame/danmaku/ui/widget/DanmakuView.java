// Stand-in for the DanmakuFlameMaster danmaku view: keeps the prepared state, draws no danmaku.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private DrawHandler.Callback callback;
    private boolean prepared;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableDanmakuDrawingCache(boolean drawingCache) {
        setDrawingCacheEnabled(drawingCache);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * The parser and context are ignored: nothing is parsed, and callback.prepared is posted to
     * the main thread at once.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        prepared = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    // nothing is drawn here
    public void start() {
    }

    // nothing is drawn here
    public void pause() {
    }
}
