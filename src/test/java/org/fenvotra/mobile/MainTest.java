package org.fenvotra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.fenvotra.mobile");
    }

    static Main start(Intent intent) {
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    static WebView webView(Main main) {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.main_content);
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    static ShadowWebView web(Main main) {
        return shadowOf(webView(main));
    }

    @Test
    public void startLoadsTheStartPageOrTheExtrasOrRestoresTheSavedOne() {
        Main main = start(launcher());
        assertEquals(main.getString(R.string.rabbigordon_url), web(main).getLastLoadedUrl());

        ActivityController<Main> other = Robolectric.buildActivity(Main.class,
                launcher().putExtra("org.fenvotra.android.UrlId", R.string.locate_url)).setup();
        String locate = main.getString(R.string.locate_url);
        assertEquals(locate, web(other.get()).getLastLoadedUrl());

        // Robolectric loads no page, so the history that a load leaves is written here.
        web(other.get()).pushEntryToHistory(locate);
        Bundle saved = new Bundle();
        other.pause().saveInstanceState(saved);
        ActivityController<Main> restored = Robolectric.buildActivity(Main.class, launcher()).setup(saved);
        // The launcher intent alone would load rabbigordon_url.
        assertEquals(locate, webView(restored.get()).getUrl());
    }

    @Test
    public void menuLoadsItsPageAndRefreshReloadsIt() {
        Main main = start(launcher());
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_zmanim)));
        assertEquals(main.getString(R.string.zmanim_url), web(main).getLastLoadedUrl());

        webView(main).loadUrl("http://m.outreach.example/elsewhere");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        assertEquals(main.getString(R.string.zmanim_url), web(main).getLastLoadedUrl());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_preferences));
        assertEquals(Preferences.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customViewCoversTheScreenUntilBack() {
        Main main = start(launcher());
        View video = new View(main);
        boolean[] hidden = {false};
        web(main).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.isShown());
        assertFalse(webView(main).isShown());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(hidden[0]);
        assertFalse(video.isShown());
        assertTrue(webView(main).isShown());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherLinksAndDownloadsLeaveForAnApp() {
        Main main = start(launcher());
        WebView view = webView(main);
        assertFalse(web(main).getWebViewClient().shouldOverrideUrlLoading(view, "https://m.outreach.example/x"));
        assertNull(shadowOf(main).getNextStartedActivity());

        assertTrue(web(main).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:rabbi@outreach.example"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:rabbi@outreach.example", mail.getDataString());

        web(main).getDownloadListener().onDownloadStart("http://m.outreach.example/a.pdf", "", "",
                "application/pdf", 10);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals("http://m.outreach.example/a.pdf", download.getDataString());
        assertEquals("application/pdf", download.getType());
    }
}
