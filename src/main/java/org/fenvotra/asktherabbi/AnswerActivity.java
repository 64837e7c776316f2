/*
 * Shows one answer page: the URL comes from the "url" extra set by Main.showAnswer and is loaded
 * into a WebView, and the home button goes back.
 */
package org.fenvotra.asktherabbi;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenvotra.mobile.R;

public class AnswerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atr_activity_answer);

        ActionBar actBar = getSupportActionBar();
        // Shows the up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        actBar.setDisplayHomeAsUpEnabled(true);
        actBar.setDisplayShowTitleEnabled(false);

        // getStringExtra returns null when the caller put no "url" extra.
        String url = getIntent().getStringExtra("url");

        WebView wv = findViewById(R.id.webView);

        // keep all navigation inside this WebView
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        wv.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
