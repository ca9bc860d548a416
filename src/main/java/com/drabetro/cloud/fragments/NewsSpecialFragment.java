/*
 * Shows one news special: a header area (a single image, an auto-scrolling slide pager or a live
 * video player), an optional summary, a grid of category tags and a list of news grouped under
 * those tags, with pull-to-refresh. Cached rows are read from three local tables on a worker
 * thread and handed to a main-thread Handler, while a network request is started straight after.
 * Fresh network data is bound to the same views and then written back to those tables on another
 * worker thread. Both paths rebuild the shared fields newsItems, tagNames, groupPositions,
 * slideList and specialType, and whichever result arrives later decides what is shown. The host
 * activity can receive the title, link, summary and image through SpecialInfoListener, and
 * EventBus messages pause this player when another player starts.
 */
package com.drabetro.cloud.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.SpecialNewsAdapter;
import com.drabetro.cloud.adapters.SpecialTagAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.database.DaoManager;
import com.drabetro.cloud.database.DataStore;
import com.drabetro.cloud.database.ReadedItemDbUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SpecialEntity;
import com.drabetro.cloud.entities.SpecialItemListEntity;
import com.drabetro.cloud.entities.SpecialLocalDealEntity;
import com.drabetro.cloud.entities.SpecialNewsEntity;
import com.drabetro.cloud.entities.SpecialSlideEntity;
import com.drabetro.cloud.utils.LogUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SpecialTopView;
import com.drabetro.cloud.views.TvExoplayerView;
import com.drabetro.common.EBVideoPlayStatusEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.suzhou.release.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for list rows and, through ChildViewPager.OnChildPagerClickListener,
 * for taps on a slide in the header pager.
 */
public class NewsSpecialFragment extends BaseFragment implements OnItemClickListener, ChildViewPager.OnChildPagerClickListener
{
	/**
	 * Local table stores for slides, grouped news and the special's header row; all three are
	 * keyed by the special's content id.
	 */
	private DataStore<SpecialSlideEntity> slideDao;

	private DataStore<SpecialNewsEntity> newsDao;

	private DataStore<SpecialEntity> specialDao;

	
	/**
	 * topContainer holds either the slide pager or the video player; topImage is used instead of
	 * it for the single-image header; listContainer is the empty-state overlay.
	 */
	private RelativeLayout topContainer, bigImageContainer, listContainer;
	private ImageView topImage, loadImage;
	private ProgressBar loadProgress;
	private TextView loadText, abstractText;
	private LinearLayout categoryLayout;
	private GridView classifyGrid;
	
	/**
	 * Used only when there are eight or more tags: allTags copies tagNames, and visibleTags is a
	 * view over its first seven entries plus a "more" cell.
	 */
	private List<String> visibleTags, allTags;

	private Context context;

	private SpecialTopView topView;

	private ListView listView;
	private SpecialNewsAdapter newsAdapter;
	private SpecialTagAdapter classifyAdapter;
	/**
	 * Flat list given to the adapter: one title-only item per tag, followed by that tag's news
	 * items.
	 */
	private List<NewItem> newsItems;// each item of the listview
	private List<String> tagNames;

	/**
	 * List index in newsItems of each tag's title item, in tag order; the tag grid uses it to
	 * scroll to a group.
	 */
	private List<Integer> groupPositions;
	private PullToRefreshListView refreshListView;
	private OpenCmsClient request;
	private SpecialInfoListener infoListener;
	/** 上一次刷新时间 */
	private long lastRefreshTime;
	/** 处理本地数据库加载结果 */
	private Handler loadHandler;
	
	private List<SpecialSlideEntity> slideList;
	private List<SpecialNewsEntity> newsEntities;
	
	private SpecialItemListEntity.Toparea topArea;
	/** 是否是下拉刷新 */
	private boolean isPullRefresh;
	/**
	 * Item passed in the "entity" argument; its content id and site id identify the special, and
	 * its root menu id is copied onto opened items.
	 */
	private NewItem argItem;
	private int catId;

	private String specialId, siteId;
	private TvExoplayerView videoView;
	private boolean resumePlayback;
	private String linkUrl, descText, imageUrl, titleText, contentId;

	/**
	 * Set from the server or cached type: 1 shows the category grid, 2 hides it.
	 */
	private int specialType;
	
	/**
	 * Stream currently loaded in videoView; starts empty, so the first network stream always
	 * differs from it.
	 */
	private String streamUrl = "";
	
	private float screenHeight;
	
	/**
	 * Implemented by the host activity to receive content id, link, summary, image and title each
	 * time cached or network data is bound.
	 */
	public interface SpecialInfoListener
	{
		void onSpecialInfo(String contentId, String linkUrl, String descText, String imageUrl, String titleText);
	}
	
	/**
	 * Sets up loadHandler, which binds cached rows to the views; a Handler created with no Looper
	 * runs its messages on the constructing thread's Looper. resumePlayback starts true so a video
	 * that was never paused may play on resume.
	 */
	public NewsSpecialFragment()
	{
		this.resumePlayback = true;
		loadHandler = new Handler()
		{
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg)
			{
				// msg.obj is the SpecialLocalDealEntity built by loadSpecialFromDb from the three
				// table queries.
				if (msg.obj != null)
				{
					String tags = null;
					try
					{
						SpecialLocalDealEntity specialLocalDealEntity = (SpecialLocalDealEntity) msg.obj;	
						List<SpecialEntity> topItem = specialLocalDealEntity.getTopItem();
						SpecialEntity specialEntity = null;
						if (topItem != null)
						{
							// Only the first header row is used; an empty list throws here, and
							// the empty catch below then drops the rest of the message.
							specialEntity = topItem.get(0);
						}
						
						if (specialEntity != null)
						{
							tags = specialEntity.getTags();
							int toptype = specialEntity.getToptype();
							specialType = specialEntity.getType();
							if (specialType == 1)
							{
								categoryLayout.setVisibility(View.VISIBLE);
							}
							else if(specialType == 2)
							{
								categoryLayout.setVisibility(View.GONE);
							}
							
							// toptype picks the header: 1 shows a single thumbnail in topImage, 2
							// puts the slide pager in topContainer, 3 replaces the container with
							// a new video player.
							if (toptype == 1)
							{
								topContainer.setVisibility(View.GONE);
								topImage.setVisibility(View.VISIBLE);
								topImage.setImageResource(R.drawable.loading_single_default_bg);
								AppImageUtils.setNewsItemImage(context, specialEntity.getThumb(), topImage, ImageOptionsUtils.getListOptions(2), R.drawable.loadfail_single_default_bg);
							}
							else if (toptype == 2)
							{
								// The container can still hold a player or pager from an earlier
								// bind, so it is emptied before the pager is added again.
								topContainer.removeAllViews(); // first view off the container
								topContainer.addView(topView);
								topImage.setVisibility(View.GONE);
								topContainer.setVisibility(View.VISIBLE);
		
								slideList = specialLocalDealEntity.getSlidesItem();
								if (slideList != null && !slideList.isEmpty() && slideList.get(0) != null)
								{
									// The slide interval is stored in seconds on each slide by
									// applySlideQtime; a qtime of 3.5 becomes 3500 ms here.
									topView.setSlides(slideList, (long) (slideList.get(0).getQtime() * 1000));
								}
							}
							else if (toptype == 3)
							{
								topImage.setVisibility(View.GONE);
								topContainer.setVisibility(View.VISIBLE);
								topContainer.removeAllViews();
								if(videoView != null)
								{
									// Stops any earlier player before a new one takes its place,
									// so two streams never play at once.
									videoView.stopUserPlayback();
								}
								
								streamUrl = specialEntity.getStream();
								videoView = new TvExoplayerView(context);
								videoView.playUrl(streamUrl, specialEntity.getTitle());
								// The owner name lets updateState tell this player's EventBus
								// messages apart from other players'.
								videoView.setOwner(NewsSpecialFragment.class.getName());
								topContainer.addView(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
								videoView.start();
								videoView.setControlsEnabled(false);
							}
							
							if (specialEntity.getDesc() != null && specialEntity.getDesc().length() > 0)
							{
								abstractText.setVisibility(View.VISIBLE);
								abstractText.setText(specialEntity.getDesc());
							}
							
							linkUrl = specialEntity.getLink();
							descText = specialEntity.getDesc();
							imageUrl = specialEntity.getImgurl();
							titleText = specialEntity.getTitle();
							contentId = specialEntity.getContentid();
						}
						
						List<SpecialNewsEntity> cachedNews = specialLocalDealEntity.getNewsItem();
						if (cachedNews != null)
						{
							if (tagNames != null)
							{
								tagNames.clear();
							}
							
							// Tags were cached as one comma-joined string by joinTags; "A,B" comes
							// back as ["A", "B"], and a null string gives an empty list.
							tagNames = splitTags(tags);
							buildListItems(cachedNews);
							
							if (specialType == 1)
							{
								int tagNamesSize = tagNames.size();
								// With eight or more tags the grid shows the first seven plus a
								// "more" cell, which is eight cells and two rows; TagClickListener
								// expands it on tapping the last cell.
								if (tagNamesSize >= 8)
								{
									allTags = new ArrayList<String>();
									allTags.addAll(tagNames);
									visibleTags = allTags.subList(0, 7);
									// Adding to a subList inserts into its backing list, so "more"
									// goes into allTags at index 7 and visibleTags grows to eight.
									visibleTags.add(getResources().getString(R.string.more));
									setClassifyGridHeight(visibleTags.size());
									classifyAdapter.setList(visibleTags);
								}
								else
								{
									setClassifyGridHeight(tagNamesSize);
									classifyAdapter.setList(tagNames);
								}
							}
							
							// Keeps the list returned by AppUtil.setReadedProperty, so the adapter
							// gets the same list the field refers to.
							newsItems = AppUtil.setReadedProperty(context, newsItems);

							newsAdapter.setData(context, newsItems, tagNames, specialType);
							if (infoListener != null)
								infoListener.onSpecialInfo(contentId, linkUrl, descText, imageUrl, titleText);
							// When items exist, showLoadState only hides the empty-state overlay,
							// so the loading text here matters only for an empty list.
							showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
						}
						else if(!isPullRefresh)
						{
							showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
						}
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
				}
			}
		};
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_special;
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		// Requires fragment arguments with an "entity" value; getArguments() returning null would
		// throw here.
		argItem  = (NewItem) getArguments().getSerializable("entity");
		catId = currentActivity.getIntent().getIntExtra("id_catList", 0);
		context = currentActivity;
		if(argItem != null)
		{
			specialId = argItem.getContentid();
			siteId = argItem.getSiteid();
		}

		groupPositions = new ArrayList<Integer>();
		slideDao = new DataStore<SpecialSlideEntity>(context);
		newsDao = new DataStore<SpecialNewsEntity>(context);
		specialDao = new DataStore<SpecialEntity>(context);
		
		if(currentActivity instanceof SpecialInfoListener)
		{
			infoListener = (SpecialInfoListener) currentActivity;
		}
		
		// Read before initView, which uses it in adjustTopImageHeight, so the base class must call
		// initData first.
		screenHeight = ScreenUtils.getScreenHeight(currentActivity);
	}

	/**
	 * Sets isPullRefresh and starts the pull animation; the library then calls
	 * RefreshListener.onPullDownToRefresh, which sends the network request.
	 */
	public void pullRefresh()
	{
		if (refreshListView != null)
		{
			isPullRefresh = true;
			refreshListView.doPullRefreshing(true, 50);
		}
	}
	
	@Override
	protected void initView(View view)
	{
		bigImageContainer = findView(R.id.news_content_BigImageView);
		listContainer = findView(R.id.speciallistrela);
		bigImageContainer.setOnTouchListener(this);
		
		loadImage = findView(R.id.add_load_image);
		loadImage.setOnClickListener(this);
		loadProgress = findView(R.id.add_load_progress);
		loadText = findView(R.id.add_load_text);
		loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
		
		// Header view holding the top area, summary and tag grid; it is added to the list below so
		// it scrolls with the news.
		View header = LayoutInflater.from(context).inflate(R.layout.special_listview_header, null);
		
		// 置顶布局
		topContainer = header.findViewById(R.id.special_pic_top);
		topImage = header.findViewById(R.id.top_imageview);
		adjustTopImageHeight();
		abstractText = header.findViewById(R.id.news_abstract_tv);
		categoryLayout = header.findViewById(R.id.news_categoryll);
		
		// 分类布局
		classifyGrid = header.findViewById(R.id.news_classify_gv);
		// An empty BitmapDrawable as selector removes the highlight on grid cells; the list does
		// the same below.
		classifyGrid.setSelector(new BitmapDrawable());
		classifyAdapter = new SpecialTagAdapter(context, new ArrayList<String>());
		classifyGrid.setAdapter(classifyAdapter);
		classifyGrid.setOnItemClickListener(new TagClickListener());
		
		// Created once and reused: each bind of toptype 2 adds this same pager back into the
		// emptied container.
		topView = new SpecialTopView(context);
		topView.setSingleTouchListener(this);
		refreshListView = findView(R.id.speciallistview);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(false);
		
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(new RefreshListener());
		// PauseOnScrollListener pauses image loading while the list is flung or scrolled.
		refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		listView.setOnTouchListener(this);

		listView.setSelector(new BitmapDrawable());
		listView.setOnItemClickListener(this);
		// A non-selectable header means list positions start at 1 for the first news row, which
		// openNewsDetail and TagClickListener correct for.
		listView.addHeaderView(header, null, false);
		
		newsAdapter = new SpecialNewsAdapter(context, new ArrayList<NewItem>(), new ArrayList<String>(), listView);
		listView.setAdapter(newsAdapter);
	}

	@Override
	protected void afterViewInit()
	{
		// Unregistering first keeps a second view creation from registering the handler twice.
		EventBus.getDefault().unregister(this);
		// Registers updateState by name as the receiver for EBVideoPlayStatusEntity events.
		EventBus.getDefault().register(this, "updateState", EBVideoPlayStatusEntity.class);
		// The cache is read only when nothing is shown yet, so a recreated view keeps its data
		// until the network reply.
		if(newsAdapter.getCount() == 0)
		{
			loadSpecialFromDb();
		}
		
		// The refresh time is stored in seconds under the special id; 0 is used when none was
		// saved.
		lastRefreshTime = XmlUtils.getInstance(context).getKeyLongValue(specialId, 0);
		
		if (refreshListView != null)
		{
			String label = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
			refreshListView.setLastUpdatedLabel(label);
		}
		
		// Always starts a network refresh, even while the cached load is still running.
		reloadData();
	}

	public void updateState(EBVideoPlayStatusEntity entity)
	{
		if (entity == null)
		{
			return;
		}
		
		// Pauses this fragment's player only when some other owner reports playing; this player's
		// own messages carry this class name and are ignored.
		if (entity.isPlaying && !NewsSpecialFragment.class.getName().equals(entity.owner))
		{
			if (videoView != null)
			{
				videoView.pausePlayback();
			}
		}
	}
	
	
	
	@Override
	public void reloadData()
	{
		if (refreshListView != null)
		{
			isPullRefresh = true;
			refreshListView.doPullRefreshing(true, 50);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// add_load_image is the image in the empty-state overlay, so tapping it retries the
		// request.
		case R.id.add_load_image:
			lastRefreshTime = 0;
			showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
			reloadData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onChildPagerClick(int clickIndex)
	{
		openNewsDetail(false, clickIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Marks the row read in storage, then updates the row's view, then opens the item.
		markItemRead(parent, position);
		ReadedItemDbUtils.markViewReaded(currentActivity, view);
		openNewsDetail(true, position);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public void resumeVideo()
	{
		if (videoView != null)
		{
			videoView.playWithNetworkCheck();
		}
	}
	
	public void pauseVideo()
	{
		if (videoView != null)
		{
			videoView.pausePlayback();
		}
	}
	
	/**
	 * Called from onDestroy; stops the player, cancels the pending request and ends any running
	 * pull animation.
	 */
	public void releaseResources()
	{
		if (videoView != null)
		{
			videoView.stopUserPlayback();
		}
		
		cancelApiRequest(request);

		if (refreshListView != null)
		{
			refreshListView.onPullDownRefreshComplete();
		}
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		releaseResources();
		
		EventBus.getDefault().unregister(this);
	}

	// 调整顶部图片大小
	private void adjustTopImageHeight()
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// The cast applies before the division, so a 1920 px screen gives 1920 / 3 = 640 px.
		params.height = (int) screenHeight / 3;
		topImage.setLayoutParams(params);
	}
	
	// 根据分类标签个数，动态设置gridview高度
	private void setClassifyGridHeight(int listSize)
	{
		// Rounds up at four cells per row: 8 tags give 2 rows, 9 give 3.
		int rows = listSize % 4 == 0 ? listSize / 4 : listSize / 4 + 1;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) classifyGrid.getLayoutParams();
		params.height = (int) (rows * getResources().getDimension(R.dimen.DIMEN_73PX));
		classifyGrid.setLayoutParams(params);
	}
	
	private void requestSpecialData()
	{
		// The returned request is kept so releaseResources can cancel it.
		request = CTMediaCloudRequest.getInstance().requestSpecialListData(specialId, siteId, SpecialItemListEntity.class, new CmsSubscriber<SpecialItemListEntity>(context)
		{
			@Override
			public void onSuccess(SpecialItemListEntity data)
			{
				// Ends the pull animation and saves the refresh time before binding, so the label
				// updates even if binding throws.
				onRefreshFinished(true);
				if (data != null)
				{
					bindSpecialList(data);
					
					// 阅读专题获取积分
					ActivityUtils.getIntegarl(currentActivity, "SYS_READ");
				}
				// Runs after the bind too; with items present showLoadState only hides the
				// overlay, and with none it shows the no-data state.
				showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
			}

			@Override
			public void onFailure(String errStr)
			{
				LogUtils.log("onFailure", errStr);
				onRefreshFinished(false);
				// Shows a toast and, if the list is empty, the failure state with the retry image;
				// the refresh time is not saved.
				showLoadFailure(R.string.load_fail, R.string.load_fail);
			}
		});
	}

	private void onRefreshFinished(boolean isSetTime)
	{
		// Also clears isPullRefresh, so a cache result arriving later can show the no-data state.
		refreshListView.onPullDownRefreshComplete();
		isPullRefresh = false;
		if (isSetTime)
		{
			saveRefreshTime();
		}
	}

	private void showLoadFailure(int showTxtID, int stateID)
	{
		ToastUtils.show(context, context.getString(showTxtID));

		showLoadState(context.getString(stateID), R.drawable.comment_nodata);
	}

	/**
	 * Description : 列表为空时显示加载状态或提示
	 */
	private void showLoadState(String txt, int resourceId)
	{
		// Any item at all, including a tag title, counts as content and hides the overlay.
		if (newsItems != null && newsItems.size() > 0)
		{
			listContainer.setVisibility(View.GONE);
		}
		else
		{
			listContainer.setVisibility(View.VISIBLE);
			// R.drawable.loading is used only as a flag to show the spinner; it is never set as an
			// image.
			if (resourceId == R.drawable.loading)
			{
				loadProgress.setVisibility(View.VISIBLE);
				loadImage.setVisibility(View.GONE);
			}
			else
			{
				loadImage.setVisibility(View.VISIBLE);
				loadProgress.setVisibility(View.GONE);
				loadImage.setImageResource(resourceId);
			}
			loadText.setText(txt);
		}
	}

	private void saveRefreshTime()
	{
		// 保存刷新时间
		String label = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
		// Saved in seconds, matching the *1000 when afterViewInit builds the label.
		lastRefreshTime = System.currentTimeMillis() / 1000;
		XmlUtils.getInstance(context).saveKey(specialId, lastRefreshTime);
		refreshListView.setLastUpdatedLabel(label);
	}

	private void bindSpecialList(SpecialItemListEntity entity)
	{
		topArea = entity.getToparea();
		// With no top area nothing is bound or cached, so the screen keeps what it already shows.
		if (topArea == null)
			return;
		try
		{
			int toptype = topArea.getToptype();
			if(toptype == 1)
			{
				topImage.setVisibility(View.VISIBLE);
				topContainer.setVisibility(View.GONE);
				topImage.setImageResource(R.drawable.loading_single_default_bg);
				AppImageUtils.setNewsItemImage(context, topArea.getThumb(), topImage, ImageOptionsUtils.getListOptions(3), R.drawable.loadfail_single_default_bg);
			}
			else if (toptype == 2)
			{
				topContainer.removeAllViews(); // first view off the container
				topContainer.addView(topView);
				slideList = topArea.getThumbs();// 主题图片切换
				
				topContainer.setVisibility(View.VISIBLE);
				topImage.setVisibility(View.GONE);
				topView.setSlides(slideList, (long) (entity.getQtime() * 1000));
			}
			else if (toptype == 3 && !streamUrl.equals(topArea.getStream()))
			{
				streamUrl = topArea.getStream();
				topContainer.removeAllViews();
				if(videoView != null)
				{
					videoView.stopUserPlayback();
				}
				
				videoView = new TvExoplayerView(context);
				videoView.setOwner(NewsSpecialFragment.class.getName());
				videoView.playUrl(streamUrl, topArea.getTitle());
				topContainer.addView(videoView);
				topContainer.setVisibility(View.VISIBLE);
				videoView.start();
				videoView.setControlsEnabled(false);
			}

			// The summary view is only ever made visible here, never hidden again, so an older
			// summary stays when a refresh has none.
			if (entity.getDesc() != null && entity.getDesc().length() > 0)
			{
				abstractText.setVisibility(View.VISIBLE);
				abstractText.setText(entity.getDesc());
			}
			
			// Must run before the tag block and the SpecialEntity below, because it sets
			// specialType, tagNames and newsEntities.
			newsItems = buildNewsItems(entity);
			if (specialType == 1)
			{
				int tagNamesSize = tagNames.size();
				if (tagNamesSize >= 8)
				{
					allTags = new ArrayList<String>();
					allTags.addAll(tagNames);
					visibleTags = allTags.subList(0, 7);
					visibleTags.add(getResources().getString(R.string.more));
					setClassifyGridHeight(visibleTags.size());
					classifyAdapter.setList(visibleTags);
				}
				else
				{
					setClassifyGridHeight(tagNamesSize);
					classifyAdapter.setList(tagNames);
				}
			}
			
			linkUrl = entity.getLink();
			descText = entity.getDesc();
			imageUrl = entity.getThumb();
			titleText = entity.getTitle();
			contentId = entity.getContentid();
			
			// Header row cached for loadHandler; it holds the fields loadHandler reads back, with
			// tags comma-joined by joinTags.
			SpecialEntity specialEntity = new SpecialEntity();
			specialEntity.setType(specialType);
			specialEntity.setContentid(specialId);
			specialEntity.setDesc(entity.getDesc());
			specialEntity.setThemecolor(entity.getThemecolor());
			specialEntity.setToptype(toptype);
			specialEntity.setThumb(topArea.getThumb());
			specialEntity.setTitle(entity.getTitle());
			specialEntity.setTags(joinTags(tagNames));
			specialEntity.setImgurl(entity.getThumb());
			specialEntity.setLink(entity.getLink());
			specialEntity.setStream(topArea.getStream());
			
			newsItems = AppUtil.setReadedProperty(context, newsItems);

			newsAdapter.setData(context, newsItems, tagNames, specialType);
			if (infoListener != null)
				infoListener.onSpecialInfo(contentId, linkUrl, descText, imageUrl, titleText);
			// Stamps the slides with this special's id and the shared interval, then writes
			// header, slides and news off the main thread.
			saveSpecialToDb(applySlideQtime(entity.getQtime()), specialEntity);
		}
		catch(Exception e)
		{
		}
	}

	// 把分类标签用逗号拼接
	private String joinTags(List<String> tagNames)
	{
		// Joins with commas and no trailing comma: ["A", "B"] becomes "A,B"; null or an empty list
		// gives an empty string.
		StringBuffer tags = new StringBuffer();
		if (tagNames != null)
		{
			for (int i = 0; i < tagNames.size(); i++)
			{
				tags.append(tagNames.get(i));
				if (i != tagNames.size() - 1)
				{
					tags.append(",");
				}
			}
		}

		return tags.toString();
	}

	// 把逗号分隔的分类标签拆成列表
	private List<String> splitTags(String tags)
	{
		List<String> tagNames = new ArrayList<String>();
		if (tags != null)
		{
			// Matches joinTags, so a saved tag string splits back into the same tags, in the same
			// order.
			String[] tagArray = tags.split(",");
			for (int i = 0; i < tagArray.length; i++)
			{
				tagNames.add(tagArray[i]);
			}
		}

		return tagNames;
	}

	/**
	 * Changes the slide objects in slideList in place and returns them in a new list; with no
	 * slides the list is empty.
	 */
	private List<SpecialSlideEntity> applySlideQtime(float qtime)
	{
		List<SpecialSlideEntity> newList = new ArrayList<SpecialSlideEntity>();
		if (slideList != null)
		{
			SpecialSlideEntity entity;
			for (int i = 0; i < slideList.size(); i++)
			{
				entity = slideList.get(i);
				entity.setSpecialid(specialId);
				entity.setQtime(qtime);
				newList.add(entity);
			}
		}
		return newList;
	}

	/**
	 * Flattens the server's tag groups into one list: a title-only item for each tag, then that
	 * tag's news. The news entities are also stamped with the special id and tag and collected in
	 * newsEntities for the cache.
	 */
	private List<NewItem> buildNewsItems(SpecialItemListEntity entity)
	{
		newsEntities = new ArrayList<SpecialNewsEntity>();
		tagNames = new ArrayList<String>();
		List<NewItem> newsItemList = new ArrayList<NewItem>();

		specialType = entity.getType();
		if (specialType == 1)
		{
			categoryLayout.setVisibility(View.VISIBLE);
		}
		else if(specialType == 2)
		{
			categoryLayout.setVisibility(View.GONE);
		}
		NewItem item = null;
		SpecialItemListEntity.TagListEntity tagEntity;
		List<SpecialNewsEntity> tagNewsItem;
		SpecialNewsEntity newsEntity;
		String tag;
		// Cleared and filled alongside the list, so the indices match the list returned here.
		groupPositions.clear();
		
		List<SpecialItemListEntity.TagListEntity> specialList = entity.getList();
		for (int i = 0; i < specialList.size(); i++)
		{
			tagEntity = specialList.get(i);
			tagNewsItem = tagEntity.getLists();
			item = new NewItem();
			
			tag = specialList.get(i).getTag();
			tagNames.add(tag);
			// Index of the title item just added: tag A with 2 news gives 0 + 1 - 1 = 0, then tag
			// B gives 2 + 2 - 1 = 3, which is where B's title sits in [A, a1, a2, B].
			groupPositions.add(newsEntities.size() + tagNames.size() - 1);
			item.setTitle(tag);
			newsItemList.add(item);
			
			for (int j = 0; j < tagNewsItem.size(); j++)
			{
				newsItemList.add(toNewItem(tagNewsItem.get(j)));
				newsEntity = tagNewsItem.get(j);
				newsEntity.setSpecialid(specialId);
				newsEntity.setTag(tag);
				newsEntities.add(newsEntity);
			}
		}
		
		return newsItemList;
	}

	/**
	 * Copies the fields the adapter and detail screen use from a cached or server news entity into
	 * a list item.
	 */
	private NewItem toNewItem(SpecialNewsEntity newsEntity)
	{
		NewItem item = new NewItem();

		item.setContentid(newsEntity.getContentid());
		item.setTitle(newsEntity.getTitle());
		item.setAppid(newsEntity.getAppid());
		item.setComments(newsEntity.getComments());
		item.setSummary(newsEntity.getSummary());
		item.setCreated(newsEntity.getCreated());
		item.setThumb(newsEntity.getThumb());
		item.setUrl(newsEntity.getUrl());
		item.setPv(newsEntity.getPv());
		item.setThumbs(newsEntity.getThumbs());
		item.setTimepoint(newsEntity.getTimepoint());
		item.setType(newsEntity.getType());
		item.setImages(newsEntity.getImages());
		item.setSiteid(newsEntity.getSiteid());
		item.setPalytime(newsEntity.getPalytime());
		
		return item;
	}

	/**
	 * Builds a list item from a slide so slides can open in the detail screen together with the
	 * news.
	 */
	private NewItem toNewItem(SpecialSlideEntity slideEntity)
	{
		NewItem item = new NewItem();

		item.setContentid(slideEntity.getContentid());
		item.setTitle(slideEntity.getTitle());
		item.setAppid(slideEntity.getAppid());
		item.setCreated(slideEntity.getCreated());
		item.setThumb(slideEntity.getThumb());
		item.setUrl(slideEntity.getUrl());
		item.setPv(slideEntity.getPv());
		item.setType(slideEntity.getType());
		
		return item;
	}

	/**
	 * Description : 置为已读
	 */
	private void markItemRead(AdapterView<?> parent, int position)
	{

		// The list wraps its adapter because of the header, so position includes the header and
		// getItem still finds the right row.
		NewItem item = (NewItem) parent.getAdapter().getItem(position);
		List<String> readContentlist = ReadedItemUtils.getInstance().getAllReadStrings(context);
		// Only items not already in the read store are flagged and saved, so reopening an item
		// stores no duplicate.
		if (!readContentlist.contains(item.getContentid()))
		{
			item.setIsReaded(1);
			ReadedItemDbUtils.saveReadedItem(context, new NewReadedItem(item.getContentid(), 1));
		}
	}

	/**
	 * Opens the detail screen with slides followed by news as one list, so it can page between
	 * them. A pager tap passes the slide index unchanged; a list tap is shifted past the header
	 * and the slides.
	 */
	private void openNewsDetail(boolean isClickedListView, int position)
	{
		if(AppUtil.isNetworkAvailable(context))
		{
			NewsItemEntity newsItemEntity = new NewsItemEntity();
			List<NewItem> list = new ArrayList<NewItem>();
			
			if(slideList != null && slideList.size() > 0)
			{
				List<NewItem> slideItemList = new ArrayList<NewItem>();
				for (SpecialSlideEntity slideNewItem : slideList)
				{
					slideItemList.add(toNewItem(slideNewItem));
				}
				
				if(isClickedListView)
				{
					// With 1 header and 3 slides, list position 4 becomes 4 - 1 + 3 = 6, which is
					// newsItems[3] after the slides.
					position = position - listView.getHeaderViewsCount() + slideList.size();
				}

				list.addAll(slideItemList);
			}
			else
			{
				position = position - listView.getHeaderViewsCount();
			}
			
			list.addAll(newsItems);
			newsItemEntity.setPosition(position);
			newsItemEntity.setLists(list);
			// Tag title items are in newsItems too, so tapping a title row opens that title-only
			// item.
			NewItem entity = list.get(position);
			entity.setRootMenuId(argItem.getRootMenuId());
			int modeID = entity.getAppid();
			Bundle bundle = new Bundle();
			bundle.putSerializable("entity", newsItemEntity);
			ActivityUtils.startNewsDetailActivity(context, modeID, new Intent(), bundle, entity, true);
		}
		else
		{
			ToastUtils.show(context, context.getString(R.string.nonet));
		}
	}
	
	private void saveSpecialToDb(final List<SpecialSlideEntity> slidesItem, final SpecialEntity topEntity)
	{
		// One thread per save; the message below does all the work on it and then quits the
		// thread.
		HandlerThread handlerThread = new HandlerThread("save");
		handlerThread.start();
		new Handler(handlerThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (topEntity != null)
				{
					// The existing row for this special is deleted before the new one is saved, so
					// the table keeps one header row per special.
					DaoManager.getInstance(context).delete(specialDao, topEntity);
					DaoManager.getInstance(context).save(specialDao, topEntity);
				}
				
				if (slidesItem != null && slidesItem.size() > 0)
				{
					// The first slide is stamped with the special id and passed to delete, to
					// clear this special's old slides before the new ones are saved.
					slidesItem.get(0).setSpecialid(specialId);
					DaoManager.getInstance(context).delete(slideDao, slidesItem.get(0));
					for (int i = 0; i < slidesItem.size(); i++)
					{
						DaoManager.getInstance(context).save(slideDao, slidesItem.get(i));
					}
				}
		
				// newsEntities is the field read when this message runs, not when it was sent, so
				// a later buildNewsItems call changes what is saved.
				if (newsEntities != null && newsEntities.size() > 0)
				{
					newsEntities.get(0).setSpecialid(specialId);
					DaoManager.getInstance(context).delete(newsDao, newsEntities.get(0));
					for (int i = 0; i < newsEntities.size(); i++)
					{
						SpecialNewsEntity newItem = newsEntities.get(i);
						if (newItem.getThumbs() != null && newItem.getThumbs().size() > 0)
						{
							// Thumbnail URLs are joined with "$" into the images field: ["a", "b"]
							// becomes "a$b".
							StringBuffer sb = new StringBuffer();
							for (int j = 0; j < newItem.getThumbs().size(); j++)
							{
								sb.append(newItem.getThumbs().get(j));
								if (j != newItem.getThumbs().size() - 1)
								{
									sb.append("$");
								}
							}
		
							newItem.setImages(sb.toString());
						}
						DaoManager.getInstance(context).save(newsDao, newItem);
					}
				}
				
				handlerThread.quit();
			}
		}.sendEmptyMessage(1);
	}
	
	private void loadSpecialFromDb() 
	{
		// Shows the spinner first; with an empty list it stays up until a result replaces it.
		showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
		
		HandlerThread handlerThread = new HandlerThread("query");
		handlerThread.start();
		new Handler(handlerThread.getLooper())
		{
			public void handleMessage(Message msg)
			{
				List<SpecialEntity> topItem = DaoManager.getInstance(context).query(specialDao, SpecialEntity.class, 
						"specialtype", " where contentid=?", new String[]{specialId.trim()});
				List<SpecialSlideEntity> slidesItem = DaoManager.getInstance(context).query(slideDao, SpecialSlideEntity.class, "specialslides", " where specialid=?",new String[]{specialId.trim()});
				List<SpecialNewsEntity> newsItem = DaoManager.getInstance(context).query(newsDao, SpecialNewsEntity.class, "specials", " where specialid=?", new String[]{specialId.trim()});
				
				// Hands the three query results to loadHandler, which binds them on its own
				// thread.
				loadHandler.obtainMessage(1, new SpecialLocalDealEntity(newsItem, slidesItem, topItem)).sendToTarget();
				handlerThread.quit();
			}
		}.sendEmptyMessage(1);
	}
	
	/**
	 * Rebuilds newsItems from cached news in tagNames order: each tag's title item, then every
	 * cached news item with that tag. News whose tag is not in tagNames is left out.
	 */
	private void buildListItems(List<SpecialNewsEntity> specialNewsItemList)
	{
		try
		{
			if (newsItems == null)
			{
				newsItems = new ArrayList<NewItem>();
			}
			else
			{
				newsItems.clear();
			}
			
			groupPositions.clear();
			
			for (int i = 0; i < tagNames.size(); i++)
			{
				NewItem item = new NewItem();
				// tag
				String tag = tagNames.get(i);
				item.setTitle(tag);
				newsItems.add(item);
				// content
				for (int j = 0; j < specialNewsItemList.size(); j++)
				{
					if (tag.equals(specialNewsItemList.get(j).getTag()))
					{
						newsItems.add(toNewItem(specialNewsItemList.get(j)));
					}
				}
				// store index
				groupPositions.add(indexOfTag(newsItems, tag));
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Returns the first index whose title equals tag, or 0 when the list or tag is null or nothing
	 * matches.
	 */
	private int indexOfTag(List<NewItem> newsItemList, String tag)
	{
		if (newsItemList == null || tag == null)
		{
			return 0;
		}

		for (int i = 0; i < newsItemList.size(); i++)
		{
			if (tag.equals(newsItemList.get(i).getTitle()))
			{
				return i;
			}
		}

		return 0;
	}

	private class RefreshListener implements PullToRefreshBases.OnRefreshListener<ListView>
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView)
		{
			requestSpecialData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView)
		{
			
		}
	}

	private class TagClickListener implements OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				// The last visible cell is "more": tapping it shows all tags, and the clear
				// empties visibleTags so this check cannot match again.
				if(visibleTags != null && (position == visibleTags.size() - 1))
				{
					setClassifyGridHeight(tagNames.size());
					classifyAdapter.setList(tagNames);
					visibleTags.clear();
				}
				else
				{
					// +1 skips the header view, so the list scrolls to that tag's title row.
					listView.setSelection(groupPositions.get(position) + 1);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Stops slide auto-scrolling while the tab is hidden; onTabResumeFragment starts it again.
	 */
	@Override
	public void onTabPauseFragment()
	{
		super.onTabPauseFragment();
		if (topView != null)
		{
			topView.stopAutoScroll();
		}
	}

	@Override
	public void onTabResumeFragment()
	{
		super.onTabResumeFragment();
		if (topView != null)
		{
			topView.startAutoScroll();
		}
	}
	
	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		if (topView != null)
		{
			topView.stopAutoScroll();
		}
		if (videoView != null)
		{
			// Remembers whether the video was playing, so onFragmentResume restarts it only if it
			// was.
			resumePlayback = videoView.isPlaying();
			videoView.pausePlayback();
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		if (topView != null)
		{
			topView.startAutoScroll();
		}
		if (videoView != null && resumePlayback)
		{
			videoView.playWithNetworkCheck();
		}
	}
}
