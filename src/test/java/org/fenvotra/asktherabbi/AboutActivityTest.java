/*
 * Builds AboutActivity through its whole start-up and checks three things: its action-bar title,
 * that the feedback button starts an ACTION_VIEW intent for a fixed feedback URL, and that the
 * home item finishes it. Robolectric records started intents without launching them, and the test
 * reads them back with getNextStartedActivity.
 */
package org.fenvotra.asktherabbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.fenvotra.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void feedbackButtonSendsTheFeedbackPageOutAndHomeGoesBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.mi_about), about.getSupportActionBar().getTitle());

        about.findViewById(R.id.feedbackBtn).performClick();
        Intent feedback = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("http://m.outreach.example/tools/feedback_cdo/subject/ATR+Android+Feedback",
                feedback.getDataString());

        // android.R.id.home is the id the action bar gives its up button.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }
}
