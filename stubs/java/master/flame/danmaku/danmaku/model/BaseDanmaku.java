// Stand-in for DanmakuFlameMaster's single danmaku type.
package master.flame.danmaku.danmaku.model;

public abstract class BaseDanmaku {
}
