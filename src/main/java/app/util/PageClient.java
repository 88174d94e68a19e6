/*
 * Tied to one activity context and one progress bar. The bar is shown at a page start only if the
 * option allows it and hidden at every finish. Finished pages are passed on only while the MainWeb
 * is still alive.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.welterex.m.browser.MainWeb;

/**
 * The web views' client: shows the progress bar while a page loads and reports a finished page
 * to MainWeb.savePageInfo.
 */
public class PageClient extends WebViewClient {
    private final Context context;
    private final ProgressBar progressBar;

    public PageClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The bar shows only when HideProgressBar is exactly "N". A missing option gives "", which
        // keeps it hidden.
        if ("N".equals(AppUtils.getMyData(context, "HideProgressBar"))) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        // Skipped while the activity is finishing, so a closing screen doesn't record a page.
        if (context instanceof MainWeb && !((Activity) context).isFinishing()) {
            ((MainWeb) context).savePageInfo(url, view.getTitle());
        }
    }
}
