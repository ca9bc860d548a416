// Stand-in for DanmakuFlameMaster's danmaku parser base.
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.l;

public abstract class a {

    protected abstract l a();
}
