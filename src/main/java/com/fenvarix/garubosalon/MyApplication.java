/*
 * Serves as the app's Application object: at startup it creates a shared Volley queue and a beacon
 * manager, and once the beacon service connects it monitors one region per entry in the "beacons"
 * preference, a JSON array of major/minor pairs. When a region is entered, each ranged beacon that
 * matches a stored pair triggers at most one server lookup per calendar day, which runs on
 * GetBeaconInfo. A positive reply shows the special as a dialog on SpaHome.ctx, or as a
 * notification when that activity is gone. setMonitor and stopMonitor both build region ids as
 * "region" plus the list index, so they only pair up when both read the same list.
 */
package com.fenvarix.garubosalon;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.squareup.picasso.Picasso;
import com.fenvarix.garubosalon.constants.Globals;
import com.fenvarix.garubosalon.modules.SpecialsDesc;
import com.fenvarix.garubosalon.modules.SpecialsImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication  {

	AlertDialog alertDialog;
	/**
	 * Static so the static setMonitor and stopMonitor can reach it; it stays null until onCreate
	 * runs.
	 */
	private static BeaconManager beaconManager;
	private static RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue = Volley.newRequestQueue(this);

		beaconManager = new BeaconManager(getApplicationContext());
		// Background scans last 10 seconds, with a 10 ms wait between them.
		beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(10),10);

		// Monitoring can only start once the beacon service is bound, so region registration is
		// deferred to this callback.
		beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
			@Override
			public void onServiceReady() {
				setMonitor(getApplicationContext());
			}
		});

		beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
			@Override
			public void onEnteredRegion(Region region, List<Beacon> rangedBeacons) {
				// An empty ranged list skips the preference read entirely.
				if (rangedBeacons.size() > 0) {
					String beaconsStr = Globals.loadPreferences(getApplicationContext(), "beacons");
					try {
						JSONArray beaconsList = new JSONArray(beaconsStr);
						// Compares every stored pair against every ranged beacon; for example, a
						// stored entry with major 5 and minor 2 matches only a ranged beacon
						// reporting 5 and 2.
						for (int i = 0; i < beaconsList.length(); i++) {
							int majorNum = beaconsList.getJSONObject(i).getInt("major");
							int minorNum = beaconsList.getJSONObject(i).getInt("minor");
							for (Beacon beacon : rangedBeacons) {
								if (majorNum == beacon.getMajor() && minorNum == beacon.getMinor()) {
									// fetch each known beacon's info at most once a day
									String savedDate = Globals.loadPreferences(getApplicationContext(), majorNum + "_" + minorNum);
									if(!savedDate.equals(getStringFromDate())) {
										// The date is saved before the request runs, so a failed
										// lookup still uses up that beacon's turn for the day.
										Globals.savePreferences(getApplicationContext(), majorNum + "_" + minorNum, getStringFromDate());
										new GetBeaconInfo(majorNum + "", minorNum + "").execute();
									}
								}
							}
						}
					} catch (JSONException e) {
						// A missing or malformed "beacons" value stops the scan at the failing
						// entry.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onExitedRegion(Region region) {

			}
		});
	}

	/**
	 * Registers region "region"+i for entry i, with a null UUID so any beacon with that major and
	 * minor matches; any exception ends the loop early.
	 */
	public static void setMonitor(Context context)
	{
		String beaconsStr = Globals.loadPreferences(context, "beacons");
		try {
			JSONArray beaconsList = new JSONArray(beaconsStr);
			for (int i = 0; i < beaconsList.length(); i++) {
				int majorNum = beaconsList.getJSONObject(i).getInt("major");
				int minorNum = beaconsList.getJSONObject(i).getInt("minor");
				if(beaconManager != null)
					beaconManager.startMonitoring(new Region("region"+i,null, majorNum,minorNum));
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Stops monitoring the regions that setMonitor registers. */
	public static void stopMonitor(Context context)
	{
		try {
			JSONArray beaconsList = new JSONArray(Globals.loadPreferences(context, "beacons"));
			for (int i = 0; i < beaconsList.length(); i++)
				beaconManager.stopMonitoring("region" + i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one beacon's special off the main thread, then shows it from onPostExecute on the UI
	 * thread.
	 */
	class GetBeaconInfo extends AsyncTask<Void, String, String>
	{
		String majorStr;
		String minorStr;

		public GetBeaconInfo(String majorStr, String minorStr)
		{
			this.majorStr = majorStr;
			this.minorStr = minorStr;
		}

		@Override
		protected String doInBackground(Void... voids) {
			return ServerMethod.getBeaconInfo(Globals.GET_BEACON_INFO, majorStr, minorStr);

		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				JSONObject object = new JSONObject(s);
				// A false status shows nothing; beacon_name becomes the title, special_title the
				// message and special_image the optional picture URL.
				if(object.getBoolean("status"))
				{
					showAlert(object.getString("beacon_name"), object.getString("special_title"),object.getString("special_image"));
				}
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNotification(String title, String message,String imageUrl) {

		Intent notifyIntent;
		// A non-empty image URL opens SpecialsImage with the URL and a Beac flag of 1; otherwise
		// SpecialsDesc opens with text only.
		if(imageUrl.length() > 0) {
			notifyIntent = new Intent(this, SpecialsImage.class);
			notifyIntent.putExtra("image", imageUrl);
			notifyIntent.putExtra("Beac", 1);
		}
		else
		{
			notifyIntent = new Intent(this, SpecialsDesc.class);
		}
		notifyIntent.putExtra("title", title);
		notifyIntent.putExtra("content", message);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the newest special's.
		PendingIntent pendingIntent = PendingIntent.getActivities(
				this,
				0,
				new Intent[]{notifyIntent},
				PendingIntent.FLAG_UPDATE_CURRENT
		);
		Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();
		notification.defaults |= Notification.DEFAULT_SOUND;
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 1 means a later special replaces the earlier notification instead of
		// stacking.
		notificationManager.notify(1, notification);
	}


	public void showAlert(String title, String message, String imageUrl) {
		// An application context cannot host a dialog, so this borrows SpaHome.ctx; with no live
		// SpaHome the special comes as a notification.
		if (SpaHome.ctx == null || ((Activity) SpaHome.ctx).isFinishing()) {
			showNotification(title, message, imageUrl);
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SpaHome.ctx);

		LayoutInflater inflater = ((Activity) SpaHome.ctx)
				.getLayoutInflater();

		View layout = inflater.inflate(R.layout.beacon_alert, null);
		alertDialogBuilder.setView(layout);
		ImageView image = layout.findViewById(R.id.image);
		// With an empty URL the ImageView keeps whatever the layout gives it.
		if(imageUrl.length() > 0) {
			Picasso.with(getApplicationContext())
					.load(imageUrl).into(image);
		}
		EditText desc = layout.findViewById(R.id.text);
		desc.setText(message);

		// show it
		alertDialog = alertDialogBuilder.create();
		// A transparent window background leaves only the inflated layout visible.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.show();
	}
	/**
	 * Returns today as yyyy-MM-dd in the device's default time zone; Locale.US keeps the digits in
	 * ASCII so stored and fresh strings compare equal.
	 */
	private String getStringFromDate()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.US);
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static RequestQueue getRequestQueue()
	{
		return requestQueue;
	}
}
