package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.welterex.m.browser.MainWeb;

import java.net.URISyntaxException;

/**
 * The web views' client: web pages load in the view; tel:, sms:, mailto:, market: and intent:
 * links go to the apps that handle them. A finished page is reported to MainWeb.savePageInfo.
 */
public class PageClient extends WebViewClient {
    private final Context context;
    private final ProgressBar progressBar;

    public PageClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("javascript")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("blob")) {
            return false;
        }
        try {
            if (scheme.equals("intent")) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    String fallback = intent.getStringExtra("browser_fallback_url");
                    if (fallback != null) {
                        view.loadUrl(fallback);
                    } else if (intent.getPackage() != null) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
                    }
                }
            } else if (scheme.equals("tel")) {
                context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
            } else if (scheme.equals("mailto") || scheme.equals("sms") || scheme.equals("smsto")) {
                context.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (ActivityNotFoundException | URISyntaxException e) {
            AppUtils.PrintLogInfo("no app for " + url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if ("N".equals(AppUtils.getMyData(context, "HideProgressBar"))) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        if (context instanceof MainWeb && !((Activity) context).isFinishing()) {
            ((MainWeb) context).savePageInfo(url, view.getTitle());
        }
    }
}
