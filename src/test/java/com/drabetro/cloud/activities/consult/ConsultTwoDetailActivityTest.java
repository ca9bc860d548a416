/*
 * Robolectric tests for the consult detail screen, loaded by content id from the local test
 * server. open() builds the activity and polls the main looper until loading ends either way: the
 * big-image placeholder gone on success, or the retry image shown on failure. Ids 101, 102 and 103
 * name server records with full content, an anonymous text-only consult and a digg count, and 999
 * makes the server answer with an error. Tests that change server state call open() again to check
 * that the stored value survives a fresh load.
 */
package com.drabetro.cloud.activities.consult;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.cloud.ServerTestBase;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.NewsDetailActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.views.ConsultDetailVideoView;
import com.drabetro.cloud.views.ConsultTwoDetailAudioView;
import com.drabetro.cloud.views.SharePopupWindow;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.suzhou.release.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ConsultTwoDetailActivityTest extends ServerTestBase {
    /**
     * Kept so tests can drive lifecycle steps such as pause, resume and destroy after the screen
     * is opened.
     */
    private ActivityController<ConsultTwoDetailActivity> controller;
    private ConsultTwoDetailActivity activity;

    private void open(String contentId) throws Exception {
        controller = Robolectric.buildActivity(ConsultTwoDetailActivity.class, new Intent().putExtra("contentId", contentId)).setup();
        activity = controller.get();
        // Loading runs on a background thread, so setup() alone returns before the views are
        // filled.
        waitFor(() -> v(R.id.news_content_BigImageView).getVisibility() == GONE || v(R.id.add_load_image).getVisibility() == VISIBLE);
    }

    private <T extends View> T v(int id) {
        return activity.findViewById(id);
    }

    private View child(int id, int index) {
        return ((ViewGroup) v(id)).getChildAt(index);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private int imageRes(int id) {
        // The resource id the shown drawable was created from, compared with the expected state
        // drawable.
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    private String str(int id) {
        return activity.getString(id);
    }

    private Intent started(Class<?> screen) {
        // Takes the next plain start, not a start for result, and fails if it went to another
        // screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void consultWithEverythingShowsAllParts() throws Exception {
        open("101");
        assertEquals("When will the broken road at our gate be fixed?", text(R.id.consultdetail_title));
        assertTrue(text(R.id.consultdetail_content).startsWith("The road outside"));
        // The first file child groups the images (3 here), followed by a video view and then an
        // audio view.
        assertEquals(3, ((ViewGroup) child(R.id.consultdetail_file, 0)).getChildCount());
        assertTrue(child(R.id.consultdetail_file, 1) instanceof ConsultDetailVideoView);
        assertTrue(child(R.id.consultdetail_file, 2) instanceof ConsultTwoDetailAudioView);
        assertEquals(2, ((ViewGroup) v(R.id.consultdetail_suggest_content)).getChildCount());
        assertEquals(2, ((ListView) v(R.id.government_detail_consult_lv)).getAdapter().getCount());
        // The status text and department name are joined with " · ".
        assertEquals(str(R.string.have_reply) + " · Housing Bureau", text(R.id.group_name));
        assertTrue(Integer.parseInt(text(R.id.browse_num)) > 120);
        assertEquals("8", text(R.id.digg_num_detail));
        assertEquals(str(R.string.txicon_un_collect_48), text(R.id.attention_icon_tv));
        assertEquals(R.drawable.consult_tag_replied, imageRes(R.id.consultdetail_suggest_state));
        assertEquals(VISIBLE, v(R.id.supervision_consult).getVisibility());
        assertEquals("Zhang Ming", text(R.id.realname));
    }

    @Test
    public void anonymousTextOnlyConsultHidesEmptyParts() throws Exception {
        open("102");
        assertEquals(0, ((ViewGroup) v(R.id.consultdetail_file)).getChildCount());
        assertEquals(GONE, v(R.id.consultdetail_suggest_content).getVisibility());
        assertEquals(GONE, v(R.id.ll_group_name).getVisibility());
        assertEquals(GONE, v(R.id.recommend_ll).getVisibility());
        assertEquals(R.drawable.consult_tag_passed, imageRes(R.id.consultdetail_suggest_state));
        assertEquals(INVISIBLE, v(R.id.supervision_consult).getVisibility());
        assertEquals(str(R.string.type_anonymity_publish), text(R.id.realname));
    }

    @Test
    public void imageTapOpensPreviewWithAllImagesAtItsIndex() throws Exception {
        open("101");
        ((ViewGroup) child(R.id.consultdetail_file, 0)).getChildAt(2).performClick();
        Intent intent = started(PicPreviewActivity.class);
        // The preview gets the whole image list, 4 entries, and the position of the tapped image,
        // 2.
        assertEquals(4, intent.getStringArrayListExtra("photoList").size());
        assertEquals(2, intent.getIntExtra("index", -1));
    }

    @Test
    public void groupNameTapTogglesHandlingHistory() throws Exception {
        open("101");
        v(R.id.ll_group_name).performClick();
        assertEquals(VISIBLE, v(R.id.process_government).getVisibility());
        // The history line joins the accept label, the department and the time with "·" and a
        // space.
        assertTrue(text(R.id.process_government).contains(str(R.string.accpect_to) + "·Housing Bureau 05-07 09:15"));
        v(R.id.ll_group_name).performClick();
        assertEquals(GONE, v(R.id.process_government).getVisibility());
    }

    @Test
    public void replyTapOpensItsDepartment() throws Exception {
        open("101");
        child(R.id.consultdetail_suggest_content, 1).performClick();
        assertEquals("3", started(ConsultTwoDepartmentActivity.class).getStringExtra("groupid"));
    }

    @Test
    public void relatedItemTapOpensNewsDetailOfThatItem() throws Exception {
        open("101");
        ListView list = v(R.id.government_detail_consult_lv);
        // The row view is built from the adapter because the click listener is given that view
        // along with position 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = started(NewsDetailActivity.class);
        assertEquals("902", ((NewItem) intent.getSerializableExtra("newItem")).getContentid());
        assertEquals(1, intent.getIntExtra("modeID", 0));
    }

    @Test
    public void unreachableServerShowsFailureAndRetryImageLoadsAgain() throws Exception {
        // The request base URL is a shared singleton; port 1 makes every request fail, and it must
        // be set back to serverUrl before the retry for that retry to succeed.
        CTMediaCloudRequest.getInstance().setBaseUrl("http://127.0.0.1:1/");
        open("101");
        assertEquals(GONE, v(R.id.consultdetail_layout).getVisibility());
        assertEquals(str(R.string.load_fail_null), text(R.id.add_load_text));
        CTMediaCloudRequest.getInstance().setBaseUrl(serverUrl);
        v(R.id.add_load_image).performClick();
        // The retry shows progress at once, then the layout appears once the reload answers.
        assertEquals(VISIBLE, v(R.id.add_load_progress).getVisibility());
        waitFor(() -> v(R.id.consultdetail_layout).getVisibility() == VISIBLE);
    }

    @Test
    public void emptyAnswerShowsNoDataState() throws Exception {
        open("102");
        // Fed directly, a null detail switches to the no-data image and keeps the content hidden.
        activity.onDetailLoaded(null);
        assertEquals(R.drawable.comment_nodata, imageRes(R.id.add_load_image));
        assertEquals(GONE, v(R.id.consultdetail_layout).getVisibility());
    }

    @Test
    public void followNeedsLoginThenFollowAndUnfollowReachTheServer() throws Exception {
        open("101");
        v(R.id.ll_attention).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.please_login), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen's first child is the member field and its second submits; pausing and
        // resuming the detail screen afterwards makes it pick up the login.
        Activity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("m1");
        form.getChildAt(1).performClick();
        controller.pause().resume();
        // The first click follows and the second unfollows; after each, reopening shows the state
        // the server kept.
        for (int icon : new int[]{R.string.txicon_collect_had, R.string.txicon_un_collect_48}) {
            v(R.id.ll_attention).performClick();
            waitFor(() -> text(R.id.attention_icon_tv).equals(str(icon)));
            open("101");
            assertEquals(str(icon), text(R.id.attention_icon_tv));
        }
    }

    @Test
    public void diggCountsOnlyOnce() throws Exception {
        open("103");
        v(R.id.rl_digg).performClick();
        // One digg raises the count to 3 and switches the icon; a second tap shows no dialog and
        // does not count again, even after reopening.
        waitFor(() -> text(R.id.digg_num_detail).equals("3"));
        assertEquals(str(R.string.txicon_yizan), text(R.id.digg_icon_tv));
        v(R.id.rl_digg).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        open("103");
        assertEquals("3", text(R.id.digg_num_detail));
    }

    @Test
    public void shareButtonShowsSharePopup() throws Exception {
        open("101");
        v(R.id.tv_indicatorleft).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof SharePopupWindow && popup.isShowing());
    }

    @Test
    public void backPausesAudioAndClearsMediaMaps() throws Exception {
        String url = serverUrl + "files/voice.mp3";
        // Registers a 12000 ms media entry for the audio URL so the shadow player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        open("101");
        // Players are kept in a shared map keyed by URL followed by "0".
        MediaPlayer player = AppData.getInstance().getPlayerMap().get(url + "0");
        child(R.id.consultdetail_file, 2).performClick();
        waitFor(player::isPlaying);
        // The right title button pauses playback, empties both shared media maps and finishes the
        // screen.
        v(R.id.tx_indicatorright).performClick();
        assertFalse(player.isPlaying());
        assertTrue(AppData.getInstance().getPlayerMap().isEmpty());
        assertTrue(AppData.getInstance().getBrokeDetailAudioViewMap().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithAnAudioNeverPlayedDoesNotCrash() throws Exception {
        open("101");
        MediaPlayer player = AppData.getInstance().getPlayerMap().get(serverUrl + "files/voice.mp30");
        // as on a device, pausing a player that was never prepared throws
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.pause();
        // Pausing the screen leaves an unplayed player idle instead of pausing it, and stop and
        // destroy also run without throwing.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        controller.stop().destroy();
    }

    @Test
    public void requestLayerErrorPath() throws Exception {
        // the server's error message (HTTP 404 envelope) reaches the screen
        open("999");
        // The error message from the server's 404 answer is shown as a toast, and the retry image
        // stays visible.
        assertEquals("no such consult", ShadowToast.getTextOfLatestToast());
        assertEquals(VISIBLE, v(R.id.add_load_image).getVisibility());
        // a request cancelled on destroy drops its answer
        controller = Robolectric.buildActivity(ConsultTwoDetailActivity.class, new Intent().putExtra("contentId", "101")).create();
        activity = controller.get();
        controller.destroy();
        // Waits for the request worker to end, then idles the looper so any answer it had posted
        // would be delivered; the layout staying hidden shows it was dropped.
        waitForThreadsToEnd("cms-request");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GONE, v(R.id.consultdetail_layout).getVisibility());
    }
}
