/*
 * Lets the user turn a zip override on and type its value. The stored value is loaded on open and
 * saved or removed on every pause.
 */
package org.fenvotra.mobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Edits the zip override stored under "ZipOverride" in the "Fenvotra.org" preferences.
 */
public class Preferences extends Activity {
	
	RadioButton rdoZip;
	EditText txtZip; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		
		rdoZip = findViewById(R.id.rdoZip); 
		txtZip = findViewById(R.id.txtZip);
		
		
		// The listener is set before the stored value is applied, so checking the radio below also
		// enables the text field.
		rdoZip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				txtZip.setEnabled(isChecked);				
			}});

		
		String zip = getSharedPreferences("Fenvotra.org", MODE_PRIVATE).getString("ZipOverride", null);
		if (zip != null) {
			rdoZip.setChecked(true);
			txtZip.setText(zip);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences prefs = getSharedPreferences("Fenvotra.org", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		// A checked radio saves the text even when it is empty. Unchecking removes the key, so the
		// next open shows no override. commit writes synchronously.
		if (rdoZip.isChecked())
			edit.putString("ZipOverride", txtZip.getText().toString());
		else
			edit.remove("ZipOverride");
		
		edit.commit();
	}

}
