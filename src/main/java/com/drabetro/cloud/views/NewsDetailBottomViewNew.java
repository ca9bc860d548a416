/*
 * Builds the bottom toolbar of an article detail screen in one of four styles and wires its
 * buttons to collecting, praising, sharing, commenting, text size and screen brightness. A host
 * first calls setModeAndItem, setNewsItem or setAppId, each of which runs initializeData to look
 * up the views and set up the chosen style, and then bindDetail, which reads the stored collect
 * and praise state and the comment permission before building the share popup. Collect and praise
 * state live in the collected and praised flags. They are persisted through DataStore and
 * DaoManager, mirrored to the page by JavaScript calls on the CmsWebView, and pushed into the
 * share popup. Comment actions depend on the comment settings: when isOpenChangYan is true, a
 * topic id is loaded once before the reply screen opens. The host can observe or intercept actions
 * through a BottomViewListener subclass.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabetro.cloud.activities.CommentFloorListFourActivity;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.api.ApiManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.database.DaoManager;
import com.drabetro.cloud.database.DataStore;
import com.drabetro.cloud.entities.CollectData;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.ZanData;
import com.drabetro.cloud.helper.CollectApi;
import com.drabetro.cloud.helper.CommentApi;
import com.drabetro.cloud.helper.ZanApi;
import com.drabetro.cloud.listener.BottomActionListener;
import com.drabetro.cloud.webview.CmsWebView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.suzhou.release.R;

import java.util.List;

public class NewsDetailBottomViewNew extends LinearLayout implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, BottomActionListener {
    /**
     * The context passed to the constructor; closing the screen and starting other screens cast it
     * to Activity, so those actions need an Activity here.
     */
    private Context context;
    // 底部导航样式
    private int style = 3;

    /**
     * Article detail, set by bindDetail or setDetailEntity; the share popup is built only when it
     * is non-null, and openReplyComment returns early without it.
     */
    private NewsDetailEntity newsDetailEntity;
    /**
     * Whether the current article is praised; read from zanStore in gotoCheckArticleStatus, and
     * praise only ever changes it from false to true.
     */
    private boolean praised = false;
    /**
     * Whether the article is in the collect store; toggleCollect flips it after each insert or
     * delete, and setCollected redraws the icon from it.
     */
    private boolean collected = false;
    private LinearLayout rootLayout;
    private LinearLayout bottomLayout;
    private LinearLayout lightLayout;
    private SeekBar lightSeekBar;
    private ImageView lightBack;
    private LinearLayout textSizeLayout;
    private RadioGroup textSizeRadio;
    private ImageView textSizeBack;
    private LinearLayout moreLayout;
    private TextView moreBack;
    private TextView moreLast;
    private TextView moreNext;
    private TextView more;
    private RelativeLayout operationLayout;
    private LinearLayout operationWriteLayout;
    private ImageView operationCollect;
    private TextView operationShare;
    private TextView operationZan;

    /**
     * Page the toolbar drives through loadJs calls for praise, collect and text size; each use is
     * guarded by a null check.
     */
    private CmsWebView webView;
    /**
     * Created in gotoCheckArticleStatus only when newItem is set; toggleCollect does nothing while
     * it is null.
     */
    private DataStore<CollectData> collectStore;
    private DataStore<ZanData> zanStore;

    /**
     * View the share popup is shown against; showShareMenu does nothing until bindDetail supplies
     * it.
     */
    private View shareAnchor;
    private SharePopupWindow sharePopup;

    private LinearLayout threeModeLayout; // 第三种样式布局
    private TextView threeModeComments;

    /**
     * Tapping this row starts the same write-comment flow as the other write buttons.
     */
    private LinearLayout threeModeLl;
    private LinearLayout fourModeLayout; // 第四种样式布局
    private LinearLayout fourModeRoot; // 第四种样式根布局
    private TextView fourModeComments; // 第四种样式评论数
    private TextView fourModeWrites; // 第四种样式写评论图标
    private TextView fourModeBack; // 第四种样式返回
    private TextView fourModeShare; // 第四种样式分享
    private RelativeLayout fourModeWrite; // 第四种样式写评论
    private TextView fourModeCollect; // 第四种样式收藏
    private TextView fourModeCommentsClick;

    /**
     * Taken from the item and passed to the share popup, the comment screens and comment loading;
     * when system comments are on, the value 1 also makes commenting depend on the entity's
     * comment_on flag.
     */
    private int appId;
    /**
     * Computed in gotoCheckArticleStatus and false until then, so comment loading and the comment
     * list are refused until bindDetail has run with an item.
     */
    private boolean commentEnabled;
    /**
     * Zero means no comment topic is known yet; loadComments fills it in and setTopicId lets the
     * host supply it.
     */
    private long topicId;
    /**
     * Gate that openCommentFloor closes for 500 ms after starting the comment list, so a double
     * tap starts only one screen.
     */
    private boolean commentOpening = true;

    public NewsDetailBottomViewNew(Context context) {
        this(context, null);
    }

    public NewsDetailBottomViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public NewsDetailBottomViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * With this view as the parent, inflate attaches the layout and returns this view itself, so
     * rootLayout covers every id of the layout whatever style is chosen later.
     */
    private void initView() {
        rootLayout = (LinearLayout) inflate(context, R.layout.view_newsdetail_bottom, this);
    }

    /**
     * Article list item the toolbar acts on; its content id, site id and url are the keys of the
     * collect and praise records.
     */
    private NewItem newItem;
    /**
     * Set true by initializeData and false by hideModeViews; setShowView(0) shows the style 3 or 4
     * bar again only while it is true.
     */
    private boolean bottomVisible;

    /**
     * @param mode 底部样式，默认 3
     */
    public void setModeAndItem(int mode, NewItem item) {
        this.style = mode;
        this.newItem = item;
        // The item's app id is read without a null check, so item must not be null here, unlike in
        // setNewsItem.
        this.appId = item.getAppid();
        // Unlike setNewsItem and setAppId, this leaves the style bar visible after set-up.
        initializeData(style);
    }

    public void setNewsItem(NewItem item) {
        this.newItem = item;
        // A null item keeps the previous appId but still reruns the set-up.
        if (item != null) appId = item.getAppid();
        initializeData(style);
        // Hides the style 3 or 4 bar and the brightness panel right after set-up and clears
        // bottomVisible, so backing out of a panel does not bring the bar back.
        hideModeViews();
    }

    public void setAppId(int appId) {
        // Reruns the set-up for the current style so the views and listeners are looked up again,
        // then hides the style bars as setNewsItem does.
        this.appId = appId;
        initializeData(style);
        hideModeViews();
    }

    /**
     * Order matters: the entity is stored before gotoCheckArticleStatus because the comment check
     * reads its comment_on flag, and the share popup is built last so it receives the collected
     * and praised flags just read.
     */
    public void bindDetail(CmsWebView webView, NewsDetailEntity entity, View view) {
        this.webView = webView;
        this.newsDetailEntity = entity;
        this.shareAnchor = view;
        gotoCheckArticleStatus();
        initShareMenu(appId);
    }

    /**
     * Looks up the shared panels on every call, then sets up the bar for the given mode. Modes 1
     * and 2 show their panel through setShowView, mode 4 builds the icon-font bar, and every other
     * value, including the default 3, builds the style 3 bar. The shared click listeners are bound
     * last because findViews must fill those fields first.
     */
    private void initializeData(int navigationMode) {
        bottomVisible = true;
        findViews();
        if (navigationMode == 1 || navigationMode == 2) {
            setShowView(0);
        } else if (navigationMode == 4) {
            // 第四种样式的布局
            fourModeLayout = findView(R.id.newsdetail_bottom_four);
            fourModeRoot = findView(R.id.bottom_four_linearLayout);
            fourModeRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f0f0f0));

            fourModeBack = findView(R.id.bottom_fourmode_back);
            fourModeShare = findView(R.id.four_mode_share);
            fourModeCollect = findView(R.id.four_mode_operation_collect);
            fourModeCommentsClick = findView(R.id.fourmode_comments_click);
            fourModeComments = findView(R.id.fourmode_comments);
            // The comment count stays hidden until setCommentNums receives a non-zero value.
            fourModeComments.setVisibility(INVISIBLE);
            fourModeWrite = findView(R.id.fourmode_write);
            fourModeWrites = findView(R.id.four_mode_writes);
            fourModeWrite.setBackgroundResource(R.drawable.article_comment_bg_gray);

            BgTool.setTextColorAndIcon(context, fourModeBack, R.string.text_icon_back, R.color.color_666666, true);
            BgTool.setTextColorAndIcon(
                    context, fourModeShare, R.string.text_icon_share, R.color.color_666666, true);
            BgTool.setTextColorAndIcon(
                    context, fourModeCollect, R.string.text_icon_collect, R.color.color_666666, true);
            BgTool.setTextColorAndIcon(
                    context, fourModeCommentsClick, R.string.text_icon_comment, R.color.color_666666, true);
            BgTool.setTextColorAndIcon(
                    context, fourModeWrites, R.string.text_icon_comment_microphone, R.color.color_666666, true);

            fourModeBack.setOnClickListener(this);
            fourModeShare.setOnClickListener(this);
            fourModeCollect.setOnClickListener(this);
            fourModeCommentsClick.setOnClickListener(this);
            fourModeWrite.setOnClickListener(this);

            fourModeLayout.setVisibility(VISIBLE);
            // The shared panels found by findViews are hidden so only the style 4 bar shows.
            lightLayout.setVisibility(GONE);
            moreLayout.setVisibility(GONE);
            textSizeLayout.setVisibility(GONE);
            operationLayout.setVisibility(GONE);
        } else {
            threeModeLayout = findView(R.id.newsdetail_bottom_three);
            threeModeLl = findView(R.id.threemode_ll);
            threeModeComments = findView(R.id.threemode_comments);
            // As in style 4, the count stays hidden until setCommentNums reports comments.
            threeModeComments.setVisibility(INVISIBLE);
            threeModeCommentsClick = findView(R.id.threemode_comments_click);
            threeModeCommentsClick.setOnClickListener(this);
            threeModeIcon = findView(R.id.three_mode_iv);
            BgTool.setTextBgIcon(context, threeModeIcon, R.string.txicon_three_msg, R.color.color_999999);
            threeModeWrite = findView(R.id.three_mode_writes);
            BgTool.setTextColorAndIcon(
                    context, threeModeWrite, R.string.text_icon_comment_microphone, R.color.color_999999, true);
            threeModeLl.setOnClickListener(this);
            threeModeIcon.setOnClickListener(this);

            threeModeLayout.setVisibility(VISIBLE);
            lightLayout.setVisibility(GONE);
            moreLayout.setVisibility(GONE);
            textSizeLayout.setVisibility(GONE);
            operationLayout.setVisibility(GONE);
        }
        bindClickListeners();
    }

    /**
     * 读取收藏、点赞状态及是否可评论
     */
    private void gotoCheckArticleStatus() {
        // Without an item nothing is read, which leaves both stores null and commentEnabled false.
        if (newItem != null) {
            collectStore = new DataStore<CollectData>(context);
            zanStore = new DataStore<ZanData>(context);
            if (!StringUtils.isEmpty(newItem.getContentid())) {
                // Operator precedence groups this as: url empty, or content id neither "0" nor
                // starting with "#". Example: id "123" with a url is checked by id and site id; id
                // "0" or "#5" with a url is treated as a link and checked by url.
                if (StringUtils.isEmpty(newItem.getUrl())
                        || !"0".equals(newItem.getContentid()) && !newItem.getContentid().startsWith("#")) {
                    collected = CollectApi.isCollected(context, collectStore, newItem.getContentid(), newItem.getSiteid());
                    praised = ZanApi.isPraised(context, zanStore, newItem.getContentid(), newItem.getSiteid());
                } else {
                    //链接类型
                    collected = CollectApi.isCollected(context, collectStore, newItem.getUrl());
                    praised = ZanApi.isPraised(context, zanStore, newItem.getUrl());
                }
                // Redraws the collect icon; the praise state has no icon here and reaches only the
                // share popup, later.
                setCollected(collected);
            }
            commentEnabled = ActivityUtils.isCanComment(context);
            if (commentEnabled) {
                // Example: commenting allowed, system comments on and appId 1 gives the entity's
                // comment_on flag, or false when there is no entity; with appId 2, or with system
                // comments off, it stays true.
                commentEnabled = !ActivityUtils.isOpenSysComment(context) ||
                        appId != 1 ||
                        newsDetailEntity != null && newsDetailEntity.isComment_on();
            }
        }
    }

    private void initShareMenu(int tag) {
        if (newsDetailEntity != null) {
            // Style 2 maps the tag to -8 when the tag is 2 and to -7 otherwise; other styles pass
            // the tag unchanged. Example: style 2 with tag 5 gives -7; style 3 with tag 5 gives 5.
            sharePopup = new SharePopupWindow(context, (style == 2 ? tag == 2 ? -8 : -7 : tag));
            sharePopup.setAppId(tag);
            // The popup receives the collected flag both here and through setCollected below; the
            // praise and collect flags are set after initMenu.
            sharePopup.setNewsDetail(newsDetailEntity, collected);
            sharePopup.setActionListener(this);
            sharePopup.initMenu();
            sharePopup.setPraised(praised);
            sharePopup.setCollected(collected);
        }
    }

    public void setDetailEntity(NewsDetailEntity entity, int tag) {
        // A null entity keeps the old popup; otherwise the popup is dropped and rebuilt for the
        // new entity and tag, and the tag need not equal appId.
        if (entity != null) {
            this.newsDetailEntity = entity;
            this.sharePopup = null;
            initShareMenu(tag);
        }
    }

    /**
     * Binds the shared panel controls; it must run after findViews, and initializeData calls it
     * last. The style 3 and 4 bars bind their own buttons in initializeData.
     */
    private void bindClickListeners() {
        operationCollect.setOnClickListener(this);
        lightBack.setOnClickListener(this);
        moreBack.setOnClickListener(this);
        moreLast.setOnClickListener(this);
        moreNext.setOnClickListener(this);
        more.setOnClickListener(this);
        operationWriteLayout.setOnClickListener(this);
        operationShare.setOnClickListener(this);
        operationZan.setOnClickListener(this);
        textSizeBack.setOnClickListener(this);
        textSizeRadio.setOnCheckedChangeListener(this);
        lightSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Style 3 bar widgets, looked up in initializeData; the icon and the count label both open the
     * comment list.
     */
    private TextView threeModeIcon;
    private TextView threeModeWrite;
    private TextView threeModeCommentsClick;
    private TextView detailModeWrite;

    /**
     * 初始化view
     */
    private void findViews() {
        bottomLayout = findView(R.id.newsdetail_bottom_layout);
        lightLayout = findView(R.id.newsdetail_bottom_light_layout);
        lightSeekBar = findView(R.id.newsdetail_bottom_light_seekBar);
        lightBack = findView(R.id.newsdetail_bottom_light_back);
        // Seeds the slider from the current system brightness; if the setting is missing, the
        // slider keeps its layout value.
        try {
            int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            lightSeekBar.setProgress(brightness);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // 修改字号
        textSizeLayout = findView(R.id.newsdetail_bottom_textsize_layout);
        textSizeRadio = findView(R.id.newsdetail_bottom_textsize_radio);
        textSizeBack = findView(R.id.newsdetail_bottom_textsize_back);
        // The stored index is what onCheckedChanged saves, from 0 for small to 3 for bigger, with
        // a default of 2, so when nothing is saved the third child is checked. On the first set-up
        // the group has no checked-change listener yet, so this runs no page script.
        RadioButton rb = (RadioButton) textSizeRadio
                .getChildAt(XmlUtils.getInstance(context).getKeyIntValue("textSize", 2));
        rb.setChecked(true);
        // more
        moreLayout = findView(R.id.newsdetail_bottom_more_layout);
        moreBack = findView(R.id.newsdetail_bottom_more_back);
        BgTool.setTextBgIcon(context, moreBack, R.string.txicon_bottom_back, R.color.color_666666);
        moreLast = findView(R.id.newsdetail_bottom_more_last);
        BgTool.setTextBgIcon(context, moreLast, R.string.txicon_last_item, R.color.color_666666);
        moreNext = findView(R.id.newsdetail_bottom_more_next);
        BgTool.setTextBgIcon(context, moreNext, R.string.txicon_next_item, R.color.color_666666);
        more = findView(R.id.newsdetail_bottom_more);
        BgTool.setTextBgIcon(context, more, R.string.txicon_more, R.color.color_666666);
        // 操作布局
        operationLayout = findView(R.id.newsdetail_bottom_operation_layout);
        // 写评论
        operationWriteLayout = findView(R.id.newsdetail_bottom_operation_write_layout);
        detailModeWrite = findView(R.id.detail_mode_write);
        BgTool.setTextColorAndIcon(
                context, detailModeWrite, R.string.text_icon_comment_microphone, R.color.color_999999, true);
        // Relabelled with the write-comment string on every set-up.
        threeModeInit = findView(R.id.three_mode_init);
        threeModeInit.setText(R.string.write_comment);
        operationCollect = findView(R.id.newsdetail_bottom_operation_collect); // 收藏
        operationShare = findView(R.id.newsdetail_bottom_operation_share); // 分享
        operationZan = findView(R.id.newsdetail_bottom_operation_zan); // 点赞
    }

    /**
     * Hides the four shared panels, then shows one by status: 1 for brightness, 2 for text size,
     * any other value for the style's default. For 1 and 2 the style 3 or 4 bar is hidden as well,
     * and the default case shows it again only while bottomVisible is true.
     */
    private void setShowView(int showStatus) {
        lightLayout.setVisibility(View.GONE);
        textSizeLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.GONE);
        switch (showStatus) {
            case 1: // 亮度调节
                if (style == 3) threeModeLayout.setVisibility(View.GONE);
                if (style == 4) fourModeLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.VISIBLE);
                // Opening the brightness panel also asks for the write-settings grant, because
                // moving the slider writes the system brightness.
                this.checkWriteSettingsPermission();
                break;
            case 2: // 字体调节
                if (style == 3) threeModeLayout.setVisibility(View.GONE);
                if (style == 4) fourModeLayout.setVisibility(View.GONE);
                textSizeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                if (style == 1) {
                    operationLayout.setVisibility(View.VISIBLE);
                } else if (style == 2) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else if (style == 3) {
                    operationLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    if (bottomVisible) threeModeLayout.setVisibility(View.VISIBLE);
                } else if (style == 4) {
                    operationLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    if (bottomVisible) fourModeLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The lookup scope follows a fixed precedence. rootLayout is always set by initView, so ids
     * resolve from the whole inflated layout, also on a re-init after a style-3 set-up.
     */
    protected <T extends View> T findView(int resourceId) {
        // Returns null when none of the three layouts is set; the branches after the first are
        // used only while rootLayout is null.
        if (rootLayout != null) {
            return rootLayout.findViewById(resourceId);
        } else if (threeModeLayout != null) {
            return threeModeLayout.findViewById(resourceId);
        } else if (fourModeLayout != null) {
            return fourModeLayout.findViewById(resourceId);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; several style 3 and 4 ids share a case with the matching style 1
        // and 2 buttons.
        switch (v.getId()) {
            case R.id.newsdetail_bottom_operation_zan: // 点赞
                praise();
                break;
            case R.id.newsdetail_bottom_operation_write_layout: // 写评论
                // The host can take over comment writing by returning true from
                // interceptWriteComment.
                if (listener != null && listener.interceptWriteComment()) {
                    return;
                }
                // When isOpenChangYan is true, a missing topic id is loaded first and
                // loadComments(true) opens the reply screen once it arrives; a known id opens it
                // at once. Otherwise system comments need commentEnabled, and with neither setting
                // on only a toast appears.
                if (ActivityUtils.isOpenChangYan(context)) {
                    if (topicId == 0) {
                        loadComments(true);
                    } else {
                        openReplyComment();
                    }
                } else if (ActivityUtils.isOpenSysComment(context)) {
                    if (listener != null) {
                        listener.interceptWriteComment();
                    }
                    if (commentEnabled) {
                        openReplyComment();
                    } else {
                        ToastUtils.show(context, context.getString(R.string.notcomment));
                    }
                } else {
                    ToastUtils.show(context, context.getString(R.string.notcomment));
                }
                break;
            case R.id.four_mode_operation_collect:
            case R.id.newsdetail_bottom_operation_collect: // 收藏
                toggleCollect();
                break;
            case R.id.four_mode_share:
            case R.id.newsdetail_bottom_operation_share: // 分享
                showShareMenu();
                break;
            case R.id.newsdetail_bottom_more_next: // 下一篇
                if (listener != null) listener.onNextArticle();
                break;
            case R.id.newsdetail_bottom_more_last: // 上一篇
                if (listener != null) listener.onLastArticle();
                break;
            case R.id.newsdetail_bottom_more_back: // 返回
            case R.id.bottom_fourmode_back:
                ((Activity) context).finish();
                break;
            case R.id.newsdetail_bottom_more: // 更多
                showShareMenu();
                break;
            case R.id.newsdetail_bottom_textsize_back:
            case R.id.newsdetail_bottom_light_back: // 字体、亮度返回
                // Going back from either panel restores the style's default bar.
                setShowView(0);
                break;
            case R.id.threemode_comments_click:
            case R.id.threemode_comments:
            case R.id.three_mode_iv:
            case R.id.fourmode_comments_click: // 评论
                // If interceptCommentClick returns true, the comment list does not open.
                if (listener != null && listener.interceptCommentClick()) return;
                openCommentFloor();
                break;
            case R.id.threemode_ll:
            case R.id.fourmode_write:
                // The same write-comment flow as the operation bar's write button, for the style 3
                // row and the style 4 write field.
                if (listener != null && listener.interceptWriteComment()) {
                    return;
                }
                if (ActivityUtils.isOpenChangYan(context)) {
                    if (topicId == 0) {
                        loadComments(true);
                    } else {
                        openReplyComment();
                    }
                } else if (ActivityUtils.isOpenSysComment(context)) {
                    if (listener != null) {
                        listener.interceptWriteComment();
                    }
                    if (commentEnabled) {
                        openReplyComment();
                    } else {
                        ToastUtils.show(context, context.getString(R.string.notcomment));
                    }
                } else {
                    ToastUtils.show(context, context.getString(R.string.notcomment));
                }
                break;
        }
    }

    /**
     * Set while a topic request is in flight; a second loadComments call during that time only
     * shows a toast.
     */
    private boolean commentLoading = false;

    /**
     * Requests the topic from CommentApi by content id, with the fixed arguments 1 and 10 and any
     * known topicId. Returns without a request when comments are disabled or there is no item. On
     * success it stores the topic id and notifies the host, and with isComment true it opens the
     * reply screen; an error only clears the loading flag.
     */
    public void loadComments(final boolean isComment) {
        if (!commentEnabled) return;
        if (commentLoading) {
            ToastUtils.show(context, context.getString(R.string.loading_news_comment));
            return;
        }
        if (newItem == null) return;
        commentLoading = true;
        final String topicSourceId = newItem.getContentid() + "";
        CommentApi.loadTopic(context, true, topicId, topicSourceId, 1, 10, appId, new CommentApi.CommentLoadCallback() {
            @Override
            public void onTopicLoaded(boolean isFirst, TopicLoadResp data) {
                commentLoading = false;
                topicId = data.topic_id;
                if (listener != null) listener.onTopicLoaded();
                if (isComment) openReplyComment();
            }

            @Override
            public void onError(String errStr) {
                commentLoading = false;
            }
        });
    }

    /**
     * Starts the reply screen for result with request code 500, passing topic_id, content_id and
     * app_id; the system-comment path can call this while topic_id is still 0. When context is a
     * DetailNewsAudioActivity, FLAG_ACTIVITY_NEW_TASK is added.
     */
    public void openReplyComment() {
        if (newsDetailEntity == null) return;
        Intent intent = new Intent(context, ReplyCommentActivity.class);
        if (context instanceof DetailNewsAudioActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("topic_id", topicId);
        intent.putExtra("content_id", newsDetailEntity.getContentid() + "");
        intent.putExtra("app_id", appId);
        ((Activity) context).startActivityForResult(intent, 500);
    }

    /**
     * 点赞
     */
    public void praise() {
        // The host is notified before the checks, so beforePraise runs even when nothing happens
        // afterwards.
        if (listener != null) listener.beforePraise();
        // Praise is one-way: an already praised article returns here, so the flip below always
        // sets praised to true.
        if (newItem == null || praised) return;
        // Sends the praise with the member id and a null callback, so the result is not observed;
        // the local state below changes regardless.
        ApiManager.getInstance().praiseArticle(context, newItem.getContentid(), newItem.getSiteid(),
                AccountUtils.getMemberId(context), null);
        if (webView != null) webView.loadJs("javascript:praised()");
        // Stores the record under the content id, url and site id that gotoCheckArticleStatus
        // reads back.
        ZanData zanData = new ZanData(newItem.getContentid(), newItem.getUrl(), newItem.getSiteid());
        if (zanData != null) {
            DaoManager.getInstance(context).insert(zanStore, zanData);
        }
        praised = !praised;
        if (sharePopup != null) {
            sharePopup.setPraised(praised);
        }
        ActivityUtils.getIntegarl(context, "SYS_LIKE");
        ToastUtils.show(context, getResources().getString(R.string.zan_success));
    }

    /**
     * Refuses with a toast when comments are disabled or the content id is blank. Otherwise it
     * starts the comment list for result with code 500, passing the app id and the content id as
     * topicSourceId.
     */
    public void openCommentFloor() {
        if (!commentEnabled) {
            ToastUtils.show(context, context.getString(R.string.notcomment));
            return;
        }
        if (!checkArticleParams()) return;
        if (commentOpening) {
            commentOpening = false;
            String topicSourceId = newItem.getContentid() + "";
            Intent intent = new Intent(context, CommentFloorListFourActivity.class);
            intent.putExtra("app_id", appId);
            intent.putExtra("topicSourceId", topicSourceId);
            if (listener != null) listener.onOpenCommentFloor();
            ((Activity) context).startActivityForResult(intent, 500);
            AnimationUtil.setAcitiityAnimation((Activity) context, 0);
            // The gate reopens through a Handler on the calling thread's looper; taps within those
            // 500 ms do nothing.
            final Handler doubleHandler = new Handler();
            doubleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentOpening = true;
                    doubleHandler.removeCallbacks(this);
                }
            }, 500);
        }
    }

    /**
     * Shows the count on whichever style bars exist; zero hides the label but still sets its text.
     */
    public void setCommentNums(int nums) {
        if (threeModeComments != null) {
            threeModeComments.setVisibility(nums == 0 ? INVISIBLE : VISIBLE);
            threeModeComments.setText(nums + "");
        }

        if (fourModeComments != null) {
            fourModeComments.setVisibility(nums == 0 ? INVISIBLE : VISIBLE);
            fourModeComments.setText(nums + "");
        }
    }

    /**
     * 收藏/取消收藏
     */
    public void toggleCollect() {
        // Does nothing until gotoCheckArticleStatus has created collectStore. A record from the
        // host's getCollectData replaces the one built from newItem, and that record is the one
        // deleted or inserted. Any exception is printed and swallowed; if it is thrown before the
        // flip, collected keeps its old value.
        try {
            if (collectStore != null) {
                CollectData collectData = this.buildCollectData();
                if (listener != null && listener.getCollectData() != null) {
                    collectData = listener.getCollectData();
                }
                if (collected) { // 取消收藏
                    if (webView != null) webView.loadJs("javascript:uncollect()");
                    if (collectData != null) {
                        DaoManager.getInstance(context).delete(collectStore, collectData);
                    }
                    ToastUtils.show(context, context.getString(R.string.uncollectsuccess));
                } else {
                    // 执行收藏操作
                    if (webView != null) webView.loadJs("javascript:collected()");
                    if (collectData != null) {
                        DaoManager.getInstance(context).insert(collectStore, collectData);
                    }
                    ActivityUtils.getIntegarl(context, "SYS_COLLECT");
                    ToastUtils.show(context, context.getString(R.string.collectsuccess));
                }
                // The flag flips only after the store call, and the icon and the popup then follow
                // it.
                collected = !collected;
                setCollected(collected);
                sharePopup.setCollected(collected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 条件判断
     */
    public boolean checkArticleParams() {
        // Valid only with an item whose content id, as a string, is not blank after trimming; each
        // failure shows the same toast.
        boolean valid = false;
        if (newItem == null) {
            ToastUtils.show(context, context.getString(R.string.article_parameter_wrong));
        } else {
            String contentId = newItem.getContentid() + "";
            if (contentId.trim().equals("")) {
                ToastUtils.show(context, context.getString(R.string.article_parameter_wrong));
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Style 4 redraws its icon-font glyph in the highlight colour, and styles 1 and 2 swap the
     * image. Style 3 has no collect button, so nothing changes.
     */
    public void setCollected(boolean is) {
        if (style == 4) {
            if (is) {
                BgTool.setTextColorAndIcon(
                        context, fourModeCollect, R.string.text_icon_collected, R.color.color_fcb600, true);
            } else {
                BgTool.setTextColorAndIcon(context, fourModeCollect, R.string.text_icon_collect, R.color.color_666666, true);
            }
        } else if (style != 3) {
            if (is) {
                operationCollect.setImageResource(R.drawable.had_collection);
            } else {
                operationCollect.setImageResource(R.drawable.collection);
            }
        }
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isPraised() {
        return praised;
    }

    /**
     * Copies the item into a collect record and returns null when there is no item. Thumbnails are
     * joined with "$": ["a.jpg", "b.jpg"] gives "a.jpg$b.jpg", a single image gives just that
     * image, and a null or empty list gives "".
     */
    private CollectData buildCollectData() {
        CollectData data = null;
        if (newItem != null) {
            StringBuffer strImages = null;
            if (newItem.getThumbs() != null) {
                List<String> images = newItem.getThumbs();
                if (images.size() > 0) {
                    strImages = new StringBuffer();
                    for (int i = 0; i < images.size(); i++) {
                        strImages.append(images.get(i));
                        if (i != images.size() - 1) strImages.append("$");
                    }
                }
            }
            data = new CollectData(newItem.getContentid(), newItem.getTitle(), newItem.getSummary(),
                    newItem.getThumb(), newItem.getAppid(),
                    newItem.getComments(), newItem.getMenuID(),
                    strImages == null ? "" : strImages.toString(), newItem.getWapurl(),
                    newItem.getPalytime(), newItem.getSiteid());
            data.setCreated(newItem.getCreated());
            data.setPoster_id(newItem.getPoster_id());
            data.setVideo(newItem.getVideo());
            data.setAudio_url(newItem.getAudio_url());
            data.setLive_is_start(newItem.getLive_is_start());
            data.setLive_starttime(newItem.getLive_starttime());
            data.setLive_stat(newItem.getLive_stat());
            data.setThumb_ratio(newItem.getThumb_ratio());
            // Items with app id 10 are stored with type 1; for other app ids the type is not set
            // here.
            if (newItem.getAppid() == 10) data.setType(1);
        }
        return data;
    }

    /**
     * From Android 6.0 (API 23), writing the system brightness needs the write-settings grant.
     * Without it, the system settings screen for this package opens for result with code 102 and
     * false is returned; earlier versions always return true.
     */
    private boolean checkWriteSettingsPermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent, 102);
                result = false;
            }
        }
        return result;
    }

    /**
     * Shows the popup at the bottom centre of the anchor's window, and only when the entity has a
     * non-empty share url.
     */
    public void showShareMenu() {
        if (sharePopup != null && shareAnchor != null) {
            if (!StringUtils.isEmpty(newsDetailEntity.getShare_url()))
                sharePopup.showAtLocation(shareAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 亮度调节、字体调节面板均未显示时返回 true，否则关闭面板并返回 false
     */
    public boolean isPanelsHidden() {
        boolean hidden = false;
        // Only the brightness and text-size panels are checked; the more and operation panels do
        // not count.
        if (lightLayout.getVisibility() != View.VISIBLE && textSizeLayout.getVisibility() != View.VISIBLE) {
            hidden = true;
        } else {
            setShowView(0);
        }
        return hidden;
    }

    /**
     * Each size runs its page script and saves its index, 0 to 3, under textSize, the same index
     * findViews uses to pick the radio child; with no webView the choice is neither applied nor
     * saved.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.newsdetail_bottom_textsize_small:
                if (webView != null) {
                    webView.loadJs("javascript:smallSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 0);
                }
                break;
            case R.id.newsdetail_bottom_textsize_middle:
                if (webView != null) {
                    webView.loadJs("javascript:middleSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 1);
                }
                break;
            case R.id.newsdetail_bottom_textsize_big:
                if (webView != null) {
                    webView.loadJs("javascript:bigSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 2);
                }
                break;
            case R.id.newsdetail_bottom_textsize_biger:
                if (webView != null) {
                    webView.loadJs("javascript:biggerSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 3);
                }
                break;
        }
    }

    private TextView threeModeInit;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Writes each slider step straight to the system brightness; from Android 6.0 this happens
        // only once the write-settings grant exists, so earlier moves are dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * BottomActionListener callbacks, which this view receives from the share popup it registers
     * with in initShareMenu.
     */
    @Override
    public void onCollectClick() {
        toggleCollect();
    }

    @Override
    public void onCopyLink() {
        // Copies the page url when the page is a url page with an http or https address, and the
        // entity's share url otherwise; the toast appears even when there was nothing to copy.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (webView != null) {
            if (webView.isUrlPage() && !StringUtils.isEmpty(webView.getUrl()) &&
                    (webView.getUrl().startsWith("http://") || webView.getUrl().startsWith("https://"))) {
                clipboard.setText(webView.getUrl());
            } else {
                clipboard.setText(newsDetailEntity.getShare_url());
            }
        } else {
            if (newsDetailEntity != null) {
                clipboard.setText(newsDetailEntity.getShare_url());
            }
        }
        ToastUtils.show(context, context.getString(R.string.copyto));
    }

    @Override
    public void onShowTextSize() {
        setShowView(2);
    }

    @Override
    public void onNextPage() {
        if (listener != null) listener.onMenuNextPage();
    }

    @Override
    public void onShowLightPanel() {
        setShowView(1);
    }

    @Override
    public void onPraiseClick() {
        praise();
    }

    @Override
    public void onCommentClick() {
        openCommentFloor();
    }

    @Override
    public void onFloorCommentOpen() {
        if (listener != null) listener.onMenuFloorCommentOpen();
    }

    /**
     * Host hooks; every call site checks for null, so without a listener each action simply runs
     * its own behaviour.
     */
    private BottomViewListener listener;

    public void setNewsDetailBottomViewListener(BottomViewListener listener) {
        this.listener = listener;
    }

    /**
     * No-op base class whose methods the host overrides; as a non-static inner class it is created
     * through an instance of this view. The intercept methods return false and getCollectData
     * returns null, which leaves the default behaviour in place.
     */
    public class BottomViewListener {
        public void onMenuNextPage() {

        }

        public boolean interceptCommentClick() {
            return false;
        }

        public boolean interceptWriteComment() {
            return false;
        }

        public void beforePraise() {

        }

        public void onLastArticle() {

        }

        public void onNextArticle() {

        }

        public void onTopicLoaded() {

        }

        public CollectData getCollectData() {
            return null;
        }

        public void onMenuFloorCommentOpen() {

        }

        public void onOpenCommentFloor() {

        }
    }

    /**
     * A non-zero id lets the write-comment buttons open the reply screen without loading the topic
     * first.
     */
    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getTopicId() {
        return topicId;
    }

    /**
     * Clears bottomVisible so later setShowView(0) calls leave the style bars hidden; the null
     * checks cover styles whose layouts were never looked up.
     */
    public void hideModeViews() {
        bottomVisible = false;
        if (threeModeLayout != null) {
            threeModeLayout.setVisibility(GONE);
        }
        if (fourModeLayout != null) {
            fourModeLayout.setVisibility(GONE);
        }
        if (lightLayout != null) {
            lightLayout.setVisibility(GONE);
        }
    }
}
