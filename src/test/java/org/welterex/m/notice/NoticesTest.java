/*
 * Robolectric tests for the notice screens, all reading and writing the in-process server from
 * AppHost and the app's shared preferences. NoticeMain shows the push switch and the notice types
 * as switches whose bits add up to the stored NotiTypeSum. It also registers a profile image and
 * nickname, reached through a chain of activity results: picker, system content chooser, then
 * cropper. NoticeReceiveList pages, refreshes and swipe-deletes the notices the server sent to
 * this device and opens NoticeDetailActivity. A link chosen there is passed back as a result,
 * through NoticeMain to MainWeb, which loads it.
 */
package org.welterex.m.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.welterex.m.R;
import org.welterex.m.browser.MainWeb;

import java.io.File;
import java.io.FileOutputStream;

import app.util.AppUtils;
import app.util.DeviceIdentifier;
import appserver.AppServer;
import host.AppHost;
import host.PageHost;
import imagepicker.ImagePickerActivity;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    private String deviceId() {
        return new DeviceIdentifier(app).getDeviceUuid().toString();
    }

    /**
     * The server's record for this app's own device, looked up by app number and this device's
     * UUID. It stays null until the app has registered.
     */
    private AppServer.Device device() {
        return server.device("15770", deviceId());
    }

    /**
     * Reads the body text of the newest dialog, which must be a MaterialDialog or the cast fails.
     */
    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Waiting for the adapter means the screen has its server data. The 3000-pixel layout makes
     * every row a child with no scrolling, so getChildAt(i) is adapter position i.
     */
    private NoticeMain openSettings() {
        NoticeMain main = Robolectric.buildActivity(NoticeMain.class).setup().get();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> rows.getAdapter() != null));
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return main;
    }

    @Test
    public void settingsListTheServersTypesAndSaveTheSwitchedMask() {
        // The types carry the bits 1, 2 and 4.
        server.addNotiType("15770", "News", "daily news", 1);
        server.addNotiType("15770", "Events", "events", 2);
        server.addNotiType("15770", "Coupons", "coupons", 4);
        // A stored sum of 5 is 1 + 4, so News and Coupons start on and Events starts off.
        AppUtils.SetSharedPreferences(app, "NotiTypeSum", "5");
        NoticeMain main = openSettings();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // Six rows; the types occupy rows 2 to 4 in server order, and row 5 carries the
        // notice_title3 heading.
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.notice_title3), ((TextView) rows.getChildAt(5).findViewById(R.id.tvTitle)).getText().toString());
        SwitchCompat events = rows.getChildAt(3).findViewById(R.id.swOnOff);
        assertTrue(((SwitchCompat) rows.getChildAt(2).findViewById(R.id.swOnOff)).isChecked());
        assertFalse(events.isChecked());
        assertTrue(((SwitchCompat) rows.getChildAt(4).findViewById(R.id.swOnOff)).isChecked());

        // Switching Events on adds its bit: 5 + 2 = 7. The new sum is written both to the server
        // and to NotiTypeSum.
        events.performClick();
        assertTrue(waitUntil(() -> device().notiTypeSum == 7));
        assertEquals("7", AppUtils.GetSharedPreferences(app, "NotiTypeSum"));

        // Row 0 is the push switch. Tapping it asks first, and the negative answer turns push off
        // locally and on the server.
        rows.getChildAt(0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("N", AppUtils.GetSharedPreferences(app, "PushYn"));
        assertTrue(waitUntil(() -> "N".equals(device().pushYn)));
        // The list is laid out again so the rebound row 0 shows the switch as off.
        rows.layout(0, 0, 1000, 3000);
        assertFalse(((SwitchCompat) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swOnOff)).isChecked());

        // Tapping a type row, not its switch, opens that type's received list. The extra is the
        // type's bit, 2 for Events.
        rows.getChildAt(3).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeReceiveList.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("noti_type", 0));
    }

    private File pngFile() throws Exception {
        // A 40 by 30 solid-colour PNG in the cache directory serves as the file the system picker
        // "returns".
        File file = new File(app.getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user taps the picture, picks an image in the system picker and crops it. */
    private void pickAndCrop(NoticeMain main) throws Exception {
        // Each receiveResult must pass the same intent that was started for result, so that the
        // receiving activity matches it to its request. The steps must run in this order: picker,
        // then the system chooser, then crop.
        main.findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(main).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toSystem.intent.getAction());
        // The picker gets the file Uri from the system chooser. Its own result code and intent are
        // then forwarded to NoticeMain.
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pngFile())));
        shadowOf(main).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // NoticeMain reacts to the picked image by starting the cropper with the library's request
        // code.
        ShadowActivity.IntentForResult toCrop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, toCrop.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        // crop() ends the crop activity with a result, which is handed back to NoticeMain.
        crop.crop();
        shadowOf(main).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void profileIsPickedCroppedRegisteredAndUploaded() throws Exception {
        // A push token is stored before the screen opens; the test does not run without it.
        AppUtils.SetSharedPreferences(app, "new_token", "tok");
        NoticeMain main = openSettings();
        // Saving checks the image first: with neither image nor nickname, the dialog asks for the
        // image.
        main.findViewById(R.id.fab_save).performClick();
        assertEquals(app.getString(R.string.regist_image), dialogText());

        pickAndCrop(main);
        String stored = AppUtils.GetSharedPreferences(app, "ProfileImagePath");
        // The cropped image is kept under the cache directory, and its path is stored in
        // ProfileImagePath.
        assertTrue(stored.startsWith(app.getCacheDir().getPath()));
        assertTrue("shown round", waitUntil(() -> ((android.widget.ImageView) main.findViewById(R.id.image)).getDrawable()
                instanceof androidx.core.graphics.drawable.RoundedBitmapDrawable));

        // With the image present but no nickname, saving now asks for the nickname.
        main.findViewById(R.id.fab_save).performClick();
        assertEquals(app.getString(R.string.regist_nickname), dialogText());

        ((EditText) main.findViewById(R.id.nickname)).setText("kim");
        main.findViewById(R.id.fab_save).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && app.getString(R.string.regist_complete).equals(dialogText())));
        assertEquals("\u203Bkim", device().nickName);
        assertTrue(server.files.get(device().imagePath).length > 0);
        assertEquals("kim", AppUtils.GetSharedPreferences(app, "ProfileNickName"));
        // After a successful registration the nickname can no longer be edited and the save button
        // is hidden.
        assertFalse(main.findViewById(R.id.nickname).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.fab_save).getVisibility());

        NoticeMain again = openSettings();
        assertFalse("a stored profile is locked", again.findViewById(R.id.nickname).isEnabled());

        // with nothing stored, the profile comes from the server without its marker
        AppUtils.SetSharedPreferences(app, "ProfileNickName", "");
        AppUtils.SetSharedPreferences(app, "ProfileImagePath", "");
        // With both stored values empty, the screen fetches the profile from the server, then
        // locks the field once it is filled.
        EditText name = openSettings().findViewById(R.id.nickname);
        assertTrue(waitUntil(() -> !name.isEnabled()));
        assertEquals("kim", name.getText().toString());
    }

    @Test
    public void registrationRefusalsAreExplained() throws Exception {
        AppUtils.SetSharedPreferences(app, "new_token", "tok");
        // another device already uses the nickname
        AppServer.Device other = new AppServer.Device();
        other.appNo = "15770";
        other.deviceId = "other-device";
        other.nickName = "\u203Blee";
        server.devices.put("15770/other-device", other);

        NoticeMain main = openSettings();
        pickAndCrop(main);
        ((EditText) main.findViewById(R.id.nickname)).setText("lee");
        main.findViewById(R.id.fab_save).performClick();
        // A taken nickname gives profile_reg_error2; the image was already picked, so the image
        // check passes.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && app.getString(R.string.profile_reg_error2).equals(dialogText())));

        ((EditText) main.findViewById(R.id.nickname)).setText("  ");
        main.findViewById(R.id.fab_save).performClick();
        assertTrue(waitUntil(() -> app.getString(R.string.profile_reg_error3).equals(dialogText())));
        // The extra device is removed from the server's device map before the test ends.
        server.devices.remove("15770/other-device");
    }

    @Test
    public void receivedNoticesArePagedRefreshedDeletedAndOpened() throws Exception {
        // The token reaches the server in the background, so notices are sent only after this
        // device is registered to receive them.
        AppUtils.saveToken(app, "tok", 0);
        assertTrue(waitUntil(() -> device() != null && device().token != null));
        // All 25 notices are of type 1, each with link BASE + "/n/" + i. Only notice 25 has an
        // image path.
        for (int i = 1; i <= 25; i++) server.sendNotice("15770", "Notice " + i, "text " + i, i == 25 ? "/files/n.png" : "", AppServer.BASE + "/n/" + i, "1", 1);

        NoticeReceiveList list = Robolectric.buildActivity(NoticeReceiveList.class, new Intent().putExtra("noti_title", "").putExtra("noti_type", 1)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // A page holds 20 rows, so 25 needs a second page of 5 that the list requests by itself.
        assertTrue("page 1, then page 2 as the list asks for more", waitUntil(() -> rows.getAdapter().getItemCount() == 25));
        assertEquals(View.VISIBLE, list.findViewById(R.id.layerRecyclerView).getVisibility());
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 10000);
        // The newest notice is listed first.
        assertEquals("Notice 25", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        AppServer.Message newest = server.messages.get(server.messages.size() - 1);
        AppServer.Message second = server.messages.get(server.messages.size() - 2);
        // The swipe callback is invoked directly rather than by a touch gesture. Row 0 is Notice
        // 25.
        list.swipeCallback.onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // the second row is swiped before the first row's reply is shown
        for (int i = 0; i < 500 && !newest.deleted.contains(deviceId()); i++) Thread.sleep(10);
        list.swipeCallback.onSwiped(rows.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        // Both deletions land: 25 - 2 = 23 rows, and the server shows Notice 24 deleted for this
        // device.
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 23 && second.deleted.contains(deviceId())));
        rows.layout(0, 0, 1000, 300);
        assertEquals("Notice 23", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        shadowOf(list).clickMenuItem(R.id.refresh);
        rows.scrollBy(0, 3000); // the list moves before page 1 arrives
        // The refresh reloads from page 1. Even though the list scrolled while waiting, the result
        // replaces it with the first 20 of the 23 notices rather than being appended.
        assertTrue("page 1 replaces the list", waitUntil(() -> rows.getAdapter().getItemCount() == 20));

        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 10000);
        rows.getChildAt(0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("Notice 23", detail.intent.getStringExtra("title"));

        // the detail screen: title, text with date, and confirm hands the page back
        NoticeDetailActivity screen = Robolectric.buildActivity(NoticeDetailActivity.class, detail.intent).setup().get();
        assertEquals("Notice 23", ((CollapsingToolbarLayout) screen.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        // The body is the notice text, then a newline and an opening parenthesis before the date.
        assertTrue(((TextView) screen.findViewById(R.id.tvContents)).getText().toString().startsWith("text 23\n("));
        screen.findViewById(R.id.fab).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog returns the notice's link as msg_path.
        assertEquals(AppServer.BASE + "/n/23", shadowOf(screen).getResultIntent().getStringExtra("msg_path"));

        shadowOf(list).receiveResult(detail.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The list turns msg_path into its own result extra "link" and finishes itself.
        assertEquals(AppServer.BASE + "/n/23", shadowOf(list).getResultIntent().getStringExtra("link"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void aChosenNoticeLinkIsLoadedByMainWeb() {
        MainWeb web = Robolectric.buildActivity(MainWeb.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        web.appSettingGo();
        ShadowActivity.IntentForResult settings = shadowOf(web).getNextStartedActivityForResult();
        NoticeMain main = openSettings();
        Intent toList = new Intent(app, NoticeReceiveList.class);
        main.startActivityForResult(toList, 120);
        // NoticeMain passes the list's link on unchanged as its own result.
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, new Intent().putExtra("link", AppServer.BASE + "/n/3"));
        assertEquals(AppServer.BASE + "/n/3", shadowOf(main).getResultIntent().getStringExtra("link"));
        shadowOf(web).receiveResult(settings.intent, Activity.RESULT_OK, shadowOf(main).getResultIntent());
        // MainWeb loads the returned link in its WebView.
        assertEquals(AppServer.BASE + "/n/3", PageHost.of(web.findViewById(R.id.webView)).page());
    }
}
