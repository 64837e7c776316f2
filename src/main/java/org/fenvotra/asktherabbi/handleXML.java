/*
 * Fetches an XML list of FAQ items on a background thread, caches it per language, then parses the
 * cached copy into the static faqs list. The constructor starts the thread at once. The download
 * runs only when a probe request succeeds, but the cache is read either way, so an older copy
 * still gives items offline. Callers wait for the volatile loading flag to turn false and then
 * read faqs, which each parse replaces with a new list.
 */
package org.fenvotra.asktherabbi;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class handleXML {
    /**
     * Shared by every instance and read by Main through the class; null until a parse reaches
     * START_DOCUMENT.
     */
    public static ArrayList<FAQStruct> faqs = null;

    private XmlPullParserFactory xmlFactoryObject;
    // stays true while loading is in progress, set to false when done
    public volatile boolean loading = true;
    private String urlString = null;
    private File cacheDir = null;

    private String LOG_TAG = "myLogs";

    /**
     * Loading starts at once, and callers poll loading until it turns false. Success, an
     * absent or empty cache, and parse errors all clear it.
     */
    public handleXML(String url, File cDir){
        this.urlString = url;
        this.cacheDir = cDir;

        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                Boolean connResult = false;

                // Named by the default locale's language, e.g. "list_en.xml" for English, so each
                // language keeps its own cache.
                File file = new File(cacheDir, "list_"+ Locale.getDefault().getLanguage() +".xml");

                try{
                    if(isInternetAvailable()) {
                        URL url = new URL(urlString);
                        conn = (HttpURLConnection) url.openConnection();
                        // Times are in milliseconds: up to 10 s to connect and 5 s between reads.
                        // A timeout throws and is caught below, leaving connResult false.
                        conn.setReadTimeout(5000 /* milliseconds */);
                        conn.setConnectTimeout(10000 /* milliseconds */);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);


                        conn.connect();
                        // Only a 200 response is downloaded; any other code just disconnects and
                        // falls through to the cache.
                        connResult = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                    }
                } catch(Exception e){
                    e.printStackTrace();
                } finally {
                    // The finally block runs whether the request succeeded or threw, so the cache
                    // read below happens in both cases.
                    if(conn != null && connResult) {
                        // The bytes go to a side file that replaces the cache only once complete,
                        // so a cut download leaves the previous cache as it was.
                        File part = new File(cacheDir, file.getName() + ".part");
                        try {
                            Log.d("GETTING_DATA", "from: " + urlString);
                            is = conn.getInputStream();

                            // Example: for "list_en.xml" the bytes go first to "list_en.xml.part".
                            fos = new FileOutputStream(part);
                            final int bufSize = 1024;
                            byte[] buf = new byte[bufSize];
                            int count;
                            while ((count = is.read(buf)) != -1) {
                                fos.write(buf, 0, count);
                            }

                            fos.close();
                            is.close();
                            part.renameTo(file);

                            conn.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Closes whatever was opened before the failure and deletes the
                            // partial side file, keeping the earlier cache intact.
                            try { if (fos != null) fos.close(); } catch (IOException ignored) {}
                            try { if (is != null) is.close(); } catch (IOException ignored) {}
                            part.delete();
                            conn.disconnect();
                        }
                    } else if (conn != null) {
                        conn.disconnect();
                    }

                    //read offline file
                    FileInputStream fis = null;
                    try {
                        // An absent or empty cache skips parsing and clears loading here, leaving
                        // faqs as it was.
                        if ( file.exists() && file.length()>0) {
                            Log.d("GETTING_DATA", "file: list_" + Locale.getDefault().getLanguage() + ".xml");
                            fis = new FileInputStream(file);

                            xmlFactoryObject = XmlPullParserFactory.newInstance();
                            XmlPullParser myparser = xmlFactoryObject.newPullParser();

                            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                            myparser.setInput(fis, null);

                            // The parser clears loading itself on both success and error; fis is
                            // closed only when it returns normally.
                            parseXMLAndStoreIt(myparser);

                            fis.close();
                        } else {
                            loading = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers failures opening the file or creating the parser, so waiting
                        // callers are still released.
                        loading = false;
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Probes connectivity with a short GET to a public site. It gives true only on a 200 within 2
     * s to connect and 1 s to read; any exception, such as a timeout or no network, gives false.
     */
    public boolean isInternetAvailable() {
        try {
            URL url = new URL("http://google.com");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(1000 /* milliseconds */);
            conn.setConnectTimeout(2000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // Starts the query
            conn.connect();
            boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            conn.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Walks the parser's events until END_DOCUMENT and builds one FAQStruct per item element.
     * START_DOCUMENT starts a fresh list, an item START_TAG makes a new struct, and TEXT remembers
     * the latest text. An END_TAG of title, link or description copies that text into the current
     * struct, and an item END_TAG appends the struct. Example:
     * <item><title>A</title><link>u</link></item> gives name "A", link "u", descr "".
     */
    private void parseXMLAndStoreIt(XmlPullParser xpp) {
        String name;

        FAQStruct faq = null;
        // Holds the most recent TEXT event, so an element with no text of its own takes the text
        // that came before it.
        String text = "";

        try {
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.d(LOG_TAG, "START_DOCUMENT");
                        faqs = new ArrayList<>();
                        break;
                    // START_TAG: begin of the tag
                    case XmlPullParser.START_TAG:
                        name = xpp.getName();
                        Log.d(LOG_TAG, "START_TAG: name = " + name + ", depth = " + xpp.getDepth() + ", attrCount = " + xpp.getAttributeCount());
                        String tmp = "";
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            tmp = tmp + xpp.getAttributeName(i) + " = " + xpp.getAttributeValue(i) + ", ";
                        }

                        if (!TextUtils.isEmpty(tmp)) {
                            Log.d(LOG_TAG, "Attributes: " + tmp);
                        }

                        if(name.equals("item")){
                            faq = new FAQStruct();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        Log.d(LOG_TAG, "text = " + text);
                        break;

                    case XmlPullParser.END_TAG:
                        name = xpp.getName();

                        // The faq null checks skip title, link and description elements that
                        // appear outside an item element.
                        if(name.equals("title") && faq != null){
                            faq.name = text;
                        } else if(name.equals("link") && faq != null){
                            faq.link = text;
                        } else if(name.equals("description") && faq != null){
                            faq.descr = text;
                        } else if(name.equals("item")){
                            faqs.add(faq);

                            faq = null;
                        }

                        Log.d(LOG_TAG, "END_TAG: name = " + name);
                        break;

                    default:
                        break;
                }
                xpp.next();
            }
            // Cleared only after the whole list is built, so a caller waiting on this flag reads a
            // complete faqs.
            this.loading = false;

            Log.d(LOG_TAG, "END_DOCUMENT");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            this.loading = false;
        } catch (IOException e) {
            e.printStackTrace();
            this.loading = false;
        }
    }
}
