/*
 * Provides the WebView chrome behaviour for one level of a stack of popup windows. onCreateWindow
 * creates a popup WebView inside the main WebView's FrameLayout and configures it through
 * setWebView, giving it a new instance of this class at level + 1; onCloseWindow removes a popup
 * again. The class also gates geolocation and media permissions to the configured site host, shows
 * JS alerts and confirms, injects a bundled script once per completed load, and hosts fullscreen
 * custom views on the decor view. File uploads go through one chooser dialog whose intents all use
 * request code 1. The host activity, which must be a MainWeb, holds the pending upload callbacks,
 * the capture type and the capture paths for its result handling.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;
import org.welterex.m.R;
import org.welterex.m.browser.MainWeb;
import org.welterex.m.browser.MyWebView;
import web.bridge.JsBridge;
import web.bridge.SwipeGestureListener;

public class MyWebChromeClient extends WebChromeClient{
	private Context context;

	/**
	 * mainWebView is the view this client serves; subWebView is the popup this client last
	 * created, and it is null when none is open.
	 */
	private MyWebView mainWebView, subWebView;

	private ProgressBar progressBar;

	/**
	 * These three are set together in onShowCustomView and cleared in onHideCustomView; a non-null
	 * customView means a fullscreen view is currently showing.
	 */
	private CustomViewContainer customViewContainer;

	private View customView;

	private WebChromeClient.CustomViewCallback customViewCallback;

	private int savedOrientation;

	/**
	 * The chooser intents are rebuilt on every dialog; a capture intent is left null when its temp
	 * file could not be made, and the click handler then starts nothing for it.
	 */
	private Intent imageCaptureIntent;
	private Intent videoCaptureIntent;
	private Intent fileIntent;
	
	/**
	 * Makes sure the script is injected only once per load that reaches 100; it is reset whenever
	 * progress drops below 100.
	 */
	private boolean jsInjected;

	/**
	 * Depth of this client's view in the popup stack; a popup created here gets level + 1 as its
	 * tag and as its margin multiplier.
	 */
	private int webViewLevel;

	/**
	 * True at construction and whenever progress is exactly 10, and false once progress passes 10.
	 */
	private boolean loadStarted;

	public MyWebChromeClient(Context activity, MyWebView wv, ProgressBar bar, int lvl){
		context = activity;
		mainWebView = wv;
		subWebView = null;
		progressBar = bar;
		jsInjected = false;
		webViewLevel = lvl;
		loadStarted = true;
	}

	public Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();
	}
	public MyWebView getMainWebView() {
		return mainWebView;
	}
	/**
	 * Reports only whether this client currently has a popup; getWebView returns the view itself.
	 */
	public boolean getSubWebView() {
		return subWebView != null;
	}
	public View getVideoLoadingProgressView() {
		return super.getVideoLoadingProgressView();
	}
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		super.getVisitedHistory(callback);
	}
	public MyWebView getWebView() {
		return subWebView;
	}

	public int getWebViewLevel() {
		return webViewLevel;
	}

	/**
	 * Returns the asset's text, which onProgressChanged evaluates in the page as a javascript:
	 * URL.
	 */
	public String loadJs() {
		String custom = AppUtils.readAsset(context,"js/callapp_min.js");
		return custom;
	}
	/**
	 * The window's tag must hold the integer level set in onCreateWindow, because Integer.valueOf
	 * parses its string form. An animation value other than "1", "2" or "3" closes the window with
	 * no animation.
	 */
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);

		FrameLayout viewgroup = (FrameLayout)window.getParent();
		int iNo = Integer.valueOf(window.getTag().toString());

		AppUtils.PrintLogInfo("MyWebChromeClient onCloseWindow iNo:"+iNo);

		String ani_use = ((MainWeb)context).getAnimation();

		if("1".equals(ani_use))
			animate1(window,false);
		else if("2".equals(ani_use))
			animate2(window,false);
		else if("3".equals(ani_use))
			animate3(window,false);

		if(viewgroup != null) {

			// Lets the closing page run its own removeSubWindow hook, if it defines one, before
			// the view leaves the layout.
			window.loadUrl("javascript: if (typeof removeSubWindow === 'function') removeSubWindow();");

			viewgroup.removeView(window);

			((MainWeb)context).delMyWebView(iNo);
			subWebView = null;
		}
		AppUtils.PrintLogInfo("onCloseWindow");
	}
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		super.onConsoleMessage(message, lineNumber, sourceID);
	}
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		AppUtils.PrintLogInfo("onCreateWindow");

		// With this client at level 0, the popup gets tag 1 and a margin of 1*50 = 50 px on every
		// side; at level 1, the popup gets tag 2 and 100 px, so each deeper popup is inset
		// further.
		int iNo = webViewLevel + 1;

		subWebView = new MyWebView(context);
		subWebView.setTag(iNo);

		AppUtils.PrintLogInfo("MyWebChromeClient onCreateWindow iNo:"+iNo);

		((MainWeb)context).setMyWebView(subWebView);
		// This must run after subWebView is assigned, since it configures that field.
		setWebView();

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// 새로만들어지는 webview 에 gap 설정.
		int gap = 50;
		param.setMargins(iNo*gap,iNo*gap,iNo*gap,iNo*gap);

		// 새로만들어지는 webview 를 webviewContainer 에 추가.
		FrameLayout layout = (FrameLayout) mainWebView.getParent();     // 새 웹뷰의 parent
		// The popup is added to the main view's own parent, so it overlays the main view, offset
		// by the margins.
		layout.addView(subWebView, param);

		String ani_use = ((MainWeb)context).getAnimation();

		if("1".equals(ani_use))
			animate1(subWebView,true);
		else if("2".equals(ani_use))
			animate2(subWebView,true);
		else if("3".equals(ani_use))
			animate3(subWebView,true);

		// Handing the new view back through the transport and sending the message is what makes
		// WebView load the popup's content into it; returning true confirms that a window was
		// created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(subWebView);
		resultMsg.sendToTarget();

		subWebView.requestFocus();

		return true;
	}

	public void onGeolocationPermissionsHidePrompt() {
		super.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
		// The third argument, false, keeps the decision from being retained, so each request is
		// checked against the site host again.
		super.onGeolocationPermissionsShowPrompt(origin, callback);

		// 사이트 주소의 요청만 허용하고, 허용을 저장하지 않는다.
		callback.invoke(origin, isSiteOrigin(origin), false);
	}

	private boolean isSiteOrigin(String origin) {
		String siteHost = Uri.parse(AppUtils.getSiteUrl(context)).getHost();
		return siteHost != null && siteHost.equalsIgnoreCase(Uri.parse(origin).getHost());
	}

	/**
	 * The early return makes a repeated hide call harmless. Otherwise it removes the container,
	 * clears the state, notifies the page through the stored callback and restores the saved
	 * orientation.
	 */
	public void onHideCustomView() {
		super.onHideCustomView();
		if (customView == null)
			return;

		((FrameLayout) ((Activity)context).getWindow().getDecorView()).removeView(customViewContainer);
		customViewContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();

		((Activity)context).setRequestedOrientation(savedOrientation);
	}
	/**
	 * The dialog is shown only while the activity is alive; it returns false when finishing,
	 * leaving WebView to handle the alert. Being non-cancelable, the dialog can only end through
	 * the button, so result is always confirmed.
	 */
	public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
		if (!((Activity) context).isFinishing()) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(webView.getContext());
			builder.title(R.string.notice_title).content(message).positiveText(R.string.notice_positive)
					.cancelable(false).callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					result.confirm();
				}
			}).show();

			return true;
		}
		else {
			return false;
		}

	}
	public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult result) {
		return super.onJsBeforeUnload(webView, url, message, result);
	}
	/**
	 * Like onJsAlert, but the negative button cancels the result, and the page sees false.
	 */
	public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
		if (!((Activity) context).isFinishing()) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(webView.getContext());
			builder.title(R.string.notice_title).content(message).positiveText(R.string.notice_positive).negativeText(R.string.notice_negative)
					.cancelable(false).callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onNegative(MaterialDialog dialog) {
					result.cancel();
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					result.confirm();
				}
			}).show();

			return true;
		}
		else {
			return false;
		}
	}
	public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(webView, url, message, defaultValue, result);
	}
	public boolean onJsTimeout() {
		return super.onJsTimeout();
	}
	/**
	 * Grants every requested resource when the origin's host matches the site host and denies the
	 * whole request otherwise; the Uri is turned into a string for that check.
	 */
	@Override
	public void onPermissionRequest(PermissionRequest request) {
		if (isSiteOrigin(String.valueOf(request.getOrigin()))) {
			request.grant(request.getResources());
		} else {
			request.deny();
		}
	}
	/**
	 * Progress runs from 0 to 100. At 100 the script is injected and app_init is called once, so
	 * the asset must define app_init. Any later value below 100 re-arms the injection for the next
	 * load. The bar is visible during loading only when the HideProgressBar setting is exactly
	 * "N"; any other value, including a missing one, hides it.
	 */
	public void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		if(progress == 10){
			loadStarted = true;
		}else if(progress > 10){
			loadStarted = false;
		}
		progressBar.setProgress(progress);
		if (progress >= 100) {
			if(!jsInjected) {
				AppUtils.PrintLogInfo("loadjs");
				String custom = loadJs();
				mainWebView.loadUrl("javascript:" + custom);
				mainWebView.loadUrl("javascript:app_init()");
				jsInjected = true;
			}
			if(progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
		}else {
			jsInjected = false;
			if("N".equals(AppUtils.getMyData(context,"HideProgressBar"))){
				progressBar.setVisibility(View.VISIBLE);
			}else{
				progressBar.setVisibility(View.GONE);
			}
		}
		AppUtils.PrintLogInfo("progress=" + progress);
	}
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}
	/**
	 * A second request while a view is already shown is refused at once by calling its own
	 * callback. Otherwise the view goes into a full-size container on the decor view, above all
	 * app content.
	 */
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);

		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		// Saved here so that onHideCustomView can restore it.
		savedOrientation = ((Activity) context).getRequestedOrientation();
		FrameLayout decor = (FrameLayout) ((Activity) context).getWindow().getDecorView();
		customViewContainer = new CustomViewContainer((Activity) context);
		customViewContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
		decor.addView(customViewContainer, ViewGroup.LayoutParams.MATCH_PARENT);

		customView = view;
		customViewCallback = callback;

		((Activity)context).setRequestedOrientation(savedOrientation);
	}

	/**
	 * Any previously stored callback is cleared before the new one is kept on MainWeb. Returning
	 * true means the result must later be delivered through that callback, from the activity's
	 * handling of request code 1.
	 */
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
									 WebChromeClient.FileChooserParams fileChooserParams) {
		if(((MainWeb)context).getFilePathCallback() != null){
			((MainWeb)context).setFilePathCallbackNull();
		}

		((MainWeb)context).setFilePathCallback(filePathCallback);

		showFileChooserDialog();

		return true;
	}

	/**
	 * This single-Uri variant goes straight to the content picker with MainWeb's file type,
	 * offering no camera choices.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFileMessage) {

		((MainWeb)context).setUploadMessage(uploadFileMessage);

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(((MainWeb)context).getFileType());

		((Activity)context).startActivityForResult(intent,1);

	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		openFileChooser(uploadMsg, acceptType, "");
	}

	/**
	 * The accept type and capture arguments are not used; the dialog relies on MainWeb's file type
	 * instead.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

		((MainWeb)context).setUploadMessage(uploadMsg);

		showFileChooserDialog();
	}

	/**
	 * Black full-screen host for custom views; its onTouchEvent returns true, so touches are
	 * consumed here and do not fall through to the views beneath.
	 */
	static class CustomViewContainer extends FrameLayout {
		public CustomViewContainer(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	}

	/**
	 * Requires subWebView to be set. The popup gets its own PageClient sharing this client's
	 * progress bar and a new MyWebChromeClient at level + 1, so popups opened from it are nested
	 * one level deeper.
	 */
	public void setWebView(){

		// user agent에 앱 식별 문자열을 추가.
		String userAgent = subWebView.getSettings().getUserAgentString();
		String add = userAgent + " APPMAKE-ANDROID";
		subWebView.getSettings().setUserAgentString(add);

		// 쿠키 설정
		CookieManager mCookieManager = CookieManager.getInstance();
		mCookieManager.setAcceptCookie(true);

		mCookieManager.setAcceptThirdPartyCookies(subWebView, true);

		// 디버깅
		WebView.setWebContentsDebuggingEnabled(AppUtils.isWebviewDebug());
		subWebView.getSettings().setAppCacheEnabled(true);
		// 파일 접근 허용
		subWebView.getSettings().setAllowFileAccess(true);
		// new window 기능
		subWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		subWebView.getSettings().setSupportMultipleWindows(true);

		// 웹뷰에서 사용하는 인코딩 설정
		subWebView.getSettings().setDefaultTextEncodingName("utf-8");
		subWebView.getSettings().setJavaScriptEnabled(true);
		subWebView.getSettings().setDomStorageEnabled(true);
		subWebView.getSettings().setDatabaseEnabled(true);
		subWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 확대 축소
		subWebView.getSettings().setUseWideViewPort(true);
		subWebView.getSettings().setBuiltInZoomControls(true);
		subWebView.getSettings().setDisplayZoomControls(false);
		subWebView.getSettings().setSupportZoom(true);
		subWebView.getSettings().setLoadWithOverviewMode(true);
		// 콘텐츠에 접근 허용
		subWebView.getSettings().setAllowContentAccess(true);
		// 캐시 기본 설정
		File cacheDirectory = context.getCacheDir();
		if(!cacheDirectory.exists()) cacheDirectory.mkdirs();
		subWebView.getSettings().setAppCachePath(cacheDirectory.getPath());
		// 캐시 사용
		subWebView.getSettings().setAppCacheEnabled(true);
		// 혼합 콘텐츠(https 페이지의 http 콘텐츠) 차단
		subWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		// 스크롤바 삭제
		subWebView.setHorizontalScrollBarEnabled(false);
		subWebView.setVerticalScrollBarEnabled(false);

		JsBridge ja = new JsBridge(context, subWebView);
		subWebView.addJavascriptInterface(ja, "android");

		// 웹뷰 셋팅
		subWebView.setWebViewClient(new PageClient(context,progressBar));
		subWebView.setWebChromeClient(new MyWebChromeClient(context, subWebView, progressBar, webViewLevel+1));

		// Swipe gestures are attached only when the GestureUI setting is "1", "2" or "Y".
		if("1".equals(AppUtils.getMyData(context,"GestureUI")) || "2".equals(AppUtils.getMyData(context,"GestureUI"))
				|| "Y".equals(AppUtils.getMyData(context,"GestureUI"))){
			SwipeGestureListener gestureListener = new SwipeGestureListener(context);
			GestureDetector gDetector = new GestureDetector(context, gestureListener);
			subWebView.setGestureDetector(gDetector);
		}


		setWebviewDownload();

	}

	/**
	 * For Content-Disposition `attachment; filename="r%20a.pdf"`, the start lands just past
	 * "filename=" (9 characters), and there is no later ';', so the whole tail is taken. The
	 * quotes are then stripped, giving r%20a.pdf, which is URL-decoded to "r a.pdf". Without a
	 * filename= part, the URL's last path segment is used, or else a name guessed from the URL and
	 * MIME type.
	 */
	public void setWebviewDownload(){
		subWebView.setDownloadListener(new DownloadListener(){
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimeType, long contentLength) {

				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri contentUrl = Uri.parse(url);
				String filepath = contentUrl.getLastPathSegment();
				if (filepath == null) filepath = URLUtil.guessFileName(url, null, mimeType);
				// lastIndexOf is used on the lowercased header, so the last filename= occurrence
				// wins, matched case-insensitively; the offset still indexes the original header,
				// since both strings have the same length.
				int startPoint = contentDisposition.toLowerCase().lastIndexOf("filename=");
				if (startPoint >= 0) {
					startPoint += 9;
					String filepathSource = contentDisposition.substring(startPoint);
					int endPoint = filepathSource.lastIndexOf(";");
					if (endPoint > 0) {
						filepath = filepathSource.substring(0, endPoint);
					} else {
						filepath = filepathSource;
					}
				}
				filepath =  filepath.replaceAll("\"", "");
				if (filepath != null && !"".equals(filepath)) {
					try {
						// A decode failure is only logged, and the undecoded name is kept.
						filepath = URLDecoder.decode(filepath, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 다운로드 폴더 밖으로 나가지 않도록 파일 이름만 쓴다.
				filepath = new File(filepath).getName();
				DownloadManager.Request request = new DownloadManager.Request(contentUrl);
				// DownloadManager makes its own request, so the page's cookies and user agent are
				// copied over for downloads that need the browsing session.
				request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
				request.addRequestHeader("User-Agent", userAgent);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setTitle(filepath);
				request.setDescription(url);
				request.setMimeType(mimeType);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filepath);

				request.setAllowedOverMetered(true);
				request.setAllowedOverRoaming(true);
				request.allowScanningByMediaScanner();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					request.setRequiresCharging(false);
				}

				dm.enqueue(request);

			}
		});

	}

	/**
	 * kind 1 yields a JPEG_*.jpg file, and any other value an VIDEO_*.mp4 file. createTempFile
	 * adds a unique part between prefix and suffix and creates the empty file in the cache
	 * directory.
	 */
	private File createMediaFile(int kind) throws IOException {
		// Create a temp image or video file in the cache dir
		String type;
		String ext;

		if(kind == 1) {
			type = "JPEG_";
			ext = ".jpg";
		}else{
			type = "VIDEO_";
			ext = ".mp4";
		}

		return File.createTempFile(
			type, /* prefix */
			ext, /* suffix */
			context.getCacheDir() /* directory */
		);
	}
	private void showFileChooserDialog() {

		imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (imageCaptureIntent.resolveActivity(context.getPackageManager()) != null) {
			// 카메라 앱이 있는 경우에만 이미지 파일 만들고 인텐트 담기
			try {
				File imageFile = createMediaFile(1);
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageFile);
				// The content URI put below replaces the earlier EXTRA_OUTPUT value, so the camera
				// app receives the URI, while MainWeb keeps the file: path for reading the capture
				// afterwards.
				Uri imageUri = FileProvider.getUriForFile(context,context.getPackageName() + ".fileprovider",imageFile);
				((MainWeb)context).setCameraPhotoPath("file:" + imageFile.getAbsolutePath());
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			} catch (IOException ex) {
				Log.e(getClass().getName(), "Unable to create Image File", ex);
				imageCaptureIntent = null;
			}
		}

		videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (videoCaptureIntent.resolveActivity(context.getPackageManager()) != null) {
			// 영상 앱이 있는 경우에만 영상 파일 만들고 인텐트 담기
			try {
				File videoFile = createMediaFile(2);
				videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,videoFile);
				Uri videoUri = FileProvider.getUriForFile(context,context.getPackageName() + ".fileprovider",videoFile);
				((MainWeb)context).setVideoPhotoPath("file:" + videoFile.getAbsolutePath());
				videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			} catch (IOException ex) {
				Log.e(getClass().getName(), "Unable to create Image File", ex);
				videoCaptureIntent = null;
			}
		}

		String fileType = ((MainWeb)context).getFileType();

		fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		// Lets the picker return several documents at once.
		fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
		fileIntent.setType(fileType);

		final List<String> listNames = new ArrayList<String>();
		final List<Drawable> listIcons = new ArrayList<Drawable>();
		if("video/*".equals(fileType)){
			listNames.add(context.getString(R.string.file_chooser_video));
			listIcons.add(context.getResources().getDrawable(R.drawable.ic_camcoder));
		}else if("image/*".equals(fileType)){
			listNames.add(context.getString(R.string.file_chooser_camera));
			listIcons.add(context.getResources().getDrawable(R.drawable.ic_camera));
		}else{
			listNames.add(context.getString(R.string.file_chooser_camera));
			listIcons.add(context.getResources().getDrawable(R.drawable.ic_camera));
			listNames.add(context.getString(R.string.file_chooser_video));
			listIcons.add(context.getResources().getDrawable(R.drawable.ic_camcoder));
		}
		listNames.add(context.getString(R.string.file_chooser_file));
		listIcons.add(context.getResources().getDrawable(R.drawable.ic_folder));

		// listNames and listIcons are parallel lists read by the same position, so they must stay
		// the same length and in the same order. Rows are recycled through the ViewHolder stored
		// in each view's tag.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_chooser, listNames) {
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				LayoutInflater inflater;

				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_chooser,
							null);
					holder = new ViewHolder();
					holder.icon = convertView
							.findViewById(R.id.ivIcon);
					holder.title = convertView
							.findViewById(R.id.tvTitle);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(listNames.get(position));
				holder.icon.setImageDrawable(listIcons.get(position));

				return convertView;
			}

			class ViewHolder {
				ImageView icon;
				TextView title;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.file_chooser_title));
		// The dialog is not cancelable, so this button is the only way out without choosing; it
		// clears the pending file callback.
		builder.setPositiveButton(context.getString(R.string.notice_close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((MainWeb)context).setFilePathCallbackNull();
				dialog.dismiss();
			}
		});

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {

					if ("image/*".equals(fileType)) {

						if (imageCaptureIntent != null) {
							((MainWeb) context).setCaptureType(0);
							((Activity) context).startActivityForResult(imageCaptureIntent, 1);
						}

					} else if ("video/*".equals(fileType)) {

						if (videoCaptureIntent != null) {
							((MainWeb) context).setCaptureType(1);
							((Activity) context).startActivityForResult(videoCaptureIntent, 1);
						}

					} else {

						if (imageCaptureIntent != null) {
							((MainWeb) context).setCaptureType(0);
							((Activity) context).startActivityForResult(imageCaptureIntent, 1);
						}

					}

				} else if(which == 1) {
					if("*/*".equals(fileType)){

						if(videoCaptureIntent != null) {
							((MainWeb)context).setCaptureType(1);
							((Activity) context).startActivityForResult(videoCaptureIntent, 1);
						}

					}else{

						if(fileIntent != null) {
							((MainWeb)context).setCaptureType(2);
							((Activity) context).startActivityForResult(fileIntent, 1);
						}

					}
				}else{

					if(fileIntent != null) {
						((MainWeb)context).setCaptureType(2);
						((Activity) context).startActivityForResult(fileIntent, 1);
					}

				}
				dialog.dismiss();
			}
		});


		final Dialog dialog = builder.create();
		// The size is applied after show(); 220 and 290 are converted by AppUtils.GetPx before
		// being set as pixel sizes.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());

		params.width = AppUtils.GetPx(context,220);
		params.height = AppUtils.GetPx(context,290);

		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * true attaches the slide-in-from-right animation and false the slide-out one; setAnimation
	 * only attaches the animation to the view.
	 */
	public void animate1(View view, boolean direction) {

		if (direction) {
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_in_right));
		} else {
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_out_right));
		}

	}

	public void animate2(View view, boolean direction) {

		if (direction) {
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_up));
		} else {
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_down));
		}

	}

	/**
	 * Scales and fades over 500 ms, inward for true and outward for false. Both end actions
	 * restore full alpha and scale, so a view hidden this way is left in its normal state for
	 * reuse.
	 */
	public void animate3(View view, boolean direction) {

		if (!direction) {
			view.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(500)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							view.setAlpha(1f);
							view.setScaleX(1f);
							view.setScaleY(1f);
						}
					}).start();
		} else {
			view.setAlpha(0f); view.setScaleX(0f); view.setScaleY(0f);
			view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							view.setAlpha(1f);
							view.setScaleX(1f);
							view.setScaleY(1f);
						}
					}).start();
		}

	}
}
