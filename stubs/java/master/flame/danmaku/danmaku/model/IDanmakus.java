// Stand-in for DanmakuFlameMaster's danmaku collection type.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}
