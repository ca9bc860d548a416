/*
 * Robolectric tests for the broke-news editor screen against the local test server started by
 * ServerTestBase. Each test opens the editor with a menu of brands, drives its views and dialogs,
 * and plays the screens it starts for a result by building them from parcelled copies of their
 * intents and handing their result intents back. Upload and submit requests answer on background
 * threads, so tests poll the main looper until the editor finishes. They then read the stored
 * report back from the server through the detail intent's report id. Shared static state is reset
 * in setUp: the location singleton, the signed-in account, granted permissions and FileProvider's
 * root cache.
 */
package com.drabetro.cloud.activities.broken;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.drabetro.cloud.ServerTestBase;
import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.BrokeAudioRecordActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.suzhou.release.R;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrokeEditActivityTest extends ServerTestBase {
    /**
     * Four brands; the first, "All", is not offered in the spinner, so the spinner holds 3 items
     * starting with "Traffic", and fill() picks "Traffic", whose id "11" ends up as the report's
     * brand.
     */
    private static final String MENU = "{\"list\":[{\"id\":\"10\",\"name\":\"All\"},{\"id\":\"11\",\"name\":\"Traffic\"},"
            + "{\"id\":\"12\",\"name\":\"City\"},{\"id\":\"13\",\"name\":\"Food\"}]}";
    /**
     * Collects ContentEditEnum events while this test object is registered on the default
     * EventBus; only the upload test registers it.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;
    private BrokeEditActivity editor;
    /**
     * The start-for-result request last taken by screen(); handBack() replies to it, so each
     * screen() call must come before its handBack().
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        // Clears any location left by another test or by the first update, so an editor opened
        // here starts with no location and shows the not-located text unless a test feeds fix().
        app = RuntimeEnvironment.getApplication();
        // LocationUtils is a static singleton: no fix from another test or the first update
        shadowOf(Looper.getMainLooper()).idle();
        // A null location pushed through the callback wipes the singleton's last reading.
        LocationUtils.getInstance().onLocationChanged(null, 0, "");
        // Member 7 with a bound mobile, so send goes straight to the confirm prompt; other tests
        // sign in without a mobile or as member 666.
        signIn("7", "13800000000");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // FileProvider keeps its roots statically, and each test has a new files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cached roots point at the files dir of an earlier test; clearing the static map
        // makes FileProvider resolve them again for this test's dir.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Picked up by greenrobot EventBus through its onEvent naming rule, so it takes effect only
     * between register(this) and unregister(this).
     */
    public void onEvent(ContentEditEnum event) {
        events.add(event);
    }

    private void signIn(String member, String mobile) {
        AccountEntity account = new AccountEntity();
        account.setMemberid(member);
        account.setMobile(mobile);
        // Stored through AccountUtils so the editor reads it the way it would after a real login.
        AccountUtils.setAccountEntity(app, account);
    }

    private static TencentLocation fix() {
        // Values returned by the proxy, keyed by TencentLocation method name; "Unknown" district
        // and street number are expected to be left out of the shown address.
        Map<String, Object> parts = Map.of("getLatitude", 31.3, "getLongitude", 120.6, "getProvince", "Jiangsu",
                "getCity", "Suzhou", "getDistrict", "Unknown", "getStreet", "Renmin Road", "getStreetNo", "Unknown");
        // Any method not in the map returns null, which would throw on unboxing if that method
        // returns a primitive, so the editor may call only the getters listed here.
        return (TencentLocation) Proxy.newProxyInstance(TencentLocation.class.getClassLoader(),
                new Class<?>[]{TencentLocation.class}, (p, m, a) -> parts.get(m.getName()));
    }

    private void open(int pos) {
        // pos picks the preselected brand by its index in MENU: 0 is "All" and leaves the
        // select-brand prompt, 2 selects "City".
        Intent intent = new Intent(app, BrokeEditActivity.class).putExtra("pos", pos)
                .putExtra("menuEntity", FastJsonTools.createJsonBean(MENU, BrokeMenuEntity.class));
        // setup() runs create, start and resume, so the screen is laid out and its listeners are
        // attached before the test touches it.
        editor = Robolectric.buildActivity(BrokeEditActivity.class, intent).setup().get();
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
    }

    /**
     * Selection 0 is "Traffic", the first brand offered; an empty content still leaves send
     * disabled unless something is attached.
     */
    private void fill(String title, String content) {
        ((Spinner) view(R.id.broke_spnnier)).setSelection(0);
        ((TextView) view(R.id.newsbrokeedit_title)).setText(title);
        ((TextView) view(R.id.newsbrokeedit_content)).setText(content);
    }

    private AlertDialog alert() {
        // Robolectric forgets dialogs between tests, so this is null when the test has shown none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message() {
        return shadowOf(alert()).getMessage().toString();
    }

    private void press(int button) {
        alert().getButton(button).performClick();
    }

    private void option(int item) {
        shadowOf(alert()).clickOnItem(item);
    }

    /**
     * Clicking send first asks for confirmation; only the positive button goes on to upload or to
     * the Wi-Fi prompt.
     */
    private void send() {
        click(R.id.newsbrokeedit_send);
        assertEquals(editor.getString(R.string.sure_send_edit), message());
        press(BUTTON_POSITIVE);
    }

    /** Runs the screen the editor started for a result. */
    private <T extends Activity> T screen(Class<T> cls, int requestCode) {
        // Fails the test when the editor started a different screen or used another request code.
        request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        // Setting up the screen from a parcelled copy means it reads only extras that survive
        // marshalling, as on a device.
        return Robolectric.buildActivity(cls, copy(request.intent)).setup().get();
    }

    /** On a device, intents reach other activities as parcelled copies. */
    private Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Rewinding to position 0 before unparcelling is required, or the read would start at the
        // end of the data.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the test's class loader, Serializable or Parcelable extras from app classes
        // could not be read back when first accessed.
        copy.setExtrasClassLoader(getClass().getClassLoader());
        return copy;
    }

    private View child(Activity screen, int... path) {
        // Starts at the screen's own root view under the content frame; each index then steps one
        // level down, so child(preview, 2, 2) is the third child of the root's third child.
        View v = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i : path) {
            v = ((ViewGroup) v).getChildAt(i);
        }
        return v;
    }

    private void handBack(Activity screen) {
        // Replying with the stored request intent gives the editor the request code it used; the
        // screen must already have set a result intent, which is copied as it would be when
        // crossing processes.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, copy(shadowOf(screen).getResultIntent()));
    }

    private String write(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Image paths get a real 40 by 30 PNG so bitmap decoding succeeds; any other path gets
            // four bytes, enough for a file that exists.
            if (path.endsWith(".png")) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[]{1, 2, 3, 4});
            }
        }
        return path;
    }

    private String file(String name) throws IOException {
        // Under this test's own files dir, which is why setUp clears FileProvider's cached roots.
        return write(new File(app.getFilesDir(), name).getPath());
    }

    /** An image in MediaStore, written where MediaStore puts it. */
    private String deviceImage(String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The inserted row's DATA column gives the path MediaStore assigns, and the bitmap is
        // written there so the gallery lists an image that really exists on disk.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            // The directory under the assigned path may not exist yet in a fresh test environment.
            new File(c.getString(0)).getParentFile().mkdirs();
            return write(c.getString(0));
        }
    }

    private void attachFromGallery(String path) {
        click(R.id.newsbrokeedit_image);
        // Option 1 of the image chooser is the gallery; option 0 is the camera.
        option(1);
        Activity gallery = screen(PicGalleryActivity.class, 104);
        ListView list = (ListView) child(gallery, 1);
        // Selects the last row of the gallery list, and child 0 of the gallery root then confirms
        // the choice.
        list.performItemClick(null, list.getCount() - 1, 0);
        child(gallery, 0).performClick();
        handBack(gallery);
    }

    /** The recorder stand-in writes no file: the path returned does not exist yet. */
    private String attachRecording() {
        click(R.id.newsbrokeedit_audio);
        Activity recorder = screen(BrokeAudioRecordActivity.class, 102);
        child(recorder, 1).performClick();
        // Two seconds of main-looper time between start and stop give a recording length of 2,
        // which the audio preview later receives as its "time" extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        child(recorder, 2).performClick();
        handBack(recorder);
        // Tests write this path to let the upload succeed, or leave it missing to make that
        // recording's upload fail.
        return shadowOf(recorder).getResultIntent().getStringExtra("path");
    }

    private void attachVideo(String path) {
        click(R.id.newsbrokeedit_video);
        option(1);
        Activity picker = screen(VideoUploadActivity.class, 101);
        // The video screen starts its own picker; the test answers it with a file Uri to the given
        // path before the video screen's result is handed back.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        handBack(picker);
    }

    /** The report the opened detail screen names, as the server stored it. */
    private JSONObject openedReport() throws Exception {
        Intent detail = shadowOf(editor).getNextStartedActivity();
        assertEquals(BrokeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail extra is turned back into JSON just to read its reportid, which keys the
        // server's stored record.
        String id = JSON.parseObject(FastJsonTools.createJsonString(detail.getSerializableExtra("entity"))).getString("reportid");
        return JSON.parseObject(get("reports/" + id)).getJSONObject("data");
    }

    private static int vid(JSONArray data, int i) {
        // An attachment's "data" is either an object carrying an id or the id itself; both forms
        // yield the same int.
        Object ref = data.getJSONObject(i).get("data");
        return Integer.parseInt(ref instanceof JSONObject ? ((JSONObject) ref).getString("id") : ref.toString());
    }

    @Test
    public void opensOnTheSelectBrandPromptAndNotLocatedWithoutAFix() {
        // Position 0 keeps the prompt; with no location, an anonymous type by default and an empty
        // title, the counter shows the full 36 and send stays disabled.
        open(0);
        Spinner brands = view(R.id.broke_spnnier);
        assertEquals(3, brands.getAdapter().getCount());
        assertEquals("Traffic", brands.getAdapter().getItem(0));
        assertEquals(editor.getString(R.string.broke_select_brand), brands.getSelectedItem());
        assertEquals(editor.getString(R.string.not_location), text(R.id.newsbrokeedit_location));
        assertEquals(editor.getString(R.string.type_anonymity), text(R.id.newsbrokeedit_type));
        assertEquals("36", text(R.id.newsbrokeedit_titlesize));
        assertFalse(view(R.id.newsbrokeedit_send).isEnabled());
    }

    @Test
    public void opensOnTheMenuBrandWithTheFixAddressLeavingOutUnknownParts() {
        // Feeding a location before opening lets the editor build the address from it; the
        // "Unknown" district and street number are skipped, leaving "JiangsuSuzhouRenmin Road".
        LocationUtils.getInstance().onLocationChanged(fix(), 0, "ok");
        open(2);
        assertEquals("City", ((Spinner) view(R.id.broke_spnnier)).getSelectedItem());
        assertEquals("JiangsuSuzhouRenmin Road", text(R.id.newsbrokeedit_location));
    }

    @Test
    public void titleCounterClearButtonAndSendButtonRule() {
        open(0);
        TextView count = view(R.id.newsbrokeedit_titlesize);
        TextView send = view(R.id.newsbrokeedit_send);
        ((TextView) view(R.id.newsbrokeedit_content)).setText("Flooded underpass");
        ((TextView) view(R.id.newsbrokeedit_title)).setText("t".repeat(40));
        // The counter shows the distance from 36 without a sign: 40 characters give "4" in red; 30
        // characters below give "6" in green.
        assertEquals("4", count.getText().toString());
        assertEquals(Color.RED, count.getCurrentTextColor());
        assertFalse("no brand chosen", send.isEnabled());
        assertEquals(0xffcccccc, send.getCurrentTextColor());
        // Send needs a brand, a title and either content or an attachment; clearing content
        // afterwards disables it again.
        fill("t".repeat(30), "Flooded underpass");
        assertEquals("6", count.getText().toString());
        assertEquals(0xff04be02, count.getCurrentTextColor());
        assertTrue(send.isEnabled());
        assertEquals(Color.WHITE, send.getCurrentTextColor());
        ((TextView) view(R.id.newsbrokeedit_content)).setText("");
        assertFalse("title alone", send.isEnabled());
        assertEquals(View.VISIBLE, view(R.id.broke_edit_clean).getVisibility());
        // The clear button is shown only while the title has text and hides again once it has
        // emptied the title.
        click(R.id.broke_edit_clean);
        assertEquals("", text(R.id.newsbrokeedit_title));
        assertEquals(View.GONE, view(R.id.broke_edit_clean).getVisibility());
    }

    @Test
    public void galleryPhotoIsAttachedAndEnablesSendWithoutContent() throws Exception {
        open(0);
        fill("Broken lamp", "");
        assertFalse(view(R.id.newsbrokeedit_send).isEnabled());
        attachFromGallery(deviceImage("lamp.png"));
        ViewGroup row = view(R.id.newsbrokeedit_image_layout1);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(1, row.getChildCount());
        assertTrue(view(R.id.newsbrokeedit_send).isEnabled());
    }

    @Test
    public void cameraPhotoIsAttachedAndDeletedFromThePreview() throws Exception {
        open(0);
        click(R.id.newsbrokeedit_image);
        option(0);
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(103, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs, so the test writes the image at the folder the editor watches, named by
        // the last segment of the output Uri the editor passed, before reporting RESULT_OK with no
        // data.
        write(AppConfig.IMAGE_FLODER_PATH + output.getLastPathSegment());
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ViewGroup row = view(R.id.newsbrokeedit_image_layout1);
        assertEquals(1, row.getChildCount());
        row.getChildAt(0).performClick();
        Activity preview = screen(PicPreviewActivity.class, 104);
        // Child 2 of the preview's third child is its delete action; handing back removes the
        // thumbnail.
        child(preview, 2, 2).performClick();
        handBack(preview);
        assertEquals(0, row.getChildCount());
    }

    @Test
    public void recordingIsAttachedAndDeletedFromItsPreview() {
        open(0);
        attachRecording();
        ViewGroup row = view(R.id.newsbrokeedit_audio_layout1);
        assertEquals(1, row.getChildCount());
        row.getChildAt(0).performClick();
        Activity player = screen(BrokeAudioActivity.class, 105);
        assertEquals(2, player.getIntent().getIntExtra("time", 0));
        // The audio preview's third child deletes the recording; the emptied row is also hidden.
        child(player, 2).performClick();
        handBack(player);
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(0, row.getChildCount());
    }

    @Test
    public void pickedVideoIsAttachedAndDeletedFromItsPreview() throws Exception {
        open(0);
        attachVideo(file("clip.mp4"));
        ViewGroup row = view(R.id.newsbrokeedit_video_layout);
        assertEquals(1, row.getChildCount());
        row.getChildAt(0).performClick();
        Activity player = screen(NewsBrokeVideoActivity.class, 106);
        // The video preview's second child deletes the video.
        child(player, 1).performClick();
        handBack(player);
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(0, row.getChildCount());
    }

    @Test
    public void publicChoiceAndMapPlaceGoIntoATextOnlyReport() throws Exception {
        open(0);
        click(R.id.newsbrokeedit_type);
        // Option 0 of the type chooser makes the report public, sent as ispublic "1".
        option(0);
        assertEquals(editor.getString(R.string.type_public), text(R.id.newsbrokeedit_type));
        // The location is fed only after opening; the map screen's text then replaces the address
        // while the coordinates come from the location.
        LocationUtils.getInstance().onLocationChanged(fix(), 0, "ok");
        click(R.id.newsbrokeedit_location_layout);
        Activity map = screen(NewsBrokeMapActivity.class, 107);
        ((TextView) child(map, 1)).setText("Pier 5, Renmin Road");
        child(map, 2).performClick();
        handBack(map);
        assertEquals("Pier 5, Renmin Road", text(R.id.newsbrokeedit_location));
        fill("Broken lamp", "The lamp at pier 5 is out");
        send();
        // The submit answers on a background thread; the editor finishes once it has opened the
        // stored report.
        waitFor(editor::isFinishing);
        JSONObject report = openedReport();
        assertEquals("1", report.getString("ispublic"));
        assertEquals("120.6", report.getString("longitude"));
        assertEquals("31.3", report.getString("latitude"));
        assertEquals("Pier 5, Renmin Road", report.getString("address"));
        assertEquals("The lamp at pier 5 is out", report.getString("content"));
        assertEquals(0, report.getJSONArray("data").size());
    }

    @Test
    public void titleOverThirtySixCharactersIsRefusedOnSend() {
        open(0);
        // 37 characters are one over the limit, so send shows a toast and no confirm dialog at
        // all.
        fill("t".repeat(37), "Flooded underpass");
        click(R.id.newsbrokeedit_send);
        assertEquals(editor.getString(R.string.title_not_gt_36), ShadowToast.getTextOfLatestToast());
        assertNull(alert());
    }

    @Test
    public void memberWithoutMobileBindsOneThatIsSavedToTheAccount() {
        signIn("7", null);
        open(0);
        fill("Broken lamp", "The lamp is out");
        click(R.id.newsbrokeedit_send);
        // A member without a mobile is asked to bind one; the bind screen's first child is the
        // number field and its second submits it.
        assertEquals(editor.getString(R.string.please_bound_mobile), message());
        press(BUTTON_POSITIVE);
        Activity bind = screen(BoundMobileActivity.class, 108);
        ((TextView) child(bind, 0)).setText("13900000000");
        child(bind, 1).performClick();
        handBack(bind);
        // The bound number is written back to the stored account, so the next send goes to the
        // normal confirm prompt.
        assertEquals("13900000000", AccountUtils.getAccountEntity(app).getMobile());
        click(R.id.newsbrokeedit_send);
        assertEquals(editor.getString(R.string.sure_send_edit), message());
    }

    @Test
    public void blacklistedMemberIsRefused() throws Exception {
        signIn("666", "13800000000");
        open(0);
        fill("Broken lamp", "The lamp is out");
        String refused = editor.getString(R.string.broke_in_black_list);
        // The refusal comes from the server for member 666; each polling round clicks send again
        // until the refusal toast is the latest one.
        waitFor(() -> {
            click(R.id.newsbrokeedit_send);
            return refused.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void sendWithAttachmentsUploadsThemInOrderAndOpensTheStoredReport() throws Exception {
        open(0);
        // The recording's file is written here so its upload succeeds; attachments are added as
        // audio, video, then image.
        write(attachRecording());
        attachVideo(file("clip.mp4"));
        attachFromGallery(deviceImage("lamp.png"));
        fill("Broken lamp", "");
        EventBus.getDefault().register(this);
        send();
        // With attachments, confirming brings a Wi-Fi suggestion whose positive button starts the
        // uploads.
        assertEquals(editor.getString(R.string.suggest_send_with_wifi), message());
        press(BUTTON_POSITIVE);
        // The progress dialog shows up only after the upload work has begun, so the test polls for
        // a dialog holding the horizontal bar.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.horizontal_progressbar) != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(editor::isFinishing);
        EventBus.getDefault().unregister(this);
        assertFalse(progress.isShowing());
        assertTrue(((ProgressBar) progress.findViewById(R.id.horizontal_progressbar)).getProgress() > 0);
        assertEquals(editor.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // Exactly one BROKE_ADD event is posted for the successful send.
        assertEquals(List.of(ContentEditEnum.BROKE_ADD), events);
        JSONObject report = openedReport();
        assertEquals("11", report.getString("brand"));
        assertEquals("0", report.getString("ispublic"));
        assertEquals(editor.getString(R.string.not_location), report.getString("address"));
        // With no location and the anonymous default, these are the coordinate and address values
        // the editor sends, as the assertions expect.
        assertEquals("360", report.getString("longitude"));
        assertEquals("360", report.getString("latitude"));
        JSONArray data = report.getJSONArray("data");
        assertEquals("audio", data.getJSONObject(0).getString("type"));
        assertEquals("video", data.getJSONObject(1).getString("type"));
        assertEquals("image", data.getJSONObject(2).getString("type"));
        // Consecutive ids show the uploads ran in attach order, each taking the next id.
        assertEquals(vid(data, 0) + 1, vid(data, 1));
        assertEquals(vid(data, 1) + 1, vid(data, 2));
        // the transformed JPEG copy went up, not the PNG, and the copies are gone
        assertTrue(data.getJSONObject(2).getJSONObject("data").getString("url").endsWith(".jpg"));
        assertEquals(0, new File(AppConfig.IMAGE_FLODER_PATH, "bak").list().length);
    }

    @Test
    public void failedUploadIsRetriedByContinueAndAResendUploadsOnlyWhatIsMissing() throws Exception {
        open(0);
        attachFromGallery(deviceImage("lamp.png"));
        // The recording file is never written before the first send, so its upload fails while the
        // image's succeeds.
        String audio = attachRecording();
        fill("Broken lamp", "");
        send();
        press(BUTTON_POSITIVE);
        // Formatted with 1 here and with 2 in the later test, where the second recording is the
        // one missing.
        String failed = editor.getString(R.string.audio_attach_upload_fail, 1);
        waitFor(() -> failed.equals(message()));
        AlertDialog first = alert();
        press(BUTTON_POSITIVE);
        // Positive retries the failed upload, which fails again in a new dialog; negative then
        // gives up and leaves the editor open.
        waitFor(() -> alert() != first && failed.equals(message()));
        press(BUTTON_NEGATIVE);
        write(audio);
        send();
        press(BUTTON_POSITIVE);
        waitFor(editor::isFinishing);
        JSONObject report = openedReport();
        JSONArray data = report.getJSONArray("data");
        assertEquals(2, data.size());
        assertEquals(vid(data, 0) + 1, vid(data, 1));
        // Only two entries, with the report id right after the audio's id: the image uploaded in
        // the first attempt was not sent again, and nothing else was uploaded before the report.
        assertEquals(vid(data, 1) + 1, report.getIntValue("reportid"));
    }

    @Test
    public void backKeyAndBackButtonAskBeforeClosingTheEditor() {
        open(0);
        // Both the back key and the title bar's back button ask before leaving; negative keeps the
        // editor, positive finishes it.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(editor.getString(R.string.sure_exit_edit), message());
        press(BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        click(R.id.tx_indicatorleft);
        press(BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deniedCameraPermissionShowsThePermissionDialogAndGrantedOpensTheCamera() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open(0);
        click(R.id.newsbrokeedit_image);
        option(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // The denied result is delivered by hand, since Robolectric only records the request; the
        // editor then shows its permission dialog.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(editor.getString(R.string.camera_perm_dialog_msg), message());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Replaying the same request as granted goes on to start the camera capture intent.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void attachmentsRemovedAfterTheirUploadAreLeftOutOfTheResentReport() throws Exception {
        open(0);
        attachFromGallery(deviceImage("lamp.png"));
        write(attachRecording());
        attachVideo(file("clip.mp4"));
        // The second recording's file is missing, so its upload fails with position 2 after the
        // image, the first recording and the video have been uploaded.
        String missing = attachRecording();
        fill("Broken lamp", "");
        send();
        press(BUTTON_POSITIVE);
        String failed = editor.getString(R.string.audio_attach_upload_fail, 2);
        waitFor(() -> failed.equals(message()));
        press(BUTTON_NEGATIVE);
        ((ViewGroup) view(R.id.newsbrokeedit_image_layout1)).getChildAt(0).performClick();
        Activity preview = screen(PicPreviewActivity.class, 104);
        child(preview, 2, 2).performClick();
        handBack(preview);
        ((ViewGroup) view(R.id.newsbrokeedit_audio_layout1)).getChildAt(0).performClick();
        Activity player = screen(BrokeAudioActivity.class, 105);
        child(player, 2).performClick();
        handBack(player);
        write(missing);
        send();
        press(BUTTON_POSITIVE);
        waitFor(editor::isFinishing);
        JSONObject report = openedReport();
        JSONArray data = report.getJSONArray("data");
        assertEquals(2, data.size());
        assertEquals("video", data.getJSONObject(0).getString("type"));
        assertEquals("audio", data.getJSONObject(1).getString("type"));
        assertEquals(vid(data, 0) + 1, vid(data, 1));
        // Only the video and the second recording remain, in that order, with consecutive ids and
        // the report id right after: removed uploads are left out and the video is not uploaded
        // again.
        assertEquals(vid(data, 1) + 1, report.getIntValue("reportid"));
    }
}
