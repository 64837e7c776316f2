/*
 * Checks that the Preferences screen's zip override survives round trips through the shared
 * preferences file "Fenvotra.org". Choosing the zip option enables the text field, leaving the
 * screen stores the typed zip under ZipOverride, and choosing auto removes the key. A new screen
 * then reads the stored state back into the radio buttons and the field.
 */
package org.fenvotra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * This must be the same file and mode that Preferences uses, or the assertions would read a
     * different store.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Fenvotra.org", Context.MODE_PRIVATE);
    }

    @Test
    public void zipOptionEnablesTheFieldAndLeavingStoresOrRemovesIt() {
        ActivityController<Preferences> first = Robolectric.buildActivity(Preferences.class).setup();
        EditText zip = first.get().findViewById(R.id.txtZip);
        // With no stored zip the screen starts in auto mode, so the field is disabled.
        assertFalse(zip.isEnabled());
        first.get().findViewById(R.id.rdoZip).performClick();
        assertTrue(zip.isEnabled());
        zip.setText("10001");
        // The value is stored on pause, not as it is typed.
        first.pause();
        assertEquals("10001", prefs().getString("ZipOverride", null));

        ActivityController<Preferences> again = Robolectric.buildActivity(Preferences.class).setup();
        assertTrue(((RadioButton) again.get().findViewById(R.id.rdoZip)).isChecked());
        assertEquals("10001", ((EditText) again.get().findViewById(R.id.txtZip)).getText().toString());
        again.get().findViewById(R.id.rdoAuto).performClick();
        again.pause();
        // Auto removes the key entirely rather than storing an empty zip.
        assertFalse(prefs().contains("ZipOverride"));

        // Even an empty stored zip means the override is on.
        prefs().edit().putString("ZipOverride", "").commit();
        Preferences empty = Robolectric.buildActivity(Preferences.class).setup().get();
        assertTrue(((RadioButton) empty.findViewById(R.id.rdoZip)).isChecked());
    }
}
