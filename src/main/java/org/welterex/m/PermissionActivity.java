/*
 * Asks the user for up to three runtime permissions and reports the outcome to the activity that
 * started it. onCreate takes the names from the "permission_name" string-array extra. Without that
 * extra it uses storage and camera, with fine location added when the stored "LocationGps" value
 * is "Y". It then calls checkMyPermission: if everything is already granted, moveNext returns
 * RESULT_OK; otherwise the system request is shown. onRequestPermissionsResult routes the answer
 * through PermissionResult to moveNext or to a non-cancelable dialog. The count and the three name
 * fields are shared state that the check path and the result path both read.
 */
package org.welterex.m;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import permission.PermissionCheck;
import permission.PermissionResult;
import permission.PermissionUtil;

import app.util.AlertHelper;
import app.util.AppUtils;

public class PermissionActivity extends AppCompatActivity {
	/**
	 * Builds the non-cancelable dialogs shown after a denial; it is created in onCreate, before
	 * any permission result can arrive.
	 */
	private AlertHelper dialogHelper;

	/**
	 * Passed both to requestPermissions and to PermissionResult.addPermissions/putActions, so the
	 * incoming result code is matched against it. Nothing here assigns it, so it holds the int
	 * default of 0.
	 */
	private int requestCode;
	/**
	 * Number of filled name fields, from 1 to 3. Every branch in this class keys off it; any other
	 * value matches no branch, so nothing is checked or requested.
	 */
	private int permissionCount = 0;
	private String permission1;
	private String permission2;
	private String permission3;

	/**
	 * Asks PermissionUtil whether every name is granted. If so the flow ends at moveNext; if not,
	 * the system request is shown for the whole array, including names already granted. The retry
	 * dialog also calls this again.
	 */
	public void checkMyPermission() {
		// Sized by the count, so with a count of 2 the array is {permission1, permission2}, and a
		// count of 0 gives an empty array.
		final String[] permissions = new String[permissionCount];

		if (permissionCount == 3) {
			permissions[0] = permission1;
			permissions[1] = permission2;
			permissions[2] = permission3;
		} else if (permissionCount == 2) {
			permissions[0] = permission1;
			permissions[1] = permission2;
		} else if (permissionCount == 1) {
			permissions[0] = permission1;
		}

		// The count is checked again because the varargs call must get exactly the filled names;
		// with a count of 2, permission3 is unset and must not be passed.
		if (permissionCount == 3) {
			PermissionUtil.check(this).permissions(permission1, permission2, permission3).hasPermissions(new PermissionCheck.HasPermissionsCallback() {
				@Override public void call(String[] allowedPermissions) {
					moveNext();
				}
			}).noPermissions(new PermissionCheck.NoPermissionsCallback() {
				@Override public void call(String[] deniedPermissions) {
					// Requests the full array rather than deniedPermissions, so the result covers
					// every name registered in onRequestPermissionsResult.
					ActivityCompat.requestPermissions(PermissionActivity.this, permissions, requestCode);
				}
			}).check();
		} else if (permissionCount == 2) {
			PermissionUtil.check(this).permissions(permission1, permission2).hasPermissions(new PermissionCheck.HasPermissionsCallback() {
				@Override public void call(String[] allowedPermissions) {
					moveNext();
				}
			}).noPermissions(new PermissionCheck.NoPermissionsCallback() {
				@Override public void call(String[] deniedPermissions) {
					ActivityCompat.requestPermissions(PermissionActivity.this, permissions, requestCode);
				}
			}).check();
		} else if (permissionCount == 1) {
			PermissionUtil.check(this).permissions(permission1).hasPermissions(new PermissionCheck.HasPermissionsCallback() {
				@Override public void call(String[] allowedPermissions) {
					moveNext();
				}
			}).noPermissions(new PermissionCheck.NoPermissionsCallback() {
				@Override public void call(String[] deniedPermissions) {
					ActivityCompat.requestPermissions(PermissionActivity.this, permissions, requestCode);
				}
			}).check();
		}

	}

	// 다음 프로세스 이동
	public void moveNext() {
		// An empty Intent with RESULT_OK tells the caller that all requested permissions are
		// granted. Other exits call finish alone, which leaves Android's default RESULT_CANCELED.
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView or Android throws; together with
		// the fullscreen flag, it hides the title bar and the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.permission);

		dialogHelper = new AlertHelper(this);

		Intent getIntent = getIntent();

		// Names chosen by the caller take priority, and only a null extra falls back to the
		// defaults. An array whose length is 0 or more than 3 sets the count but fills no field.
		String[] permissionName = getIntent.getStringArrayExtra("permission_name");

		if (permissionName != null) {
			permissionCount = permissionName.length;

			if (permissionCount == 3) {
				permission1 = permissionName[0];
				permission2 = permissionName[1];
				permission3 = permissionName[2];
			} else if (permissionCount == 2) {
				permission1 = permissionName[0];
				permission2 = permissionName[1];
			} else if (permissionCount == 1) {
				permission1 = permissionName[0];
			}
		} else {
			// 기본적인 권한 체크

			if ("Y".equals(AppUtils.getMyData(PermissionActivity.this, "LocationGps"))) {
				// Location goes first here, so it becomes permission1 and is the first name
				// checked for a rationale after a denial.
				permissionCount = 3;

				permission1 = Manifest.permission.ACCESS_FINE_LOCATION;
				permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				permission3 = Manifest.permission.CAMERA;
			} else {
				permissionCount = 2;

				permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				permission2 = Manifest.permission.CAMERA;
			}
		}

		checkMyPermission();
	}

	/**
	 * The requestCode parameter shadows the field: the field registers the expected code, and the
	 * parameter carries the code the system returned. Granted leads to moveNext; denied chooses a
	 * dialog from shouldShowRequestPermissionRationale.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Used by the retry dialogs; it closes the activity without setting a result, so the
		// caller sees RESULT_CANCELED.
		final MaterialDialog.SingleButtonCallback exitListener = new MaterialDialog.SingleButtonCallback() {
			@Override public void onClick(MaterialDialog confirmDialog, DialogAction action) {
				finish();
			}
		};

		// Retries by running checkMyPermission, which shows the system request for every name once
		// more.
		final MaterialDialog.SingleButtonCallback confirmListener = new MaterialDialog.SingleButtonCallback() {
			@Override public void onClick(MaterialDialog confirmDialog, DialogAction action) {
				checkMyPermission();
			}
		};

		if (permissionCount == 3) {
			PermissionUtil.result(this).addPermissions(this.requestCode, permission1, permission2, permission3).putActions(this.requestCode, new PermissionResult.GrantedCallback() {
				@Override public void call() {
					// 성공
					moveNext();
				}
			}, new PermissionResult.DeniedCallback() {
				// If any name still has a rationale, the retry dialog is shown. The chain stops at
				// the first such name because all three branches show the same dialog.
				@Override public void call(String[] allowedPermissions, String[] deniedPermissions) {
					// 퍼미션 거부
					if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permission1)) {
						dialogHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, exitListener, confirmListener);
					} else if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permission2)) {
						dialogHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, exitListener, confirmListener);
					} else if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permission3)) {
						dialogHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, exitListener, confirmListener);
					} else {
						// Reached when no name has a rationale, which after a denial usually means
						// the system will not prompt again. This dialog therefore offers the app's
						// settings page instead of a retry.
						final MaterialDialog.SingleButtonCallback exitListener2 = new MaterialDialog.SingleButtonCallback() {
							@Override public void onClick(MaterialDialog confirmDialog, DialogAction action) {
								finish();
							}
						};

						final MaterialDialog.SingleButtonCallback noticeListener2 = new MaterialDialog.SingleButtonCallback() {
							@Override public void onClick(MaterialDialog confirmDialog, DialogAction action) {
								Intent i = new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The "package:" scheme plus this app's package name opens its own
								// details screen.
								i.setData(Uri.parse("package:" + getPackageName()));

								startActivity(i);
							}
						};

						// The activity stays open behind the settings screen, and nothing here
						// checks again on return.
						dialogHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, exitListener2, noticeListener2);
					}
				}
			}).result(requestCode, permissions, grantResults);

		} else if (permissionCount == 2) {
			// Same flow as the three-name case, with permission3 left out of registration and of
			// the rationale checks.
			PermissionUtil.result(this).addPermissions(this.requestCode, permission1, permission2).putActions(this.requestCode, new PermissionResult.GrantedCallback() {
				@Override public void call() {
					// 성공
					moveNext();
				}
			}, new PermissionResult.DeniedCallback() {
				@Override public void call(String[] allowedPermissions, String[] deniedPermissions) {
					// 퍼미션 거부
					if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permission1)) {
						dialogHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, exitListener, confirmListener);
					} else if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permission2)) {
						dialogHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, exitListener, confirmListener);
					} else {
						final MaterialDialog.SingleButtonCallback exitListener2 = new MaterialDialog.SingleButtonCallback() {
							@Override public void onClick(MaterialDialog confirmDialog, DialogAction action) {
								finish();
							}
						};

						final MaterialDialog.SingleButtonCallback noticeListener2 = new MaterialDialog.SingleButtonCallback() {
							@Override public void onClick(MaterialDialog confirmDialog, DialogAction action) {
								Intent i = new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								i.setData(Uri.parse("package:" + getPackageName()));

								startActivity(i);
							}
						};

						dialogHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, exitListener2, noticeListener2);
					}
				}
			}).result(requestCode, permissions, grantResults);
		} else if (permissionCount == 1) {
			// Single-name case: only permission1 decides between the retry dialog and the settings
			// dialog.
			PermissionUtil.result(this).addPermissions(this.requestCode, permission1).putActions(this.requestCode, new PermissionResult.GrantedCallback() {
				@Override public void call() {
					// 성공
					moveNext();
				}
			}, new PermissionResult.DeniedCallback() {
				@Override public void call(String[] allowedPermissions, String[] deniedPermissions) {
					// 퍼미션 거부
					if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permission1)) {
						dialogHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, exitListener, confirmListener);
					} else {
						final MaterialDialog.SingleButtonCallback exitListener2 = new MaterialDialog.SingleButtonCallback() {
							@Override public void onClick(MaterialDialog confirmDialog, DialogAction action) {
								finish();
							}
						};

						final MaterialDialog.SingleButtonCallback noticeListener2 = new MaterialDialog.SingleButtonCallback() {
							@Override public void onClick(MaterialDialog confirmDialog, DialogAction action) {
								Intent i = new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								i.setData(Uri.parse("package:" + getPackageName()));

								startActivity(i);
							}
						};

						dialogHelper.alertMessage_notcancel(R.string.notice_title, getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, exitListener2, noticeListener2);
					}
				}
			}).result(requestCode, permissions, grantResults);
		}

	}
}
