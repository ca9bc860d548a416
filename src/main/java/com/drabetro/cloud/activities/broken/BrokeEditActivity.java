/*
 * Runs a compose screen for a report with a title, body text, brand choice, location, public or
 * anonymous flag, and photo, audio and video attachments, then uploads the attachments and submits
 * the report. Child screens return media through onActivityResult, which updates photoPaths,
 * audioEntities, videoEntities and the shared mediaIndexes ordering; a refresh method then
 * rebuilds the thumbnails and re-checks the send button. Sending runs checkAndPrepareUpload,
 * showSendConfirmDialog, checkWifiAndUpload and startImageTransform; message 300 on the handler
 * calls onTransformComplete, which starts uploadNextFile, and that method uploads queued files one
 * at a time before submitBroke posts the report. uploadedPaths and uploadedFiles last across
 * attempts, so a later attempt skips files already sent. Thumbnail view ids encode the media type
 * and list index (100+, 200+, 300+), and onClick decodes them to open the matching preview.
 */
package com.drabetro.cloud.activities.broken;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.BrokeAudioRecordActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.api.ApiManager;
import com.drabetro.cloud.api.FileUploader;
import com.drabetro.cloud.api.callback.BlacklistCallback;
import com.drabetro.cloud.api.callback.SubmitCallback;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.AudioEntity;
import com.drabetro.cloud.entities.BrokeDataInfoEntity;
import com.drabetro.cloud.entities.BrokeImageDataEntity;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.BrokePublish;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.UploadFileEntity;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.utils.ImageLoaderUtils;
import com.drabetro.cloud.views.AudioItemView;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.MediaUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.suzhou.release.R;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the focus listener only so both edit fields can register this activity. Clicks from
 * the static buttons and from generated thumbnails all land in onClick.
 */
public class BrokeEditActivity extends BaseActivity implements View.OnFocusChangeListener {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView centerTitle;
    private TextView sendButton;

    private EditText titleEdit;
    private EditText contentEdit;
    private TextView titleCountText;
    private TextView locationIcon;
    private TextView locationText;
    private TextView typeText;
    private ImageView clearButton;
    private Spinner brandSpinner;

    private LinearLayout videoLayout;
    private LinearLayout audioLayout1;
    private LinearLayout audioLayout2;
    private LinearLayout imageLayout1;
    private LinearLayout imageLayout2;
    private LinearLayout imageLayout3;
    /**
     * Sent to the server as "1" when true and "0" when false; it starts false, which matches the
     * anonymous label set in afterViewInit.
     */
    private boolean isPublic = false;
    /**
     * Snapshot taken once in initData; it can be null, and afterViewInit then falls back to
     * placeholder coordinates.
     */
    private TencentLocation location;
    /**
     * Coordinates are kept as strings: "360" when no location was available, "0" when the map
     * picker returns an empty value.
     */
    private String latitude;
    /**
     * Set just before the camera starts and read back when result 103 arrives, so the captured
     * file can be found by the same name.
     */
    private String imageFileName = "";
    private String longitude;

    /**
     * Holds every attachment in the order it was added, tagged 2 for image, 3 for audio and 4 for
     * video; checkAndPrepareUpload walks it to build the upload queue in that order.
     */
    private ArrayList<BrokeMediaIndex> mediaIndexes;

    private ArrayList<VideoUploadActivity.VideoEntity> videoEntities;
    private List<AudioEntity> audioEntities;
    private ArrayList<String> photoPaths;

    /**
     * Server results for finished uploads, each tagged with its local path and type so it can be
     * matched for removal and converted in submitBroke.
     */
    private List<FileEntity> uploadedFiles;
    /**
     * Upload queue: element 0 is always the file being uploaded now, and it is removed only after
     * that upload succeeds.
     */
    private List<UploadFileEntity> pendingUploads;
    /**
     * Local paths that have been uploaded, or are being uploaded now; checkAndPrepareUpload skips
     * these when it rebuilds the queue.
     */
    private List<String> uploadedPaths;
    /**
     * Brand list; entry 0 is never offered in the spinner, so spinner positions are offset by one
     * from list indexes.
     */
    private BrokeMenuEntity menuEntity;
    private int menuPosition = 0;

    /**
     * Queue size fixed when an upload run starts; the progress formula divides by it.
     */
    private int totalUploadCount;
    private int apiVersion;

    private AccountEntity accountEntity;
    private DisplayImageOptions imageOptions;
    /**
     * Shared progress dialog for the image transform step and for the final submit call.
     */
    private Dialog loadingDialog;
    private Dialog uploadProgressDialog;
    private ProgressBar uploadProgressBar;
    private TextView uploadProgressMessage;

    /**
     * Set asynchronously by fetchBlacklistStatus and checked only when the user taps send; it
     * stays false until the reply arrives or when the check fails.
     */
    private boolean inBlacklist = false;
    /**
     * Blocks a second send tap from rebuilding the queue while the confirm dialog is open; every
     * way of closing that dialog resets it.
     */
    private boolean isSending = false;

    @Override
    protected int getLayoutId() {
        return R.layout.broke_edit_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Extras are optional; without them menuEntity stays null and initBrandSpinner builds no
        // spinner.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            menuEntity = (BrokeMenuEntity) bundle.getSerializable("menuEntity");
            menuPosition = bundle.getInt("pos");
        }

        // All lists start empty here, before any view or result callback touches them.
        mediaIndexes = new ArrayList<>();
        uploadedFiles = new ArrayList<>();
        uploadedPaths = new ArrayList<>();
        videoEntities = new ArrayList<>();
        audioEntities = new ArrayList<>();
        photoPaths = new ArrayList<>();
        imageOptions = ImageOptionsUtils.getListOptions(1);
        location = LocationUtils.getInstance().getLocation();
        isPublic = false;
        // The account must be loaded before fetchBlacklistStatus, which reads its member id.
        accountEntity = AccountUtils.getAccountEntity(this);
        loadingDialog = DialogUtils.getInstance(this).createProgressDialog(null);
        // Fires the blacklist request now so the answer is most likely ready by the time the user
        // taps send.
        fetchBlacklistStatus();

    }

    @Override
    protected void initView() {
        titleLayout = findView(R.id.title_layout);
        // Tints the title bar with the theme color; the icons and the divider line below use the
        // same color.
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        findView(R.id.iv_indicatorright).setVisibility(View.INVISIBLE);
        backButton = findView(R.id.tx_indicatorleft);
        backButton.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);

        centerTitle = findView(R.id.tx_indicatorcentra);
        centerTitle.setText(R.string.send_newsbroke);
        sendButton = findView(R.id.newsbrokeedit_send);
        sendButton.setOnClickListener(this);
        titleEdit = findView(R.id.newsbrokeedit_title);
        contentEdit = findView(R.id.newsbrokeedit_content);
        titleCountText = findView(R.id.newsbrokeedit_titlesize);

        locationIcon = findView(R.id.newsbrokeedit_location_icon);
        BgTool.setTextBgIcon(this, locationIcon, R.string.txicon_location, R.color.color_999999);
        locationText = findView(R.id.newsbrokeedit_location);
        findView(R.id.newsbrokeedit_location_layout).setOnClickListener(this);

        typeText = findView(R.id.newsbrokeedit_type);
        typeText.setOnClickListener(this);

        clearButton = findView(R.id.broke_edit_clean);
        clearButton.setOnClickListener(this);
        // Hidden until the title has non-blank text; the title watcher toggles it.
        clearButton.setVisibility(View.GONE);

        audioLayout1 = findView(R.id.newsbrokeedit_audio_layout1);
        audioLayout2 = findView(R.id.newsbrokeedit_audio_layout2);
        videoLayout = findView(R.id.newsbrokeedit_video_layout);
        imageLayout1 = findView(R.id.newsbrokeedit_image_layout1);
        imageLayout2 = findView(R.id.newsbrokeedit_image_layout2);
        imageLayout3 = findView(R.id.newsbrokeedit_image_layout3);

        findView(R.id.newsbrokeedit_video).setOnClickListener(this);
        findView(R.id.newsbrokeedit_audio).setOnClickListener(this);
        findView(R.id.newsbrokeedit_image).setOnClickListener(this);
        ((ImageView) findView(R.id.newsbrokeedit_image)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findView(R.id.newsbrokeedit_video)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findView(R.id.newsbrokeedit_audio)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);

        // Every attachment row starts hidden; refreshVideoViews, refreshAudioViews and
        // refreshImageViews reveal rows as needed.
        videoLayout.setVisibility(View.GONE);
        audioLayout1.setVisibility(View.GONE);
        audioLayout2.setVisibility(View.GONE);
        imageLayout1.setVisibility(View.GONE);
        imageLayout2.setVisibility(View.GONE);
        imageLayout3.setVisibility(View.GONE);

        findView(R.id.broke_edit_line).setBackgroundColor(ActivityUtils.getThemeColor(this));

        // Must run after findView calls and before afterViewInit, because updateSendButton reads
        // the spinner.
        initBrandSpinner();

        // Registers the callback that resumes an image or video action after a permission request
        // triggered by checkPerms.
        setPermissionCallback(permissionCallback);
    }

    /**
     * 初始化品牌spinner
     */
    private void initBrandSpinner() {
        ((ImageView) findView(R.id.broke_spinner_arrow_background)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        // With menu list size n, entries 1..n-1 fill items 0..n-2 and the last slot, n-1, holds
        // the select-brand prompt; for n = 4, entries 1, 2 and 3 become items 0, 1 and 2, and item
        // 3 is the prompt.
        if (menuEntity != null) {
            brandSpinner = findView(R.id.broke_spnnier);
            int size = menuEntity.getList().size();
            String[] items = new String[size];
            for (int i = 1; i < size; i++) {
                String temp = menuEntity.getList().get(i).getName();
                items[i - 1] = StringUtils.isEmpty(temp) ? "" : temp;
            }
            items[size - 1] = getResources().getString(R.string.broke_select_brand);

            // The adapter reports one item fewer than the array, so the prompt in the last slot is
            // left out of the drop-down list but can still be selected in code.
            BrokeSpinnerAdapter adapter = new BrokeSpinnerAdapter(BrokeEditActivity.this, R.layout.spinner_item, items);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            brandSpinner.setAdapter(adapter);
            //如果从品牌列表进来，默认显示当前品牌，否则显示请选择品牌
            if (menuPosition == 0) {
                // getCount() equals size - 1, the prompt's index, so the spinner opens on the
                // prompt when the screen was not opened from a brand.
                brandSpinner.setSelection(adapter.getCount());
            } else {
                // Maps the menu list index to the spinner index; menuPosition 2 selects item 1,
                // which holds list entry 2.
                brandSpinner.setSelection(menuPosition - 1);
            }
            brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changing the brand can make the form valid or invalid, so the send button is
                    // re-evaluated.
                    updateSendButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * 根据标题、内容等状态，更新发送按钮。
     */
    private void updateSendButton() {
        //必须选择品牌且有标题，内容、图片、语音、视频中至少有一个才可发送
        if (brandSpinner.getSelectedItemPosition() != menuEntity.getList().size() - 1
                && !StringUtils.isEmpty(titleEdit.getText().toString())
                && (!StringUtils.isEmpty(contentEdit.getText().toString())
                        || !photoPaths.isEmpty()
                        || !audioEntities.isEmpty()
                        || !videoEntities.isEmpty())) {
            // White text shows the button is active; grey text is used when it is disabled.
            sendButton.setEnabled(true);
            sendButton.setTextColor(getResources()
                    .getColor(R.color.color_ffffff));
        } else {
            sendButton.setEnabled(false);
            sendButton.setTextColor(getResources()
                    .getColor(R.color.color_cccccc));
        }
    }

    @Override
    protected void afterViewInit() {
        // Read once here and passed to every FileUploader call.
        apiVersion = TemplateManager.getApiVersion(this);

        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only titles count as empty for the clear button, while the counter
                // below uses the untrimmed length.
                if (titleEdit.getText().toString().trim().equals("")) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Shows remaining characters out of 36 in green, or the excess in red; a
                // 30-character title shows green 6, and a 40-character title shows red 4.
                int nowTitleSize = titleEdit.getText().toString().length();
                //超过最大标题长度，显示红色、不超过，显示绿色
                if (nowTitleSize > 36) {
                    titleCountText.setTextColor(Color.RED);
                    titleCountText.setText("" + (nowTitleSize - 36));
                } else {
                    titleCountText.setTextColor(getResources().getColor(
                            R.color.color_04be02));
                    titleCountText.setText("" + (36 - nowTitleSize));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every title edit so the send button follows the title state.
                updateSendButton();
            }
        });
        titleEdit.setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The body text is one of the alternatives that can enable sending, so each change
                // re-checks the button.
                updateSendButton();
            }
        });

        closeKeyboard();

        // set default disable send btn
        updateSendButton();
        if (location != null) {
            longitude = location.getLongitude() + "";
            latitude = location.getLatitude() + "";
            // Joins province, city, district, street and street number with no separators,
            // dropping any part that equals "Unknown".
            locationText.setText(("Unknown".equals(location.getProvince()) ? "" : location
                    .getProvince())
                    + ("Unknown".equals(location.getCity()) ? "" : location
                    .getCity())
                    + ("Unknown".equals(location.getDistrict()) ? "" : location
                    .getDistrict())
                    + ("Unknown".equals(location.getStreet()) ? "" : location
                    .getStreet())
                    + ("Unknown".equals(location.getStreetNo()) ? "" : location
                    .getStreetNo()));
        } else {
            // A value outside the valid latitude and longitude ranges marks that no position was
            // found.
            longitude = "360";
            latitude = "360";
            locationText.setText(getResources().getString(R.string.not_location));
        }

        // Matches the counter the watcher would show for an empty title.
        titleCountText.setText("36");

        // Default label agrees with isPublic being false.
        typeText.setText(R.string.type_anonymity);
    }

    /**
     * Created with the activity, so it handles messages on the main thread; the image transform
     * task posts what = 300 here when it finishes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300:
                    onTransformComplete();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101: //视频
                    if (data != null) {
                        // The video screen received the current lists, so its result replaces both
                        // lists wholesale rather than appending to them.
                        videoEntities = data
                                .getParcelableArrayListExtra("list");
                        mediaIndexes = data
                                .getParcelableArrayListExtra("mediaList");
                        refreshVideoViews();
                    }
                    break;
                case 102: //录音
                    if (data != null) {
                        // An audio clip is appended with its duration and path, and indexed as
                        // type 3 so it joins the upload order.
                        AudioEntity audio = new AudioEntity();
                        audio.setAudioTime(data.getIntExtra("time", 0));
                        audio.setPath(data.getStringExtra("path"));
                        audioEntities.add(audio);
                        mediaIndexes.add(new BrokeMediaIndex(3, audio.getPath()));
                        refreshAudioViews();
                    }
                    break;
                case 103: //拍照
                    // Uses the file name chosen in openImageSource; the camera result intent is
                    // not read, because the photo is written to that known path.
                    MediaUtils.afterCamera(this, AppConfig.IMAGE_FLODER_PATH + imageFileName);
                    photoPaths.add(AppConfig.IMAGE_FLODER_PATH + imageFileName);
                    mediaIndexes.add(new BrokeMediaIndex(2, AppConfig.IMAGE_FLODER_PATH + imageFileName));
                    refreshImageViews();
                    break;
                case 104: //选择图片
                    if (data != null) {
                        // tempList starts with all uploaded paths and ends with uploaded image
                        // paths that are no longer selected. For uploaded {a.jpg, b.jpg, s.amr}
                        // and selection {a.jpg}, it removes a.jpg, then s.amr because it is a
                        // sound, leaving b.jpg to forget.
                        List<String> tempList = new ArrayList<>(uploadedPaths);
                        List<String> selectedPhotos = data.getStringArrayListExtra("selectPhotos");
                        for (String key : selectedPhotos) {
                            if (uploadedPaths.contains(key)) {
                                tempList.remove(key);
                            }
                        }
                        // Sound and video uploads are excluded because the gallery returns only
                        // photos and would otherwise mark them as deselected.
                        for (FileEntity entity : uploadedFiles) {
                            if (entity.getFile_identifier().equals("sound") || entity.getFile_identifier().equals("video")) {
                                tempList.remove(entity.getPath());
                            }
                        }
                        // Forgetting these records keeps deselected images out of the submitted
                        // data.
                        for (String path : tempList) {
                            removeUploadedPath(path);
                        }
                        // The gallery returns the full selection, so the list is replaced rather
                        // than merged.
                        photoPaths.clear();
                        photoPaths
                                .addAll(data.getStringArrayListExtra("selectPhotos"));
                        mediaIndexes = data
                                .getParcelableArrayListExtra("mediaList");
                        refreshImageViews();
                    }
                    break;
                case 105: //语音预览
                    if (data != null) {
                        // The path is read before the entry is removed, because the index no
                        // longer points at it afterwards.
                        String audioPath = audioEntities.get(data.getIntExtra("position", 0)).getPath();
                        removeUploadedPath(audioPath);
                        audioEntities.remove(data.getIntExtra("position", 0));
                        removeMediaIndex(audioPath);
                        refreshAudioViews();
                    }
                    break;
                case 106://视频预览
                    if (data != null) {
                        // Same order as the audio case: read the path, forget any upload record,
                        // remove the entry, then drop its media index.
                        String videoPath = videoEntities.get(data.getIntExtra("position", 0)).getPath();
                        removeUploadedPath(videoPath);
                        videoEntities.remove(data.getIntExtra("position", 0));
                        removeMediaIndex(videoPath);
                        refreshVideoViews();
                    }
                    break;
                case 107: //地图定位
                    if (data != null) {
                        // Empty coordinates become "0"; an empty address keeps the text already
                        // shown.
                        longitude = StringUtils.isEmpty(data
                                .getStringExtra("lng")) ? "0" : data
                                .getStringExtra("lng");
                        latitude = StringUtils.isEmpty(data
                                .getStringExtra("lat")) ? "0" : data
                                .getStringExtra("lat");
                        String address = StringUtils.isEmpty(data
                                .getStringExtra("address")) ? locationText.getText().toString()
                                : data.getStringExtra("address");
                        locationText.setText(address);
                    }
                    break;
                case 108: {
                    if (data != null) {
                        // Saving the bound number lets the next send tap pass the mobile check in
                        // onClick.
                        accountEntity.setMobile(data.getStringExtra("mobile"));
                        AccountUtils.setAccountEntity(this, accountEntity);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Scans from the end and compares ignoring case, so the most recently added entry with that
     * path is the one removed.
     */
    private void removeMediaIndex(String path) {
        int removeIndex = -1;
        for (int i = mediaIndexes.size() - 1; i >= 0; i--) {
            if (path.equalsIgnoreCase(mediaIndexes.get(i).getPath())) {
                removeIndex = i;
                break;
            }
        }
        mediaIndexes.remove(removeIndex);
    }

    /**
     * 删除已上传文件的记录
     */
    private void removeUploadedPath(String path) {
        // The copy is only scanned; the first FileEntity whose path matches is removed by the same
        // index from the real list, and the loop stops right after, so indexes stay aligned.
        uploadedPaths.remove(path);
        List<FileEntity> tempList = new ArrayList<>(uploadedFiles);
        for (int i = 0; i < tempList.size(); i++) {
            if (tempList.get(i).getPath().equals(path)) {
                uploadedFiles.remove(i);
                break;
            }
        }
    }

    private void onVideoClick() {
        // Three videos is the limit; below it the user picks option 0 to record or option 1 to
        // choose from the gallery.
        if (videoEntities.size() == 3) {
            showToast(R.string.video_not_gt_three);
        } else {
            DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_video), getString(R.string.open_video_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                @Override
                public void onClickOption(int position) {
                    switch (position) {
                        case 0:
                            requestVideo(true);
                            break;
                        case 1:
                            requestVideo(false);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 请求录像权限
     */
    private void requestVideo(boolean isRecord) {
        // Stores the action and mode first, so the permission callback can resume the same request
        // if checkPerms has to ask.
        permissionAction = 1;
        this.isRecordMode = isRecord;
        if (checkPerms(new String[]{Manifest.permission.CAMERA})) {
            openVideoRecorder(isRecord);
        }
    }

    /**
     * 打开录像
     *
     * @param isRecord 是否是录像
     */
    private void openVideoRecorder(boolean isRecord) {
        // Passes the current video and media lists so the child can return updated versions in
        // result 101.
        Intent intent = new Intent(this, VideoUploadActivity.class);
        intent.putExtra("isRecord", isRecord);
        intent.putExtra("isFromNewsBrokeEdit", true);
        intent.putParcelableArrayListExtra("list", videoEntities);
        intent.putParcelableArrayListExtra("mediaList", mediaIndexes);
        intent.putExtra("videoCount", 3);
        startActivityForResult(intent, 101);
        AnimationUtil.setAcitiityAnimation(this, 0);
    }

    private void onAudioClick() {
        // Five clips is the limit; the recorder returns a duration and path as result 102.
        if (audioEntities.size() == 5) {
            showToast(R.string.audio_not_gt_five);
        } else {
            Intent intent = new Intent(this, BrokeAudioRecordActivity.class);
            intent.putExtra("isFromNewsBrokeEdit", true);
            startActivityForResult(intent, 102);
            AnimationUtil.setAcitiityAnimation(this, 0);
        }
    }

    private void onImageClick() {
        // Nine photos is the limit; option 0 opens the camera and option 1 opens the gallery.
        if (photoPaths.size() == 9) {
            showToast(R.string.audio_not_gt_nine);
        } else {
            DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_camera), getString(R.string.open_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {

                @Override
                public void onClickOption(int position) {
                    switch (position) {
                        case 0:
                            requestImage(true);
                            break;
                        case 1:
                            requestImage(false);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 请求图片
     *
     * @param isCamera 是否是相机
     */
    private void requestImage(boolean isCamera) {
        // Mode and action code 0 are stored for permissionCallback before the camera permission
        // check.
        this.isCameraMode = isCamera;
        permissionAction = 0;
        if (checkPerms(new String[]{Manifest.permission.CAMERA})) {
            openImageSource(isCamera);
        }
    }

    /**
     * 打开图片源选择
     */
    private void openImageSource(boolean isCamera) {
        if (isCamera) {
            // A millisecond timestamp names the capture file; result 103 rebuilds the same path
            // from this field.
            imageFileName = System.currentTimeMillis() + ".jpg";
            MediaUtils.startCamera(this, 103, imageFileName);
        } else {
            Intent intent = new Intent(this, PicGalleryActivity.class);
            // Allows up to 9 photos and passes the current selection and media order, so result
            // 104 returns the complete new state.
            intent.putExtra("max", 9);
            intent.putStringArrayListExtra("selectPhotos", photoPaths);
            intent.putParcelableArrayListExtra("mediaList", mediaIndexes);
            startActivityForResult(intent, 104);
            AnimationUtil.setAcitiityAnimation(this, 0);
        }
    }

    /**
     * 附件项的大小
     */
    private int getItemSize() {
        // Side length in pixels of the square video and photo thumbnails.
        return (int) getResources().getDimension(R.dimen.DIMEN_140PX);
    }

    /**
     * Right-hand gap in pixels between neighbouring thumbnails.
     */
    private int getItemMargin() {
        return (int) getResources().getDimension(R.dimen.DIMEN_20PX);
    }

    /**
     * 更新视频影藏标签
     */
    private void refreshVideoViews() {
        // Clears the row and rebuilds every thumbnail from videoEntities, so it can run after any
        // add or remove.
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeAllViews();
        if (videoEntities.size() > 0) {
            videoLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < videoEntities.size(); i++) {
            final RelativeLayout ll_videoItem = new RelativeLayout(this);
            // Ids 100, 101 and 102 encode the list index; onClick recovers it with id % 100.
            ll_videoItem.setId(i + 100);
            LayoutParams param = new LayoutParams(getItemSize(), getItemSize());
            param.setMargins(0, 0, getItemMargin(), 0);
            ll_videoItem.setLayoutParams(param);
            ImageView iv_thumb = new ImageView(this);
            iv_thumb.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            iv_thumb.setScaleType(ScaleType.FIT_XY);
            iv_thumb.setImageBitmap(videoEntities.get(i).getThumbnail());
            ll_videoItem.addView(iv_thumb);
            ImageView iv_icon = new ImageView(this);
            // The play icon is 60px square and centred over the thumbnail through a rule added in
            // an anonymous LayoutParams initializer.
            iv_icon.setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.DIMEN_60PX), (int) getResources().getDimension(R.dimen.DIMEN_60PX)) {{
                addRule(RelativeLayout.CENTER_IN_PARENT);
            }});
            iv_icon.setImageResource(R.drawable.ic_live_video_play);
            ll_videoItem.addView(iv_icon);
            // Thumbnail taps reach this activity's onClick, whose default branch opens the video
            // preview.
            ll_videoItem.setOnClickListener(this);
            videoLayout.addView(ll_videoItem);
        }
        // Adding or removing media can change whether sending is allowed.
        updateSendButton();
    }

    /**
     * 更新语音影藏标签
     */
    private void refreshAudioViews() {
        audioLayout1.setVisibility(View.GONE);
        audioLayout2.setVisibility(View.GONE);
        //清空之前添加到layout中的数据
        audioLayout1.removeAllViews();
        audioLayout2.removeAllViews();
        // All clips go into the first audio row; the second row is cleared and hidden but never
        // filled here.
        if (audioEntities.size() <= 5 && audioEntities.size() > 0) {
            audioLayout1.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < audioEntities.size(); i++) {
            final LinearLayout ll_audioItem = new LinearLayout(this);
            // Ids 200 to 204 encode the clip index, which onClick recovers with id % 200.
            ll_audioItem.setId(i + 200);
            LayoutParams param = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            ll_audioItem.setLayoutParams(param);
            ll_audioItem.setOrientation(LinearLayout.VERTICAL);
            ll_audioItem.setGravity(Gravity.CENTER);
            AudioItemView audioView = new AudioItemView(this);
            audioView.setAudioTime(audioEntities.get(i).getAudioTime() + "");
            audioView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            ll_audioItem.addView(audioView);
            ll_audioItem.setOnClickListener(this);
            audioLayout1.addView(ll_audioItem);
        }
        updateSendButton();
    }

    /**
     * 更新图片影藏标签
     */
    private void refreshImageViews() {
        imageLayout1.setVisibility(View.GONE);
        imageLayout2.setVisibility(View.GONE);
        imageLayout3.setVisibility(View.GONE);
        //清空之前添加到layout中的数据
        imageLayout1.removeAllViews();
        imageLayout2.removeAllViews();
        imageLayout3.removeAllViews();
        // Rows follow the photo count: 1 to 4 photos show one row, 5 to 8 show two, and any other
        // count shows all three.
        if (photoPaths.size() <= 4 && photoPaths.size() > 0) {
            imageLayout1.setVisibility(View.VISIBLE);
        } else if (photoPaths.size() <= 8 && photoPaths.size() > 4) {
            imageLayout1.setVisibility(View.VISIBLE);
            imageLayout2.setVisibility(View.VISIBLE);
        } else {
            imageLayout1.setVisibility(View.VISIBLE);
            imageLayout2.setVisibility(View.VISIBLE);
            imageLayout3.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < photoPaths.size(); i++) {
            ImageView iv_image = new ImageView(this);
            LayoutParams param = new LayoutParams(getItemSize(), getItemSize());
            // Indexes 3, 7 and 11 end a row of four, so they get no right margin.
            if (i != 3 && i != 7 && i != 11) {
                param.setMargins(0, 0, getItemMargin(), 0);
            }
            iv_image.setLayoutParams(param);
            // Ids start at 300, so onClick can send the preview the photo's index as id % 300.
            iv_image.setId(i + 300);
            iv_image.setScaleType(ScaleType.FIT_XY);
            ImageLoaderUtils.displayImage(activity, "file://" + photoPaths.get(i), iv_image, R.drawable.loading_more_default_bg, imageOptions);
            iv_image.setOnClickListener(this);
            // Indexes 0 to 3 go to the first row, 4 to 7 to the second, and 8 and above to the
            // third.
            if (i < 4 && i >= 0) {
                imageLayout1.addView(iv_image);
            } else if (i < 8 && i >= 4) {
                imageLayout2.addView(iv_image);
            } else {
                imageLayout3.addView(iv_image);
            }
        }
        updateSendButton();
    }

    /**
     * Registered on both edit fields but deliberately does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * 查询用户是否在黑名单中
     */
    private void fetchBlacklistStatus() {
        // A failed request treats the user as not blacklisted; the result is only read later, in
        // checkAndPrepareUpload.
        ApiManager.getInstance().checkBlacklist(this, accountEntity.getMemberid(), new BlacklistCallback() {
            @Override
            public void onFailure(String errStr) {
                inBlacklist = false;
            }

            @Override
            public void onSuccess(BrokePublish result) {
                if (result.isIs_in_blacklist()) {
                    inBlacklist = true;
                } else {
                    inBlacklist = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Static button ids are matched first; any other id is treated as a generated thumbnail
        // id.
        int id = v.getId();

        switch (id) {
            case R.id.tx_indicatorleft: //返回
                showExitDialog();
                break;
            case R.id.newsbrokeedit_type: //公开选择对话框，如果用户选择了用户名，值为1；如果用户选择了匿名，值为0
                showPublicTypeDialog();
                break;
            case R.id.newsbrokeedit_image: //添加图片
                onImageClick();
                break;
            case R.id.newsbrokeedit_send: //发送
                // Titles over 36 characters are rejected here, before the mobile, blacklist or
                // upload steps run.
                if (titleEdit.getText().toString().length() > 36) {
                    showToast(R.string.title_not_gt_36);
                } else {
                    // A bound mobile number is required; without one the user is sent to the
                    // binding screen, which answers with result 108.
                    if (StringUtils.isEmpty(accountEntity.getMobile())) {
                        showBindMobileDialog();
                    } else {
                        checkAndPrepareUpload();
                    }
                }
                break;
            case R.id.newsbrokeedit_location_layout: //地图定位
                // The map screen returns coordinates and an address as result 107.
                Intent intent = new Intent(this, NewsBrokeMapActivity.class);
                startActivityForResult(intent, 107);
                AnimationUtil.setAcitiityAnimation(this, 0);
                break;
            case R.id.newsbrokeedit_video: //添加视频
                onVideoClick();
                break;
            case R.id.newsbrokeedit_audio: //添加语音
                onAudioClick();
                break;
            case R.id.broke_edit_clean: //清空标题
                // Setting empty text fires the title watcher, which hides this button and disables
                // sending.
                titleEdit.setText("");
                break;
            default:
                //视频预览
                if (id >= 0 && id < 200) {
                    Intent videoIntent = new Intent(this, NewsBrokeVideoActivity.class);
                    videoIntent.putExtra("position", id % 100);
                    videoIntent.putExtra("path", videoEntities.get(id % 100).getPath());
                    // The video preview answers with result 106 and the position to delete.
                    startActivityForResult(videoIntent, 106);
                    AnimationUtil
                            .setAcitiityAnimation(this, 0);
                    //语音预览
                } else if (id < 300 && id >= 200) {
                    Intent audioIntent = new Intent(this, BrokeAudioActivity.class);
                    audioIntent.putExtra("position", id % 200);
                    audioIntent.putExtra("path", audioEntities.get(id % 200).getPath());
                    audioIntent.putExtra("time", audioEntities.get(id % 200).getAudioTime());
                    // The audio preview answers with result 105 and the position to delete.
                    startActivityForResult(audioIntent, 105);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                    //图片预览
                } else if (id >= 300 && id < 400) {
                    Intent img = new Intent(this, PicPreviewActivity.class);
                    img.putStringArrayListExtra("photoList", photoPaths);
                    img.putExtra("index", id % 300);
                    img.putExtra("isFromNewsBrokeEdit", true);
                    img.putParcelableArrayListExtra("mediaList", mediaIndexes);
                    // Uses request 104 like the gallery, so a preview result carries selectPhotos
                    // and mediaList and goes through the same deselection handling.
                    startActivityForResult(img, 104);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                }
                break;
        }
    }

    /**
     * 退出提示框
     */
    private void showExitDialog() {
        // Asks before leaving; confirming closes the screen through finishActi and discards the
        // draft.
        DialogUtils.getInstance(this).createAlertDialog(getString(R.string.cancle_newsbrokeedit), getString(R.string.sure_exit_edit), null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                finishActi(BrokeEditActivity.this, 1);
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 返回键返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so leaving always goes through the confirmation dialog; other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出选择公开类型对话框
     */
    private void showPublicTypeDialog() {
        // Option 0 marks the report as public and option 1 as anonymous, updating both the flag
        // and the label.
        DialogUtils.getInstance(BrokeEditActivity.this).showAlertDialogOption(getString(R.string.type_public_publish), getString(R.string.type_anonymity_publish), false, new DialogUtils.OnAlertDialogOptionListener() {

            @Override
            public void onClickOption(int position) {
                switch (position) {
                    case 0:
                        isPublic = true;
                        typeText.setText(R.string.type_public);
                        break;
                    case 1:
                        isPublic = false;
                        typeText.setText(R.string.type_anonymity);
                        break;
                }
            }
        });
    }

    /**
     * 显示发送爆料确认对话框
     */
    private void showSendConfirmDialog() {
        // Every way out of this dialog (confirm, cancel button, or back-cancel) clears isSending,
        // so the next tap on send can rebuild the queue.
        Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(getString(R.string.send_newsbrokeedit), this
                .getString(R.string.sure_send_edit), null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                isSending = false;
                // The queue built in checkAndPrepareUpload is used only after confirmation.
                checkWifiAndUpload();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
                isSending = false;
            }
        });
        // Touching outside cannot dismiss the dialog silently; the cancel listener covers the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                isSending = false;
            }
        });
        dialog.show();
    }

    /**
     * 显示绑定手机号码界面
     */
    private void showBindMobileDialog() {
        // Confirming opens the binding screen with the current account; its result 108 updates the
        // stored mobile number.
        DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.please_bound_mobile), null, null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(BrokeEditActivity.this, BoundMobileActivity.class);
                        intent.putExtra("accountEntity", accountEntity);
                        startActivityForResult(intent, 108);
                        AnimationUtil.setAcitiityAnimation(BrokeEditActivity.this, 0);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }
        ).show();
    }

    /**
     * 开始转换图片
     */
    private void startImageTransform() {
        // The loading dialog stays up while MediaUtils processes the pending queue; completion
        // arrives as message 300 on the handler.
        loadingDialog.show();
        MediaUtils.startTransformImageTask(pendingUploads, 300, handler);
    }

    /**
     * 图片转换完成后，隐藏对话框，弹出上传进度提示框，然后开始上传
     */
    private void onTransformComplete() {
        // The progress bar is reset to zero because the dialog is reused across upload runs.
        loadingDialog.dismiss();
        showUploadProgress();
        uploadProgressBar.setProgress(0);
        uploadProgressMessage.setText(getString(R.string.aleady_upload) + "0%");
        uploadNextFile();
    }

    /**
     * 检查wifi，如果不是wifi，提示用户选择操作
     */
    private void checkWifiAndUpload() {
        // With nothing new to upload, the report is submitted directly with whatever uploadedFiles
        // already holds.
        if (pendingUploads.isEmpty()) {
            submitBroke();
        } else {
            // Fixed here for the whole run, so the progress formula keeps a constant denominator
            // while the queue shrinks.
            totalUploadCount = pendingUploads.size();
            if (AppUtil.isWifi(this)) {
                startImageTransform();
            } else {
                // On a non-Wi-Fi connection the user must confirm before uploading; declining only
                // closes the dialog and leaves everything for another send.
                Dialog noWifiDialog = DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.suggest_send_with_wifi), getString(R.string.lib_sureTitle), null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        startImageTransform();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
                noWifiDialog.setCanceledOnTouchOutside(false);
                noWifiDialog.show();
            }
        }
    }

    private void checkAndPrepareUpload() {
        // Blacklisted users get a message and no queue is built.
        if (inBlacklist) {
            ToastUtils.show(this, getResources().getString(R.string.broke_in_black_list));
        } else if (!isSending) {
            // Set before the confirm dialog opens, so repeated taps while it is showing do
            // nothing.
            isSending = true;
            // The queue is rebuilt from mediaIndexes on every send, skipping paths already
            // uploaded. Per-type counters number only the files queued now; for [image a, audio s,
            // image b] it builds (a, image, 0), (s, sound, 0), (b, image, 1).
            pendingUploads = new ArrayList<>();
            int imageIndex = 0;
            int audioIndex = 0;
            int videoIndex = 0;
            for (int i = 0; i < mediaIndexes.size(); i++) {
                int type = mediaIndexes.get(i).getType();
                String path = mediaIndexes.get(i).getPath();
                switch (type) {
                    case 2: //图片
                        if (!uploadedPaths.contains(path)) {
                            pendingUploads.add(new UploadFileEntity(path, "image", imageIndex++));
                        }
                        break;
                    case 3: //语音
                        if (!uploadedPaths.contains(path)) {
                            pendingUploads.add(new UploadFileEntity(path, "sound", audioIndex++));
                        }
                        break;
                    case 4: //视频
                        if (!uploadedPaths.contains(path)) {
                            pendingUploads.add(new UploadFileEntity(path, "video", videoIndex++));
                        }
                        break;
                }
            }
            showSendConfirmDialog();
        }
    }

    /**
     * 开始上传下一个文件
     */
    private void uploadNextFile() {
        // The path is recorded before the upload starts; onFailure removes that last entry again
        // if the upload fails.
        uploadedPaths.add(pendingUploads.get(0).getPath());
        FileUploader.upload(this, pendingUploads.get(0).getType(), pendingUploads.get(0).getType(), pendingUploads.get(0).getPath(), true, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(FileEntity entity) {
                // The head of the queue is still the file that just finished, so its path and type
                // are attached to the server result before it is removed.
                entity.setPath(pendingUploads.get(0).getPath());
                entity.setFile_identifier(pendingUploads.get(0).getType());
                uploadedFiles.add(entity);
                pendingUploads.remove(0);
                // When the queue is empty, the progress dialog closes, backup files are deleted
                // and the report is submitted; otherwise the next upload starts from this
                // callback, so files go one at a time.
                if (pendingUploads.isEmpty()) {
                    uploadProgressDialog.dismiss();
                    MediaUtils.deleteBakFile();
                    submitBroke();
                } else {
                    uploadNextFile();
                }
            }

            @Override
            public void onProgress(long totalSize, long uploadSize, boolean isUploading, String path) {
                if (isUploading) {
                    // Integer arithmetic runs before the float conversion. With 4 files, 3 still
                    // queued and the current file half sent, the result is 100*50/(4*100) = 12
                    // plus (4-3)*100/4 = 25, which gives 37.
                    float percent = 100L * uploadSize / (totalUploadCount * totalSize) //当前文件占上传总量的比例
                            + (totalUploadCount - pendingUploads.size()) * 100 / totalUploadCount; //已经上传完所占比例
                    uploadProgressBar.setProgress((int) percent);
                    uploadProgressMessage.setText(getString(R.string.aleady_upload) + (int) percent + "%");

                }
            }

            @Override
            public void onFailure() {
                uploadProgressDialog.dismiss();
                // Undoes the entry added at the start of uploadNextFile, so the failed file is
                // uploaded again on retry.
                uploadedPaths.remove(uploadedPaths.size() - 1);
                showUploadFailDialog();
            }
        }, apiVersion);
    }

    /**
     * 显示文件上传进度对话框
     */
    private void showUploadProgress() {
        // The dialog is built once and reused on later runs and retries; its bar is the screen
        // width minus a fixed margin, and it cannot be cancelled.
        if (uploadProgressDialog == null) {
            View uploadProgressView = LayoutInflater.from(this).inflate(
                    R.layout.view_horizontalprogressdialog, null);
            uploadProgressBar = uploadProgressView
                    .findViewById(R.id.horizontal_progressbar);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) uploadProgressBar
                    .getLayoutParams();
            params.width = (int) (ScreenUtils.getScreenWidth(this) - getResources()
                    .getDimension(R.dimen.DIMEN_100PX));
            uploadProgressBar.setLayoutParams(params);
            uploadProgressBar.setMax(100);
            uploadProgressBar.setProgress(0);
            uploadProgressMessage = uploadProgressView
                    .findViewById(R.id.horizontal_progress_message);
            uploadProgressDialog = new Dialog(this, R.style.custom_dialog);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setContentView(uploadProgressView);
        }
        uploadProgressDialog.show();
    }

    /**
     * 显示上传附件失败对话框
     */
    private void showUploadFailDialog() {
        // The failed file is still at the head of the queue; its per-type index is shown 1-based,
        // so the first queued image reads as 1.
        String type = pendingUploads.get(0).getType();
        String message;
        int index = pendingUploads.get(0).getIndex() + 1;
        if (type.equals("image")) {
            message = String.format(getString(R.string.image_attach_upload_fail),
                    index);
        } else if (type.equals("sound")) {
            message = String.format(getString(R.string.audio_attach_upload_fail),
                    index);
        } else {
            message = String.format(getString(R.string.video_attach_upload_fail),
                    index);
        }
        // Continue shows the progress dialog again and retries the same head file; the other
        // button leaves the queue as it is.
        Dialog failDialog = DialogUtils.getInstance(this).createAlertDialog(null, message, getString(R.string.continue_to_upload), null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                showUploadProgress();
                uploadNextFile();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        failDialog.setCanceledOnTouchOutside(false);
        failDialog.show();
    }

    /**
     * 提交爆料
     */
    private void submitBroke() {
        // Each upload result becomes one data entry: images carry id and url, sound is labelled
        // "audio" with its vid, and anything else is labelled "video" with its vid.
        loadingDialog.show();
        List<BrokeDataInfoEntity> list = new ArrayList<>();
        for (FileEntity entity : uploadedFiles) {
            String type = entity.getFile_identifier();
            if (type.equals("image")) {
                list.add(new BrokeDataInfoEntity("image", new BrokeImageDataEntity(entity.getId(), entity.getUrl())));
            } else if (type.equals("sound")) {
                list.add(new BrokeDataInfoEntity("audio", entity.getVid()));
            } else {
                list.add(new BrokeDataInfoEntity("video", entity.getVid()));
            }
        }
        // If JSON serialization throws, an empty string is sent in its place.
        String dataInfo = "";
        try {
            dataInfo = FastJsonTools.createJsonString(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取品牌brand字段
        String brand = menuEntity.getList().get(brandSpinner.getSelectedItemPosition() + 1)
                .getId();
        ApiManager.getInstance().publishBroke(this,
                titleEdit.getText().toString().trim(),
                contentEdit.getText().toString().trim(),
                accountEntity.getMemberid(),
                locationText.getText().toString(),
                longitude,
                latitude,
                isPublic ? "1" : "0",
                brand,
                2,
                dataInfo,
                new SubmitCallback() {
                    @Override
                    public void onFailure(String errStr) {
                        // On failure the upload records are kept, so submitting again does not
                        // re-upload the files.
                        showToast(errStr);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(BaseResultEntity entity) {
                        showToast(R.string.send_success);
                        loadingDialog.dismiss();
                        // Broadcasts the addition through the event bus, closes this screen, then
                        // opens the new report if the response carries publish data.
                        EventBus.getDefault().post(ContentEditEnum.BROKE_ADD);
                        BrokeEditActivity.this.finishActi(BrokeEditActivity.this, 1);
                        if (entity.getData() != null) {
                            try {
                                BrokePublish brokePublish = FastJsonTools.createJsonBean(entity.getData().getPublish(), BrokePublish.class);
                                if (brokePublish != null) {
                                    openBrokeDetail(brokePublish);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 爆料成功后打开爆料详情
     */
    private void openBrokeDetail(BrokePublish item) {
        // Only the report id is filled in; the detail screen receives flags marking the report as
        // the user's own and as opened from this editor.
        if (AppUtil.isNetworkAvailable(this)) {
            BrokeItem brokeItem = new BrokeItem();
            brokeItem.setReportid(item.getReportid());
            Intent intent = new Intent(this, BrokeDetailActivity.class);
            intent.putExtra("entity", brokeItem);
            intent.putExtra("isMyBroke", true);
            intent.putExtra("isFromEdit", true);
            startActivity(intent);
            AnimationUtil.setAcitiityAnimation(this, 0);
        } else {
            ToastUtils.show(this, getString(R.string.nonet));
        }
    }

    /**
     * 自定义spinner
     */
    public class BrokeSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Keeps its own reference to the array so getView can read the prompt in the last slot,
         * which the reduced count hides from the list.
         */
        private String[] items;
        private Context context;

        public BrokeSpinnerAdapter(Context context, int textViewResourceId,
                                   String[] objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            items = objects;
        }

        @Override
        public int getCount() {
            // Dropping the last item hides the select-brand prompt from the drop-down while
            // setSelection can still land on it.
            return super.getCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item,
                        parent, false);
            }
            TextView textView = convertView.findViewById(android.R.id.text1);
            // Text is read straight from the array by position, so the prompt shows when the
            // spinner sits on the hidden last index.
            textView.setText(items[position]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // The position equal to getCount() is the prompt, shown in grey; real brands are
            // black.
            if (position == getCount()) {
                textView.setTextColor(getResources().getColor(R.color.color_c3c3c3));
            } else {
                textView.setTextColor(Color.BLACK);
            }
            return convertView;
        }
    }

    /******************************************* 处理权限申请开始******************************************/
    /**
     * 操作 0:image 1:video
     */
    private int permissionAction;
    /**
     * 是否为拍照
     */
    private boolean isCameraMode = false;
    /**
     * 是否为录像
     */
    private boolean isRecordMode = false;

    /**
     * 权限回调
     */
    PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void noPermission(List<String> noPermList) {
            // An empty list means every permission was granted, so the stored action resumes with
            // its stored mode: 0 opens the image source and 1 opens the video screen.
            if (noPermList.size() == 0) {
                if (permissionAction == 0) {
                    openImageSource(isCameraMode);
                } else if (permissionAction == 1) {
                    openVideoRecorder(isRecordMode);
                }
            } else {
                // Only the first denied permission is checked; when the system will not show a
                // rationale, a dialog explains that camera permission is needed, and otherwise
                // nothing is shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(BrokeEditActivity.this,
                        noPermList.get(0))) {
                    ActivityUtils.showPermDialog(BrokeEditActivity.this, R.string.camera_perm_dialog_msg, new DialogUtils.OnAlertDialogListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog, View v) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog, View v) {

                        }
                    });
                }
            }
        }
    };
    /******************************************* 处理权限申请结束******************************************/
}
