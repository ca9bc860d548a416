/*
 * Robolectric tests for TvExoplayerView that play a clip from the local test server and check the
 * shown controls, time labels, dialogs, EventBus posts and view sizes. setUp registers a 5000 ms
 * duration for that URL, makes Wi-Fi the active network and attaches the view. It also subscribes
 * the test to the default EventBus so onEvent records play-status posts, and changes the default
 * time zone. tearDown undoes the subscription, the attachment and the zone. Playback time is
 * driven by idling the main looper for fixed spans, so the labels are checked in whole seconds.
 */
package com.drabetro.cloud.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.cloud.ServerTestBase;
import com.drabetro.cloud.entities.Rate;
import com.drabetro.common.EBVideoPlayStatusEntity;
import com.drabetro.common.EBVoiceReadStateEntity;
import com.suzhou.release.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TvExoplayerViewTest extends ServerTestBase {
    private static final String URL = "http://127.0.0.1:8090/videos/five.mp4";
    private Activity activity;
    private TvExoplayerView view;
    private TimeZone zone;
    /**
     * JUnit makes a new instance for each test, so this list only ever holds the current test's
     * posts.
     */
    private final List<EBVideoPlayStatusEntity> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // The +5:30 offset would change the minutes in any time label that applied the local zone
        // to a duration, so the 00:01-style checks would catch it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The view is shown this duration, which yields the " / 00:05" total label.
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TvExoplayerView(activity);
        activity.setContentView(view);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // EventBus 2 finds the public method named onEvent by reflection, which is why onEvent
        // needs no annotation.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ((ViewGroup) view.getParent()).removeView(view);
        TimeZone.setDefault(zone);
    }

    public void onEvent(EBVideoPlayStatusEntity entity) {
        statuses.add(entity);
    }

    /**
     * Passing null clears the active network, which the view treats as offline.
     */
    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private View v(int id) {
        return view.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private int icon() {
        return shadowOf(((ImageView) v(R.id.play_btn)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Runs every main-looper task due within the span, which is where the view's progress ticks
     * are posted.
     */
    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The loading layout hiding marks the player as prepared, so the tests that follow start from
     * a playing, ready state.
     */
    private void play() throws Exception {
        view.playUrlLive(URL, "Evening news", false);
        view.start();
        waitFor(() -> v(R.id.loading_progress_layout).getVisibility() != View.VISIBLE);
    }

    @Test
    public void playWithoutNetworkToastsShowsFailLayoutAndDoesNotPlay() {
        network(null);
        view.playUrlLive(URL, "Evening news", false);
        view.start();
        // Lets the posted toast and fail-layout update run before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, v(R.id.fail_layout).getVisibility());
        assertFalse(view.isPlaying());
    }

    @Test
    public void playOnWifiStartsAtOnceShowsLoadingThenReadyControlsThatATapToggles() throws Exception {
        view.playUrlLive(URL, "Evening news", false);
        view.start();
        // On Wi-Fi no confirmation dialog appears, and isPlaying is already true while the loading
        // layout is still visible.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(view.isPlaying());
        assertEquals(View.VISIBLE, v(R.id.loading_progress_layout).getVisibility());
        waitFor(() -> v(R.id.loading_progress_layout).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, v(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.ll_seekbar).getVisibility());
        assertEquals("Evening news", text(R.id.videotitle));
        // A tap, sent as an ACTION_UP on the texture view, toggles the shown controls off.
        v(R.id.video_textureview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, v(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, v(R.id.top_layout).getVisibility());
    }

    @Test
    public void playOnMobileDataAsksForWifiAndPlaysOnlyWhenAccepted() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        view.playUrlLive(URL, "Evening news", false);
        view.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ts_wifi), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(view.isPlaying());
        // Starting again after a refusal must show the dialog again rather than remember the
        // answer.
        view.start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(view.isPlaying());
    }

    @Test
    public void playTimeAndTotalTimeLabelsShowMinutesAndSeconds() throws Exception {
        play();
        assertEquals(" / 00:05", text(R.id.total_time));
        advance(1000);
        assertEquals("00:01", text(R.id.play_time));
    }

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        play();
        v(R.id.play_btn).performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.video_pause, icon());
        v(R.id.play_btn).performClick();
        assertTrue(view.isPlaying());
        assertEquals(R.drawable.video_paly, icon());
    }

    @Test
    public void seekBarMovesThePlayerAndTheProgressAndTimeAdvance() throws Exception {
        play();
        SeekBar seekBar = (SeekBar) v(R.id.seekbar);
        // The listener is called directly with fromUser true. On a 0–100 bar, progress 30 seeks to
        // 1500 ms of the 5000 ms clip; one second later that is 2500 ms, shown as 00:02 with
        // progress 50. This would fit the ≥40 check and the 00:03 check that follows.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        advance(1000);
        assertEquals("00:02", text(R.id.play_time));
        assertTrue(seekBar.getProgress() >= 40);
        advance(1000);
        assertEquals("00:03", text(R.id.play_time));
    }

    @Test
    public void closingTheScreenWhilePlayingReleasesThePlayerAndStopsTheTicks() throws Exception {
        play();
        advance(1000);
        // Detaching the view must stop playback, and the label frozen at 00:01 after two more
        // seconds shows the ticks stopped too.
        activity.setContentView(new View(activity));
        assertFalse(view.isPlaying());
        advance(2000);
        assertEquals("00:01", text(R.id.play_time));
        // Reattaching is needed because tearDown calls removeView on the view's parent, which
        // would be null otherwise.
        activity.setContentView(view);
    }

    @Test
    public void endShowsResumeLayoutAndResumePlaysFromTheStart() throws Exception {
        play();
        // Five seconds reaches the end of the clip: the resume layout shows, the time resets to
        // 00:00 and playback stops.
        advance(5000);
        assertEquals(View.VISIBLE, v(R.id.video_resume).getVisibility());
        assertEquals("00:00", text(R.id.play_time));
        assertFalse(view.isPlaying());
        v(R.id.video_resume).performClick();
        assertTrue(view.isPlaying());
        // Resuming hides the layout with INVISIBLE and restarts from zero, as the 00:01 one second
        // later shows.
        assertEquals(View.INVISIBLE, v(R.id.video_resume).getVisibility());
        advance(1000);
        assertEquals("00:01", text(R.id.play_time));
    }

    @Test
    public void openErrorShowsFailLayout() throws Exception {
        String broken = "http://127.0.0.1:8090/videos/broken.mp4";
        // Reading metadata for this URL throws, so opening fails; the view must show the fail
        // layout and hide the controls and the texture.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());
        view.playUrlLive(broken, "Evening news", false);
        view.start();
        waitFor(() -> v(R.id.fail_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, v(R.id.video_textureview).getVisibility());
        assertFalse(view.isPlaying());
    }

    @Test
    public void danmakuSwitchShowsAndHidesTheDanmaku() {
        view.playUrlLive(URL, "Evening news", false);
        // Without danmaku the switch is hidden; the last argument true of playUrlWithDanmaku shows
        // the danmaku view, and the switch then toggles it.
        assertEquals(View.GONE, v(R.id.danmaku_switch).getVisibility());
        view.playUrlWithDanmaku(URL, "Evening news", false, true);
        assertEquals(View.VISIBLE, v(R.id.danmuku_view).getVisibility());
        v(R.id.danmaku_switch).performClick();
        assertEquals(View.GONE, v(R.id.danmuku_view).getVisibility());
        v(R.id.danmaku_switch).performClick();
        assertEquals(View.VISIBLE, v(R.id.danmuku_view).getVisibility());
    }

    @Test
    public void sizeFollowsTheRateInPortraitAndLandscape() {
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        view.setR(FastJsonTools.createJsonBean("{\"x\":16,\"y\":9}", Rate.class));
        // Portrait height is width × 9 / 16; for example, a 320-pixel-wide screen gives 180.
        assertEquals(w * 9 / 16, v(R.id.video_frame).getLayoutParams().height);
        view.setLandscapeLayout();
        // In landscape the frame takes the portrait width as its height and the texture widens by
        // 16 / 9, so 320 becomes 568 after integer division.
        assertEquals(w, v(R.id.video_frame).getLayoutParams().height);
        assertEquals(w * 16 / 9, v(R.id.video_textureview).getLayoutParams().width);
        view.setPortraitLayout();
        assertEquals(w * 9 / 16, v(R.id.video_frame).getLayoutParams().height);
        assertEquals(w, v(R.id.video_textureview).getLayoutParams().width);
    }

    @Test
    public void sizeWithoutRateIsTheDefaultHeightAndFullScreenInLandscape() {
        // The cast settles which setR signature receives the null; with no rate, the height falls
        // back to the DIMEN_200DP dimension.
        view.setR((Rate) null);
        int def = activity.getResources().getDimensionPixelSize(R.dimen.DIMEN_200DP);
        assertEquals(def, v(R.id.video_frame).getLayoutParams().height);
        view.setLandscapeLayout();
        // In landscape without a rate, the frame spans the full screen height as its width.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, v(R.id.video_frame).getLayoutParams().width);
        view.setPortraitLayout();
        assertEquals(def, v(R.id.video_frame).getLayoutParams().height);
    }

    @Test
    public void pvCountIsShown() {
        view.setPvCount(128);
        assertEquals(View.VISIBLE, v(R.id.pv_layout).getVisibility());
        assertEquals("128", text(R.id.pv_count));
        assertEquals(activity.getString(R.string.text_icon_percon), text(R.id.pv_icon));
    }

    @Test
    public void playingPostsThePlayStatusWithTheOwner() throws Exception {
        view.setOwner("special");
        play();
        // Starting playback posts exactly one status event, which carries the owner set before
        // play and isPlaying true.
        assertEquals(1, statuses.size());
        assertEquals("special", statuses.get(0).owner);
        assertTrue(statuses.get(0).isPlaying);
    }

    @Test
    public void voiceReadStartPausesPlayback() throws Exception {
        play();
        // A voice-read state of 0 leaves playback alone; state 1 pauses it and switches the icon
        // to the paused drawable.
        EventBus.getDefault().post(new EBVoiceReadStateEntity(0));
        assertTrue(view.isPlaying());
        EventBus.getDefault().post(new EBVoiceReadStateEntity(1));
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.video_pause, icon());
    }

    @Test
    public void liveSourceWithControlsOffHidesSeekBarTopBarAndTotalTimeAndNeverEnds() throws Exception {
        view.playUrl("http://127.0.0.1:8090/live/stream.m3u8", "Live");
        view.start();
        // Controls are switched off after start, so the view must hide the seek bar, top bar and
        // total time even once loading ends.
        view.setControlsEnabled(false);
        waitFor(() -> v(R.id.loading_progress_layout).getVisibility() != View.VISIBLE);
        assertTrue(v(R.id.ll_seekbar).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, v(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.play_btn).getVisibility());
        assertEquals("", text(R.id.total_time));
        // A minute is far past the registered five seconds, yet the live source must keep playing
        // with no resume layout.
        advance(60000);
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, v(R.id.video_resume).getVisibility());
    }
}
