/*
 * Robolectric tests for NewsSpecialFragment, hosted mostly in NewsSpecialActivity and fed by the
 * test server from ServerTestBase; they cover the top area (image, slides or live video), the tag
 * grid, tag-grouped rows, the database cache, read marks and video pausing. load clears the
 * special's refresh time to −1 before opening the screen, then waits until the time is set again
 * and the "save" threads end. That way each test sees the network data for that run already
 * stored. openCached points requests at "offline/" so the screen has to show what the database
 * holds, and it waits for the expected title. The helpers reach views by their place in the view
 * tree, so they depend on the header being list position 0 and on each view's child order.
 */
package com.drabetro.cloud.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.ServerTestBase;
import com.drabetro.cloud.activities.NewsDetailActivity;
import com.drabetro.cloud.activities.NewsSpecialActivity;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.database.DaoManager;
import com.drabetro.cloud.database.DataStore;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SpecialEntity;
import com.drabetro.cloud.entities.SpecialNewsEntity;
import com.drabetro.cloud.views.SpecialTopView;
import com.drabetro.cloud.views.TvExoplayerView;
import com.drabetro.common.EBVideoPlayStatusEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.suzhou.release.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsSpecialFragmentTest extends ServerTestBase {
    /**
     * Titles the fixture gives to specials 301 and 302, used to tell which data a screen shows.
     */
    private static final String CITY = "City renewal 2024", TRAVEL = "Dragon Boat holiday travel";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every activity opened through open is kept here so closeAll can pause, stop and destroy each
     * one.
     */
    private final List<ActivityController<NewsSpecialActivity>> controllers = new ArrayList<>();

    @After
    public void closeAll() {
        for (ActivityController<NewsSpecialActivity> c : controllers) c.pause().stop().destroy();
    }

    /**
     * The special is named only by its contentid and siteid, and it reaches the activity as the
     * "entity" extra.
     */
    private NewsSpecialActivity open(String id) {
        NewItem item = new NewItem();
        item.setContentid(id);
        item.setSiteid("1");
        // as on a phone after a finger's tap, so lists scroll to header rows too
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controllers.add(Robolectric.buildActivity(NewsSpecialActivity.class, new Intent().putExtra("entity", item)).setup());
        idle(100);
        // Returns the controller that was just added, so several screens can be open at once
        // within one test.
        return controllers.get(controllers.size() - 1).get();
    }

    private NewsSpecialActivity load(String id) throws Exception {
        // A −1 time marks the special as not yet refreshed, which is the signal awaitSaved waits
        // to see replaced.
        XmlUtils.getInstance(app).saveKey(id, -1L);
        NewsSpecialActivity a = open(id);
        awaitSaved(id);
        return a;
    }

    /** Waits for the network refresh of the special to be timed and its save to end. */
    private void awaitSaved(String id) throws Exception {
        waitFor(() -> XmlUtils.getInstance(app).getKeyLongValue(id, -1) != -1);
        waitForThreadsToEnd("save");
    }

    private NewsSpecialActivity openCached(String id, String title) throws Exception {
        // The base URL stays on "offline/" after this returns, so a test that needs the network
        // afterwards must set serverUrl again.
        CTMediaCloudRequest.getInstance().setBaseUrl(serverUrl + "offline/");
        NewsSpecialActivity a = open(id);
        waitFor(() -> title.equals(hostTitle(a)));
        return a;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String hostTitle(NewsSpecialActivity a) {
        // The title is the first child of the host layout, which is itself the first child of the
        // content view.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    private static ListView list(NewsSpecialActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.speciallistview)).getRefreshableView();
    }

    private static View header(NewsSpecialActivity a) {
        // Builds a new view for position 0 from the adapter instead of taking the child on screen,
        // so it works whatever the scroll position.
        return list(a).getAdapter().getView(0, null, list(a));
    }

    private static View top(NewsSpecialActivity a) {
        // The top view sits as the first child inside special_pic_top; its type depends on the
        // special, such as SpecialTopView for slides or TvExoplayerView for live video.
        return ((ViewGroup) header(a).findViewById(R.id.special_pic_top)).getChildAt(0);
    }

    private static ViewPager pager(NewsSpecialActivity a) {
        return (ViewPager) ((SpecialTopView) top(a)).getChildAt(0);
    }

    /**
     * Skips position 0, the header, and ends each title with a comma; tag rows are listed among
     * the news rows, for example "Old,Old row,".
     */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < list.getCount(); i++) sb.append(((NewItem) list.getItemAtPosition(i)).getTitle()).append(',');
        return sb.toString();
    }

    /** Taps a row as a finger does, so the list asks the adapter whether the row takes clicks. */
    private static void tapRow(ListView list, int position) {
        list.setSelection(position);
        idle(100);
        // The row on screen is at position minus the first visible position; for example, position
        // 2 with position 1 first visible is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // The list handles the tap on the UP event, and the idle gives its posted click work time
        // to run.
        idle(500);
    }

    private static void assertDetailOpened(NewsSpecialActivity a, String contentId) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(contentId, ((NewItem) next.getSerializableExtra("newItem")).getContentid());
    }

    private <T> void store(String json, Class<T> cls) {
        DaoManager.getInstance(app).save(new DataStore<T>(app), FastJsonTools.createJsonBean(json, cls));
    }

    private TvExoplayerView openLiveOnWifi() throws Exception {
        // The live top only starts playing when the active network is reported as a connected
        // Wi-Fi network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        View video = top(load("303"));
        assertTrue(((TvExoplayerView) video).isPlaying());
        return (TvExoplayerView) video;
    }

    @Test
    public void imageTopShowsTheTopImage() throws Exception {
        View header = header(load("301"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.top_imageview).getVisibility());
        // With an image top, the slides container stays hidden.
        assertEquals(View.GONE, header.findViewById(R.id.special_pic_top).getVisibility());
    }

    @Test
    public void slidesTopShowsSpecialTopViewWithTheSlides() throws Exception {
        NewsSpecialActivity a = load("302");
        assertEquals(View.GONE, header(a).findViewById(R.id.top_imageview).getVisibility());
        assertEquals(View.GONE, header(a).findViewById(R.id.news_categoryll).getVisibility());
        // Special 302 has three slides, and its category row is hidden.
        assertEquals(3, pager(a).getAdapter().getCount());
    }

    @Test
    public void liveStreamTopPlaysInTvExoplayerView() throws Exception {
        openLiveOnWifi();
    }

    @Test
    public void tagGridShowsMoreAsEighthCellAndTapOnTagScrollsListToItsGroup() throws Exception {
        NewsSpecialActivity a = load("301");
        GridView grid = header(a).findViewById(R.id.news_classify_gv);
        // The grid shows seven tags followed by a "more" cell, which makes eight cells.
        assertEquals(8, grid.getCount());
        assertEquals(a.getString(R.string.more), grid.getItemAtPosition(7));
        // Tapping "more" expands the grid, so the cell at index 7 then holds a real tag.
        grid.performItemClick(null, 7, 7);
        assertEquals("Environment", grid.getItemAtPosition(7));
        // Index 2 is the Education tag, and tapping it scrolls the list so that the Education tag
        // row is the first visible row.
        grid.performItemClick(null, 2, 2);
        idle(100);
        assertEquals("Education", ((NewItem) list(a).getItemAtPosition(list(a).getFirstVisiblePosition())).getTitle());
    }

    @Test
    public void listGroupsNewsUnderTagRows() throws Exception {
        ListView list = list(load("301"));
        // 19 counts the header as well.
        assertEquals(19, list.getCount());
        assertTrue(rows(list).startsWith("Top,Top update 1,Top update 2,Transport,Transport update 1,Transport update 2,Education,"));
        // Positions 1–3 are Top and its two updates, so position 4 is the Transport tag row (view
        // type 1) and position 5 its first news row (type 0).
        assertEquals(1, list.getAdapter().getItemViewType(4));
        assertEquals(0, list.getAdapter().getItemViewType(5));
    }

    @Test
    public void cachedSpecialShownFirstThenNetworkReplacesAndResavesIt() throws Exception {
        store("{\"contentid\":\"301\",\"type\":1,\"toptype\":1,\"title\":\"Cached\",\"tags\":\"Old\"}", SpecialEntity.class);
        store("{\"specialid\":\"301\",\"tag\":\"Old\",\"title\":\"Old row\"}", SpecialNewsEntity.class);
        // These two rows come only from the database, since requests go to "offline/".
        assertEquals("Old,Old row,", rows(list(openCached("301", "Cached"))));
        CTMediaCloudRequest.getInstance().setBaseUrl(serverUrl);
        // The network load replaces the cache with special 301's fixture data.
        assertEquals(CITY, hostTitle(load("301")));
        ListView cached = list(openCached("301", CITY));
        assertEquals(19, cached.getCount());
        // Saving must delete the special's earlier rows, not just add new ones.
        assertFalse(rows(cached).contains("Old"));
    }

    @Test
    public void tapOnRowOrSlideOpensNewsDetailWithThatItem() throws Exception {
        NewsSpecialActivity a = load("302");
        // The read-mark count is taken beforehand so the tag-row tap can be shown to leave it
        // unchanged.
        int marks = ReadedItemUtils.getInstance().getAllReadStrings(app).size();
        // Position 1 in special 302 is a tag row, which takes no clicks, so no screen opens.
        tapRow(list(a), 1);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(marks, ReadedItemUtils.getInstance().getAllReadStrings(app).size());
        tapRow(list(a), 2);
        assertDetailOpened(a, "4011");
        ViewPager pager = pager(a);
        // The tap lands on whichever slide is current after 3000 ms of looper time, and the test
        // expects the one with content 4902.
        idle(3000);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertDetailOpened(a, "4902");
    }

    @Test
    public void tappedRowIsMarkedReadAndStaysReadOnTheNextStart() throws Exception {
        ListView list = list(load("301"));
        // A fresh row view is built and clicked so that its title color can be read after the
        // click.
        View row = list.getAdapter().getView(2, null, list);
        list.performItemClick(row, 2, 2);
        int grey = app.getColor(R.color.color_999999);
        assertEquals(grey, ((TextView) row.findViewById(R.id.news_item_title)).getCurrentTextColor());
        // Opening the special again must keep row 2 grey from the saved mark while row 3, which
        // was never read, stays black.
        ListView again = list(load("301"));
        assertEquals(grey, ((TextView) again.getAdapter().getView(2, null, again).findViewById(R.id.news_item_title)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) again.getAdapter().getView(3, null, again).findViewById(R.id.news_item_title)).getCurrentTextColor());
    }

    @Test
    public void hostShowsTheSpecialTitle() throws Exception {
        assertEquals(TRAVEL, hostTitle(load("302")));
    }

    @Test
    public void videoPausesWhenAnotherPlayerStarts() throws Exception {
        TvExoplayerView video = openLiveOnWifi();
        // An event naming this fragment's own class is its own start, so playback continues; a
        // different player name pauses it.
        EventBus.getDefault().post(new EBVideoPlayStatusEntity(NewsSpecialFragment.class.getName(), true));
        assertTrue(video.isPlaying());
        EventBus.getDefault().post(new EBVideoPlayStatusEntity("another player", true));
        assertFalse(video.isPlaying());
    }

    @Test
    public void videoPausesWithTheFragmentAndResumesWithIt() throws Exception {
        TvExoplayerView video = openLiveOnWifi();
        // Pausing the host activity pauses the video, and resuming it starts the video again.
        controllers.get(0).pause();
        assertFalse(video.isPlaying());
        controllers.get(0).resume();
        assertTrue(video.isPlaying());
    }

    // cached slides must turn every qtime seconds, not every qtime milliseconds
    @Test
    public void cachedSlidesTurnAfterQtimeSeconds() throws Exception {
        // The network load fills the cache that openCached then shows.
        load("302");
        ViewPager pager = pager(openCached("302", TRAVEL));
        int before = pager.getCurrentItem();
        // 5 ms is well short of any turn, so the slide must not change yet.
        idle(5);
        assertEquals(before, pager.getCurrentItem());
        idle(3000);
        // After 3000 ms the pager has moved one slide, wrapping around the three slides.
        assertEquals((before + 1) % 3, pager.getCurrentItem());
    }

    @Test
    public void hostWithoutTheInfoListenerStillGetsTheSpecialSaved() throws Exception {
        XmlUtils.getInstance(app).saveKey("301", -1L);
        NewItem item = new NewItem();
        item.setContentid("301");
        Bundle args = new Bundle();
        args.putSerializable("entity", item);
        NewsSpecialFragment fragment = new NewsSpecialFragment();
        fragment.setArguments(args);
        // A plain Activity hosts the fragment here, so no listener for the special's info is set,
        // and the save has to happen without one.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(100);
        awaitSaved("301");
        // Reads the saved special from the "specialtype" table by contentid.
        List<SpecialEntity> saved = DaoManager.getInstance(app).query(new DataStore<SpecialEntity>(app), SpecialEntity.class, "specialtype", " where contentid=?", new String[]{"301"});
        host.pause().stop().destroy();
        assertEquals(CITY, saved.get(0).getTitle());
    }

    @Test
    public void savingReplacesOnlyThisSpecialsRowsAndTheCacheIsReadBySpecialid() throws Exception {
        // A row of an unrelated special must neither be shown under 301 nor be removed by its
        // saves.
        store("{\"specialid\":\"999\",\"tag\":\"Top\",\"title\":\"Other special row\"}", SpecialNewsEntity.class);
        // Loading each special twice checks that repeated saves do not pile up rows.
        for (String id : new String[]{"301", "302", "301", "302"}) load(id);
        ListView list = list(openCached("301", CITY));
        assertEquals(19, list.getCount());
        assertFalse(rows(list).contains("Other special row"));
        NewsSpecialActivity b = openCached("302", TRAVEL);
        assertEquals(3, pager(b).getAdapter().getCount());
        // Special 302's cache must hold its own slides and rows, starting with the Travel tag row.
        assertTrue(rows(list(b)).startsWith("Travel,Travel update 1,"));
    }
}
