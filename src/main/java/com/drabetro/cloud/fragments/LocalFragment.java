/*
 * Shows a location-based news list for one menu entry, with a weather header and a slide banner
 * above the list. On start it fills the list from a per-menu database cache on a background
 * thread. A pull-down refresh then either waits for a location fix and requests page one by
 * coordinates, or requests it by a city name kept in preferences when one has been chosen. A
 * successful first-page response replaces the list, the slides and the cache, and updates the
 * weather header. Scrolling to the end requests further pages while pageNumber and totalPages
 * allow, and the isLoading flag keeps a single list request in flight until finishRefresh clears
 * it.
 */
package com.drabetro.cloud.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.ChangeLocalCityActivity;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.database.DataStore;
import com.drabetro.cloud.database.DaoManager;
import com.drabetro.cloud.database.ReadedItemDbUtils;
import com.drabetro.cloud.entities.LocalDealEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.listener.NewsReadedEvent;
import com.drabetro.cloud.utils.ImageLoaderUtils;
import com.drabetro.cloud.utils.LogUtils;
import com.drabetro.cloud.views.CardSlideNewsView;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SlideNewsView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.listvideoplayer.VideoScrollListener;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.suzhou.release.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近
 */
@SuppressLint("NewApi")
public class LocalFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, CardSlideNewsView.OnCardItemClickListener, ChildViewPager.OnChildPagerClickListener, TencentLocationListener {
    /**
     * Next page to request, starting at 1. updatePaging advances it only when the server reports
     * another page, and the cache loader advances it when a full page was cached.
     */
    private int pageNumber = 1;
    private int pageSize = 20; // 每页条数
    /**
     * Value of pageNumber after the last successful paging step. showLoadFailed puts it back after
     * a failed request unless the list came from the cache.
     */
    private int savedPage = 1;// 保存页数
    /**
     * Set before any list request starts and cleared in finishRefresh, onDestroy or the
     * end-of-pages branch. While it is set, every request method returns without doing anything.
     */
    private boolean isLoading;
    private String menuId;// 菜单id
    protected int listId;
    protected Context context;
    protected ListView listView;// 列表对象
    protected NewsListAdapter adapter;// 列表Adapter
    private LinearLayout localContainer;
    // 菜单对象
    protected MenuChildEntity menuEntity;
    private PullToRefreshListView refreshListView;
    private RelativeLayout newsListLayout;
    private ImageView addLoadImage;
    private TextView addLoadText;
    private ProgressBar addLoadProgress;
    private SlideNewsEntity slideEntity;
    private OpenCmsClient newsRequest;
    private OpenCmsClient loadMoreRequest;
    /**
     * True while the adapter holds rows loaded from the database cache. Every successful network
     * response clears it.
     */
    private boolean hasLoadedNews;
    private DataStore<NewItem> newsDao;
    private DataStore<SlideNewItem> slideDao;
    private TextView degreesText;
    private ImageView weatherImage;
    private TextView areaNameText;
    private TextView weatherText;
    private TextView locationCityText;
    /**
     * String forms of the last location fix. Both stay null until onLocationChanged receives one,
     * and onClick checks them to decide whether to pass coordinates.
     */
    private String longitude, latitude;
    private Double longitudeValue, latitudeValue;
    private Button changeCityButton;
    /**
     * City reported with the location fix, compared with cityName when the next page is chosen in
     * onPullUpToRefresh.
     */
    private String city;
    private TencentLocationRequest locationRequest;
    private TencentLocationManager locationManager;
    /**
     * Time of the last successful refresh in seconds, mirrored in preferences under the key
     * menuId; 0 means no refresh has been recorded.
     */
    private long lastRefreshTime = 0;
    /**
     * Set by reloadData so that the cache loader leaves the loading placeholder alone while a
     * forced refresh runs; finishRefresh clears it.
     */
    private boolean forceRefresh;
    /**
     * Page count that updatePaging derives from the total the server reports.
     */
    private int totalPages;
    private GestureDetector gestureDetector;
    private RelativeLayout topLayout;
    /**
     * City chosen by name, read from the "name" preference in onResume. When it is empty, the
     * fragment uses coordinates instead.
     */
    private String cityName;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // context must be set here because createSlideView and createAdapter, which initView
        // calls, build their views with it.
        this.context = currentActivity;
        newsDao = new DataStore<>(context);
        slideDao = new DataStore<>(context);
        // menuId stays null when no entity is passed. Later it serves as the preference key and is
        // parsed as an integer for the cache.
        menuEntity = (MenuChildEntity) getArguments().getSerializable("entity");
        if (menuEntity != null) {
            menuId = String.valueOf(menuEntity.getMenuid());
            listId = menuEntity.getListid();
        }
    }

    @Override
    protected void afterViewInit() {
        // Registered so that onEventMainThread receives read events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The cache is loaded only into an empty adapter, so a list that is already filled does
        // not get the cached rows appended a second time.
        if (adapter.getCount() == 0) {
            loadFromDatabase();
        }
        lastRefreshTime = XmlUtils.getInstance(context).getKeyLongValue(menuId, 0);
        if (refreshListView != null) {
            // The stored time is in seconds, so it is multiplied by 1000 to give the formatter
            // milliseconds; for example, 1700000000 becomes 1700000000000.
            String time = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            refreshListView.setLastUpdatedLabel(time);
        }

        // The callback is registered before checkPerms so that a grant reported later still starts
        // the refresh. When the permission is already held, the refresh starts here after 500 ms.
        setPermissionCallback(permissionCallback);
        if (checkPerms(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            refreshListView.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles two views: the change-city button and the retry icon in the empty-list
        // placeholder.
        switch (v.getId()) {
            case R.id.bton_change:
                Intent intent = new Intent(currentActivity, ChangeLocalCityActivity.class);
                // Without a fix, only the menu id is sent. With a fix, the coordinates are also
                // sent, under the extra keys "longitue" and "latitude".
                if ((longitude == null) || (latitude == null)) {
                    intent.putExtra("strCatID", menuId);
                    startActivity(intent);
                } else {
                    intent.putExtra("longitue", longitude);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("strCatID", menuId);
                    startActivity(intent);
                }
                break;
            case R.id.add_load_image:
                // Zeroing lastRefreshTime makes the next reloadData refresh whatever the
                // 300-second window says.
                lastRefreshTime = 0;
                showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                requestNewsList();
                break;
        }
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        resumeSlide();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumeSlide();
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        pauseSlide();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pauseSlide();
    }


    @Override
    protected void initView(View view) {
        // The detector feeds onFling, which hides or shows topLayout on vertical swipes over the
        // list.
        gestureDetector = new GestureDetector(currentActivity, this);
        topLayout = findView(R.id.ll_local);
        localContainer = findView(R.id.LL_local);
        weatherImage = findView(R.id.im_weather);

        areaNameText = findView(R.id.areaname);
        degreesText = findView(R.id.degrees);
        weatherText = findView(R.id.weather);
        changeCityButton = findView(R.id.bton_change);
        changeCityButton.setOnClickListener(this);

        locationCityText = findView(R.id.title_location_city);
        BgTool.setTextBgIconTC(currentActivity, locationCityText, R.string.txicon_location);
        refreshListView = findView(R.id.newslistview);
        // The pull-up gesture is off but scroll loading is on, so reaching the end of the list
        // calls onPullUpToRefresh.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new LocalRefreshListener());
        refreshListView.setOnScrollListener(new VideoScrollListener(imageLoader, true, true, listView));
        // The banner is wrapped in a LinearLayout and added as the list header. The header takes
        // list position 0, which is why openNewsDetail subtracts one from list positions.
        slideView = createSlideView();
        bindSlideListener();
        LinearLayout slideParentView = new LinearLayout(currentActivity);
        slideParentView.addView(slideView);
        // The header is added before setAdapter, as ListView requires on older platform versions.
        listView.addHeaderView(slideParentView);
        listView.setOnTouchListener(this);
        // The adapter is created after listView is assigned because createAdapter passes listView
        // into it.
        adapter = createAdapter();
        // An empty drawable as the selector removes the pressed-row highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        newsListLayout = findView(R.id.newslistrela);
        addLoadImage = findView(R.id.add_load_image);
        addLoadImage.setOnClickListener(this);
        addLoadProgress = findView(R.id.add_load_progress);
        addLoadText = findView(R.id.add_load_text);
        addLoadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
        // The retry icon stays hidden until showLoadState picks a drawable other than the loading
        // one.
        addLoadImage.setVisibility(View.GONE);
    }

    /**
     * Tells hasData whether the banner holds slides, so slides alone count as content. Any other
     * slide view type gives false.
     */
    protected boolean hasSlides() {
        if (slideView instanceof SlideNewsView) {
            return ((SlideNewsView) slideView).getSlideCount();
        } else if (slideView instanceof CardSlideNewsView) {
            return ((CardSlideNewsView) slideView).getSlideCount();
        }
        return false;
    }

    /**
     * Both banner types are stopped the same way. The null check covers lifecycle hooks that run
     * before initView assigns slideView.
     */
    protected void pauseSlide() {
        if (slideView != null) {
            if (slideView instanceof SlideNewsView) {
                ((SlideNewsView) slideView).stopAutoPlay();
            } else if (slideView instanceof CardSlideNewsView) {
                ((CardSlideNewsView) slideView).stopAutoPlay();
            }
        }
    }

    protected void resumeSlide() {
        if (slideView != null) {
            if (slideView instanceof SlideNewsView) {
                ((SlideNewsView) slideView).startAutoPlay();
            } else if (slideView instanceof CardSlideNewsView) {
                ((CardSlideNewsView) slideView).startAutoPlay();
            }
        }
    }

    /**
     * Only SlideNewsView also receives the list view. A null entity is passed through as it is,
     * which dataHandler does when no slides were cached.
     */
    protected void updateSlide(SlideNewsEntity entity) {
        if (slideView instanceof SlideNewsView) {
            ((SlideNewsView) slideView).setSlideData(listView, entity);
        } else if (slideView instanceof CardSlideNewsView) {
            ((CardSlideNewsView) slideView).setSlideData(entity);
        }
    }

    /**
     * Returns the banner's entity, or null for other view types. openNewsDetail puts these slides
     * ahead of the list rows.
     */
    protected SlideNewsEntity getSlideEntity() {
        if (slideView instanceof SlideNewsView) {
            return ((SlideNewsView) slideView).getSlideEntity();
        } else if (slideView instanceof CardSlideNewsView) {
            return ((CardSlideNewsView) slideView).getSlideEntity();
        }
        return null;
    }

    /**
     * Banner taps reach onChildPagerClick for SlideNewsView and onCardItemClick for
     * CardSlideNewsView.
     */
    protected void bindSlideListener() {
        if (slideView instanceof SlideNewsView) {
            ((SlideNewsView) slideView).setSingleTouchListener(this);
        } else if (slideView instanceof CardSlideNewsView) {
            ((CardSlideNewsView) slideView).setOnCardSlideNewsViewItemClickListener(this);
        }
    }

    /**
     * Default banner; an override that returns a CardSlideNewsView sends every type check above
     * into its card branch.
     */
    protected View createSlideView() {
        return new SlideNewsView(context);
    }

    /**
     * Starts with an empty list; rows arrive from the cache loader or from network responses.
     */
    protected NewsListAdapter createAdapter() {
        return new NewsListAdapter(context, new ArrayList<>(), listId, listView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    private void requestLocation() {
        // The locationRequest field is only read again in onLocationChanged; the updates
        // themselves are requested with the separate request object built below.
        locationManager = TencentLocationManager.getInstance(currentActivity);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(3);
        // 创建定位请求
        TencentLocationRequest request = TencentLocationRequest.create()
                .setAllowCache(true).setInterval(5000).setRequestLevel(3);
        // Cached fixes are allowed, and updates arrive every 5000 ms until onLocationChanged or
        // onDestroy removes them.
        locationManager.requestLocationUpdates(request, this);
    }

    @Override
    public void reloadData() {
        // Refreshes only when more than 300 seconds have passed since lastRefreshTime, or when it
        // is 0. For example, a last refresh at 1000 s and a current time of 1200 s gives 200, so
        // nothing happens; 1400 s gives 400 and starts a refresh.
        if (refreshListView != null && (((System.currentTimeMillis() / 1000 - lastRefreshTime) > 300 || lastRefreshTime == 0))) {
            forceRefresh = true;
            refreshListView.doPullRefreshing(true, 50L);
        }
    }

    /**
     * Card taps are ignored here; only SlideNewsView taps open a detail screen, through
     * onChildPagerClick.
     */
    @Override
    public void onCardItemClick(View view, int position) {
    }

    private void requestNewsList() {
        if (!isLoading) {
            // The page is reset to 1 because the response replaces the list. longitude and
            // latitude are still null when this runs before any fix, for example from the retry
            // icon.
            pageNumber = 1;
            isLoading = true;
            // Each id is null when the menu entity or its sub-object is missing; otherwise it is
            // the numeric id turned into a string by concatenation.
            String siteId = menuEntity == null ? null : menuEntity.getSiteid() + "";
            String sliderId = menuEntity != null && menuEntity.getSlider() != null ? menuEntity.getSlider().getId() + "" : null;
            String recommendId = menuEntity != null && menuEntity.getContent() != null ? menuEntity.getContent().getId() + "" : null;
            newsRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, pageNumber, pageSize, siteId, sliderId, recommendId, longitude, latitude, MenuListEntity.class, new CmsSubscriber(currentActivity) {
                @Override
                public void onSuccess(Object o) {
                    handleResult((MenuListEntity) o);
                }

                public void handleResult(MenuListEntity listEntity) {
                    // finishRefresh runs first, so isLoading is cleared and the refresh time is
                    // saved even when the body is empty.
                    finishRefresh(true);
                    // The local container becomes visible only after a successful coordinate-based
                    // first page.
                    localContainer.setVisibility(View.VISIBLE);
                    // Network rows now replace the cached ones, so the cache flag is dropped.
                    if (hasLoadedNews) {
                        hasLoadedNews = false;
                    }
                    if (listEntity != null) {
                        replaceNews(listEntity);
                        updatePaging(listEntity);
                        String areaName = listEntity.getLocation().getAreaname();
                        String weather = listEntity.getLocation().getWeather();
                        String degrees = listEntity.getLocation().getDegrees();
                        String thumb = listEntity.getLocation().getThumb();
                        // The weather icon is loaded only for a non-empty thumb; otherwise the
                        // previous image stays.
                        if (!StringUtils.isEmpty(thumb))
                            ImageLoaderUtils.displayImage(context, thumb, weatherImage, R.drawable.loading_default_bg_1v1, ImageOptionsUtils.getListOptions(9));
                        areaNameText.setText(areaName);
                        degreesText.setText(degrees);
                        weatherText.setText(weather);
                    }
                    // The no-data placeholder appears only when both the list and the banner are
                    // still empty; otherwise this call hides the placeholder.
                    showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }

                @Override
                public void onFailure(String errStr) {
                    // Passing false keeps the stored refresh time unchanged after a failure.
                    finishRefresh(false);
                    showLoadFailed(R.string.load_fail, R.string.load_fail);
                }
            });
        }
    }

    /**
     * Loads pageNumber by coordinates and appends the rows. Unlike requestNewsList, it does not
     * reset the page and does not touch the header or the cache.
     */
    private void requestMoreNews() {
        if (!isLoading) {
            isLoading = true;
            String siteId = menuEntity == null ? null : menuEntity.getSiteid() + "";
            String sliderId = menuEntity != null && menuEntity.getSlider() != null ? menuEntity.getSlider().getId() + "" : null;
            String recommendId = menuEntity != null && menuEntity.getContent() != null ? menuEntity.getContent().getId() + "" : null;
            loadMoreRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, pageNumber, pageSize, siteId, sliderId, recommendId, longitude, latitude, MenuListEntity.class, new CmsSubscriber(currentActivity) {
                @Override
                public void onSuccess(Object o) {
                    handleResult((MenuListEntity) o);
                }

                public void handleResult(MenuListEntity listEntry) {
                    finishRefresh(true);
                    if (hasLoadedNews) {
                        hasLoadedNews = false;
                    }
                    if (listEntry != null) {
                        // Appended pages are not written to the database, so the cache only ever
                        // holds first-page rows.
                        appendNews(listEntry);
                        updatePaging(listEntry);
                    }
                    showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }

                @Override
                public void onFailure(String errStr) {
                    finishRefresh(false);
                    showLoadFailed(R.string.load_fail, R.string.load_fail);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is marked read before the detail screen opens.
        ReadedItemDbUtils.markViewReaded(currentActivity, view);
        openNewsDetail(currentActivity, true, position);
    }

    /**
     * Builds one list with the slides first and the adapter rows after them, then maps the tapped
     * position into it. With 3 slides, list position 1 (the first row below the header) gives 1 -
     * 1 + 3 = 3, the first news item; without slides, it gives 0. Banner taps keep their position
     * because the slides come first.
     */
    protected void openNewsDetail(Context context, boolean isClickedListView, int position) {
        // Without a network connection, only a toast is shown.
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            List<NewItem> newsItemList = new ArrayList<NewItem>();
            List<NewItem> data = adapter.getList();
            if (getSlideEntity() != null && getSlideEntity().getLists() != null) {
                List<NewItem> slideList = new ArrayList<NewItem>();
                for (SlideNewItem slideItem : getSlideEntity().getLists()) {
                    slideList.add(ActivityUtils.slideNewItemToNewItem(slideItem));
                }
                if (isClickedListView) {
                    position = position - 1 + slideList.size();
                }
                newsItemList.addAll(slideList);
            } else {
                position = position - 1;
            }
            newsItemList.addAll(data);
            newsItemEntity.setPosition(position);
            newsItemEntity.setLists(newsItemList);
            NewItem newsItem = newsItemList.get(position);
            // The root menu id is copied from menuEntity onto the opened item.
            newsItem.setRootMenuId(menuEntity.getParentid());
            // The item's app id selects which detail screen startNewsDetailActivity opens.
            int modeID = newsItem.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", newsItemEntity);
            ActivityUtils.startNewsDetailActivity(this.context, modeID, new Intent(), bundle, newsItem, true);
        } else {
            ToastUtils.show(this.context, this.context.getString(R.string.nonet));
        }
    }

    /**
     * Called from every response handler. Both indicators are stopped because one callback path
     * serves both the pull-down and the scroll loading.
     */
    private void finishRefresh(boolean isSetTime) {
        isLoading = false;
        forceRefresh = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (isSetTime)
            saveRefreshTime();
    }

    /**
     * Shows the text of stateID with the no-data icon. pageNumber returns to savedPage when the
     * list did not come from the cache.
     */
    private void showLoadFailed(int showTxtID, int stateID) {
        showLoadState(context.getString(stateID), R.drawable.comment_nodata);
        if (!hasLoadedNews) {
            pageNumber = savedPage;
        }
    }

    /**
     * pageNumber advances only when the server reports another page. totalPages rounds up: a total
     * of 45 gives 45 / 20 + 1 = 3, and a total of 40 gives exactly 2. Without a next page, scroll
     * loading is switched off.
     */
    private void updatePaging(MenuListEntity listEntry) {
        if (listEntry.getList() != null && listEntry.getList().isNextpage()) {
            pageNumber++;
            savedPage = pageNumber;
            totalPages = listEntry.getList().getTotal() % pageSize == 0 ? listEntry.getList().getTotal() / pageSize : listEntry.getList().getTotal() / pageSize + 1;
        } else {
            refreshListView.setHasMoreData(false);
        }
    }

    /**
     * Read flags are set on the new rows before they are appended.
     */
    private void appendNews(MenuListEntity listEntry) {
        if (listEntry.getList() != null && listEntry.getList().getLists() != null) {
            List<NewItem> newItems = listEntry.getList().getLists();
            newItems = AppUtil.setReadedProperty(context, newItems);
            adapter.addList(newItems);
        }
    }

    /**
     * The banner is replaced even with a null slide entity. The list is cleared only when the
     * response carries rows, so a response without a list keeps the old rows. The cache is then
     * rewritten with whatever the response holds.
     */
    private void replaceNews(MenuListEntity listEntry) {
        slideEntity = listEntry.getSlide();
        updateSlide(slideEntity);
        if (listEntry.getList() != null && listEntry.getList().getLists() != null) {
            adapter.clearList();
            List<NewItem> newItems = listEntry.getList().getLists();
            adapter.addList(newItems);
            AppUtil.setReadedProperty(context, newItems);
        }
        saveToDatabase(listEntry.getList() == null ? null : listEntry.getList().getLists(), slideEntity == null ? null : slideEntity.getLists());
    }

    /**
     * The label gets the formatted current time, while the field and the preference hold seconds,
     * matching the conversion in afterViewInit.
     */
    private void saveRefreshTime() {
        String refreshTime = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey(menuId, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(refreshTime);
    }

    /**
     * A pull down picks between a location fix and a name-based request; a pull up or scroll to
     * the end picks how to load the next page.
     */
    private class LocalRefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            // Without a chosen city, the refresh waits for a location fix, and onLocationChanged
            // then starts requestNewsList.
            if (TextUtils.isEmpty(cityName)) {
                requestLocation();
            } else {
                requestWeatherByName();
            }
            // Restores the header that a swipe up may have hidden.
            topLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            // A value above 1 means at least one page has been counted, either from the network or
            // from a full cached page; otherwise the first page is requested.
            if (pageNumber > 1) {
                    // With cached rows and a chosen city equal to the located city, the next page
                    // is fetched by coordinates. onResume always sets cityName, at least to an
                    // empty string.
                    if (hasLoadedNews && cityName.equals(city)) {
                        requestMoreNews();
                    } else {
                        // For example, pageNumber 3 means pages 1 and 2 are shown, and 3 - 1 = 2 <
                        // totalPages 3 requests page 3; with totalPages 2, loading ends instead.
                        if (pageNumber - 1 < totalPages) {
                            if (!"".equals(cityName)) {
                                requestMoreByName();
                            } else {
                                requestMoreNews();
                            }
                        } else {
                            // Same clean-up as finishRefresh without saving a time or clearing
                            // forceRefresh; scroll loading is also switched off.
                            isLoading = false;
                            refreshListView.onPullDownRefreshComplete();
                            refreshListView.onPullUpRefreshComplete();
                            refreshListView.setHasMoreData(false);
                        }
                    }
            } else {
                if (currentActivity != null)
                    requestNewsList();
            }
        }
    }

    /**
     * The banner passes the slide index, which openNewsDetail uses unchanged.
     */
    @Override
    public void onChildPagerClick(int position) {
        openNewsDetail(currentActivity, false, position);
    }

    @Override
    public void onDestroy() {
        // Cancels both outstanding requests, stops location updates and ends both refresh
        // indicators.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelApiRequest(newsRequest);
        cancelApiRequest(loadMoreRequest);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        isLoading = false;
        if (refreshListView != null) {
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
        }
        // Dropping the "name" key makes a new instance start from a location fix again rather than
        // the chosen city.
        XmlUtils.getInstance(currentActivity).removeKey("name");
    }

    // 保存数据到数据库
    private void saveToDatabase(final List<NewItem> newsItem, final List<SlideNewItem> slidesItem) {
        // Each call starts its own thread, which handles one message and then quits.
        HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Rows for this menu are deleted once, using the first item tagged with the menu
                // id, and then every item is saved. A null or empty list leaves the existing rows
                // untouched.
                if (slidesItem != null && slidesItem.size() > 0) {
                    slidesItem.get(0).setMenuID(Integer.parseInt(menuId));
                    DaoManager.getInstance(context).deleteByMenu(slideDao, slidesItem.get(0));
                    for (int i = 0; i < slidesItem.size(); i++) {
                        SlideNewItem slideItem = slidesItem.get(i);
                        slideItem.setMenuID(Integer.valueOf(menuId));
                        DaoManager.getInstance(context).save(slideDao, slideItem);
                    }
                }

                if (newsItem != null && newsItem.size() > 0) {
                    newsItem.get(0).setMenuID(Integer.parseInt(menuId));
                    DaoManager.getInstance(context).deleteByMenu(newsDao, newsItem.get(0));
                    for (int i = 0; i < newsItem.size(); i++) {
                        NewItem newItem = newsItem.get(i);
                        newItem.setMenuID(Integer.valueOf(menuId));
                        if (newItem.getThumbs() != null && newItem.getThumbs().size() > 0) {
                            // Thumbnails are joined with "$" into the images field; for example,
                            // ["a","b","c"] becomes "a$b$c".
                            StringBuffer buffer = new StringBuffer();
                            for (int j = 0; j < newItem.getThumbs().size(); j++) {
                                buffer.append(newItem.getThumbs().get(j));
                                if (j != newItem.getThumbs().size() - 1) {
                                    buffer.append("$");
                                }
                            }
                            newItem.setImages(buffer.toString());
                        }
                        DaoManager.getInstance(context).save(newsDao, newItem);
                    }
                }

                handlerThread.quit();
            }
        };
        handler.sendEmptyMessage(1);
    }

    // 从数据库加载数据
    @SuppressLint("HandlerLeak")
    private void loadFromDatabase() {
        // Shows the spinner while the query runs, but only if the list and banner are empty.
        showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
        // Uses the same one-shot thread pattern: both tables are queried by the trimmed menuId,
        // and the result is handed back through dataHandler.
        HandlerThread handlerThread = new HandlerThread("query");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                List<SlideNewItem> slidesItem = DaoManager.getInstance(context).query(slideDao, SlideNewItem.class, "slides", " where menuID=?", new String[]{menuId.trim()});
                List<NewItem> newsItem = DaoManager.getInstance(context).query(newsDao, NewItem.class, "news", " where menuID=?", new String[]{menuId.trim()});
                LocalDealEntity entity = new LocalDealEntity(slidesItem, newsItem);
                dataHandler.obtainMessage(1, entity).sendToTarget();
                handlerThread.quit();
            }
        };
        handler.sendEmptyMessage(1);
    }

    /**
     * The placeholder is shown only while there are neither rows nor slides. The loading drawable
     * selects the spinner; any other drawable is shown as the icon. Once data exists, the
     * placeholder is hidden whatever the arguments are.
     */
    private void showLoadState(String txt, int resId) {
        if (!hasData()) {
            newsListLayout.setVisibility(View.VISIBLE);
            if (resId == R.drawable.loading) {
                addLoadProgress.setVisibility(View.VISIBLE);
                addLoadImage.setVisibility(View.GONE);
            } else {
                addLoadImage.setVisibility(View.VISIBLE);
                addLoadProgress.setVisibility(View.GONE);
                addLoadImage.setImageResource(resId);
            }
            addLoadText.setText(txt);
        } else {
            newsListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gives false before initView creates the adapter.
     */
    private boolean hasData() {
        boolean result = false;
        if (adapter != null && (adapter.getCount() > 0 || hasSlides())) {
            result = true;
        }
        return result;
    }

    @SuppressLint("HandlerLeak")
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                boolean hasCachedData = false;
                LocalDealEntity entity = (LocalDealEntity) msg.obj;
                // A non-null slide list counts as cached data even when it is empty.
                if (entity.getSlidesItem() != null) {
                    if (slideView != null) {
                        SlideNewsEntity slideEntity = new SlideNewsEntity();
                        slideEntity.setLists(entity.getSlidesItem());
                        updateSlide(slideEntity);
                        hasCachedData = true;
                    }
                } else {
                    if (slideView != null) {
                        updateSlide(null);
                    }
                }
                if (entity.getNewsItem() != null && entity.getNewsItem().size() > 0) {
                    List<NewItem> newItems = entity.getNewsItem();
                    newItems = AppUtil.setReadedProperty(context, newItems);
                    adapter.addList(newItems);
                    // A full cached page of 20 or more rows moves pageNumber to 2, so scroll
                    // loading asks for the next page; fewer rows leave it at 1.
                    if (newItems.size() >= pageSize) {
                        pageNumber++;
                    }
                    hasLoadedNews = true;

                    hasCachedData = true;
                }
                // With no cache, the spinner stays. With a cache during a forced refresh, the
                // placeholder is left as it is until the refresh finishes.
                if (!hasCachedData) {
                    showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                } else {
                    if (!forceRefresh) {
                        showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                    }
                }
            } else {
                showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        }
    };

    private View slideView = null;

    private PermissionCallback permissionCallback = new PermissionCallback() {

        @Override
        public void noPermission(List<String> permission) {
            // An empty list means nothing is missing, so the refresh starts after 500 ms;
            // otherwise nothing happens.
            if (permission.size() == 0) {
                refreshListView.doPullRefreshing(true, 500);
            }
        }
    };

    public void onEventMainThread(NewsReadedEvent event) {
        // event.position indexes the adapter list directly, with no header offset. The read state
        // is saved only once per content id.
        NewItem newsItem = adapter.getList().get(event.position);
        if (!ReadedItemUtils.getInstance().getAllReadStrings(context).contains(newsItem.getContentid())) {
            ReadedItemDbUtils.saveReadedItem(context, new NewReadedItem(newsItem.getContentid(), 1));
            newsItem.setIsReaded(1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works like requestNewsList but sends cityName instead of coordinates, and it leaves the
     * weather icon and the local container alone.
     */
    public void requestWeatherByName() {
        if (!isLoading) {
            pageNumber = 1;
            isLoading = true;
            String siteId = menuEntity == null ? null : menuEntity.getSiteid() + "";
            String sliderId = menuEntity != null && menuEntity.getSlider() != null ? menuEntity.getSlider().getId() + "" : null;
            String recommendId = menuEntity != null && menuEntity.getContent() != null ? menuEntity.getContent().getId() + "" : null;
            newsRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, pageNumber, pageSize, siteId, sliderId, recommendId, cityName, MenuListEntity.class, new CmsSubscriber(currentActivity) {
                @Override
                public void onSuccess(Object o) {
                    handleResult((MenuListEntity) o);
                }

                public void handleResult(MenuListEntity listEntry) {
                    finishRefresh(true);
                    if (hasLoadedNews) {
                        hasLoadedNews = false;
                    }
                    if (listEntry != null) {
                        replaceNews(listEntry);
                        updatePaging(listEntry);
                        String areaName = listEntry.getLocation().getAreaname();
                        String weather = listEntry.getLocation().getWeather();
                        String degrees = listEntry.getLocation().getDegrees();
                        areaNameText.setText(areaName);
                        degreesText.setText(degrees);
                        weatherText.setText(weather);
                    }
                    showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }

                @Override
                public void onFailure(String errStr) {
                    finishRefresh(false);
                    showLoadFailed(R.string.load_fail, R.string.load_fail);
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the list goes through the detector, and its result is returned as the
        // touch result.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true lets the detector keep tracking the gesture so it can reach onFling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // With either event missing, nothing changes.
        if (e1 == null || e2 == null) return result;
        float beginy = e1.getY();
        float endy = e2.getY();
        float d = 100;//滑动的距离

        float e = 0;//滑动速度
        // For example, a start y of 500 and an end y of 350 is 150 px upward, which is over 100,
        // so topLayout is hidden. The velocity threshold of 0 only rules out a zero velocity. The
        // method returns true only when the visibility actually changes.
        if (beginy - endy > d && Math.abs(velocityY) > e) {//向上滑动
            if (topLayout.getVisibility() == View.VISIBLE) {
                topLayout.setVisibility(View.GONE);
                result = true;
            }
        } else if (endy - beginy > d && Math.abs(velocityY) > e) {//向下滑动
            if (topLayout.getVisibility() == View.GONE) {
                topLayout.setVisibility(View.VISIBLE);
                result = true;
            }
        }
        return result;
    }

    /**
     * Appends the next page by city name. On success, unlike the other handlers, it does not call
     * showLoadState.
     */
    public void requestMoreByName() {
        if (!isLoading) {
            isLoading = true;
            String siteId = menuEntity == null ? null : menuEntity.getSiteid() + "";
            String sliderId = menuEntity != null && menuEntity.getSlider() != null ? menuEntity.getSlider().getId() + "" : null;
            String recommendId = menuEntity != null && menuEntity.getContent() != null ? menuEntity.getContent().getId() + "" : null;
            loadMoreRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, pageNumber, pageSize, siteId, sliderId, recommendId, cityName, MenuListEntity.class, new CmsSubscriber(currentActivity) {
                @Override
                public void onSuccess(Object o) {
                    handleResult((MenuListEntity) o);
                }

                public void handleResult(MenuListEntity listEntry) {
                    finishRefresh(true);
                    if (hasLoadedNews) {
                        hasLoadedNews = false;
                    }
                    if (listEntry != null) {
                        appendNews(listEntry);
                        updatePaging(listEntry);
                    }
                }

                @Override
                public void onFailure(String errStr) {
                    finishRefresh(false);
                    showLoadFailed(R.string.load_fail, R.string.load_fail);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chosen city is read again on every resume. A non-empty name starts a name-based
        // request at once, which is ignored while another request is in flight.
        cityName = XmlUtils.getInstance(currentActivity).getKeyStringValue("name", "");
        if (!cityName.isEmpty()) {
            requestWeatherByName();
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Error code 0 is a successful fix. The coordinates are stored, the first page is
        // requested, and updates are removed so that only the first successful fix is used. Code 1
        // shows a network toast; other codes are ignored and updates keep arriving.
        if (error == 0) {
            longitudeValue = location.getLongitude();
            latitudeValue = location.getLatitude();
            longitude = Double.toString(longitudeValue);
            latitude = Double.toString(latitudeValue);
            LogUtils.debug("f_long ", longitude);
            LogUtils.debug("f_lat ", latitude);
            city = location.getCity();
            if (longitude != null && latitude != null) {
                requestNewsList();
                // Shows the icon and the spinner together while the first page loads.
                addLoadImage.setVisibility(View.VISIBLE);
                addLoadProgress.setVisibility(View.VISIBLE);

            } else {
                TencentLocationRequest.copy(locationRequest, locationRequest);
            }
            locationManager.removeUpdates(this);
        } else if (error == 1) {
            ToastUtils.show(currentActivity, currentActivity.getString(R.string.network_error));
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
