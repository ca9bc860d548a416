// Stand-in for DanmakuFlameMaster's draw handler: only holds its callback type.
package master.flame.danmaku.a;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.f;

public class c {

    public interface a {
        void a(f timer);

        void b();

        void a();

        void a(d danmaku);
    }
}
