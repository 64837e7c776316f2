/*
 * Hosts the main screen: an HTML5WebView showing one of several string-resource URLs, a navigation
 * drawer, and a FAQ list filled from handleXML. onCreate picks the start page and restores or
 * loads it. changeLang then applies the device language, and updateTexts builds the list after
 * waiting for the loader thread. Tapping an item opens AnswerActivity with its link.
 */
package org.fenvotra.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.fenvotra.asktherabbi.AboutActivity;
import org.fenvotra.asktherabbi.AnswerActivity;
import org.fenvotra.asktherabbi.FAQStruct;
import org.fenvotra.asktherabbi.handleXML;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Days;

public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	private HTML5WebView mWebView;
	/**
	 * String resource id of the page on show. Menu choices reassign it so refresh and the daily
	 * reload reopen the same page.
	 */
	private int _CurrentUrlResId = R.string.zmanim_url;
	/**
	 * Epoch milliseconds of the last RefreshWebView call; 0 means the page was restored rather
	 * than loaded.
	 */
	private long lastLoad;
    /**
     * Static reference used by urlRedirect and downloadRedirect; each new instance overwrites it.
     */
    private static Activity mActivity;

    private handleXML myXML = null;

    @Override
    public void onResume(){
        super.onResume();

        // Reloads after at least one whole day since the last load. Example: loaded at 10:00,
        // resuming next day at 09:59 gives 0 days and no reload, while 10:00 gives 1. A restored
        // page keeps lastLoad at 0 and is skipped.
        if(lastLoad > 0 && Days.daysBetween(new DateTime(lastLoad), new DateTime()).getDays() > 0)
            RefreshWebView(this, _CurrentUrlResId);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mActivity = this;

        Intent intent = getIntent();

        // A launching intent may choose the start page by resource id. Without the extra it falls
        // back to rabbigordon_url, replacing the field's initial value.
        if(intent != null)
            _CurrentUrlResId = intent.getIntExtra("org.fenvotra.android.UrlId", R.string.rabbigordon_url);

        mWebView = new HTML5WebView(this);

		if (savedInstanceState != null)
			mWebView.restoreState(savedInstanceState);
		else
			RefreshWebView(this, _CurrentUrlResId);


        // The drawer and list views exist only once this content view is set, so the listener and
        // changeLang must come after it.
        setContentView(mWebView.getLayout());
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        changeLang(Locale.getDefault().getLanguage());
	}

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The daily quote item does nothing. Every choice, handled or not, closes the drawer and
        // reports the event as consumed.
        if (id == R.id.mi_daily_quote) {

        } else if (id == R.id.mi_more_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("http://m.outreach.example/apps?sc=a555"));
            startActivity(intent);

        } else if (id == R.id.mi_donate) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://donate.outreach.example/tools/donate/donate_cdo/aid/161548/sc/ATR_Android"));
            startActivity(intent);
        } else if (id == R.id.mi_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    public void showAnswer(String url){
        Intent intent = new Intent(this, AnswerActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);

        Log.d("CLICK_ITEM", "URL: " + url);
    }

    /**
     * An empty language code leaves the locale alone and skips updateTexts, so no FAQ list is
     * built. Otherwise the default locale changes first, and handleXML uses it to name the cache
     * file.
     */
    public void changeLang(String lang) {
        if (lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);//Set Selected Locale
        Locale.setDefault(myLocale);//set new locale as default
        Configuration config = new Configuration();//get Configuration
        config.locale = myLocale;//set config locale as selected locale
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());//Update the config
        updateTexts();//Update texts according to locale
    }

    private void updateTexts() {
        try {
            ((TextView) findViewById(R.id.textView)).setText(R.string.main_recentQ);
            ((Button) findViewById(R.id.button)).setText(R.string.main_askQBtn);

            final ListView lv = findViewById(R.id.faqListView);
            // Each call starts a new loader thread and replaces the previous instance.
            myXML = new handleXML(getResources().getString(R.string.res_URL), getCacheDir());
            // wait for the loader thread to finish
            while(myXML != null && myXML.loading);
            // The spin above blocks this thread until the loader clears loading. An empty or
            // missing list, from no network and no cache or a parse failure, shows an alert
            // instead.
            if(myXML != null     && myXML.faqs != null && myXML.faqs.size() != 0){
                refreshListView(lv);
            } else{
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setMessage(getResources().getString(R.string.main_QUnvailable));
                alertDialog.show();
            }
        } catch (Exception e){}
    }

    /**
     * The adapter shows each FAQStruct through toString, which gives its title, and a tap passes
     * that item's link to showAnswer.
     */
    public void refreshListView(ListView lv){
        ArrayAdapter<FAQStruct> arrayAdapter = new ArrayAdapter<>
                (this, R.layout.atr_custom_list_item, handleXML.faqs);

        lv.setAdapter(arrayAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAnswer(((FAQStruct) parent.getItemAtPosition(position)).link);
            }
        });
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	@Override
    public void onStop(){
        super.onStop();

        mWebView.stopLoading();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a custom view shown by mWebView and is consumed; otherwise normal back
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.inCustomView()) {
			mWebView.hideCustomView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles item selections on the menu
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Home, locate, zmanim and shabbat also store their page as current, so later refreshes
		// reload it; unknown items return false.
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			RefreshWebView(this, _CurrentUrlResId);
			return true;
		case R.id.menu_home:
			RefreshWebView(this, _CurrentUrlResId = R.string.home_url);
			return true;
		case R.id.menu_locate:
			RefreshWebView(this, _CurrentUrlResId = R.string.locate_url);
			return true;
		case R.id.menu_zmanim:
			RefreshWebView(this, _CurrentUrlResId = R.string.zmanim_url);
			return true;
		case R.id.menu_shabbat:
			RefreshWebView(this, _CurrentUrlResId = R.string.candlelighting_url);
			return true;
		
		case R.id.menu_preferences: {
			Intent i = new Intent();
			i.setClass(this, Preferences.class);
			startActivity(i);
			return true;
		}
		}
		return false;
	}

	/**
	 * Loads the page and stamps lastLoad, which onResume checks for the daily reload.
	 */
	public void RefreshWebView(Context ctx, int urlResId) {
		mWebView.loadUrl(getString(urlResId));
		lastLoad = DateTimeUtils.currentTimeMillis();
	}

    /**
     * Launches the viewer through the last created Main and does nothing before one exists.
     */
    public static void urlRedirect(String url) {
        Uri uri = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mActivity != null){
            mActivity.startActivity(launchBrowser);
        }
    }

    /**
     * Like urlRedirect, but also sets the MIME type so the system can choose an app for that
     * content type.
     */
    public static void downloadRedirect(String url, String mimetype) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse(url), mimetype);
        if (mActivity != null) {
            mActivity.startActivity(intent);
        }
    }
}
