package com.fenvarix.garubosalon.modules;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.fenvarix.garubosalon.R;

/**
 * A special from a notification: its title, and its content below.
 */
public class SpecialsDesc extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beacon_alert);
		setTitle(getIntent().getStringExtra("title"));
		((EditText) findViewById(R.id.text)).setText(getIntent().getStringExtra("content"));
	}
}
