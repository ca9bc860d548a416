/*
 * A LinearLayout that inflates a video player screen, plays HLS or asset streams through a
 * VideoTexturePresenter, and can overlay a danmaku layer with an on/off switch. Callers set a URL
 * with playUrl, playUrlLive or playUrlWithDanmaku and then call start. start checks the URL and
 * the network, asks first before playing off Wi-Fi, and builds a source. Player callbacks and a
 * one-second progress timer feed a main-thread Handler, and its message codes drive the loading,
 * failure, end and control overlays. For non-live video, pause and resume save and restore a
 * percent position, and setR, setLandscapeLayout and setPortraitLayout size the frame from a Rate.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.Rate;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.utils.player.DashRendererBuilder;
import com.drabetro.cloud.utils.player.ExtractorRendererBuilder;
import com.drabetro.cloud.utils.player.HlsRendererBuilder;
import com.drabetro.cloud.utils.player.SmoothStreamingRendererBuilder;
import com.drabetro.cloud.utils.player.SmoothStreamingTestMediaDrmCallback;
import com.drabetro.cloud.utils.player.VideoPlayer;
import com.drabetro.cloud.utils.player.WidevineTestMediaDrmCallback;
import com.drabetro.common.EBVideoPlayStatusEntity;
import com.drabetro.common.EBVoiceReadStateEntity;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.ViewUtil;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import de.greenrobot.event.EventBus;
import com.suzhou.release.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import jp.satorufujiwara.player.VideoSource;
import jp.satorufujiwara.player.VideoTexturePresenter;
import jp.satorufujiwara.player.VideoTextureView;
import jp.satorufujiwara.player.assets.AssetsVideoSource;
import jp.satorufujiwara.player.hls.HlsVideoSource;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The view is its own click, error, state and video-size listener; prepareSource hooks the error
 * and state callbacks to the presenter.
 */
public class TvExoplayerView extends LinearLayout implements View.OnClickListener, VideoTexturePresenter.OnErrorListener,
        VideoTexturePresenter.OnStateChangedListener, VideoTexturePresenter.OnVideoSizeChangedListener {

    /**
     * Callbacks for the host. onPlaybackError fires from the no-network and playback-error
     * messages, and onPlaybackCompleted from the end message, all on the Handler's thread.
     */
    public static interface OnStateChangeListener {
        void onPlaybackError();

        void onPlaybackCompleted();
    }

    private OnStateChangeListener stateChangeListener;

    private Context context;
    private AspectRatioFrameLayout videoFrame;
    private VideoTextureView videoTextureView;
    private AspectRatioFrameLayout surfaceFrame;
    private LinearLayout loadingLayout, bottomLayout, seekBarLayout;
    private RelativeLayout topLayout, resumeLayout, failLayout;
    private TextView playTimeView, totalTimeView, titleView;
    private ImageView playButton, viewZoom, shareButton, backButton;
    private SeekBar seekBar;
    private Uri videoUri;
    private Rate rate;
    private String userName;
    private String password;
    private float screenWidth, screenHeight;
    /**
     * Picks the source kind. 2, the default, makes prepareSource build an HlsVideoSource, and any
     * other value builds an AssetsVideoSource; getRendererBuilder maps 0 to 3 to its own builder
     * classes.
     */
    private int videoType = 2;
    /**
     * Live mode turns off the progress timer, the seek bar row, the total-time text and the saving
     * and restoring of position. It defaults to true, and playUrl keeps it true.
     */
    private boolean isLive = true;
    /**
     * Read in onStateChanged: when true, the top and bottom bars appear once playback is ready.
     * setControlsEnabled sets it.
     */
    private boolean autoShowControls = true;
    // handler message codes: no network, playback error, start, progress tick, playback ended
    private final int msgNoNetwork = -2;
    private final int msgPlaybackError = -1;
    private final int msgStart = 1;
    private final int msgProgress = 2;
    private final int msgEnded = 3;
    private VideoTexturePresenter player;
    /**
     * One cookie store shared by every instance; init installs it as the default CookieHandler for
     * the whole process.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Set by stopUserPlayback and cleared by playUrlWithDanmaku; while it is set, togglePlayback
     * will not restart playback.
     */
    private boolean userPaused = false;
    private boolean autoDetectSize = false;
    /**
     * Sent with every play-status event so subscribers can tell which player started.
     */
    private String owner;

    static {
        // Runs once when the class loads, before any instance installs the manager.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public TvExoplayerView(Context context) {
        super(context);
        init(context);
    }

    public TvExoplayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Old-style EventBus registration that names onVoiceReadStateChanged as the subscriber
        // method for EBVoiceReadStateEntity, so renaming that method stops delivery. It is paired
        // with unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this, "onVoiceReadStateChanged", EBVoiceReadStateEntity.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Stops the progress runnable before freeing the player, so no later tick reads it.
        stopProgressTimer();
        releasePlayer();
    }

    /**
     * A voice-read event with state 1 pauses the video so the two do not play at once; other
     * states are ignored and never resume playback.
     */
    public void onVoiceReadStateChanged(EBVoiceReadStateEntity entity) {
        if (entity.state == 1) {
            pausePlayback();
        }
    }

    private void init(Context context) {
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        // Inflated into this view with attachToRoot true, so findViewById on either this view or
        // the returned view finds the same children.
        View view = LayoutInflater.from(context).inflate(R.layout.tv_exoplayer_layout, this, true);
        videoFrame = findViewById(R.id.video_frame);
        // Taps on the frame and on the texture view both go through touchListener to toggle the
        // bars.
        videoFrame.setOnTouchListener(touchListener);
        initTextureView();
        surfaceFrame = findViewById(R.id.surface_frame);
        failLayout = view.findViewById(R.id.fail_layout);
        loadingLayout = findViewById(R.id.loading_progress_layout);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        seekBarLayout = view.findViewById(R.id.ll_seekbar);
        topLayout = view.findViewById(R.id.top_layout);
        resumeLayout = view.findViewById(R.id.video_resume);
        resumeLayout.setOnClickListener(this);
        shareButton = findViewById(R.id.video_share);
        backButton = view.findViewById(R.id.iv_videoback);
        playButton = view.findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        viewZoom = view.findViewById(R.id.viewzoom);
        titleView = view.findViewById(R.id.videotitle);
        playTimeView = view.findViewById(R.id.play_time);
        totalTimeView = view.findViewById(R.id.total_time);
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setPressed(true);
        // Installs the shared manager only when it is not already the default, so building more
        // views does not reset it.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        initDanmaku(view);
    }

    private void initTextureView() {
        videoTextureView = findViewById(R.id.video_textureview);
        videoTextureView.setOnTouchListener(touchListener);
        // The presenter draws into the texture view. It is created once here and is the only value
        // player ever holds.
        player = new VideoTexturePresenter(videoTextureView);
    }

    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private IOSSwitchView danmakuSwitch;

    // 初始化弹幕
    private void initDanmaku(View view) {
        danmakuSwitch = view.findViewById(R.id.danmaku_switch);
        // The switch only shows or hides the overlay view; it does not pause or release the
        // danmaku engine.
        danmakuSwitch.setOnToggleListener(new IOSSwitchView.OnToggleListener() {
            @Override
            public void onToggle(boolean isChecked) {
                if (isChecked) {
                    danmakuView.setVisibility(View.VISIBLE);
                } else {
                    danmakuView.setVisibility(View.GONE);
                }
            }
        });
        danmakuView = view.findViewById(R.id.danmuku_view);
        danmakuView.enableDanmakuDrawingCache(true);
        // The map keys are danmaku type codes: type 1 is limited to 5 lines, and overlap
        // prevention is on for types 1 and 5.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 5);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        danmakuContext = DanmakuContext.create();
        // Turns off duplicate merging, sets scroll speed factor 2, scales text by 1.2 and puts a
        // margin of 40 between items.
        danmakuContext.setDanmakuStyle(2, 3.0f).setDuplicateMergingEnabled(false).setScrollSpeedFactor(2.0f).setScaleTextSize(1.2f).setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40);
        danmakuView.setCallback(new DrawHandler.Callback() {

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void drawingFinished() {
            }

            @Override
            public void prepared() {
                // Drawing starts as soon as prepare finishes parsing, which playUrlWithDanmaku
                // triggers the first time a URL is set.
                danmakuView.start();
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

        });
    }

    // 暂停弹幕
    public void pauseDanmaku() {
        // Pauses only a view that is turned on and prepared; pausePlayback calls this on every
        // pause.
        if (danmakuOn && danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    private boolean danmakuOn = false;
    /**
     * The parser returns an empty Danmakus, so a prepared view starts with no items loaded.
     */
    private BaseDanmakuParser danmakuParser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }

    };

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * One listener receives clicks from the zoom, back and share buttons, so it must tell them
     * apart by view id. The play button and the resume overlay stay wired to onClick here.
     */
    public void setClickListener(OnClickListener l) {
        viewZoom.setOnClickListener(l);
        backButton.setOnClickListener(l);
        shareButton.setOnClickListener(l);
    }

    /**
     * Must follow playUrl, playUrlLive or playUrlWithDanmaku, which only record the URL and title
     * and load nothing.
     */
    public void start() {
        startPlayback();
    }

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                // Only finger-up counts, so a tap toggles the bars once. While the resume overlay
                // is VISIBLE, taps do nothing.
                case MotionEvent.ACTION_UP:
                    if (resumeLayout.getVisibility() == View.INVISIBLE || resumeLayout.getVisibility() == View.GONE)
                        toggleControls();
                    break;
            }
            // Returning true consumes every event, including DOWN, so the touched view keeps the
            // whole gesture and its parents never get it.
            return true;
        }
    };

    private void toggleControls() {
        // The bottom bar's visibility alone decides the direction, and the top bar follows it.
        if (bottomLayout.getVisibility() == View.VISIBLE)
            hideControls();
        else showControls();
    }

    private void showControls() {
        ViewUtil.setMarqueeText(titleView);
        ViewUtil.EntryFromButtom(context, bottomLayout);
        ViewUtil.EntryFromTop(context, topLayout);
    }

    private void hideControls() {
        ViewUtil.LeaveFromButtom(context, bottomLayout);
        ViewUtil.LeaveFromTop(context, topLayout);
    }

    // 控制条
    public void setControlsEnabled(boolean enable) {
        // Only this flag depends on enable. The rest always applies a stripped layout: no tap
        // handling on the texture view, and no seek bar, top bar or zoom button, with the bottom
        // bar and play button kept visible. The frame keeps its touch listener.
        autoShowControls = enable;
        videoTextureView.setOnTouchListener(null);
        seekBarLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        viewZoom.setVisibility(View.GONE);
    }

    /**
     * Same as playUrlLive with isLive true; playUrlLive is playUrlWithDanmaku with danmaku off.
     */
    public void playUrl(String strUrl, String title) {
        playUrlLive(strUrl, title, true);
    }

    public void playUrlLive(String strUrl, String title, boolean isLive) {
        playUrlWithDanmaku(strUrl, title, isLive, false);
    }

    public void playUrlWithDanmaku(String strUrl, String title, boolean isLive, boolean danmakuOn) {
        // Resets to a fresh state: resume overlay gone, playing icon shown, user pause cleared. A
        // null URL keeps the previous videoUri, so start replays it.
        resumeLayout.setVisibility(View.GONE);
        setPlayBtnBack(R.drawable.video_paly);
        userPaused = false;
        if (strUrl != null) {
            videoUri = Uri.parse(strUrl);
        }
        titleView.setText(title);
        this.isLive = isLive;
        this.danmakuOn = danmakuOn;
        setDanmakuVisi(danmakuOn);
        // The danmaku engine is prepared only once per view, and later URLs reuse it.
        if (!danmakuView.isPrepared()) {
            danmakuView.prepare(danmakuParser, danmakuContext);
        }
    }

    public void setDanmakuOn(boolean danmakuOn) {
        this.danmakuOn = danmakuOn;
        setDanmakuVisi(danmakuOn);
    }

    private void setDanmakuVisi(boolean danmakuOn) {
        // The switch shows whenever danmaku is allowed, but the overlay shows only when danmaku is
        // allowed and the switch is on.
        danmakuSwitch.setVisibility(danmakuOn ? View.VISIBLE : View.GONE);
        danmakuView.setVisibility(danmakuOn && danmakuSwitch.getSwitchState() ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the stop as the user's, so later togglePlayback calls do nothing until a new URL is
     * set.
     */
    public void stopUserPlayback() {
        userPaused = true;
        releasePlayer();
    }

    private void startPlayback() {
        // A missing URI, or one with an empty path, goes straight to the error message without
        // touching the network.
        if (videoUri == null || StringUtils.isEmpty(videoUri.getPath())) {
            handler.sendEmptyMessage(msgPlaybackError);
            return;
        }
        // msgStart is queued before the network check runs. If the check then queues msgNoNetwork,
        // that message is handled after msgStart hides the failure layout, so the failure layout
        // ends up visible.
        handler.sendEmptyMessage(msgStart);
        checkNetworkBeforePlay();
    }

    private void preparePlayer() {
        // Clears the credentials on every prepare; only the DASH callback in getRendererBuilder
        // reads them.
        userName = "";
        password = "";
        setPlayBtnBack(R.drawable.video_paly);
        prepareSource();
        // The loading layout stays up until onStateChanged receives state 4.
        showLoading();
    }


    private void prepareSource() {
        // For both source kinds the builder sets 512 buffer segments of 65,536 each, 33,554,432 in
        // total.
        String userAgent = Util.getUserAgent(context, "com.example.app");
        VideoSource videoSource;
        if (videoType == 2) {
            videoSource = HlsVideoSource.newBuilder(videoUri, userAgent).bufferSegmentSize(65536)
                    .bufferSegmentCount(512).build();
        } else {
            videoSource = AssetsVideoSource.newBuilder(videoUri, userAgent).bufferSegmentSize(65536)
                    .bufferSegmentCount(512).build();
        }
        // Listeners are added just before setSource and play, so the first state and error
        // callbacks reach this view.
        player.addOnStateChangedListener(this);
        player.addOnErrorListener(this);
        player.setSource(videoSource);
        player.play();
        // Posts a playing event for owner as soon as play is requested, before the player reports
        // that it is ready.
        postPlayStatus();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * videoType 0 maps to DASH with a Widevine callback built from userName and password, 1 to
     * SmoothStreaming, 2 to HLS and 3 to the extractor builder. Any other value throws
     * IllegalStateException.
     */
    private VideoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(context, "MediaApp");
        VideoPlayer.RendererBuilder rendererBuilder;
        switch (videoType) {
            case 1:
                rendererBuilder = new SmoothStreamingRendererBuilder(context, userAgent, videoUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
                break;
            case 3:
                rendererBuilder = new ExtractorRendererBuilder(context, userAgent, videoUri);
                break;
            case 2:
                rendererBuilder = new HlsRendererBuilder(context, userAgent, videoUri.toString());
                break;
            case 0:
                rendererBuilder = new DashRendererBuilder(context, userAgent,
                        videoUri.toString(), new WidevineTestMediaDrmCallback(userName, password));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + videoType);
        }
        return rendererBuilder;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // State 4 shows the texture, hides loading, starts the progress timer and, if allowed,
        // shows the bars. State 5 hands off to the end message, and all other states are ignored.
        switch (playbackState) {
            case 4:
                videoTextureView.setVisibility(View.VISIBLE);
                hideLoading();
                startProgressTimer();
                if (autoShowControls) {
                    showPlayingControls();
                }
                break;
            case 5:
                handler.sendEmptyMessage(msgEnded);
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        // Picks a readable message for DRM and decoder-start failures. Any other exception shows
        // no toast but still ends in the error message below.
        String errorString = null;
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Below API 18 every DRM error reads as not supported. Otherwise the reason field
            // separates an unsupported scheme from everything else.
            errorString = context.getString(Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? R.string.error_drm_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
        } else if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            // A null decoderName means no decoder was found, and the cause then separates a query
            // failure, a missing secure decoder and a missing decoder for the MIME type. A
            // non-null name means a decoder was found but failed to start.
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = context.getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = context.getString(R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType);
                } else {
                    errorString = context.getString(R.string.error_no_decoder,
                            decoderInitializationException.mimeType);
                }
            } else {
                errorString = context.getString(R.string.error_instantiating_decoder,
                        decoderInitializationException.decoderName);
            }
        }
        if (errorString != null) {
            Toast.makeText(context.getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
        }
        handler.sendEmptyMessage(msgPlaybackError);
        // Hides the texture so the last frame does not stay behind the failure layout.
        videoTextureView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelAspectRatio) {
        if (autoDetectSize) {
            // Width is corrected by the pixel aspect ratio before dividing: 1440×1080 with a pixel
            // ratio of 1.333 gives about 1.778. A zero height falls back to 1.
            float aspectRatio = height == 0 ? 1 : (width * pixelAspectRatio) / height;
            surfaceFrame.setAspectRatio(aspectRatio);
            ViewGroup.LayoutParams lp = videoTextureView.getLayoutParams();
            lp.height = LayoutParams.MATCH_PARENT;
            lp.width = LayoutParams.MATCH_PARENT;
            videoTextureView.setLayoutParams(lp);
        } else {
            // Without auto-detect, the frame just fills its parent and the video's own size is
            // ignored.
            ViewGroup.LayoutParams lp = surfaceFrame.getLayoutParams();
            lp.height = LayoutParams.MATCH_PARENT;
            lp.width = LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(lp);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // INVISIBLE rather than GONE, so the loading layout keeps its space.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The play button toggles with autoPlay false, so no position is saved or restored.
            case R.id.play_btn:
                togglePlayback(false);
                break;
            case R.id.video_resume:
                // Replays from the end overlay: hide it, seek to 0, play, and restart the progress
                // timer that the end message stopped.
                hideResumeLayout();
                seekTo(0);
                togglePlayback(false);
                startProgressTimer();
                break;
        }
    }

    public void togglePlayback(boolean autoPlay) {
        // pauseAndSaveProgress and resumePlayback read autoPlay; they store and restore position
        // only when it is true and the video is not live.
        this.autoPlay = autoPlay;
        if (isPlaying()) {
            pausePlayback();
        } else {
            // After stopUserPlayback, this branch does nothing until a new URL clears userPaused.
            if (!userPaused) {
                playWithNetworkCheck();
            }
        }
    }

    public void pausePlayback() {
        // Shows the paused icon before pausing, even if the player was not playing.
        setPlayBtnBack(R.drawable.video_pause);
        pauseAndSaveProgress();
        pauseDanmaku();
    }

    private void setPlayBtnBack(int res) {
        playButton.setImageDrawable(getResources().getDrawable(res));
    }

    private void pauseAndSaveProgress() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (autoPlay && !isLive) {
                // Stores the seek bar's 0-100 percent under "videoPosition", not milliseconds;
                // resumePlayback converts it back using the current duration.
                XmlUtils.getInstance(context).saveKey("videoPosition", seekBar.getProgress());
            }
        }
    }

    private void seekTo(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    /**
     * Resumes the existing player instead of building a new source, unlike preparePlayer.
     */
    private void resetAndPlay() {
        setPlayBtnBack(R.drawable.video_paly);
        resumePlayback();
    }

    boolean autoPlay = false;

    private void resumePlayback() {
        if (player != null) {
            player.play();
            postPlayStatus();
            if (autoPlay && !isLive) {
                // -1 means nothing was saved. A saved 40 with a 300,000 ms duration seeks to 40 ×
                // 300,000 / 100 = 120,000 ms; multiplying before dividing keeps the whole percent.
                int videoPosition = XmlUtils.getInstance(context).getKeyIntValue("videoPosition", -1);
                if (videoPosition != -1) {
                    long newposition = videoPosition * player.getDuration() / 100;
                    seekBar.setProgress(videoPosition);
                    player.seekTo((int) newposition);
                    // Buffered percent and saved position are both 0-100, so loading shows when
                    // the target lies beyond what has buffered.
                    if (player.getBufferedPercentage() < videoPosition) {
                        showLoading();
                    }
                    seekBar.setProgress(videoPosition);
                }
            }
        }
    }

    private void postPlayStatus() {
        // The second argument marks the status as playing.
        EventBus.getDefault().post(new EBVideoPlayStatusEntity(owner, true));
    }

    private void showPlayingControls() {
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        if (!isLive) {
            // Live streams leave the total time blank. A 185,000 ms duration shows " / 03:05".
            totalTimeView.setText(" / " + formatTime(player.getDuration()));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatTime(long value) {
        // Builds a new formatter on each call. UTC makes the millisecond count read as elapsed
        // time rather than a time in the device's zone. Hours are dropped, so 3,725,000 ms shows
        // 02:05.
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(value));
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            // Ignores changes made by code, such as those from updateProgress, so only drags seek.
            if (player == null || !fromUser) {
                return;
            }
            // Progress is a percent of the duration: 25 on a 200,000 ms video seeks to 50,000 ms.
            long newposition = (progress * player.getDuration() / 100);
            seekBar.setProgress(progress);
            player.seekTo((int) newposition);
            if (player.getBufferedPercentage() < progress) {
                showLoading();
            }
        }
    };

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public void setR(Rate rate) {
        // Sizes the texture and the frame to the full screen width with the Rate's y/x ratio: x 16
        // and y 9 on a screen 1080 px wide gives 1080 × 9/16, cast to 607 px tall. A zero x or y
        // stores the rate but leaves the sizes unchanged.
        if (rate != null) {
            this.rate = rate;
            int x = rate.getX();
            int y = rate.getY();
            if (x == 0 || y == 0)
                return;
            ViewGroup.LayoutParams params = videoTextureView.getLayoutParams();
            int width = (int) screenWidth;
            params.width = width;
            params.height = (int) (screenWidth * ((float) y / x));
            videoTextureView.setLayoutParams(params);
            params = videoFrame.getLayoutParams();
            params.width = width;
            params.height = (int) (screenWidth * ((float) y / x));
            videoFrame.setLayoutParams(params);

            // The view itself then spans the full width and wraps that height.
            params = getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        } else {
            // With no Rate, the frame gets a fixed DIMEN_200DP height at full width.
            this.rate = null;
            ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.DIMEN_200DP);

            lp.width = LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(lp);
        }
    }

    /**
     * Applies the stored Rate again; nothing happens without one or when a side is zero. The
     * screenWidth from init becomes the landscape height.
     */
    public void setR(boolean isLand) {
        if (rate != null) {
            int x = rate.getX();
            int y = rate.getY();
            if (x == 0 || y == 0) return;
            ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
            FrameLayout.LayoutParams paramsSurface = (FrameLayout.LayoutParams) videoTextureView.getLayoutParams();
            if (isLand) {
                // Landscape: the height is screenWidth and the width follows the ratio, so 16:9 on
                // 1080 gives 1920 × 1080, centered in a full-width frame.
                paramsSurface.width = (int) (screenWidth * ((float) x / y));
                paramsSurface.height = (int) screenWidth;
                paramsSurface.gravity = Gravity.CENTER;
                videoTextureView.setLayoutParams(paramsSurface);

                params.width = LayoutParams.MATCH_PARENT;
                params.height = (int) screenWidth;
                videoFrame.setLayoutParams(params);
            } else {
                // Portrait matches setR(Rate): full width, with the height set by y/x.
                paramsSurface.width = (int) screenWidth;
                paramsSurface.height = (int) (screenWidth * ((float) y / x));
                paramsSurface.gravity = Gravity.CENTER;
                videoTextureView.setLayoutParams(paramsSurface);

                params.width = (int) screenWidth;
                params.height = (int) (screenWidth * ((float) y / x));
                videoFrame.setLayoutParams(params);
            }
        }
    }

    public void setLandscapeLayout() {
        if (rate != null) {
            setR(true);
        } else {
            // Without a Rate the frame swaps the init-time sizes: screenHeight wide and
            // screenWidth tall.
            ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
            lp.width = (int) screenHeight;
            lp.height = (int) screenWidth;
            videoFrame.setLayoutParams(lp);
        }
    }

    public void setPortraitLayout() {
        if (rate != null) {
            setR(false);
        } else {
            // Replaces the params with new LinearLayout params of full width and DIMEN_200DP
            // height, which drops any margins or weight the old params carried.
            videoFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources()
                    .getDimensionPixelSize(R.dimen.DIMEN_200DP)));
        }
    }

    /**
     * Created on the constructing thread's Looper, so messages and posted runnables run on the UI
     * thread when the view is built there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No network: show a toast and the failure layout, pause and release the player,
                // hide the bars and loading, then tell the host.
                case msgNoNetwork:
                    ToastUtils.show(getContext(), getContext().getString(R.string.nonet));
                    failLayout.setVisibility(View.VISIBLE);
                    pausePlayback();
                    releasePlayer();
                    hideBottomLayout();
                    hideTopLayout();
                    hideLoading();
                    if (stateChangeListener != null) {
                        stateChangeListener.onPlaybackError();
                    }
                    break;
                // Tells the host first, then stops the timer and releases the player; the top bar
                // is left as it was.
                case msgPlaybackError:
                    if (stateChangeListener != null) {
                        stateChangeListener.onPlaybackError();
                    }
                    stopProgressTimer();
                    releasePlayer();
                    failLayout.setVisibility(View.VISIBLE);
                    hideBottomLayout();
                    hideLoading();
                    break;
                case msgStart:
                    // Hides the resume overlay only when it is showing, clears the failure layout,
                    // and shows or hides the seek bar row according to live mode.
                    if (resumeLayout.getVisibility() == View.VISIBLE)
                        hideResumeLayout();
                    failLayout.setVisibility(View.INVISIBLE);
                    updateSeekBarLayout();
                    break;
                case msgProgress:
                    updateProgress();
                    break;
                case msgEnded:
                    ActivityUtils.getIntegarl(context, "");
                    stopProgressTimer();
                    // The resume overlay becomes the replay control handled in onClick; the paused
                    // icon and zeroed progress mark the end.
                    resumeLayout.setVisibility(View.VISIBLE);
                    setPlayBtnBack(R.drawable.video_pause);
                    resetProgress();
                    if (stateChangeListener != null) {
                        stateChangeListener.onPlaybackCompleted();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(msgProgress);
            // Each run queues one progress message and posts itself again one second later, until
            // stopProgressTimer removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private void startProgressTimer() {
        // Live playback never starts the timer; the first tick comes one second after playback is
        // ready.
        if (!isLive) {
            handler.postDelayed(progressUpdater, 1000);
        }
    }

    private void stopProgressTimer() {
        if (!isLive) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    private void updateProgress() {
        if (player == null || isLive) {
            return;
        }
        if (player.getCurrentPosition() > 0) {
            playTimeView.setText(formatTime(player.getCurrentPosition()));
            // Position as a percent of the duration: 90,000 ms of 300,000 ms gives 30. The
            // buffered percent fills the secondary bar.
            int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(player.getBufferedPercentage());
            // Within the last 100 ms, the display snaps back to 00:00 and 0 ahead of the end
            // message.
            if (player.getCurrentPosition() > player.getDuration() - 100) {
                playTimeView.setText("00:00");
                seekBar.setProgress(0);
            }
        } else {
            playTimeView.setText("00:00");
            seekBar.setProgress(0);
        }
    }

    private void hideResumeLayout() {
        // Live streams never hide the resume overlay here.
        if (!isLive) {
            resumeLayout.setVisibility(View.INVISIBLE);
        }

    }

    private void updateSeekBarLayout() {
        if (!isLive) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }

    }

    public void resetProgress() {
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
    }

    /**
     * Checks connectivity, then asks before playing off Wi-Fi. Confirming builds a new source;
     * cancelling only closes the dialog and loads nothing.
     */
    private void checkNetworkBeforePlay() {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            handler.sendEmptyMessage(msgNoNetwork);
            return;
        }
        if (!AppUtil.isWifi(getContext())) {
            DialogUtils.showIsWifi(getContext(), getContext().getString(R.string.ts),
                    getContext().getString(R.string.ts_wifi), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            preparePlayer();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            preparePlayer();
        }
    }

    /**
     * Like checkNetworkBeforePlay, but resumes the existing player and returns early when it is
     * already playing.
     */
    public void playWithNetworkCheck() {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            handler.sendEmptyMessage(msgNoNetwork);
            return;
        }
        if (isPlaying()) {
            return;
        }
        if (!AppUtil.isWifi(getContext())) {
            DialogUtils.showIsWifi(getContext(), getContext().getString(R.string.ts),
                    getContext().getString(R.string.ts_wifi), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            resetAndPlay();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            resetAndPlay();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Stores the Rate without resizing; it takes effect on the next setLandscapeLayout or
     * setPortraitLayout.
     */
    public void setRatio(Rate rate) {
        this.rate = rate;
    }

    public void setAutoDetectedVideoSize(boolean autoDetect) {
        this.autoDetectSize = autoDetect;
    }

    public void setVideoBackIcon(int resId) {
        backButton.setImageResource(resId);
    }

    public void setVideoBackVisibility(int visi) {
        backButton.setVisibility(visi);
    }

    public void setVideoShareVisibility(int visi) {
        shareButton.setVisibility(visi);
    }

    public void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }

    public void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces touchListener on the texture, frame and danmaku views, so taps no longer toggle the
     * bars.
     */
    public void setSurfaceViewListener(OnTouchListener touchListener) {
        videoTextureView.setOnTouchListener(touchListener);
        videoFrame.setOnTouchListener(touchListener);
        danmakuView.setOnTouchListener(touchListener);
    }

    public void setSurfaceViewBackground(String url) {
        // Loads the image at url into the texture view with an option that skips disk caching.
        AppImageUtils.setImageForView(videoTextureView, url, ImageOptionsUtils.getNoDiskCacheOption());
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setVideoStatusVisi(int visi) {
        findViewById(R.id.video_status).setVisibility(visi);
    }

    public void setPvCount(int pvCount) {
        // Shows pv_layout, styles pv_icon through BgTool and writes the number into pv_count as
        // text.
        findViewById(R.id.pv_layout).setVisibility(View.VISIBLE);
        TextView pv_icon = findViewById(R.id.pv_icon);
        BgTool.setTextColorAndIcon(context, pv_icon, R.string.text_icon_percon, R.color.color_ffffff, true);
        TextView pv_count = findViewById(R.id.pv_count);
        pv_count.setText(pvCount + "");
    }
}
