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

public class VideoTexturePresenter {

    public interface OnErrorListener {
        void onError(Exception e);
    }

    public interface OnStateChangedListener {
        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnStateChangedListener> stateListeners = new ArrayList<>();
    private final List<OnErrorListener> errorListeners = new ArrayList<>();
    private VideoSource source;
    // counts sources and releases, so a late preparation result for an old one is dropped
    private int generation;
    private boolean preparing, prepared, playing, ended;
    private long duration, position, startedAt;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            getCurrentPosition();
        }
    };

    /**
     * The view is ignored and nothing is ever drawn on it, unlike the real presenter, which
     * renders the video onto it.
     */
    public VideoTexturePresenter(VideoTextureView view) {
    }

    public void addOnStateChangedListener(OnStateChangedListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addOnErrorListener(OnErrorListener listener) {
        if (!errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    public void setSource(VideoSource source) {
        release();
        this.source = source;
    }

    public void play() {
        if (source == null || playing) {
            return;
        }
        if (ended) {
            seekTo(0);
        }
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        if (prepared) {
            scheduleEnd();
        } else if (!preparing) {
            prepare();
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(endCheck);
        }
    }

    public void release() {
        generation++;
        handler.removeCallbacks(endCheck);
        preparing = false;
        prepared = false;
        playing = false;
        ended = false;
        duration = 0;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(positionMs, duration));
        startedAt = SystemClock.elapsedRealtime();
        ended = false;
        if (playing && prepared) {
            scheduleEnd();
        }
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The position is not read from a decoder: it is elapsed clock time since play or seek, capped
     * at the duration. Reaching the duration here, including from the endCheck timer, marks
     * playback ended and posts the ended state to listeners.
     */
    public long getCurrentPosition() {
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
                    for (OnStateChangedListener listener : new ArrayList<>(stateListeners)) {
                        listener.onStateChanged(false, STATE_ENDED);
                    }
                }
            });
        }
        return now;
    }

    /**
     * A fixed value: 100 once the duration has been read, else 0, since no real buffering is
     * tracked.
     */
    public int getBufferedPercentage() {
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
        final VideoSource src = source;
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
            for (OnErrorListener listener : new ArrayList<>(errorListeners)) {
                listener.onError(error);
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
        for (OnStateChangedListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(playing, STATE_READY);
        }
    }
}
