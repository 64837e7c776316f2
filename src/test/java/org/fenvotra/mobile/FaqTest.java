/*
 * Drives Main's FAQ list against FeedServer, which is started on a free port in a temporary folder
 * for each test. The test reaches it by setting http.proxyPort to the server's port. The port held
 * before is kept as offlinePort and stands for having no feed, so a test switches to it to be
 * offline and stopServer puts it back. Each test writes the RSS file where a request for res_URL
 * lands, then checks the list rows and the English cache file.
 */
package org.fenvotra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.fenvotra.asktherabbi.AnswerActivity;
import org.fenvotra.asktherabbi.handleXML;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import feed.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    @Rule
    public TemporaryFolder site = new TemporaryFolder();

    private ServerSocket server;
    private File feed;
    private String offlinePort;

    @Before
    public void startServer() throws IOException {
        // faqs is static and keeps what an earlier test in this JVM loaded.
        handleXML.faqs = null;
        // Port 0 makes the system pick a free port, read back through getLocalPort.
        server = FeedServer.start(site.getRoot(), 0);
        offlinePort = System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        // Only the URL's path is used, because the server maps a path onto its folder whatever the
        // host. For example, a res_URL ending in /x/list.xml gives root/x/list.xml.
        String path = new URL(RuntimeEnvironment.getApplication().getString(R.string.res_URL)).getPath();
        feed = new File(site.getRoot(), path);
        feed.getParentFile().mkdirs();
    }

    @After
    public void stopServer() throws IOException {
        server.close();
        System.setProperty("http.proxyPort", offlinePort);
    }

    private String writeFeed(String... titles) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss><channel><title>Feed</title>");
        for (int i = 0; i < titles.length; i++)
            xml.append("<item><title>").append(titles[i]).append("</title><link>http://m.outreach.example/a/")
                    .append(i).append("</link><description>d</description></item>");
        String text = xml.append("</channel></rss>").toString();
        Files.write(feed.toPath(), text.getBytes("UTF-8"));
        return text;
    }

    /**
     * Joins each adapter item's string with ';', giving for example "First?;Second?;", or "" when
     * the list has no adapter.
     */
    private static String rows(Main main) {
        ListView list = main.findViewById(R.id.faqListView);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            titles.append(list.getAdapter().getItem(i)).append(';');
        return titles.toString();
    }

    /**
     * list_en.xml in the cache directory is the cached English feed.
     */
    private static String cache(Main main) throws IOException {
        return new String(Files.readAllBytes(new File(main.getCacheDir(), "list_en.xml").toPath()), "UTF-8");
    }

    @Test
    public void startListsTheFeedAndCachesIt() throws IOException {
        String text = writeFeed("First?", "Second?");
        Main main = MainTest.start(MainTest.launcher());
        assertEquals("First?;Second?;", rows(main));
        assertEquals(text, cache(main));

        // The server now holds a new feed, yet after changeLang("") both the rows and the cache
        // must still be the first ones.
        writeFeed("Changed?");
        main.changeLang("");
        assertEquals("First?;Second?;", rows(main));
        assertEquals(text, cache(main));
    }

    @Test
    public void noDataAlertsAndAFailedFetchKeepsTheCache() throws IOException {
        // setProperty returns the server's port, so it can be restored once the offline start has
        // been checked.
        String serverPort = System.setProperty("http.proxyPort", offlinePort);
        Main main = MainTest.start(MainTest.launcher());
        assertEquals(main.getString(R.string.main_QUnvailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        System.setProperty("http.proxyPort", serverPort);
        String text = writeFeed("Kept?");
        // Unlike "" above, "en" is expected to fetch again and show the new feed.
        main.changeLang("en");
        assertEquals("Kept?;", rows(main));

        // A 404 leaves the cache as it was; so does being offline.
        feed.delete();
        main.changeLang("en");
        assertEquals(text, cache(main));
        assertEquals("Kept?;", rows(main));

        // Offline again, so "Unseen?" must never reach the list.
        System.setProperty("http.proxyPort", offlinePort);
        writeFeed("Unseen?");
        main.changeLang("en");
        assertEquals("Kept?;", rows(main));
    }

    @Test
    public void aRowOpensItsAnswerInsideTheAnswerScreen() throws IOException {
        writeFeed("First?", "Second?");
        Main main = MainTest.start(MainTest.launcher());
        ListView list = main.findViewById(R.id.faqListView);
        // Position 1 is the second row, whose link is .../a/1.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent answer = shadowOf(main).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());

        AnswerActivity screen = Robolectric.buildActivity(AnswerActivity.class, answer).setup().get();
        WebView page = screen.findViewById(R.id.webView);
        assertEquals("http://m.outreach.example/a/1", shadowOf(page).getLastLoadedUrl());
        // False means the link stays in the answer screen's web view, and the null next activity
        // shows that nothing was launched.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.outreach.example/b"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }
}
