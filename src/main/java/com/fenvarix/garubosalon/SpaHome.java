package com.fenvarix.garubosalon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The launcher. ctx is the live Activity that the beacon dialog and Settings borrow. */
public class SpaHome extends Activity {
	public static Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spa_home);
		ctx = this;
		setGeofenceSettings(ctx);
		findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ctx, Settings.class));
			}
		});
	}

	/** The app's geofencing is its beacon-region monitoring. */
	public static void setGeofenceSettings(Context context) {
		if (context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("geo_value", true))
			MyApplication.setMonitor(context);
		else
			MyApplication.stopMonitor(context);
	}
}
