// Stand-in for DanmakuFlameMaster's danmaku timer type.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
