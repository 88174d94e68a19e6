/*
 * Shows a splash screen, sends deep links on to MainWeb, and then, after a delay, leads the user
 * through a one-time notice dialog and PermissionActivity before opening MainWeb. onCreate calls
 * setControl, which picks the image and the permission set and creates the Handler, and then
 * startLogin, which posts the timer. When the timer fires it sets splashDone and calls goNext,
 * which decides between the notice dialog and PermissionActivity by reading shared preferences. A
 * RESULT_OK from PermissionActivity opens MainWeb, and any other result closes the splash. The
 * permission request and result handlers read the same LocationGps preference, so they request and
 * match two or three permissions in step.
 */
package org.welterex.m;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.util.AlertHelper;
import app.util.AppUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import java.io.File;

import permission.PermissionResult;
import permission.PermissionCheck;
import permission.PermissionUtil;

import org.welterex.m.browser.MainWeb;

public class SplashActivity extends AppCompatActivity {
    /**
     * Shared by ActivityCompat.requestPermissions and by the result matcher in
     * onRequestPermissionsResult; it is never assigned, so both sides use the same default value.
     */
    private int permissionRequestCode;
    /**
     * Filled by setControl from the LocationGps preference; thirdPermission is set only when that
     * preference is "Y", which is also the only case in which it is requested or checked.
     */
    private String firstPermission, secondPermission, thirdPermission;
    private MaterialDialog noticeDialog = null;
    private ImageView splashImage;
    private AlertHelper alertHelper;
    /**
     * splashDone is set only by the timer runnable. explicitAccepted becomes true when the notice
     * dialog's button is pressed, and onConfigurationChanged checks it.
     */
    private boolean splashDone, splashClicked, explicitAccepted = false;
    /**
     * Created in setControl on the main thread, so the delayed runnable and goNext run on the UI
     * thread.
     */
    private Handler handler;
    private Runnable pendingRunnable;

    // Schedule the next step so the splash can be cancelled if user taps
    private void scheduleNext(long seconds) {
        // splashDone must be set before goNext runs, because goNext returns at once while it is
        // false.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                splashDone = true;
                goNext();
            }
        };
        // The multiply is done in long, so a delay of 3 posts the runnable 3000 ms later.
        handler.postDelayed(pendingRunnable, seconds * 1000L);
    }

    public void checkMyPermission() { // 실제 권한 요청부분,
        // Built once, before the check, so the request sends exactly the list that was checked.
        // The callback captures it.
        final String[] requested;
        if ("Y".equals(AppUtils.getMyData(this, "LocationGps"))) {
            requested = new String[]{firstPermission, secondPermission,
                    thirdPermission};
        } else {
            requested = new String[]{firstPermission, secondPermission};
        }

        if ("Y".equals(AppUtils.getMyData(this, "LocationGps"))) {
            // If every listed permission is already granted, the flow goes straight to MainWeb.
            // Otherwise the whole list, not just the denied ones, is requested, and the answer
            // arrives in onRequestPermissionsResult.
            PermissionUtil.check(this) // 3개의 권한이 있으면 3개를 보내야 한다.
                    .permissions(firstPermission, secondPermission, thirdPermission)
                    .hasPermissions(new PermissionCheck.HasPermissionsCallback() {
                        @Override
                        public void call(String[] availablePermissions) {
                            moveNext();
                        }
                    })
                    .noPermissions(new PermissionCheck.NoPermissionsCallback() {
                        @Override
                        public void call(String[] deniedPermissions) {
                            // Call for the requestPermissions to officially request them to the user
                            ActivityCompat.requestPermissions(SplashActivity.this, requested, permissionRequestCode);
                        }
                    })
                    .check();
        } else {
            PermissionUtil.check(this)
                    .permissions(firstPermission, secondPermission)
                    .hasPermissions(new PermissionCheck.HasPermissionsCallback() {
                        @Override
                        public void call(String[] availablePermissions) {
                            moveNext();
                        }
                    })
                    .noPermissions(new PermissionCheck.NoPermissionsCallback() {
                        @Override
                        public void call(String[] deniedPermissions) {
                            // Call for the requestPermissions to officially request them to the user
                            ActivityCompat.requestPermissions(SplashActivity.this, requested, permissionRequestCode);
                        }
                    })
                    .check();
        }
    }

    public void explicitDialog() {
        // The flag is stored before the dialog appears, so later launches skip the notice even if
        // this one closes without the button being pressed.
        AppUtils.SetSharedPreferences(this, "first_dialog", "1");

        // The button starts PermissionActivity before dismissing the dialog. The accepted flag
        // stops onConfigurationChanged from showing the dialog again.
        View.OnClickListener cancelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explicitAccepted = true;
                intentActivity();
                noticeDialog.dismiss();
            }
        };

        // Dismisses any earlier copy so that showing the notice again after a configuration change
        // does not stack dialogs.
        if (noticeDialog != null) noticeDialog.dismiss();
        noticeDialog = alertHelper.alertMessageWithExplicit(R.string.notice_title, getString(R.string.message_finish),
                cancelClick, R.layout.explicit_dialog);
    }

    //go to main
    public void goMain() {
        Intent intent = new Intent(SplashActivity.this, MainWeb.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in MainWeb does not return
        // here.
        finish();

    }

    public void goNext() {

        // Only the timer sets splashDone, so taps on the image before the delay ends do nothing. A
        // splash that is finishing (a deep link already opened MainWeb) goes nowhere.
        if (!splashDone || isFinishing()) return;

        // An empty app_number resource stops the flow here and leaves the splash on screen. A
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        String version = this.getString(R.string.app_number);
        String first_dialog = "1";
        if (version == null || "".equals(version)) return;
        // For example, with app_number "15800" and an empty stored first_dialog the notice is
        // shown. With "1" stored, or with any app_number below 15770, PermissionActivity opens
        // directly.
        if (Integer.valueOf(version) >= 15770) {
            first_dialog = AppUtils.GetSharedPreferences(this, "first_dialog");
            if ("".equals(first_dialog)) {
                explicitDialog();
            } else
                intentActivity();
        } else
            intentActivity();
    }

    public void intentActivity() {
        Intent intent = new Intent(SplashActivity.this, PermissionActivity.class);
        // Request code 201 is the only code onActivityResult acts on.
        startActivityForResult(intent, 201);
    }

    public void moveNext() {
        // The single exit to MainWeb, shared by the granted-permission callbacks and the
        // PermissionActivity result.
        goMain();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With request code 201, RESULT_OK opens MainWeb, and any other result, such as
        // RESULT_CANCELED from Back, finishes the splash. Other request codes are ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 201:
                        moveNext();
                        break;
                }
                break;
            default:
                switch (requestCode) {
                    case 201:
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change that arrives while explicitAccepted is false shows the notice,
        // even one that arrives before the splash delay ends, and it writes first_dialog again.
        if (!explicitAccepted)
            explicitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window extend past the screen decor so the splash image can fill the whole
        // display.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.web_splash);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // A VIEW intent whose URI has a non-empty web_url or type, for example "?type=x" with
            // no web_url, is passed whole to MainWeb. setControl and startLogin still run
            // afterwards, but goNext returns because the activity is finishing.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String URL = uri.getQueryParameter("web_url");
                    String type = uri.getQueryParameter("type");
                    if ((URL != null && !"".equals(URL)) || (type != null && !"".equals(type))) {
                        Intent intentMain = new Intent(this, MainWeb.class);
                        intentMain.setData(uri);
                        intentMain.setAction(Intent.ACTION_VIEW);
                        startActivity(intentMain);
                        finish();
                    }
                }
            }
        }

        // Set to true only by image taps. Nothing in this class reads it.
        splashClicked = false;

        if (AppUtils.CheckAppFirstExecute(this)) {
            // On the first run the push preference defaults to "Y".
            AppUtils.SetSharedPreferences(this, "PushYn", "Y");
        }

        // setControl must run first: it creates the Handler that startLogin posts to and sets the
        // permission fields.
        setControl();
        startLogin();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the splash. The posted timer still fires, but goNext returns because
                // isFinishing is true.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles the same deep links when they arrive at an instance that already exists. Other
        // intents leave the splash running.
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String URL = uri.getQueryParameter("web_url");
                    String type = uri.getQueryParameter("type");
                    if ((URL != null && !"".equals(URL)) || (type != null && !"".equals(type))) {

                        Intent intentMain = new Intent(this, MainWeb.class);
                        intentMain.setData(uri);
                        intentMain.setAction(Intent.ACTION_VIEW);
                        startActivity(intentMain);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both dialog callbacks are shared by the two branches below. Retry runs the whole
        // check-and-request cycle again.
        MaterialDialog.SingleButtonCallback clickFinish = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        };

        MaterialDialog.SingleButtonCallback clickReTry = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                checkMyPermission();

            }
        };

        if ("Y".equals(AppUtils.getMyData(this, "LocationGps"))) {
            // The result is matched by permissionRequestCode. If all three are granted, MainWeb
            // opens. Otherwise the permissions are tested in order for rationale, and the first
            // that can still show one gets the retry-or-finish dialog.
            PermissionUtil.result(this)
                    .addPermissions(permissionRequestCode, firstPermission, secondPermission, thirdPermission)
                    .putActions(permissionRequestCode, new PermissionResult.GrantedCallback() {
                        @Override
                        public void call() {
                            //do some action only if the permission was granted...
                            moveNext();
                        }
                    }, new PermissionResult.DeniedCallback() {
                        // shouldShowRequestPermissionRationale returns false once the user has
                        // chosen not to be asked again, so when it is false for all three the flow
                        // falls through to the settings dialog.
                        @Override
                        public void call(String[] allowedPermissions, String[] deniedPermissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, firstPermission)) {
                                alertHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive,
                                        R.string.permission_negative, clickFinish, clickReTry);
                            } else if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, secondPermission)) {
                                alertHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive,
                                        R.string.permission_negative, clickFinish, clickReTry);
                            } else if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, thirdPermission)) {
                                alertHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive,
                                        R.string.permission_negative, clickFinish, clickReTry);
                            } else {
                                // No rationale can be shown any more: offer the app's settings screen
                                MaterialDialog.SingleButtonCallback clickSettingsFinish = new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        finish();
                                    }
                                };

                                // Opens the system details page for this package without
                                // finishing, so the splash stays beneath it while the user changes
                                // permissions.
                                MaterialDialog.SingleButtonCallback clickGoSettings = new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        // The "package:" scheme with this app's package name
                                        // selects this app's page in system settings.
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);

                                    }
                                };
                                alertHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive,
                                        R.string.permission_setup, clickSettingsFinish, clickGoSettings);
                            }
                        }
                    }).result(requestCode, permissions, grantResults);
        } else {
            // Same flow for the two-permission set, where storage is tested before camera.
            PermissionUtil.result(this)
                    .addPermissions(permissionRequestCode, firstPermission, secondPermission)
                    .putActions(permissionRequestCode, new PermissionResult.GrantedCallback() {
                        @Override
                        public void call() {
                            //do some action only if the permission was granted...
                            moveNext();
                        }
                    }, new PermissionResult.DeniedCallback() {
                        @Override
                        public void call(String[] allowedPermissions, String[] deniedPermissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, firstPermission)) {
                                alertHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive,
                                        R.string.permission_negative, clickFinish, clickReTry);
                            } else if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, secondPermission)) {
                                alertHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive,
                                        R.string.permission_negative, clickFinish, clickReTry);
                            } else {
                                // No rationale can be shown any more: offer the app's settings screen
                                MaterialDialog.SingleButtonCallback clickSettingsFinish = new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        finish();
                                    }
                                };

                                MaterialDialog.SingleButtonCallback clickGoSettings = new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);

                                    }
                                };
                                alertHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive,
                                        R.string.permission_setup, clickSettingsFinish, clickGoSettings);
                            }
                        }
                    }).result(requestCode, permissions, grantResults);
        }
    }

    public void rotateImage() {
        // Clears the stored image path, so later launches go straight to the bundled drawable.
        AppUtils.SetSharedPreferences(this, "Splash", "");
        // The bundled image is rotated 90 degrees for the wide screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Matrix matrix = new Matrix();
            // In landscape, the bundled bitmap is decoded whole and copied, rotated 90 degrees
            // with filtering. Portrait uses the resource as it is.
            matrix.postRotate(90);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
            Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
            splashImage.setImageBitmap(bmp);
        } else {
            splashImage.setImageResource(R.drawable.splash);
        }
    }

    public void setControl() { // 기본값 세팅
        // Must exist before startLogin calls scheduleNext. Creating it here also resets splashDone
        // for the coming timer.
        handler = new Handler();
        splashDone = false;
        alertHelper = new AlertHelper(this);

        // The order of these fields sets the order of the rationale checks in
        // onRequestPermissionsResult.
        if ("Y".equals(AppUtils.getMyData(this, "LocationGps"))) {
            firstPermission = "android.permission.ACCESS_FINE_LOCATION";
            secondPermission = "android.permission.WRITE_EXTERNAL_STORAGE";
            thirdPermission = "android.permission.CAMERA";
        } else {
            firstPermission = "android.permission.WRITE_EXTERNAL_STORAGE";
            secondPermission = "android.permission.CAMERA";
        }

        splashImage = findViewById(R.id.ivSplash);
        // A non-empty value is treated as a file path. A missing file falls back to the bundled
        // image and clears the path.
        String Splash = AppUtils.GetSharedPreferences(this, "Splash");

        if (Splash == null || "".equals(Splash)) {
            rotateImage();
        } else {
            File file = new File(Splash);
            if (file.exists()) {
                // 디바이스 디스플레이 정보를 가져온다.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                Bitmap b;

                Configuration configuration = this.getResources().getConfiguration();
                //가로모드 또는 세로모드를 판정한다.
                boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (landscape) {
                    // In landscape, the first size argument keeps the portrait aspect scaled to
                    // the screen's width. For example, 1920x1080 gives 1920*1920/1080 = 3413 by
                    // int division, with 1920 as the second argument.
                    b = AppUtils.decodeSampledBitmapFile(Splash, width * width / height, width);
                } else {
                    // In portrait the screen's own width and height are passed.
                    b = AppUtils.decodeSampledBitmapFile(Splash, width, height);
                }

                splashImage.setImageBitmap(b);

            } else {
                rotateImage();
            }
        }


        // A tap calls goNext, which does nothing until the timer has set splashDone.
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splashClicked = true;
                goNext();
            }
        });

        String version = AppUtils.GetSharedPreferences(this, "VersionCode");
        PackageInfo pinfo = null;

        // Version name and code are cached only when no code is stored yet. Later launches keep
        // the first cached values.
        if (version == null || "".equals(version)) {
            try {
                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            AppUtils.SetSharedPreferences(this, "VersionCode", String.valueOf(pinfo.versionCode));
            AppUtils.SetSharedPreferences(this, "VersionName", pinfo.versionName);
        }
    }

    public void startLogin() {
        // The Duration resource is parsed as whole seconds, so "2" gives a 2000 ms delay. A
        // non-numeric value throws NumberFormatException in onCreate.
        String delay = getResources().getString(R.string.Duration);

        scheduleNext(Integer.valueOf(delay));
    }
}
