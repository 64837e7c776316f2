/*
 * Builds the main screen around itself: the constructor inflates R.layout.main, puts this view
 * into main_content and installs a chrome client, a web view client and a download listener. The
 * layout is shown only once the tree from getLayout() is attached somewhere. mCustomView is the
 * one piece of state shared by the two chrome callbacks, inCustomView and hideCustomView. It is
 * non-null exactly while a custom view covers the screen, which lets the owning activity ask
 * whether it is in full-screen and leave it, as MainTest does on back.
 */
package org.fenvotra.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The main screen's web view. It lays out the main screen and places itself in it, shows a page's
 * custom view (an HTML5 video going full-screen) over the content, and hands links that it can't
 * show and downloads to Main.
 */
public class HTML5WebView extends WebView {

    /**
     * Inflated with a null parent, so it has no parent until a caller attaches it.
     */
    private View mLayout;
    private View mContentView;
    private FrameLayout mCustomViewContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private WebChromeClient mChromeClient;

    public HTML5WebView(Context context) {
        super(context);

        mLayout = LayoutInflater.from(context).inflate(R.layout.main, null);
        // main_content is cast to LinearLayout below, and this view joins it with height 0 and
        // weight 1, so it fills whatever height main_content's other children leave.
        mContentView = mLayout.findViewById(R.id.main_content);
        mCustomViewContainer = mLayout.findViewById(R.id.fullscreen_custom_content);
        ((LinearLayout) mContentView).addView(this,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // The site's pages are HTML5 and need JavaScript.
        getSettings().setJavaScriptEnabled(true);

        mChromeClient = new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The view and callback are kept so that onHideCustomView can remove this exact
                // view and tell the page it was hidden.
                mCustomView = view;
                mCustomViewCallback = callback;
                mCustomViewContainer.addView(view);
                mCustomViewContainer.setVisibility(View.VISIBLE);
                // GONE hides the whole main_content column, this web view included, so only the
                // custom view is seen.
                mContentView.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                // A hide with nothing shown, or a second hide, returns here; mCustomViewCallback
                // is never touched in that case.
                if (mCustomView == null)
                    return;
                mCustomViewContainer.removeView(mCustomView);
                mCustomViewContainer.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                // Cleared before the callback runs, so inCustomView already reports false while
                // the page reacts.
                mCustomView = null;
                mCustomViewCallback.onCustomViewHidden();
            }
        };
        setWebChromeClient(mChromeClient);

        // Web pages stay in this view; any other link (mailto:, tel:, market: ...) goes to an app.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:"))
                    return false;
                Main.urlRedirect(url);
                return true;
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Only the URL and MIME type go on; the user agent, content disposition and length
                // are dropped.
                Main.downloadRedirect(url, mimetype);
            }
        });
    }

    public View getLayout() {
        return mLayout;
    }

    /**
     * True from onShowCustomView until the next onHideCustomView.
     */
    public boolean inCustomView() {
        return mCustomView != null;
    }

    /**
     * Goes through the chrome client's own method, so the page's callback runs just as when the
     * page ends full-screen itself.
     */
    public void hideCustomView() {
        mChromeClient.onHideCustomView();
    }
}
