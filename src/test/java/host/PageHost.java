/*
 * A Robolectric shadow for WebView that tests fetch with of(view). Both loadUrl overloads go
 * through the header variant. That variant records the URL and, for http URLs only, adds a history
 * entry and later calls the page and chrome clients. scripts and page then read that record.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The browser engine's part, which Robolectric leaves out: every URL a web view is told to load is
 * kept in order (scripts included), and a web page "loads" as on a device, through the page
 * client's and chrome client's callbacks.
 */
@Implements(WebView.class)
public class PageHost extends ShadowWebView {
    /**
     * Every loaded URL in call order, javascript: ones included; this class never clears it.
     */
    public final List<String> loaded = new ArrayList<>();
    @RealObject
    private WebView self;

    public static PageHost of(WebView view) {
        return (PageHost) Shadow.extract(view);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Routes through the header overload so both forms are recorded the same way.
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        loaded.add(url);
        // javascript: and other non-http URLs are only recorded; they get no history entry and no
        // callbacks.
        if (url.startsWith("http")) {
            pushEntryToHistory(url);
            // Posted rather than run at once, so the callbacks arrive on a later looper turn, as a
            // real load would, in the order started, progress 100, finished.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getWebViewClient() != null) getWebViewClient().onPageStarted(self, url, null);
                if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(self, 100);
                if (getWebViewClient() != null) getWebViewClient().onPageFinished(self, url);
            });
        }
    }

    /** The scripts run in the page so far that contain the text. */
    public List<String> scripts(String containing) {
        List<String> found = new ArrayList<>();
        for (String url : loaded) if (url.startsWith("javascript:") && url.contains(containing)) found.add(url);
        return found;
    }

    /** The last web page (not script) loaded. */
    public String page() {
        // Searching backward returns the newest non-script URL, or null when nothing or only
        // scripts were loaded.
        for (int i = loaded.size() - 1; i >= 0; i--) if (!loaded.get(i).startsWith("javascript:")) return loaded.get(i);
        return null;
    }
}
