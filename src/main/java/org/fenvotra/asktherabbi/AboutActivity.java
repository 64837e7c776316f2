/*
 * Shows the about screen with a logo and title in the action bar. Its button opens a feedback page
 * in an outside app, and the home button returns to the previous screen.
 */
package org.fenvotra.asktherabbi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import org.fenvotra.mobile.R;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atr_activity_about);

        ActionBar actBar = getSupportActionBar();
        actBar.setLogo(R.drawable.ic_about_logo);
        actBar.setDisplayUseLogoEnabled(true);
        actBar.setDisplayShowHomeEnabled(true);
        actBar.setTitle(R.string.mi_about);
    }

    public void onFeedBackBtnClick(View v) {
        // ACTION_VIEW with an http URL lets the system pick a browser to open the feedback form.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://m.outreach.example/tools/feedback_cdo/subject/ATR+Android+Feedback"));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The home button acts like back and closes this screen. Other items get the default
            // handling, and its result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


}
