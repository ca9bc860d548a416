/*
 * Shows one consultation's detail: it loads the record by content id, then fills in the title,
 * body text, attached images, videos and audio, replies, transfer history and related news, and
 * lets the user follow and like it. afterViewInit ends by calling loadData, and its success path,
 * onDetailLoaded, stores detailEntity before it runs prepareShare, updateTagIcon and bindDetail,
 * all of which read that field. Audio players made in bindContent live in maps on the shared
 * AppData singleton. releaseMedia empties those maps on each rebind, on finish and on destroy,
 * while onPause only pauses them. Follow and like go through requestOperation, which flips the
 * local flags and counts when the request succeeds.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.utils.ImageLoaderUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.ConsultDetailVideoView;
import com.drabetro.cloud.views.ConsultTwoDetailAudioView;
import com.drabetro.cloud.views.MyQuestionAnswerView;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.suzhou.release.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the item-click listener for the related-news list. Taps on the header, retry, follow,
 * like and transfer views reach onClick, because each view is given this activity with
 * setOnClickListener(this).
 */
public class ConsultTwoDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private AppData appData;
    /**
     * The detail request in flight; each loadData call replaces it, and onDestroy cancels the last
     * one.
     */
    private OpenCmsClient detailClient;
    /**
     * Holds only the most recent follow or like request, so onDestroy can cancel only that one.
     */
    private OpenCmsClient operationClient;
    /**
     * Set once in initData and sent with the detail, follow and like requests and to each reply
     * view.
     */
    private String contentId;
    private ConsultDetailEntity detailEntity;
    /**
     * Refreshed in onResume, so a login started from checkLogin's dialog is picked up on return.
     * Requests send an empty member id while it is null.
     */
    private AccountEntity account;
    private Dialog progressDialog;
    /**
     * Text for the last transfer, set only when the record's status is not 0. bindDetail hides the
     * group row while it is empty or null.
     */
    private String groupName;
    /**
     * followed mirrors the server's is_follow flag; transferExpanded tracks whether the transfer
     * history is shown; digged starts false on each screen; loading blocks retry taps while a
     * detail request runs.
     */
    private boolean followed, transferExpanded, digged, loading = false;
    private TextView backView, shareView, titleView, diggBottomText, diggDetailText, recommendTitle, diggNumText;
    private ScrollView contentLayout;
    private LinearLayout attentionLayout, suggestContainer, fileLayout, recommendLayout, groupNameLayout;
    private TextView attentionText, attentionIconText, titleText, groupNameText, processText, timeText, contentText, diggTextView;
    private TextView browseNumText, realnameText, askText;
    private ImageView loadImage, suggestStateImage, supervisionImage;
    private RelativeLayout loadingLayout, diggLayout, titleLayout, bottomLayout;
    private ListView relatedListView;
    private TextView loadText, diggIconText;
    /**
     * Reused across binds: it is cleared and refilled in bindContent, and each thumbnail's preview
     * intent is given this list, so a thumbnail's index matches its URL.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ProgressBar loadProgress;
    private NewsListAdapter relatedAdapter;
    private NewsDetailEntity shareEntity;
    private View themeLine;
    private NewsDetailBottomViewNew bottomView;
    /**
     * Screen width in pixels, cached once and used to size the image thumbnails.
     */
    private int screenWidth;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_consult_two_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The dialog can be dismissed by back or an outside tap; no cancel listener is set, so
        // dismissing it leaves the follow or like request running.
        progressDialog = DialogUtils.getInstance(this).createProgressDialog(null);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        appData = AppData.getInstance();
        contentId = "" + getIntent().getStringExtra("contentId");
        account = AccountUtils.getAccountEntity(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
    }

    @Override
    protected void initView() {
        titleLayout = findView(R.id.title_layout);
        // The title bar is white with black title text, and the back and share icons are tinted
        // with the theme color.
        titleLayout.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        backView = findView(R.id.tx_indicatorright);
        backView.setOnClickListener(this);
        titleView = findView(R.id.tx_indicatorcentra);
        titleView.setText(R.string.consult_detail);
        titleView.setTextColor(getResources().getColor(R.color.color_000000));
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48, ActivityUtils.getThemeColor(activity), true);
        // The loading overlay that showLoadState drives; its image also works as the retry button
        // wired below.
        loadingLayout = findViewById(R.id.news_content_BigImageView);
        loadImage = findViewById(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadText = findViewById(R.id.add_load_text);
        loadProgress = findViewById(R.id.add_load_progress);
        contentLayout = findView(R.id.consultdetail_layout);
        titleText = findView(R.id.consultdetail_title);
        groupNameText = findView(R.id.group_name);
        timeText = findView(R.id.consultdetail_time);
        contentText = findView(R.id.consultdetail_content);
        fileLayout = findView(R.id.consultdetail_file);
        suggestContainer = findView(R.id.consultdetail_suggest_content);
        askText = findView(R.id.tv_ask);
        shareView = findView(R.id.tv_indicatorleft);
        shareView.setOnClickListener(this);
        BgTool.setTextBgIcon(activity, shareView, R.string.txicon_share_44, ActivityUtils.getThemeColor(this), true);

        suggestStateImage = findView(R.id.consultdetail_suggest_state);
        browseNumText = findView(R.id.browse_num);
        diggTextView = findView(R.id.digg_tv);
        diggNumText = findView(R.id.digg_num);
        supervisionImage = findView(R.id.supervision_consult);

        bottomLayout = findView(R.id.bottom_rl);
        attentionLayout = findView(R.id.ll_attention);
        diggLayout = findView(R.id.rl_digg);
        attentionLayout.setOnClickListener(this);
        diggLayout.setOnClickListener(this);
        attentionIconText = findView(R.id.attention_icon_tv);
        attentionText = findView(R.id.attention_tv);
        diggIconText = findView(R.id.digg_icon_tv);
        diggBottomText = findView(R.id.digg_tv_bottom);
        diggDetailText = findView(R.id.digg_num_detail);
        realnameText = findView(R.id.realname);
        themeLine = findView(R.id.line_theme);
        themeLine.setBackgroundColor(ActivityUtils.getThemeColor(this));
        relatedListView = findView(R.id.government_detail_consult_lv);
        recommendTitle = findView(R.id.title_recommend);
        recommendLayout = findView(R.id.recommend_ll);
        groupNameLayout = findView(R.id.ll_group_name);
        processText = findView(R.id.process_government);

        bottomView = findView(R.id.view_newsdetail_bottom);
        // The bottom bar gets app id -4 and has its mode views hidden; here it is used for the
        // share menu opened from shareView.
        bottomView.setAppId(-4);
        bottomView.hideModeViews();
        initBottomListener();
    }

    /**
     * Registers an anonymous subclass of the bottom view's inner BottomViewListener that overrides
     * nothing. The bottomView.new form is required because an inner class needs an outer instance.
     */
    private void initBottomListener() {
        bottomView.setNewsDetailBottomViewListener(bottomView.new BottomViewListener() {
        });
    }

    @Override
    protected void afterViewInit() {
        groupNameLayout.setOnClickListener(this);
        // The adapter starts empty; onDetailLoaded clears it and appends the related items once
        // data arrives.
        relatedAdapter = new NewsListAdapter(this, new ArrayList<NewItem>(), relatedListView);
        recommendTitle.setText(getString(R.string.reports));
        diggBottomText.setText(getString(R.string.up_top));
        attentionText.setText(getString(R.string.attention_label));
        relatedListView.setOnItemClickListener(this);
        // An empty BitmapDrawable as the selector removes the visible pressed highlight on rows.
        relatedListView.setSelector(new BitmapDrawable());
        relatedListView.setAdapter(relatedAdapter);
        // These count views stay hidden; the like count is shown in diggDetailText instead.
        diggNumText.setVisibility(View.GONE);
        diggTextView.setVisibility(View.GONE);
        digged = false;
        BgTool.setTextBgIcon(this, diggIconText, R.string.txicon_zan, R.color.color_2589ff);
        // Called last, so the adapter and every view the callbacks touch already exist.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_name:
                // Shows or hides the transfer history. The row was made clickable by
                // setOnClickListener in afterViewInit, and onDetailLoaded turns clicking off again
                // when there is no history.
                if (!transferExpanded) {
                    transferExpanded = true;
                    processText.setVisibility(View.VISIBLE);
                } else {
                    transferExpanded = false;
                    processText.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_attention:
                // Following needs a logged-in account; liking below does not check login.
                if (checkLogin()) {
                    requestOperation(operationClient, "follow", R.string.attention_success);
                }
                break;
            case R.id.rl_digg:
                // A like is sent only if this screen has not liked yet. digged is not read from
                // the server, so a reopened screen starts unliked.
                if (!digged) {
                    requestOperation(operationClient, "digg", R.string.zan_success);
                }
                break;
            case R.id.tx_indicatorright:
                // Goes through the finishActi override below, which releases media before
                // finishing.
                finishActi(activity, 1);
                break;
            case R.id.add_load_image:
                // The guard stops repeated taps on the retry image from starting overlapping
                // detail requests.
                if (!loading) {
                    loadData();
                }
                break;
            case R.id.tv_indicatorleft:
                bottomView.showShareMenu();
                break;
        }
    }

    /**
     * R.drawable.loading is the one special case: it shows the progress spinner and hides the
     * image. For example, loadData passes loading and gets the spinner, while the failure path
     * passes loading_cup and gets a visible, tappable image.
     */
    private void showLoadState(int imageId, int textId) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadText.setText(textId);
        if (imageId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(imageId);
        }
    }

    //接口请求相关
    final void loadData() {
        // Set before the request and cleared in both callbacks, so a failure lets the user retry.
        loading = true;
        showLoadState(R.drawable.loading, R.string.loading);
        // Hides the old content while the detail is loading or reloading.
        contentLayout.setVisibility(View.GONE);
        detailClient = CTMediaCloudRequest.getInstance().requestConsultDetailData(
                contentId, account == null ? "" : account.getMemberid(), ConsultDetailEntity.class, new CmsSubscriber<ConsultDetailEntity>(this) {

                    @Override
                    public void onSuccess(ConsultDetailEntity entity) {
                        onDetailLoaded(entity);
                    }

                    @Override
                    public void onFailure(String errStr) {
                        showToast(errStr);
                        // The failure state shows an image, and tapping it calls loadData again
                        // through onClick.
                        showLoadState(R.drawable.loading_cup, R.string.load_fail_null);
                        contentLayout.setVisibility(View.GONE);
                        loading = false;
                    }
                });
    }

    /**
     * A null entity shows the no-data state. Otherwise the entity is stored first, because
     * prepareShare, updateTagIcon and bindDetail all read detailEntity.
     */
    public void onDetailLoaded(ConsultDetailEntity entity) {
        loading = false;
        if (entity == null) {
            showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
            contentLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            detailEntity = entity;
            prepareShare();
            browseNumText.setText("" + entity.getPv());
            // Only the value 1 means followed; any other value shows the unfollowed icon.
            if (detailEntity.getIs_follow() == 1) {
                followed = true;
                BgTool.setTextBgIcon(activity, attentionIconText, R.string.txicon_collect_had, R.color.color_2589ff);
            } else {
                followed = false;
                BgTool.setTextBgIcon(activity, attentionIconText, R.string.txicon_un_collect_48, R.color.color_2589ff);
            }
            diggDetailText.setText("" + entity.getDigg());
            if (detailEntity.getRelated() != null && detailEntity.getRelated().size() != 0) {
                recommendLayout.setVisibility(View.VISIBLE);
                relatedAdapter.clearItems();
                relatedAdapter.appendItems(detailEntity.getRelated());
                // Sizes the list to the sum of its row heights, so all related items show without
                // the list scrolling on its own.
                setListViewHeight(relatedListView);
            } else {
                recommendLayout.setVisibility(View.GONE);
            }
            // Each transfer adds a line of the form newline, status text, a middle dot, group
            // name, a space and the created time. Two transfers give two lines, and the text
            // begins with a line break.
            StringBuffer transferString = new StringBuffer();
            List<ConsultDetailEntity.Transfer> transfers = entity.getTransfer();
            if (transfers != null && transfers.size() > 0) {
                for (ConsultDetailEntity.Transfer transfer : transfers) {
                    transferString.append("\n" + getStatusText(transfer.getStatus()) + "·" + transfer.getGroupname() + " " + transfer.getCreatedstr());
                }

                // groupName comes from the last transfer in the list. For example, a last transfer
                // with status 3 and group X gives the have_reply text plus " · X", and an empty
                // group name gives the status text alone. With record status 0, groupName is left
                // as it was.
                if (detailEntity.getStatus() != 0) {
                    groupName = StringUtils.isEmpty(detailEntity.getTransfer().get(detailEntity.getTransfer().size() - 1).getGroupname())
                            ? getStatusText(detailEntity.getTransfer().get(detailEntity.getTransfer().size() - 1).getStatus())
                            : getStatusText(detailEntity.getTransfer().get(detailEntity.getTransfer().size() - 1).getStatus()) + " · " + detailEntity.getTransfer().get(detailEntity.getTransfer().size() - 1).getGroupname();
                }
            }
            processText.setText(transferString);
            // With no transfers the row stops being clickable. This call comes after the
            // setOnClickListener in afterViewInit, so it takes effect.
            if (transferString.length() == 0) {
                groupNameLayout.setClickable(false);
            }
            updateTagIcon();
            bindDetail();
            // Reports the SYS_READ action through ActivityUtils.getIntegarl on every successful
            // load, including reloads.
            ActivityUtils.getIntegarl(activity, "SYS_READ");
        }
    }

    /**
     * Maps a status code to its label. Codes 0 and any code not listed share the passed_on_to
     * text, so 5 gives the same label as 0.
     */
    protected String getStatusText(int s) {
        String statusString;
        switch (s) {
            case 0:
                statusString = getString(R.string.passed_on_to);
                break;
            case 1:
                statusString = getString(R.string.accpect_to);
                break;
            case 2:
                statusString = getString(R.string.back_to);
                break;
            case 3:
                statusString = getString(R.string.have_reply);
                break;
            case -1:
                statusString = getString(R.string.have_audit);
                break;
            default:
                statusString = getString(R.string.passed_on_to);
                break;
        }
        return statusString;
    }

    //计算listview的长度
    public static void setListViewHeight(ListView lv) {
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, lv);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight;
        lv.setLayoutParams(params);
    }

    /**
     * Shows the progress dialog, then picks the endpoint by the operation string. The new request
     * is stored in operationClient so onDestroy can cancel it.
     */
    private void requestOperation(OpenCmsClient client, final String operation, final int successId) {
        progressDialog.show();
        if ("follow".equals(operation)) {
            // The success handler does not read the result; it flips the local state. This keeps
            // in step with the server only while followed matches is_follow, which onDetailLoaded
            // sets from the server's value.
            operationClient = CTMediaCloudRequest.getInstance().consultFollow(contentId, account == null ? "" : account.getMemberid(), new CmsSubscriber(this) {
                @Override
                public void onSuccess(Object result) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Not followed becomes followed with the attention_success toast; followed
                    // becomes unfollowed with the attention_cancel toast.
                    if (!followed) {
                        followed = true;
                        BgTool.setTextBgIcon(activity, attentionIconText, R.string.txicon_collect_had, R.color.color_2589ff);
                        ToastUtils.show(activity, getResources().getString(R.string.attention_success));
                        // Keeps the stored entity in step, so later reads of is_follow see the new
                        // state.
                        detailEntity.setIs_follow(1);
                    } else {
                        followed = false;
                        BgTool.setTextBgIcon(activity, attentionIconText, R.string.txicon_un_collect_48, R.color.color_2589ff);
                        ToastUtils.show(activity, getResources().getString(R.string.attention_cancel));
                        detailEntity.setIs_follow(0);
                    }
                }

                @Override
                public void onFailure(String errStr) {
                    ToastUtils.show(activity, errStr);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else if ("digg".equals(operation)) {
            operationClient = CTMediaCloudRequest.getInstance().consultDigg(contentId, new CmsSubscriber<String>(this) {
                @Override
                public void onSuccess(String result) {
                    onDiggSuccess(result);
                }

                // On the first like, the icon changes and the stored count goes up by one. For
                // example, 41 becomes 42, and 42 is written to diggDetailText. SYS_LIKE is then
                // reported.
                public void onDiggSuccess(String result) {
                    ToastUtils.show(activity, getString(successId));
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!digged) {
                        digged = true;
                        BgTool.setTextBgIcon(activity, diggIconText, R.string.txicon_yizan, R.color.color_2589ff);
                        detailEntity.setDigg(detailEntity.getDigg() + 1);
                    } else {
                        digged = false;
                        BgTool.setTextBgIcon(activity, diggIconText, R.string.txicon_zan, R.color.color_2589ff);
                        detailEntity.setDigg(detailEntity.getDigg() - 1);
                    }
                    diggDetailText.setText("" + detailEntity.getDigg());
                    ActivityUtils.getIntegarl(activity, "SYS_LIKE");
                }

                @Override
                public void onFailure(String errStr) {
                    ToastUtils.show(activity, errStr);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Reads the stored account fresh instead of using the cached field. A missing account or empty
     * member id shows a dialog whose login button opens the login screen with type CONSULTDETAIL.
     * It returns false at once, without waiting for the dialog.
     */
    private boolean checkLogin() {
        AccountEntity accountEntity = AccountUtils.getAccountEntity(this);
        if (accountEntity == null || StringUtils.isEmpty(accountEntity.getMemberid())) {
            DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.please_login), getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {

                @Override
                public void onPositiveClick(Dialog dialog, View v) {
                    dialog.dismiss();
                    ActivityUtils.startLoginActivity(activity, LoginType.CONSULTDETAIL);
                }

                @Override
                public void onNegativeClick(Dialog dialog, View v) {
                    dialog.dismiss();
                }
            }).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The tag icon is chosen from the status turned into a string. isflag 1 shows the supervision
     * mark; any other value makes it INVISIBLE, so its space in the layout is kept.
     */
    protected void updateTagIcon() {
        if (detailEntity != null) {
            suggestStateImage.setImageResource(ActivityUtils.getConsultTwoTagIcon("" + detailEntity.getStatus()));
            suggestStateImage.setVisibility(View.VISIBLE);
            if (detailEntity.getIsflag() == 1) {
                supervisionImage.setVisibility(View.VISIBLE);
            } else {
                supervisionImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs only from onDetailLoaded after detailEntity is set, and after groupName has been worked
     * out from the transfers.
     */
    private void bindDetail() {
        titleText.setText("" + detailEntity.getTitle());
        if (detailEntity.getContents() != null) {
            bindContent(detailEntity.getContents());
        }
        if (detailEntity.getReply() != null && !detailEntity.getReply().isEmpty()) {
            suggestContainer.setVisibility(View.VISIBLE);
            showReplies(detailEntity.getReply());
        } else {
            suggestContainer.setVisibility(View.GONE);
        }
        // Covers the null groupName left when status is 0, as well as an empty name.
        if (StringUtils.isEmpty(groupName)) {
            groupNameLayout.setVisibility(View.GONE);
        } else {
            groupNameLayout.setVisibility(View.VISIBLE);
        }
        groupNameText.setText(groupName);
        timeText.setText(detailEntity.getCreated());
        // Anonymity 0 shows the anonymous label; any other value shows the real name.
        if (detailEntity.getAnonymity() == 0) {
            realnameText.setText(R.string.type_anonymity_publish);
        } else {
            realnameText.setText("" + detailEntity.getRealname());
        }
    }

    /**
     * Clears the container first, so a reload does not add the replies twice. Each reply view gets
     * the whole record, the reply, its rate1 value, the content id and a member id that is null
     * when logged out.
     */
    private void showReplies(final List<ConsultDetailEntity.ConsultReply> replyList) {
        suggestContainer.removeAllViews();
        for (int i = 0; i < replyList.size(); i++) {
            final MyQuestionAnswerView suggestView = new MyQuestionAnswerView(this);
            final ConsultDetailEntity.ConsultReply reply = replyList.get(i);
            suggestView.setData(detailEntity, reply, reply.getRate1(), contentId, account == null ? null : account.getMemberid());
            suggestView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            suggestView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ConsultTwoDepartmentActivity.class);
                    // Opens the department screen for the reply's group; getGroup() is read at tap
                    // time.
                    intent.putExtra("groupid", reply.getGroup().getGroupid());
                    startActivity(intent);
                }
            });
            suggestContainer.addView(suggestView);
        }
    }

    /**
     * Rebuilds fileLayout from scratch on each bind: the body text, then one row of up to three
     * image thumbnails, then one view per video, then one audio view per audio item, each with its
     * own new MediaPlayer.
     */
    private void bindContent(final ConsultDetailEntity.ConsultContentEntity entity) {
        fileLayout.removeAllViews();
        if (StringUtils.isEmpty(entity.getText())) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("" + entity.getText());
        }
        //计算图片的等比大小
        int width = (int) askText.getPaint().measureText(getString(R.string.ask));
        int thumbsWidth = screenWidth - (int) (width + getResources().getDimension(R.dimen.DIMEN_140PX));
        if (entity.getImage() != null && !entity.getImage().isEmpty()) {
            imageUrls.clear();
            for (ConsultDetailEntity.ConsultContentEntity.ConsultContent content : entity.getImage()) {
                imageUrls.add(content.getContent());
            }
            if (imageUrls != null && imageUrls.size() > 0) {
                LinearLayout imageRow = new LinearLayout(this);
                imageRow.setOrientation(LinearLayout.HORIZONTAL);
                imageRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                int imgNum = 0;
                // Only the first three images get thumbnails, but each preview receives the full
                // URL list and the tapped index.
                if (imageUrls.size() > 3) {
                    imgNum = 3;
                } else {
                    imgNum = imageUrls.size();
                }

                for (int i = 0; i < imgNum; i++) {
                    ImageView imageView = new ImageView(this);
                    ImageLoaderUtils.loadImage(activity, imageUrls.get(i), imageView, R.drawable.loading_default_bg_1v1, ImageOptionsUtils.getListOptions(9));

                    // FIT_XY stretches every image into the square cell, whatever its aspect
                    // ratio.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbsWidth / 3, thumbsWidth / 3);
                    params.setMargins(5, 5, 5, 5);
                    imageView.setLayoutParams(params);

                    imageRow.addView(imageView);
                    // A final copy of the loop index, so the anonymous listener can capture it.
                    final int position = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, PicPreviewActivity.class);
                            intent.putStringArrayListExtra("photoList", imageUrls);
                            intent.putExtra("index", position);
                            activity.startActivity(intent);
                            AnimationUtil.setAcitiityAnimation(activity, 0);
                        }
                    });
                }
                fileLayout.setVisibility(View.VISIBLE);
                fileLayout.addView(imageRow);
            }
        }
        if (entity.getVideo() != null && !entity.getVideo().isEmpty()) {
            int count = entity.getVideo().size();
            for (int i = 0; i < count; i++) {
                ConsultDetailEntity.ConsultContentEntity.ConsultVideoContent content = entity.getVideo().get(i);
                String videoUrl = content.getContent().getSd();
                String videoThumb = content.getThumb();
                ConsultDetailVideoView videoView;
                // The video view's flag is true only when the state is exactly "success"; any
                // other state builds it with false.
                if ("success".equals(content.getState())) {
                    videoView = new ConsultDetailVideoView(this, false, 0, 0, true, videoUrl);
                } else {
                    videoView = new ConsultDetailVideoView(this, false, 0, 0, false, videoUrl);
                }
                videoView.setBackgroundColor(Color.WHITE);
                // Each video view has a fixed height of DIMEN_300PX and spans the full width.
                videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.DIMEN_300PX)));
                videoView.setThumb(videoThumb, i);
                fileLayout.setVisibility(View.VISIBLE);
                fileLayout.addView(videoView);
            }
        }
        // Releases and clears the players from any earlier bind before new ones are made, so a
        // reload does not leave old MediaPlayers in the shared maps.
        releaseMedia();
        if (entity.getAudio() != null && !entity.getAudio().isEmpty()) {
            int count = entity.getAudio().size();
            for (int i = 0; i < count; i++) {
                ConsultDetailEntity.ConsultContentEntity.ConsultContent content = entity.getAudio().get(i);
                String audioUrl = content.getContent();
                // One MediaPlayer per audio item. It stays in AppData's player map until
                // releaseMedia releases it.
                MediaPlayer mediaPlayer = new MediaPlayer();
                ConsultTwoDetailAudioView audioView;
                if ("success".equals(content.getState())) {
                    // The play time is passed only in the "success" state; other states pass 0.
                    audioView = new ConsultTwoDetailAudioView(this, true, i, content.getPlaytime());
                } else {
                    audioView = new ConsultTwoDetailAudioView(this, false, i, 0);
                }
                // The key is the URL followed by the index, so the same URL at two positions gets
                // two entries. For example, URL u at positions 0 and 1 gives keys u0 and u1.
                appData.addPlayerMap(audioUrl + i, mediaPlayer);
                audioView.setPlayer(mediaPlayer, audioUrl);
                appData.addConsultTwoDetailAudioViewMap(audioUrl + i, audioView);
                fileLayout.setVisibility(View.VISIBLE);
                fileLayout.addView(audioView);
            }
        }
    }

    /**
     * Both maps belong to the AppData singleton, so this pauses every playing entry in them,
     * whoever added it.
     */
    public void pauseAllMedia() {
        // Each key is looked up again in the map, and only players that report isPlaying are
        // paused.
        for (String key : appData.getPlayerMap().keySet()) {
            if (appData.getPlayerMap().get(key).isPlaying()) {
                appData.getPlayerMap().get(key).pause();
            }
        }
        for (String key : appData.getBrokeDetailAudioViewMap().keySet()) {
            appData.getBrokeDetailAudioViewMap().get(key).pauseAudio();
        }
    }

    public void releaseMedia() {
        // MediaPlayer.pause throws IllegalStateException when the player is in a state that cannot
        // pause. It is caught here so teardown does not crash, and the players are still released
        // and dropped from the maps.
        try {
            pauseAllMedia();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Releases every player in the shared map before the map is cleared, so no released player
        // stays reachable through it.
        for (MediaPlayer player : appData.getPlayerMap().values()) {
            player.release();
        }
        appData.clearBrokeDetailAudioViewMap();
        appData.clearPlayerMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses, so the players and their views stay usable when the screen returns.
        pauseAllMedia();
    }

    @Override
    protected void onDestroy() {
        // Media is released before the pending detail and operation requests are cancelled and
        // before the superclass tears down.
        releaseMedia();
        cancelApiRequest(detailClient);
        cancelApiRequest(operationClient);
        super.onDestroy();
    }

    @Override
    protected void finishActi(Activity acti, int res) {
        // Releases media before finishing. When onDestroy calls releaseMedia again afterwards, it
        // finds the maps already cleared.
        releaseMedia();
        super.finishActi(acti, res);
    }

    /**
     * Builds a share entity only when the record has share data. A null title becomes an empty
     * string and is used as both title and summary. The bottom view gets the content's parent view
     * along with it.
     */
    private void prepareShare() {
        if (detailEntity == null || detailEntity.getShares() == null) {
            return;
        }
        String title = detailEntity.getTitle() == null ? "" : detailEntity.getTitle();
        shareEntity = new NewsDetailEntity();
        shareEntity.setTitle(title);
        shareEntity.setShare_url(detailEntity.getShares().getUrl());
        shareEntity.setSummary(title);
        shareEntity.setShare_image(detailEntity.getShares().getThumb());
        bottomView.bindDetail(null, shareEntity, (View) contentLayout.getParent());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppUtil.isNetworkAvailable(this)) {
            // The click position indexes detailEntity's related list, which is the same list the
            // adapter was filled from. The item is wrapped as a one-item list at position 0, and
            // its appid picks the detail screen.
            NewItem newItem = detailEntity.getRelated().get(position);
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<>();
            list.add(newItem);
            newsItemEntity.setPosition(0);
            newsItemEntity.setLists(list);
            int modeID = newItem.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", newsItemEntity);
            ActivityUtils.startNewsDetailActivity(this, modeID, new Intent(), bundle, newItem, true);
        } else {
            // Without a network only a toast is shown, and no detail screen opens.
            ToastUtils.show(this, getResources().getString(R.string.nonet));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the account on each resume, so the member id sent by later requests reflects a
        // login or logout done elsewhere.
        account = AccountUtils.getAccountEntity(this);
    }
}
