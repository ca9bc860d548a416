// Stand-in for the TextureView video player library's presenter: renders nothing; keeps the playback
// state, a clock-driven position and the duration that MediaMetadataRetriever reads from the source.
package jp.satorufujiwara.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class h {

    public interface a {
        void a(Exception e);
    }

    public interface b {
        void a(boolean playWhenReady, int playbackState);
    }

    public interface c {
        void a(int width, int height, float pixelWidthHeightRatio);
    }

    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<b> stateListeners = new ArrayList<>();
    private final List<a> errorListeners = new ArrayList<>();
    private g source;
    // counts sources and releases, so a late preparation result for an old one is dropped
    private int generation;
    private boolean preparing, prepared, playing, ended;
    private long duration, position, startedAt;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            f();
        }
    };

    public h(VideoTextureView view) {
    }

    public void a(b listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void a(a listener) {
        if (!errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    public void a(g source) {
        b();
        this.source = source;
    }

    public void c() {
        if (source == null || playing) {
            return;
        }
        if (ended) {
            a(0);
        }
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        if (prepared) {
            scheduleEnd();
        } else if (!preparing) {
            prepare();
        }
    }

    public void d() {
        if (playing) {
            position = f();
            playing = false;
            handler.removeCallbacks(endCheck);
        }
    }

    public void b() {
        generation++;
        handler.removeCallbacks(endCheck);
        preparing = false;
        prepared = false;
        playing = false;
        ended = false;
        duration = 0;
        position = 0;
    }

    public boolean h() {
        return playing;
    }

    public void a(long positionMs) {
        position = Math.max(0, Math.min(positionMs, duration));
        startedAt = SystemClock.elapsedRealtime();
        ended = false;
        if (playing && prepared) {
            scheduleEnd();
        }
    }

    public long e() {
        return duration;
    }

    public long f() {
        long now = position;
        if (playing && prepared) {
            now = Math.min(position + SystemClock.elapsedRealtime() - startedAt, duration);
        }
        if (prepared && duration > 0 && now >= duration && !ended) {
            ended = true;
            playing = false;
            position = duration;
            handler.removeCallbacks(endCheck);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (b listener : new ArrayList<>(stateListeners)) {
                        listener.a(false, STATE_ENDED);
                    }
                }
            });
        }
        return now;
    }

    public int g() {
        return prepared ? 100 : 0;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (duration > 0) {
            handler.postDelayed(endCheck, Math.max(0, duration - position));
        }
    }

    private void prepare() {
        preparing = true;
        final g src = source;
        final int current = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = 0;
                Exception error = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    String scheme = src.uri.getScheme();
                    if ("http".equals(scheme) || "https".equals(scheme)) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", src.userAgent);
                        retriever.setDataSource(src.uri.toString(), headers);
                    } else {
                        retriever.setDataSource(src.uri.getPath());
                    }
                    length = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (NumberFormatException e) {
                    // no duration known (a live stream): the position stays 0 and it never ends
                } catch (Exception e) {
                    error = e;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        // nothing held
                    }
                }
                final long result = length;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepared(current, result, failure);
                    }
                });
            }
        }).start();
    }

    private void onPrepared(int current, long length, Exception error) {
        if (current != generation) {
            return;
        }
        preparing = false;
        if (error != null) {
            playing = false;
            for (a listener : new ArrayList<>(errorListeners)) {
                listener.a(error);
            }
            return;
        }
        prepared = true;
        duration = length;
        position = 0;
        startedAt = SystemClock.elapsedRealtime();
        if (playing) {
            scheduleEnd();
        }
        for (b listener : new ArrayList<>(stateListeners)) {
            listener.a(playing, STATE_READY);
        }
    }
}
