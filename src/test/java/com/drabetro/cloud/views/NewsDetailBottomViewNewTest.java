/*
 * Robolectric tests that drive NewsDetailBottomViewNew through its bar buttons and its share-menu
 * popup, then check what each action leaves behind: stored collect and praise records, toasts,
 * JavaScript URLs loaded into the CmsWebView, started activities, the clipboard, preferences and
 * the system brightness. Each bar is built by show(), which sets the style and news item and then
 * binds the web view, a detail entity and the bar itself. The activity and web view from setUp
 * last for the whole test. Stored records and preference switches therefore carry over from one
 * show() call to the next, and later bars in the same test read them.
 */
package com.drabetro.cloud.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.ServerTestBase;
import com.drabetro.cloud.activities.CommentFloorListFourActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.database.DaoManager;
import com.drabetro.cloud.database.DataStore;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.ZanData;
import com.drabetro.cloud.helper.CollectApi;
import com.drabetro.cloud.helper.ZanApi;
import com.drabetro.cloud.webview.CmsWebView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.suzhou.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailBottomViewNewTest extends ServerTestBase {
    /**
     * FastJson accepts the single-quoted keys; content id 7 and site id 1 are the pair that
     * CollectApi.isCollected and ZanApi.isPraised are queried with below, and appid 1 is the
     * app_id the comment intents are expected to carry.
     */
    private static final String ITEM = "{'contentid':'7','siteid':'1','appid':1,'title':'T'}";
    private Activity activity;
    private NewsDetailBottomViewNew bar;
    private CmsWebView web;

    @Before
    public void setUp() {
        // The web view is never attached to a layout; its Robolectric shadow only records the last
        // URL loaded, which is how the JavaScript calls are checked.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new CmsWebView(activity);
    }

    /**
     * Every call makes a new bar and replaces the content view, so the bar field and all later
     * taps refer to the newest bar; commentOn is spliced into the detail JSON as a bare true or
     * false.
     */
    private NewsDetailBottomViewNew show(int style, String item, boolean commentOn) {
        bar = new NewsDetailBottomViewNew(activity, null);
        activity.setContentView(bar);
        bar.setModeAndItem(style, FastJsonTools.createJsonBean(item, NewItem.class));
        bar.bindDetail(web, FastJsonTools.createJsonBean("{'contentid':'7','share_url':'http://s/7','comment_on':"
                + commentOn + "}", NewsDetailEntity.class), bar);
        return bar;
    }

    private void tap(int id) {
        bar.findViewById(id).performClick();
    }

    /**
     * Taps the share button each time, so the latest popup is the one just opened; the tests use
     * child 0 for collect, 1 copy link, 2 text size, 3 brightness, 4 praise, 6 next page and 7
     * floor comments.
     */
    private View menuItem(int item) {
        tap(R.id.newsdetail_bottom_operation_share);
        return ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item);
    }

    private void menu(int item) {
        menuItem(item).performClick();
    }

    /**
     * Consumes the recorded intent, so a second call without a new start returns null.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds a fresh style-1 bar for the item and reads its state, which also makes that bar the
     * target of every following tap.
     */
    private boolean collected(String item) {
        return show(1, item, true).isCollected();
    }

    /**
     * commit writes synchronously, so the next bar built reads the new switch value.
     */
    private void setSwitch(String key, boolean on) {
        activity.getSharedPreferences("cms_settings", Context.MODE_PRIVATE).edit().putBoolean(key, on).commit();
    }

    @Test
    public void eachStyleShowsItsOwnBar() {
        int[] bars = {R.id.newsdetail_bottom_operation_layout, R.id.newsdetail_bottom_more_layout,
                R.id.newsdetail_bottom_three, R.id.newsdetail_bottom_four};
        // Style n must show only bars[n - 1], with the other three GONE.
        for (int style = 1; style <= 4; style++) {
            show(style, ITEM, true);
            for (int i = 0; i < 4; i++) {
                assertEquals(i == style - 1 ? View.VISIBLE : View.GONE, bar.findViewById(bars[i]).getVisibility());
            }
        }
    }

    @Test
    public void bindingShowsStoredCollectAndPraiseState() {
        show(1, ITEM, true);
        tap(R.id.newsdetail_bottom_operation_collect);
        tap(R.id.newsdetail_bottom_operation_zan);
        // A new bar is built here, so these checks prove the state is read back from storage
        // rather than kept in the first bar.
        assertTrue(collected(ITEM));
        assertTrue(bar.isPraised());
        assertEquals(R.drawable.had_collection,
                shadowOf(((ImageView) bar.findViewById(R.id.newsdetail_bottom_operation_collect)).getDrawable()).getCreatedFromResId());
        TextView first = (TextView) menuItem(0);
        assertEquals(activity.getString(R.string.views_share_collected), first.getText().toString());
    }

    @Test
    public void collectAndUncollectAreStoredWithToast() {
        show(1, ITEM, true);
        tap(R.id.newsdetail_bottom_operation_collect);
        assertTrue(CollectApi.isCollected(activity, null, "7", "1"));
        assertEquals(activity.getString(R.string.collectsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:collected()", shadowOf(web).getLastLoadedUrl());
        // The collect entry in the popup toggles the same stored record off again.
        menu(0);
        assertFalse(CollectApi.isCollected(activity, null, "7", "1"));
        assertEquals(activity.getString(R.string.uncollectsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:uncollect()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void praiseIsSentToTheServerAndStoredOnce() throws Exception {
        show(1, ITEM, true);
        tap(R.id.newsdetail_bottom_operation_zan);
        // The praise request runs on a worker thread named cms-request; without this wait the
        // second praise could race the first.
        waitForThreadsToEnd("cms-request");
        menu(4);
        assertTrue(ZanApi.isPraised(activity, null, "7", "1"));
        // Exactly one ZanData row and one toast after two praise actions means the repeated praise
        // through the menu stores nothing and shows nothing.
        assertEquals(1, DaoManager.getInstance(activity).query(new DataStore<ZanData>(activity), ZanData.class, "zan", "", null).size());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("javascript:praised()", shadowOf(web).getLastLoadedUrl());
        String[] answer = new String[1];
        // A direct praise request to the test server; the expected count of 2 after it is the
        // bar's single praise plus this one.
        CTMediaCloudRequest.getInstance().request("praise", Collections.singletonMap("contentid", "7"), String.class,
                new CmsSubscriber<String>(activity) {
                    public void onSuccess(String result) {
                        answer[0] = result;
                    }

                    public void onFailure(String error) {
                        answer[0] = error;
                    }
                });
        // The message argument is the reply itself, so a failure shows what the server sent.
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"praise\":2"));
    }

    @Test
    public void commentsFollowTheSwitchesAndTheDetail() {
        // system comments on and app 1: the detail's comment_on decides
        show(3, ITEM, false);
        tap(R.id.threemode_comments_click);
        assertNull(started());
        assertEquals(activity.getString(R.string.notcomment), ShadowToast.getTextOfLatestToast());
        show(3, ITEM, true);
        tap(R.id.threemode_comments_click);
        assertNotNull(started());
        // With system comments off, the detail's comment_on false no longer blocks the comment
        // screen.
        setSwitch("open_sys_comment", false);
        show(3, ITEM, false);
        tap(R.id.threemode_comments_click);
        assertNotNull(started());
        // The can_comment switch overrides everything: even comment_on true starts nothing.
        setSwitch("can_comment", false);
        show(3, ITEM, true);
        tap(R.id.threemode_comments_click);
        assertNull(started());
    }

    @Test
    public void commentIconOpensTheCommentList() {
        show(3, ITEM, true);
        tap(R.id.three_mode_iv);
        // The comment icon starts the list for a result, passing the item's appid and content id.
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CommentFloorListFourActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("app_id", 0));
        assertEquals("7", list.getStringExtra("topicSourceId"));
    }

    @Test
    public void writeCommentLoadsTheTopicThenOpensTheReply() throws Exception {
        show(3, ITEM, true);
        tap(R.id.threemode_ll);
        // The reply screen opens only after the topic is fetched, so the test polls with peek,
        // which leaves the intent for started() to consume.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reply = started();
        assertEquals(ReplyCommentActivity.class.getName(), reply.getComponent().getClassName());
        // A topic id above 1000 can only come from the server lookup, not from a default.
        assertTrue(reply.getLongExtra("topic_id", 0) > 1000);
        assertEquals("7", reply.getStringExtra("content_id"));
        assertEquals(1, reply.getIntExtra("app_id", 0));
    }

    @Test
    public void writeCommentWithSystemCommentsOnlyOrNoneOpen() {
        setSwitch("open_changyan", false);
        show(4, ITEM, true);
        tap(R.id.fourmode_write);
        // With open_changyan off, the reply screen opens at once with topic id 0 instead of a
        // fetched one.
        assertEquals(0, started().getLongExtra("topic_id", -1));
        setSwitch("open_sys_comment", false);
        tap(R.id.fourmode_write);
        assertNull(started());
        assertEquals(activity.getString(R.string.notcomment), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareMenuCopiesTheLink() {
        show(1, ITEM, true);
        // Before any page is loaded the copied link is the detail's share_url; once the web view
        // has loaded a URL, that URL is copied instead.
        menu(1);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://s/7", clip.getText().toString());
        assertEquals(activity.getString(R.string.copyto), ShadowToast.getTextOfLatestToast());
        web.loadUrl("https://news/7.html");
        menu(1);
        assertEquals("https://news/7.html", clip.getText().toString());
    }

    @Test
    public void textSizeIsSavedRunsItsScriptAndIsRestored() {
        show(1, ITEM, true);
        menu(2);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.newsdetail_bottom_textsize_layout).getVisibility());
        tap(R.id.newsdetail_bottom_textsize_small);
        assertEquals("javascript:smallSize()", shadowOf(web).getLastLoadedUrl());
        // The getter's default is 2, so reading 0 proves the small size was written.
        assertEquals(0, XmlUtils.getInstance(activity).getKeyIntValue("textSize", 2));
        tap(R.id.newsdetail_bottom_textsize_back);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.newsdetail_bottom_operation_layout).getVisibility());
        show(1, ITEM, true);
        // A new bar must restore the saved size as the checked radio button.
        assertTrue(((RadioButton) bar.findViewById(R.id.newsdetail_bottom_textsize_small)).isChecked());
    }

    @Test
    public void brightnessPanelSetsTheScreenBrightness() throws Exception {
        show(1, ITEM, true);
        menu(3);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.newsdetail_bottom_light_layout).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.newsdetail_bottom_operation_layout).getVisibility());
        ((SeekBar) bar.findViewById(R.id.newsdetail_bottom_light_seekBar)).setProgress(120);
        // Moving the seek bar writes its progress straight into the system SCREEN_BRIGHTNESS
        // setting.
        assertEquals(120, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void nextPageAndFloorCommentsGoToTheListener() {
        show(1, ITEM, true);
        StringBuilder calls = new StringBuilder();
        // BottomViewListener is an inner class of the bar, so it needs an enclosing instance; only
        // the two callbacks under test are overridden.
        bar.setNewsDetailBottomViewListener(bar.new BottomViewListener() {
            public void onMenuNextPage() {
                calls.append("next ");
            }

            public void onMenuFloorCommentOpen() {
                calls.append("floor");
            }
        });
        menu(6);
        menu(7);
        // The order in the string proves that menu entry 6 calls onMenuNextPage and entry 7 calls
        // onMenuFloorCommentOpen.
        assertEquals("next floor", calls.toString());
    }

    @Test
    public void commentCountShownOnlyAboveZero() {
        show(3, ITEM, true);
        TextView count = bar.findViewById(R.id.threemode_comments);
        bar.setCommentNums(12);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("12", count.getText().toString());
        bar.setCommentNums(0);
        // Zero hides the count with INVISIBLE, not GONE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, count.getVisibility());
    }

    // a second set-up after a style-3 set-up still finds the views outside that bar
    @Test
    public void secondSetUpAfterStyleThreeWorks() {
        bar = new NewsDetailBottomViewNew(activity, null);
        activity.setContentView(bar);
        bar.setNewsItem(FastJsonTools.createJsonBean(ITEM, NewItem.class));
        // The item's appid is 1, so the -4 in the intent shows that the explicit setAppId value
        // wins.
        bar.setAppId(-4);
        bar.bindDetail(web, FastJsonTools.createJsonBean("{'share_url':'http://s/7'}", NewsDetailEntity.class), bar);
        tap(R.id.three_mode_iv);
        assertEquals(-4, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("app_id", 0));
    }

    @Test
    public void collectAndPraiseLookupIsByContentAndSiteButByUrlForLinkItems() {
        String linkA = "{'contentid':'0','siteid':'1','url':'http://l/a','wapurl':'http://l/a'}";
        String linkB = linkA.replace("/a", "/b");
        show(1, ITEM, true);
        tap(R.id.newsdetail_bottom_operation_collect);
        // The site id is part of the key: content 7 on site 2 does not match the record saved for
        // site 1.
        assertFalse(collected("{'contentid':'7','siteid':'2'}"));
        // With a nonzero content id, the url plays no part in the match.
        assertTrue(collected("{'contentid':'7','siteid':'1','url':'http://other'}"));
        // Items with content id 0 are matched by url, so linkA does not match ITEM's record, and
        // each tap now acts on the bar that collected() just built.
        assertFalse(collected(linkA));
        tap(R.id.newsdetail_bottom_operation_collect);
        assertTrue(collected(linkA));
        assertFalse(collected(linkB));
        tap(R.id.newsdetail_bottom_operation_collect);
        assertTrue(collected(linkB));
        // Rebinds to linkA so the next tap removes linkA's record and leaves linkB's.
        collected(linkA);
        tap(R.id.newsdetail_bottom_operation_collect);
        assertFalse(collected(linkA));
        assertTrue(collected(linkB));
        tap(R.id.newsdetail_bottom_operation_zan);
        // The bar here is linkB's, so the praise goes to linkB; a content id of '#5' with the same
        // url still finds both linkB records.
        assertTrue(collected(linkB.replace("'0'", "'#5'")) && bar.isPraised());
        // None of the link toggles touched the record keyed by content and site.
        assertTrue(collected(ITEM));
    }
}
