/*
 * Shows a notice menu whose rows list notification categories fetched from a server, and lets the
 * user register a profile picture and nickname tied to this device. On creation the activity wires
 * its views in setControl, which also starts the category request; the list rows are built only
 * when that request answers or fails. The profile path runs from the image picker (request 100) to
 * the cropper to checkToken, which gets a push token and calls connectDeviceToId, whose success
 * uploads the image through sendProfileImage; selectProfileInfo fills the form from the server
 * when nothing is stored locally. Shared preferences carry the profile path, nickname, token and
 * category mask between runs, and each server reply may refresh cookies through AppUtils. Row
 * clicks open NoticeReceiveList with request code 120, and the link it returns is passed back to
 * this activity's caller.
 */
package org.welterex.m.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.util.AlertHelper;
import app.util.ApiClientFactory;
import app.util.AppUtils;
import app.util.DeviceIdentifier;

import app.chat.Utils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import pickermodel.ImageItem;

import imagepicker.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.welterex.m.R;
import org.welterex.m.Util.ServiceAPI;
import org.welterex.m.data.ReceiveData;
import org.welterex.m.data.ReceiveDataMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeMain extends AppCompatActivity {

    /**
     * Created anew each time setRecyclerView runs, so it is null until the category request has
     * answered or failed; callAdapter relies on it.
     */
    private NoticeAdapter adapter;
    private AlertHelper alertHelper;
    /**
     * Row data handed to the adapter; setRecyclerView appends rows in a fixed order that the click
     * handler's position checks depend on.
     */
    private List<NoticeItem> items = new ArrayList<>();

    private RecyclerView recyclerView;
    private LinearLayout recyclerLayer;
    private RelativeLayout notMemberLayer;
    private FloatingActionButton saveButton;
    private EditText nickNameInput;
    private View contentView;
    private ImageView profileImage;

    /**
     * Raw category entries from the server, each a '|'-separated string; the empty default makes
     * countNotiTypeInfo return 0, which selects the fallback rows.
     */
    private String[] notiTypes = {};
    /**
     * isClientAdmin is forced to "N" when unset and picks chat versus chat list; profileImagePath
     * holds either a local cropped file path or a server URL.
     */
    private String clientAdminId, isClientAdmin, profileImagePath;
    /**
     * Bit mask of enabled categories; a category row is shown checked when all bits of its value
     * are set here.
     */
    private int notiTypeSum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_main);

        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_bgcolor));
        contentView = findViewById(android.R.id.content);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's own title is cleared; the visible title is the tvTitle view filled in
        // setControl.
        getSupportActionBar().setTitle(null);

        notMemberLayer = findViewById(R.id.layerNotMember);
        recyclerLayer = findViewById(R.id.layerRecyclerView);

        recyclerLayer.setVisibility(View.VISIBLE);

        // Must run before the profile steps below because it assigns profileImage, nickNameInput
        // and saveButton, and it resets profileImagePath to null, which the next line reloads.
        setControl();

        profileImagePath = AppUtils.GetSharedPreferences(this, "ProfileImagePath");
        // The stored path may be a local cropped file or a server URL; both go to the same
        // round-image loader.
        if (profileImagePath != null && !"".equals(profileImagePath))
            Utils.displayImageRound(this, profileImage, profileImagePath);

        String profileNickname = AppUtils.GetSharedPreferences(this, "ProfileNickName");
        nickNameInput.setText(profileNickname);

        // A stored image path and nickname mean the profile is registered, so editing is locked.
        // When both are empty the server is asked for them; when only one is empty neither branch
        // runs and the form stays editable.
        if (!"".equals(profileImagePath) && !"".equals(profileNickname)) {
            nickNameInput.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        } else if ("".equals(profileImagePath) && "".equals(profileNickname)) {
            selectProfileInfo();
        }

    } // end onCreate

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void goReceiveList(String notiTitle, int notiType) {
        Intent intent = new Intent(this, NoticeReceiveList.class);
        intent.putExtra("noti_title", notiTitle);
        intent.putExtra("noti_type", notiType);
        // Request code 120 is handled in onActivityResult, which passes the returned link on to
        // this activity's caller and finishes.
        startActivityForResult(intent, 120);
    }

    public void goChatting() {
        String profileNickname = AppUtils.GetSharedPreferences(this, "ProfileNickName");
        // Reads the nickname from preferences rather than the input, so a typed but unregistered
        // nickname does not pass; connectDeviceToId stores it on success.
        if ("".equals(profileImagePath) || "".equals(profileNickname)) {
            alertHelper.alertMessage(getString(R.string.regist_profile));
            return;
        }
        Intent intent = new Intent(this, NoticeChatting.class);

        // The chat target is the admin id read from preferences in setControl.
        intent.putExtra("target_user_id", clientAdminId);

        startActivity(intent);
    }

    public void goChatList() {
        Intent intent = new Intent(this, NoticeChatList.class);
        startActivity(intent);
    }

    /**
     * Every bit of notiType must be set in the mask; e.g. mask 5 (binary 101) gives true for 4 and
     * 1 but false for 2. A value of 0 always gives true.
     */
    public boolean checkedNotiType(int notiType) {
        return (notiTypeSum & notiType) == notiType;
    }

    public void callAdapter() {
        // Redraws only the first row, the intro item that setRecyclerView always adds first.
        adapter.notifyItemChanged(0);
    }

    /**
     * Builds a two-button dialog about push notifications: the message is prefixed with the
     * negative text when pushYn is "N" and the positive text otherwise, and each button stores its
     * choice through AppUtils.savePush.
     */
    public void AlertPush(final String pushYn) {
        MaterialDialog.SingleButtonCallback positiveDialogClickListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                if (pushYn != "Y") {
                    AppUtils.savePush(NoticeMain.this, "Y");
                }
            }
        };
        MaterialDialog.SingleButtonCallback negativeDialogClickListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                if (pushYn != "N") {
                    AppUtils.savePush(NoticeMain.this, "N");
                }
            }
        };

        String message = getString(R.string.message_alert_push);
        if ("N".equals(pushYn)) {
            message = getString(R.string.message_alert_negative) + "\r\n" + message;
        } else {
            message = getString(R.string.message_alert_positive) + "\r\n" + message;
        }

        alertHelper.alertMessage(R.string.notice_title, message, R.string.notice_push_positive, R.string.notice_push_negative, positiveDialogClickListener, negativeDialogClickListener);
    }

    /**
     * Wires the header, profile image picker and save button, loads the admin flags used by
     * setRecyclerView and the click handler, and starts selectNotiTypeInfo, whose callback builds
     * the list later.
     */
    public void setControl() {

        alertHelper = new AlertHelper(this);

        // The non-member layer stays only when the One2OneList flag is "Y"; the same flag decides
        // whether setRecyclerView adds the chat row.
        if (!"Y".equals(AppUtils.getMyData(this, "One2OneList"))) {
            notMemberLayer.setVisibility(View.GONE);
        }

        // 이전버튼
        ImageButton ibPrev = findViewById(R.id.ibPrev);
        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView ivTitle = findViewById(R.id.ivTitle);
        ivTitle.setImageResource(R.mipmap.ic_launcher);
        ivTitle.setVisibility(View.GONE);

        // 타이틀
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.notice));

        // Tapping the back area goes through onBackPressed, while the arrow button above calls
        // finish directly.
        findViewById(R.id.lyt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setTint(getResources().getColor(R.color.action_bar_textcolor));
        ibPrev.setBackground(drawable);
        tvTitle.setTextColor(getResources().getColor(R.color.action_bar_textcolor));

        // Asynchronous: the list is not built here but in this request's callback, which runs
        // after the fields below have been set.
        selectNotiTypeInfo();

        isClientAdmin = AppUtils.GetSharedPreferences(this, "IsClientAdmin");
        // A missing flag defaults to "N", which routes chat-row clicks to goChatting instead of
        // goChatList.
        if (isClientAdmin == null || "".equals(isClientAdmin)) {
            isClientAdmin = "N";
        }
        clientAdminId = AppUtils.GetSharedPreferences(this, "ClientAdminID");

        // Cleared here; onCreate reloads it from preferences right after this method returns.
        profileImagePath = null;
        profileImage = findViewById(R.id.image);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-image picker that also offers the camera; request code 100 sends the
                // chosen file to the cropper in onActivityResult.
                ImagePicker.with(NoticeMain.this)
                        .setToolbarColor("#212121")
                        .setStatusBarColor("#000000")
                        .setToolbarTextColor("#FFFFFF")
                        .setToolbarIconColor("#FFFFFF")
                        .setProgressBarColor("#4CAF50")
                        .setBackgroundColor("#212121")
                        .setCameraOnly(false)
                        .setMultipleMode(false)
                        .setFolderMode(true)
                        .setShowCamera(true)
                        .setFolderTitle("Albums")               // folder selection title
                        .setImageTitle("Galleries")             // image selection title
                        .setDoneTitle("Done")                   // done button text
                        .setLimitMessage("You have reached selection limit")
                        .setMaxSize(10)
                        .setSavePath("ImagePicker")
                        .setAlwaysShowDoneButton(true)
                        .setRequestCode(100)
                        .setKeepScreenOn(true)              // keep screen on when selecting images
                        .start();
            }
        });

        nickNameInput = findViewById(R.id.nickname);
        nickNameInput.setFocusableInTouchMode(true);
        nickNameInput.setGravity(Gravity.CENTER_HORIZONTAL);

        saveButton = findViewById(R.id.fab_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image must exist before a nickname is registered, because a successful
                // registration then uploads that image.
                if (profileImagePath == null || "".equals(profileImagePath)) {
                    alertHelper.alertMessage(getString(R.string.regist_image));
                    return;
                }
                if (!"".equals(nickNameInput.getText().toString())) {
                    String nickname = nickNameInput.getText().toString();
                    // Client type "N" becomes the last form field sent by connectDeviceToId.
                    checkToken(nickname, "N");

                } else {
                    alertHelper.alertMessage(getString(R.string.regist_nickname));
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK, or with no data, skip all three handlers below.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // Only the first item is used since the picker runs in single mode; an empty list
                // starts no crop.
                ArrayList<ImageItem> images = data.getParcelableArrayListExtra("ImagePickerImages");

                if (images.size() > 0) {
                    String path = images.get(0).getPath();
                    CropImage.activity(Uri.fromFile(new File(path))).setGuidelines(CropImageView.Guidelines.ON).start(this);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // The cropped file's local path replaces any server URL and is saved so
                    // onCreate shows it next time.
                    profileImagePath = resultUri.getPath();
                    Utils.displayImageRound(this, profileImage, profileImagePath);
                    AppUtils.SetSharedPreferences(this, "ProfileImagePath", profileImagePath);
                    // With a nickname typed, registration runs first and uploads the image when it
                    // succeeds; otherwise sendProfileImage finds the empty nickname, focuses the
                    // input and sends nothing.
                    if (!"".equals(nickNameInput.getText().toString())) {
                        checkToken(nickNameInput.getText().toString(), "N");
                    }
                    else {
                        sendProfileImage();
                    }
                }
            } else if (requestCode == 120) {
                // Forwards the link chosen in NoticeReceiveList to whoever started this activity,
                // then closes it.
                String link = data.getStringExtra("link");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("link", link);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        } else if (requestCode != 100) {
            if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Exception error = result.getError();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the cached token in "new_token" when present; otherwise asks Firebase for one
     * asynchronously. A failed or empty fetch only logs, so the user sees no message and nothing
     * is registered.
     */
    public void checkToken(String nickName, String clientType) {
        String token = AppUtils.GetSharedPreferences(this, "new_token");
        if (token != null && !"".equals(token)) {
            connectDeviceToId(nickName, clientType, token);
        } else {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            AppUtils.PrintLogInfo("Fetching FCM registration token failed" + task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String fetchedToken = task.getResult();
                        if (fetchedToken != null && !"".equals(fetchedToken))
                            connectDeviceToId(nickName, clientType, fetchedToken);
                    });
        }
    }

    public void connectDeviceToId(final String nickName, String clientType, String token) {
        ServiceAPI serviceAPI = new ApiClientFactory(this).createService(ServiceAPI.class);

        String appNumber = getString(R.string.app_number);

        DeviceIdentifier deviceIdentifier = new DeviceIdentifier(this);
        // Each request in this class identifies the device by this UUID together with the
        // app_number string resource.
        String deviceId = deviceIdentifier.getDeviceUuid().toString();

        // Six multipart fields in this order: device UUID, nickname prefixed with the U+203B
        // marker, app number, push token, the constant 1, and the client type. The marker is
        // stripped again when selectProfileInfo reads the nickname back.
        serviceAPI.saveId(RequestBody.create(MediaType.parse("multipart/form-data"), deviceId)
                , RequestBody.create(MediaType.parse("multipart/form-data"), "\u203B" + nickName)
                , RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)
                , RequestBody.create(MediaType.parse("multipart/form-data"), token)
                , RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(1))
                , RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(clientType))
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("connectDeviceToId error:" + t.getMessage());
            }

            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // Any Set-Cookie values are stored for later requests; each callback in this class
                // repeats this step.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData result = response.body();
                // A null body or a result other than "Y" is ignored silently; only then is the
                // second info entry read as the registration outcome, with "N1", "N2" and anything
                // else mapped to three different messages.
                if (result != null && "Y".equals(result.getResult())) {
                    result.getInfo(0);
                    if ("Y".equals(result.getInfo(1))) {
                        // The nickname is saved without the marker; goChatting checks this
                        // preference.
                        AppUtils.SetSharedPreferences(NoticeMain.this, "LastLoginID", nickName);
                        AppUtils.SetSharedPreferences(NoticeMain.this, "ProfileNickName", nickName);
                        // The upload follows registration only when an image has been picked or
                        // loaded.
                        if (profileImagePath != null && !"".equals(profileImagePath))
                            sendProfileImage();
                    } else if ("N1".equals(result.getInfo(1))) {
                        alertHelper.alertMessage(getString(R.string.profile_reg_error1));
                    } else if ("N2".equals(result.getInfo(1))) {
                        alertHelper.alertMessage(getString(R.string.profile_reg_error2));
                    } else {
                        alertHelper.alertMessage(getString(R.string.profile_reg_error3));
                    }
                }
            }
        });
    }

    /**
     * Expects profileImagePath to name a local image file; it is decoded through
     * decodeSampledBitmapFile with 288 by 288, encoded as PNG (lossless, so the quality value has
     * no effect) and returned as Base64 text.
     */
    public String convertBase64FromImage() {
        ByteArrayOutputStream blob = new ByteArrayOutputStream();

        Bitmap bm = AppUtils.decodeSampledBitmapFile(profileImagePath, 288, 288);
        bm.compress(Bitmap.CompressFormat.PNG, 100, blob);

        byte[] byteArr = blob.toByteArray();
        String encodeImg = Base64.encodeToString(byteArr, Base64.DEFAULT);

        return encodeImg;
    }

    /**
     * Asks the server for a profile stored for this device; onCreate calls it only when both local
     * values are empty.
     */
    public void selectProfileInfo() {
        ServiceAPI serviceAPI = new ApiClientFactory(this).createService(ServiceAPI.class);
        String appNumber = getString(R.string.app_number);

        DeviceIdentifier deviceIdentifier = new DeviceIdentifier(this);
        String deviceId = deviceIdentifier.getDeviceUuid().toString();

        serviceAPI.selectProfileInfo(RequestBody.create(MediaType.parse("multipart/form-data"), deviceId)
                , RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)

        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("selectProfileInfo error:" + t.getMessage());
            }

            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData result = response.body();
                if (result != null && "Y".equals(result.getResult())) {
                    // The first info entry is a path relative to the server URL; a non-empty one
                    // is prefixed before being saved and shown, while an empty or null one is kept
                    // as is.
                    profileImagePath = result.getInfo(0);
                    if (profileImagePath != null && !"".equals(profileImagePath)) {
                        profileImagePath = AppUtils.getServerUrl(NoticeMain.this) + result.getInfo(0);
                        AppUtils.SetSharedPreferences(NoticeMain.this, "ProfileImagePath", profileImagePath);
                        Utils.displayImageRound(NoticeMain.this, profileImage, profileImagePath);
                    }

                    String nickName = result.getInfo(1);
                    if (nickName != null && !"".equals(nickName)) {
                        // The marker is removed in preferences and in the input, which a later
                        // registration sends again.
                        AppUtils.SetSharedPreferences(NoticeMain.this, "ProfileNickName", nickName.replace("\u203B", ""));
                        nickNameInput.setText(nickName.replace("\u203B", ""));
                        nickNameInput.setEnabled(false);
                        saveButton.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Uploads the nickname and the current image; it needs a typed nickname and returns after
     * focusing the input when there is none.
     */
    public void sendProfileImage() {
        ServiceAPI serviceAPI = new ApiClientFactory(this).createService(ServiceAPI.class);
        String appNumber = getString(R.string.app_number);

        String nickName = nickNameInput.getText().toString();
        if ("".equals(nickName)) {
            nickNameInput.requestFocus();
            return;
        }
        String byteNickName = null;
        try {
            // UTF-8 is always supported by Java, so the catch does not run in practice; the line
            // breaks that Base64.DEFAULT inserts are removed from the nickname next.
            byteNickName = Base64.encodeToString(nickName.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(!"".equals(byteNickName))
            byteNickName = byteNickName.replace("\n","");

        // Sent as a data URI holding a PNG, matching the format convertBase64FromImage produces.
        String encodeImg = "data:image/png;base64," + convertBase64FromImage();

        DeviceIdentifier deviceIdentifier = new DeviceIdentifier(this);
        String deviceId = deviceIdentifier.getDeviceUuid().toString();

        // Five fields in this order: device UUID, marked nickname, app number, Base64 nickname and
        // the image data URI.
        serviceAPI.saveProfileImage(RequestBody.create(MediaType.parse("multipart/form-data"), deviceId)
                , RequestBody.create(MediaType.parse("multipart/form-data"), "\u203B" + nickName)
                , RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)
                , RequestBody.create(MediaType.parse("multipart/form-data"), byteNickName)
                , RequestBody.create(MediaType.parse("multipart/form-data"), encodeImg)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("sendProfileImage error:" + t.getMessage());
            }

            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData result = response.body();
                // Success locks the form the same way onCreate does for a registered profile;
                // failures are not shown to the user.
                if (result != null && "Y".equals(result.getResult())) {
                    nickNameInput.setEnabled(false);
                    saveButton.setVisibility(View.GONE);
                    alertHelper.alertMessage(getString(R.string.regist_complete));
                }
            }
        });
    }

    /**
     * Zero until selectNotiTypeInfo succeeds; setRecyclerView and the click handler use it to
     * choose between the two row layouts.
     */
    public int countNotiTypeInfo() {
        return notiTypes.length;
    }

    /**
     * Returns the 1-based position of the highest set bit by halving until 1 or less: 8 halves to
     * 4, 2, 1 in three steps, plus one gives 4, and 1 gives 1 directly. For a single-bit category
     * value this is that bit's index counted from 1.
     */
    public int getNotiTypeNo(int nSeed) {
        int cnt = 0;
        int sumNo = nSeed;
        if (sumNo == 1) {
            cnt = 1;
        } else {
            do {

                sumNo = sumNo / 2;
                cnt++;
            }
            while (sumNo > 1);
            cnt += 1;
        }
        return cnt;
    }

    /**
     * Loads the category list and the enabled mask; both outcomes end in setRecyclerView, so the
     * list appears even when the request fails.
     */
    public void selectNotiTypeInfo() {
        ServiceAPI serviceAPI = new ApiClientFactory(this).createService(ServiceAPI.class);
        DeviceIdentifier deviceIdentifier = new DeviceIdentifier(this);
        String appNumber = getString(R.string.app_number);

        serviceAPI.selectNotiTypeInfo(RequestBody.create(MediaType.parse("multipart/form-data"), deviceIdentifier.getDeviceUuid().toString())
                , RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)

        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("selectProfileInfo error:" + t.getMessage());
                setRecyclerView();
            }

            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData result = response.body();
                String api = "0";
                if (result != null && "Y".equals(result.getResult())) {
                    // Replaces the empty default only on a "Y" result; otherwise notiTypes and the
                    // "0" mask stay as they were.
                    notiTypes = result.getInfo();
                    api = result.getApi();
                    if(api == null || "".equals(api) || "0".equals(api)) {
                        api = AppUtils.GetSharedPreferences(NoticeMain.this, "NotiTypeSum");
                        if(api == null || "".equals(api) || "0".equals(api)) {
                            api = "0";
                        }
                    }
                }
                // The mask comes from the server first, then from the locally saved NotiTypeSum,
                // then falls back to 0. The rows are only built once this response or a failure
                // arrives.
                notiTypeSum = Integer.valueOf(api);
                setRecyclerView();
            }
        });
    }

    /**
     * Builds the rows once the category request has finished and attaches a new adapter; it must
     * not run before setControl has assigned the views and flags it reads.
     */
    public void setRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));       // 레이아웃 매니저 설정
        recyclerView.setHasFixedSize(false);

        // With categories: an intro row, a header row built with 2 where every other row uses 1,
        // then one row per category checked from the mask. Without: the intro row and a single
        // default row with category value 1. Either way a chat row may follow.
        if (countNotiTypeInfo() > 0) {
            items.add(new NoticeItem(getString(R.string.notice_title1), getString(R.string.notice_desc1), 1, 0, false));
            items.add(new NoticeItem("알림구분(클릭시 이동)", "", 2, 0, false));
            if (notiTypes != null && notiTypes.length > 0) {
                for (int i = 0; i < notiTypes.length; i++) {
                    // Fields split on '|': index 0 is the title, 1 the description and 3 the
                    // integer category value; index 2 is not read. Fewer than four fields, or a
                    // non-integer fourth field, throws here.
                    String[] tempNotiType = notiTypes[i].split("\\|");
                    items.add(new NoticeItem(tempNotiType[0], tempNotiType[1], 1, Integer.valueOf(tempNotiType[3]), checkedNotiType(Integer.valueOf(tempNotiType[3]))));
                }
            }

        } else {
            items.add(new NoticeItem(getString(R.string.notice_title1), getString(R.string.notice_desc1), 1, 0, false));
            items.add(new NoticeItem(getString(R.string.notice_title2), getString(R.string.notice_desc2), 1, 1, false));
        }
        // A chat row is added only when One2OneList is "Y"; its text depends on whether this user
        // is a client admin.
        if ("Y".equals(AppUtils.getMyData(this, "One2OneList")))
            if ("N".equals(isClientAdmin)) {
                items.add(new NoticeItem(getString(R.string.notice_title3), getString(R.string.notice_desc3), 1, 0, false));
            } else {
                items.add(new NoticeItem(getString(R.string.notice_title4), getString(R.string.notice_desc4), 1, 0, false));
            }

        adapter = new NoticeAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new NoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, NoticeItem obj, int position) {
                // Fallback layout: row 0 is the intro, row 1 opens the receive list with type 1,
                // and row 2 is the chat row.
                if (countNotiTypeInfo() < 1) {
                    if (position == 0) {
                        // first row: no action
                    } else if (position == 1) {
                        goReceiveList("", 1);
                    } else if (profileImagePath == null || "".equals(profileImagePath)) {
                        alertHelper.alertMessage(getString(R.string.regist_image));
                    } else if (!"".equals(nickNameInput.getText().toString())) {
                        if ("N".equals(isClientAdmin))
                            goChatting();
                        else
                            goChatList();
                    } else {
                        alertHelper.alertMessage(getString(R.string.regist_nickname));
                    }
                }else{

                    // Category layout with n categories: rows 0 and 1 are intro and header, row 2
                    // opens type 1, rows 3 to n+1 pass their value through getNotiTypeNo, and row
                    // n+2 is the chat row. With n = 3 and values 1, 2, 4, row 4 opens type
                    // getNotiTypeNo(4) = 3.
                    if (position <= 1) {
                        // intro and header rows: no action
                    } else if (position == 2) {
                        goReceiveList(items.get(position).title, 1);
                    } else if (position < countNotiTypeInfo() + 2) {
                        goReceiveList(items.get(position).title, getNotiTypeNo(items.get(position).notiType));
                    } else if (profileImagePath == null || "".equals(profileImagePath)) {
                        // Chat needs an image and a typed nickname; goChatting then checks the
                        // stored nickname as well.
                        alertHelper.alertMessage(getString(R.string.regist_image));
                    } else if (!"".equals(nickNameInput.getText().toString())) {
                        if ("N".equals(isClientAdmin))
                            goChatting();
                        else
                            goChatList();
                    } else {
                        alertHelper.alertMessage(getString(R.string.regist_nickname));
                    }
                }

            }
        });
    }

    /**
     * Sends app number, device UUID and the given value, in an order different from the other
     * requests. On any non-null body the value is saved as NotiTypeSum, which selectNotiTypeInfo
     * falls back to when the server sends no mask; the in-memory notiTypeSum is left unchanged.
     */
    public void saveNotiType(int notiType) {
        ServiceAPI serviceAPI = new ApiClientFactory(this).createService(ServiceAPI.class);
        DeviceIdentifier deviceIdentifier = new DeviceIdentifier(this);

        String appNumber = getString(R.string.app_number);

        serviceAPI.saveNotiType(RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)
                , RequestBody.create(MediaType.parse("multipart/form-data"), deviceIdentifier.getDeviceUuid().toString())
                , RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(notiType))

        ).enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }

            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                if (response.body() != null) {
                    AppUtils.SetSharedPreferences(NoticeMain.this, "NotiTypeSum", String.valueOf(notiType));
                }
            }
        });
    }

}
