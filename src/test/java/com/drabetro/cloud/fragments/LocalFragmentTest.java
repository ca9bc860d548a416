/*
 * Robolectric tests that drive LocalFragment inside a LocalNewsActivity against the test server
 * from ServerTestBase, and check its rows, city header, weather, slides, paging, storage and touch
 * handling. Each test first sets where the city comes from: a last-known GPS fix through locate,
 * or a saved "name" key. It then opens the screen through start and lets the main looper run so
 * the delayed refresh fires. Rows come back on other threads, so counts and ids are awaited with
 * waitFor rather than asserted at once. In the fixture data, ids 2xxx belong to the 120.58/31.30
 * fix and to "Suzhou", and ids 3xxx to the 120.31/31.49 fix and to "Wuxi".
 */
package com.drabetro.cloud.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.ServerTestBase;
import com.drabetro.cloud.activities.ChangeLocalCityActivity;
import com.drabetro.cloud.activities.LocalNewsActivity;
import com.drabetro.cloud.activities.NewsDetailActivity;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.database.DaoManager;
import com.drabetro.cloud.database.DataStore;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.listener.NewsReadedEvent;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.suzhou.release.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest extends ServerTestBase {
    /**
     * Every controller that start builds is kept here so tearDown can close all of them, including
     * the earlier host in tests that call start more than once.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;
    private ActivityController<LocalNewsActivity> host;
    private LocalNewsActivity activity;
    private LocalFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Each controller is paused, stopped and destroyed in the order it was started.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /**
     * Takes longitude before latitude, the reverse of the usual order, and both go into the fix in
     * that order. The fine-location permission is granted first, so the fragment is allowed to
     * read the shadowed last-known "gps" location.
     */
    private void locate(double longitude, double latitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location("gps");
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
    }

    private void start(String menuId) {
        // The menu id is spliced into the JSON text as it is, so it must not contain quotes;
        // listid, siteid and parentid are the same in every test.
        String json = "{\"menuid\":\"" + menuId + "\",\"listid\":1,\"siteid\":\"1\",\"parentid\":\"3\"}";
        Intent intent = new Intent(app, LocalNewsActivity.class).putExtra("entity", FastJsonTools.createJsonBean(json, MenuChildEntity.class));
        // setup() takes the activity through create, start, resume and visible, so the fragment is
        // attached and its views are laid out before any assertion runs.
        host = Robolectric.buildActivity(LocalNewsActivity.class, intent).setup();
        started.add(host);
        activity = host.get();
        // The fragment is looked up through the framework fragment manager by its container id,
        // and the field is overwritten each time start is called.
        fragment = (LocalFragment) activity.getFragmentManager().findFragmentById(R.id.scr_fragment_container);
    }

    /**
     * Advances the paused main looper's clock and runs every posted or delayed task that falls due
     * within the given time.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the delayed pull-down refresh start, then waits for its rows. */
    private void showsRows(int rows) throws Exception {
        idle(1000);
        waitFor(() -> fragment.adapter.getCount() == rows);
    }

    /**
     * Selecting the last position makes the list reach its end, which asks for the next page; the
     * argument is the expected total afterwards, for example 20 rows plus a full second page gives
     * 40.
     */
    private void scrollsTo(int rows) throws Exception {
        fragment.listView.setSelection(fragment.listView.getCount() - 1);
        idle(100);
        waitFor(() -> fragment.adapter.getCount() == rows);
    }

    private String id(int row) {
        return ((NewItem) fragment.adapter.getItem(row)).getContentid();
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private int visibility(int viewId) {
        return activity.findViewById(viewId).getVisibility();
    }

    /**
     * Reads back what the fragment saved in the "news" table, filtered by the menuID column.
     */
    private List<NewItem> stored(String menuId) {
        return DaoManager.getInstance(app).query(new DataStore<NewItem>(app), NewItem.class, "news", " where menuID=?", new String[]{menuId});
    }

    /**
     * Sends DOWN at fromY at time 0, MOVE halfway at time 20 and UP at toY at time 40, all at x =
     * 50. For 400 to 100 the MOVE lands at 400 + (−300) × 1 / 2 = 250, worked out in float
     * arithmetic.
     */
    private void swipe(View view, float fromY, float toY) {
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 2}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, e[1] * 20, e[0], 50, fromY + (toY - fromY) * e[1] / 2, 0));
        }
    }

    /**
     * The detail screen gets the whole list as a serialized "entity" plus the tapped "newItem".
     * The position must index into entity.lists at the same contentid as newItem.
     */
    private void assertOpensDetail(int position, String contentId) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject entity = JSON.parseObject(FastJsonTools.createJsonString(intent.getSerializableExtra("entity")));
        assertEquals(position, entity.getIntValue("position"));
        assertEquals(contentId, entity.getJSONArray("lists").getJSONObject(position).getString("contentid"));
        assertEquals(contentId, ((NewItem) intent.getSerializableExtra("newItem")).getContentid());
    }

    @Test
    public void locationFixListsTheNearestCityWithWeatherAndSlides() throws Exception {
        locate(120.31, 31.49);
        start("7");
        // The first page for this fix holds 20 rows, the top one being 3001.
        showsRows(20);
        assertEquals("3001", id(0));
        assertEquals(View.VISIBLE, visibility(R.id.LL_local));
        assertEquals("Wuxi", text(R.id.areaname));
        assertEquals("Light rain", text(R.id.weather));
        assertEquals(2, fragment.getSlideEntity().getLists().size());
    }

    @Test
    public void savedResultsShowFromTheDatabaseOnTheNextStartBeforeTheNetwork() throws Exception {
        locate(120.58, 31.30);
        start("7");
        showsRows(20);
        // The second start must find rows in the database, so the test waits for the save of all
        // 20 rows first.
        waitFor(() -> stored("7").size() == 20);
        start("7");
        waitFor(() -> fragment.adapter.getCount() == 20);
        assertEquals("2001", id(0));
        assertEquals(3, fragment.getSlideEntity().getLists().size());
        // The loading overlay is already hidden, which shows the rows came from storage.
        assertEquals(View.GONE, visibility(R.id.newslistrela));
    }

    @Test
    public void changeCityOpensTheChooserAndTheChosenCityListsByName() throws Exception {
        locate(120.58, 31.30);
        start("7");
        showsRows(20);
        activity.findViewById(R.id.bton_change).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeLocalCityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("strCatID"));
        // The fix's longitude reaches the chooser as a string under the key "longitue".
        assertEquals("120.58", intent.getStringExtra("longitue"));
        ChangeLocalCityActivity chooser = Robolectric.buildActivity(ChangeLocalCityActivity.class, intent).setup().get();
        // The chooser's form is the first child of its content view: an EditText at index 0 and
        // the submit control at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Wuxi");
        form.getChildAt(1).performClick();
        // Pausing and resuming the host is what lets the fragment pick up the chosen city in this
        // test.
        host.pause().resume();
        waitFor(() -> "3001".equals(id(0)));
        assertEquals("Wuxi", text(R.id.areaname));
    }

    @Test
    public void loadingMoreByCoordinatesReachesTheThirdPageThenNoMoreData() throws Exception {
        locate(120.31, 31.49);
        start("7");
        showsRows(20);
        // Page two adds 20 rows (40 in total), and page three adds only one (41), so no page after
        // that is expected.
        scrollsTo(40);
        scrollsTo(41);
        assertEquals("3041", id(40));
        // The footer is the third child of the list container, and after the short last page it
        // shows the no-more-data text.
        TextView footer = (TextView) ((ViewGroup) activity.findViewById(R.id.newslistview)).getChildAt(2);
        assertEquals(app.getString(R.string.lib_no_more_data), footer.getText().toString());
    }

    @Test
    public void loadingMoreByCityNameAsksPageTwoAlsoAfterTheLastCityReachedItsEnd() throws Exception {
        // Without a location fix, the saved city name decides which rows are asked for.
        XmlUtils.getInstance(app).saveKey("name", "Suzhou");
        start("7");
        waitFor(() -> fragment.adapter.getCount() == 20);
        // Suzhou's page two holds 10 rows, so 30 is the end of its data.
        scrollsTo(30);
        assertEquals("2021", id(20));
        XmlUtils.getInstance(app).saveKey("name", "Wuxi");
        host.pause().resume();
        // After the city changes, the list is replaced by Wuxi's first page of 20 rows instead of
        // being appended to.
        waitFor(() -> "3001".equals(id(0)) && fragment.adapter.getCount() == 20);
        // Page two is asked again for the new city even though paging had ended for Suzhou, giving
        // 40 rows with 3021 at index 20.
        scrollsTo(40);
        assertEquals("3021", id(20));
    }

    @Test
    public void aCityWithoutSlidesShowsAndSavesItsRows() throws Exception {
        XmlUtils.getInstance(app).saveKey("name", "Nantong");
        start("7");
        // This city's response has no slides, and its two rows must still be both shown and
        // stored.
        waitFor(() -> fragment.adapter.getCount() == 2);
        waitFor(() -> stored("7").size() == 2);
    }

    @Test
    public void aFixArrivingAfterTheScreenClosedLoadsNothing() throws Exception {
        // Permission is granted but no fix exists yet, so the fragment is left waiting for a
        // location when the screen closes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start("7");
        idle(1000);
        host.pause().stop().destroy();
        // The controller is already destroyed here, so it is removed to keep tearDown from
        // destroying it a second time.
        started.clear();
        locate(120.58, 31.30);
        idle(5000);
        // Any request threads must finish before the count is checked, so that a late response
        // would have had the chance to fill the adapter.
        waitForThreadsToEnd("cms-request");
        idle(100);
        assertEquals(0, fragment.adapter.getCount());
    }

    @Test
    public void tappingARowAndASlideOpensTheDetailOfThatItem() throws Exception {
        locate(120.58, 31.30);
        start("7");
        showsRows(20);
        ListView list = fragment.listView;
        // List position 2 is the second news row (2002), because position 0 holds the slides
        // header; in the detail's list it becomes index 3 + 1 = 4.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // three slides come before the rows in the detail's list
        assertOpensDetail(4, "2002");
        // The slides view is the first child of the header row's first child, and the pager is the
        // first child of that.
        ViewGroup slides = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        ViewPager pager = (ViewPager) slides.getChildAt(0);
        pager.setCurrentItem(1);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The second slide is at index 1, because the slides lead the detail's list.
        assertOpensDetail(1, "2902");
    }

    @Test
    public void readEventSavesTheItemAndMarksItsRow() throws Exception {
        locate(120.58, 31.30);
        start("7");
        showsRows(20);
        // The event carries a row index, so 1 names the second row, 2002, which is the list child
        // at index 2 behind the header.
        EventBus.getDefault().post(new NewsReadedEvent(1));
        idle(100);
        assertTrue(ReadedItemUtils.getInstance().getAllReadStrings(app).contains("2002"));
        TextView title = fragment.listView.getChildAt(2).findViewById(R.id.news_item_title);
        // A read row's title turns to the grey color_999999.
        assertEquals(app.getColor(R.color.color_999999), title.getCurrentTextColor());
    }

    @Test
    public void flingUpHidesAndFlingDownShowsTheTopBar() {
        start("7");
        // A swipe upward (400 to 100) hides the top bar, and a downward one brings it back.
        swipe(fragment.listView, 400, 100);
        assertEquals(View.GONE, visibility(R.id.ll_local));
        swipe(fragment.listView, 100, 400);
        assertEquals(View.VISIBLE, visibility(R.id.ll_local));
    }

    @Test
    public void retryImageLoadsAgainAfterAFailure() throws Exception {
        locate(120.58, 31.30);
        // Pointing the base URL at "down/" makes the first load fail, so the retry image is shown.
        CTMediaCloudRequest.getInstance().setBaseUrl(serverUrl + "down/");
        start("7");
        idle(1000);
        waitFor(() -> text(R.id.add_load_text).equals(app.getString(R.string.load_fail)));
        assertEquals(View.VISIBLE, visibility(R.id.add_load_image));
        CTMediaCloudRequest.getInstance().setBaseUrl(serverUrl);
        activity.findViewById(R.id.add_load_image).performClick();
        waitFor(() -> fragment.adapter.getCount() == 20);
        // The overlay hides once the retried request fills the 20 rows.
        assertEquals(View.GONE, visibility(R.id.newslistrela));
    }

    @Test
    public void reloadRefreshesOnlyWhenTheLastRefreshIsOver300SecondsOld() throws Exception {
        // The refresh time of menu "7" is stored in seconds, 301 s in the past, just over the 300
        // s limit, so the first reloadData refreshes.
        XmlUtils.getInstance(app).saveKey("7", System.currentTimeMillis() / 1000 - 301);
        start("7");
        locate(120.58, 31.30);
        fragment.reloadData();
        showsRows(20);
        // a pull-down refresh shows the top bar again
        activity.findViewById(R.id.ll_local).setVisibility(View.GONE);
        // Right after that refresh the stored time is recent, so this call must not refresh and
        // the bar stays hidden.
        fragment.reloadData();
        idle(1000);
        assertEquals(View.GONE, visibility(R.id.ll_local));
    }

    @Test
    public void pagingAsksAFailedPageAgainAndStartsOverAfterAPullDown() throws Exception {
        XmlUtils.getInstance(app).saveKey("name", "Suzhou");
        start("7");
        waitFor(() -> fragment.adapter.getCount() == 20);
        CTMediaCloudRequest.getInstance().setBaseUrl(serverUrl + "down/");
        View footer = ((ViewGroup) activity.findViewById(R.id.newslistview)).getChildAt(2);
        // Position 20 is past the last of the 20 rows, so this asks for page two while requests
        // fail.
        fragment.listView.setSelection(20);
        idle(100);
        // On a failed page the footer goes hidden rather than showing an error.
        waitFor(() -> footer.getVisibility() == View.GONE);
        CTMediaCloudRequest.getInstance().setBaseUrl(serverUrl);
        // The same page two is asked again after the failure, so row 20 is 2021 and not a later
        // page.
        scrollsTo(30);
        assertEquals("2021", id(20));
        fragment.listView.setSelection(0);
        idle(100);
        // A downward drag from the top of the list is a pull-down refresh, which resets the list
        // to the first page's 20 rows.
        swipe(activity.findViewById(R.id.newslistview), 10, 400);
        waitFor(() -> fragment.adapter.getCount() == 20);
        // After the reset, paging starts again from page two and reaches 30 once more.
        scrollsTo(30);
    }

    @Test
    public void storageReplacesOnlyTheSameMenusRowsAndQueriesByMenu() throws Exception {
        locate(120.31, 31.49);
        start("7");
        showsRows(20);
        waitFor(() -> stored("7").size() == 20);
        // Menu "8" is loaded with the same Wuxi fix, so its stored rows also start at 3001.
        start("8");
        showsRows(20);
        waitFor(() -> stored("8").size() == 20);
        locate(120.58, 31.30);
        start("7");
        idle(1000);
        // The Suzhou load of menu "7" must replace its 20 Wuxi rows with 2001 onward rather than
        // add to them.
        waitFor(() -> stored("7").size() == 20 && "2001".equals(stored("7").get(0).getContentid()));
        // Rows stored under another menu must stay as they were.
        assertEquals("3001", stored("8").get(0).getContentid());
        assertEquals(20, stored("8").size());
    }
}
