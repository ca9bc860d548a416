// Stand-in for the DanmakuFlameMaster danmaku view: keeps the prepared state, draws no danmaku.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.a.c;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuView extends View {

    private c.a callback;
    private boolean prepared;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(boolean drawingCache) {
        setDrawingCacheEnabled(drawingCache);
    }

    public void setCallback(c.a callback) {
        this.callback = callback;
    }

    public void a(master.flame.danmaku.danmaku.a.a parser, DanmakuContext context) {
        prepared = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a();
                }
            }
        });
    }

    public boolean g() {
        return prepared;
    }

    // resume: nothing is drawn here
    public void l() {
    }

    // pause: nothing is drawn here
    public void h() {
    }
}
