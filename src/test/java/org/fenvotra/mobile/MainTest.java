/*
 * Starts Main the way the launcher does and checks its web view: which page a start loads, the
 * menu and refresh, full-screen video and back, links and downloads handed to other apps, the
 * daily reload on resume, and the navigation drawer. The static helpers are shared with FaqTest.
 * webView assumes the page view is main_content's last child, which HTML5WebView's addView gives
 * it. Started activities are read back through shadowOf(...).getNextStartedActivity rather than
 * run.
 */
package org.fenvotra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.fenvotra.asktherabbi.AboutActivity;
import org.joda.time.DateTimeUtils;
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

    /**
     * The same launch intent the package manager gives the home screen.
     */
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.fenvotra.mobile");
    }

    /**
     * setup runs create, start, post-create, resume and makes the activity visible.
     */
    static Main start(Intent intent) {
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    static WebView webView(Main main) {
        ViewGroup content = main.findViewById(R.id.main_content);
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    static ShadowWebView web(Main main) {
        return shadowOf(webView(main));
    }

    @Test
    public void startLoadsTheStartPageOrTheExtrasOrRestoresTheSavedOne() {
        Main main = start(launcher());
        assertEquals(main.getString(R.string.rabbigordon_url), web(main).getLastLoadedUrl());

        // The extra carries a string resource id, not a URL; Main is expected to load that string.
        ActivityController<Main> other = Robolectric.buildActivity(Main.class,
                launcher().putExtra("org.fenvotra.android.UrlId", R.string.locate_url)).setup();
        String locate = main.getString(R.string.locate_url);
        assertEquals(locate, web(other.get()).getLastLoadedUrl());

        // Robolectric loads no page, so the history that a load leaves is written here.
        web(other.get()).pushEntryToHistory(locate);
        Bundle saved = new Bundle();
        // Saved as Android saves it, after pause; the bundle is then given to a fresh activity's
        // setup.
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
        // Refresh must load zmanim_url, the page the menu chose, and not the elsewhere page loaded
        // since.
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
        // The lambda is the CustomViewCallback, and hidden[0] records that onCustomViewHidden ran.
        web(main).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.isShown());
        // isShown is false because main_content, the web view's parent, is GONE.
        assertFalse(webView(main).isShown());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed, returning true, and only leaves full-screen; the activity
        // keeps running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(hidden[0]);
        assertFalse(video.isShown());
        assertTrue(webView(main).isShown());
        assertFalse(main.isFinishing());

        // With no custom view left, a full down-and-up back now finishes Main.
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

        // The user agent and content disposition are empty; only the URL and MIME type must reach
        // the intent.
        web(main).getDownloadListener().onDownloadStart("http://m.outreach.example/a.pdf", "", "",
                "application/pdf", 10);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals("http://m.outreach.example/a.pdf", download.getDataString());
        assertEquals("application/pdf", download.getType());
    }

    @Test
    public void resumeReloadsTheCurrentPageOnceADayHasPassed() {
        long start = 1700000000000L;
        // Joda's clock is pinned to a fixed value so the test can step time forward exactly.
        DateTimeUtils.setCurrentMillisFixed(start);
        try {
            ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launcher()).setup();
            Main main = controller.get();
            main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_shabbat));
            // The current page is moved away from the Shabbat menu page.
            webView(main).loadUrl("http://m.outreach.example/elsewhere");

            DateTimeUtils.setCurrentMillisFixed(start + Duration.ofHours(23).toMillis());
            // After 23 hours, resume must leave the current page alone.
            controller.pause().resume();
            assertEquals("http://m.outreach.example/elsewhere", web(main).getLastLoadedUrl());

            DateTimeUtils.setCurrentMillisFixed(start + Duration.ofHours(25).toMillis());
            controller.pause().resume();
            // After 25 hours the Shabbat menu's page is loaded again, not the elsewhere page, so
            // the reload returns to the menu's page. The exact threshold lies somewhere between 23
            // and 25 hours and is not pinned down here.
            assertEquals(main.getString(R.string.candlelighting_url), web(main).getLastLoadedUrl());
        } finally {
            // The clock is released even on failure, so later tests see real time.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void drawerItemsOpenTheirPagesAndCloseTheDrawer() {
        Main main = start(launcher());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.mi_daily_quote, R.id.mi_more_apps, R.id.mi_donate, R.id.mi_about};
        // For each item, the expected outcome is null when nothing is started, the data URL for a
        // view intent, or the class name for About.
        String[] started = {null, "http://m.outreach.example/apps?sc=a555",
                "https://donate.outreach.example/tools/donate/donate_cdo/aid/161548/sc/ATR_Android",
                AboutActivity.class.getName()};
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            // Runs the item as if it were tapped; true means it was handled.
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            // Robolectric runs the drawer's closing animation only when it is driven.
            for (int step = 0; step < 50; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                drawer.computeScroll();
            }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent next = shadowOf(main).getNextStartedActivity();
            // Turns the started intent into a string comparable with started[i], choosing in the
            // same order as started lists them.
            assertEquals(started[i], next == null ? null
                    : next.getData() != null ? next.getDataString() : next.getComponent().getClassName());
        }
        assertFalse(main.isFinishing());
    }
}
