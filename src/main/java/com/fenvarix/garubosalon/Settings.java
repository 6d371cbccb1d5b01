/*
 * Lets the user choose email, text reminders and geofencing as yes/no radio pairs, each loaded
 * from the "settings" preferences with defaults of email off, reminders on and geo on. Saving
 * requires a stored "reviewEmail"; without one an alert is shown, worded by
 * Globals.IS_INTEGRATION_ENABLED. SaveSettingsAsync reads the radio state on the UI thread, posts
 * the email and the email and reminder flags to Globals.SAVE_SETTINGS, and only on a true status
 * writes all three flags back and reapplies geofencing through SpaHome. The stored choices
 * therefore change only after the server confirms.
 */
package com.fenvarix.garubosalon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvarix.garubosalon.constants.Globals;
import com.fenvarix.garubosalon.customviews.CustomProgressDialog;
import com.fenvarix.garubosalon.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity {
	Context ctx;
	RadioButton emailYes, emailNo, reminderYes, reminderNo, geoOn,
			geoOff, rem_check, email_check, geo_check;
	Button save;

	/**
	 * The _checkedornot flags hold the on-screen choice to persist; email, reminder and geo hold
	 * the values loaded at startup.
	 */
	boolean email_checkedornot, reminder_checkedornot, geo_checkedornot,
			geo, email, reminder;

	RadioGroup rd;
	TextView mVersion;
	String email_str, version="";
	/**
	 * Posted as "1" or "0".
	 */
	String email_value, rem_value, geo_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		ctx = this;
		try {
			// On failure version stays empty and the version label is left unset.
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Header hdr = findViewById(R.id.header);
		hdr.setActivityAndTitle(Settings.this, "Settings");
		emailYes = findViewById(R.id.emailYes);
		emailNo = findViewById(R.id.emailNo);
		reminderYes = findViewById(R.id.txtYes);
		reminderNo = findViewById(R.id.txtNo);
		geoOn = findViewById(R.id.geoOn);
		geoOff = findViewById(R.id.geoOff);
		save = findViewById(R.id.settings_save);
		rd = findViewById(R.id.emailradio);
		mVersion = findViewById(R.id.version_name);
		email = getSharedPreferences("settings", MODE_PRIVATE).getBoolean(
				"email_value", false);
		reminder = getSharedPreferences("settings", MODE_PRIVATE).getBoolean(
				"rem_value", true);
		geo = getSharedPreferences("settings", MODE_PRIVATE).getBoolean(
				"geo_value", true);

		setSavePreferencesValues();

		if(version.length() != 0)
			mVersion.setText("Version : " + version);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Read at click time; the background post uses this same value.
				email_str = Globals.loadPreferences(ctx, "reviewEmail");
				if(email_str.trim().length() > 0)
					new SaveSettingsAsync().execute();
				else if(Globals.IS_INTEGRATION_ENABLED == 1)
					Globals.showAlert(ctx, "Email", "Please login using Check Appt button in the home page, to save your preferences");
				else
					Globals.showAlert(ctx, "Email", "Please request an Appt and then save your preferences.");

			}
		});

	}

	/**
	 * Sets both buttons of each pair explicitly so exactly one reflects the loaded value.
	 */
	private void setSavePreferencesValues() {

		if (email) {
			emailYes.setChecked(true);
			emailNo.setChecked(false);
		} else {
			emailYes.setChecked(false);
			emailNo.setChecked(true);
		}

		if (reminder) {
			reminderYes.setChecked(true);
			reminderNo.setChecked(false);
		} else {
			reminderYes.setChecked(false);
			reminderNo.setChecked(true);
		}

		if (geo) {
			geoOn.setChecked(true);
			geoOff.setChecked(false);
		} else {
			geoOn.setChecked(false);
			geoOff.setChecked(true);
		}

	}

	/**
	 * Only the Yes or On button decides each setting; if it is unchecked the value becomes false
	 * and "0".
	 */
	public void checkingRadioButtonsStatus() {
		if (emailYes.isChecked()) {
			email_checkedornot = true;
			email_value = "1";
		} else {
			email_checkedornot = false;
			email_value = "0";
		}
		if (reminderYes.isChecked()) {
			reminder_checkedornot = true;
			rem_value = "1";
		} else {
			reminder_checkedornot = false;
			rem_value = "0";
		}
		if (geoOn.isChecked()) {
			geo_checkedornot = true;
			geo_value = "1";
		} else {
			geo_checkedornot = false;
			geo_value = "0";
		}
	}

	class SaveSettingsAsync extends AsyncTask<Void, Void, Void> {

		String responseStr = null;
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the string fields are filled before
			// the post reads them.
			checkingRadioButtonsStatus();
			pd = new CustomProgressDialog(Settings.this);
			pd.setMessage("Saving your preferences..");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Globals.SAVE_SETTINGS);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// Only email, email_option and text_option are posted; the geo choice is stored
				// locally after success.
				nameValuePairs.add(new BasicNameValuePair("email", email_str));
				nameValuePairs
						.add(new BasicNameValuePair("email_option", email_value));
				nameValuePairs
						.add(new BasicNameValuePair("text_option", rem_value));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				responseStr = EntityUtils.toString(response.getEntity());
				Log.v("devlog", "---res:" + responseStr);
				Log.v("devlog", "---get uri----" + httppost.getURI());

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// In finally, so connections are released whether the request succeeds or throws.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog closes first, so it also goes away when the reply is missing or unusable.
			pd.cancel();
			// no response when the request failed
			if (responseStr == null)
				return;
			try {
				JSONObject jobj = new JSONObject(responseStr);
				// A false status saves nothing and shows no message; a missing key throws and is
				// caught below.
				if (jobj.getBoolean("status")) {
					SharedPreferences settings = getSharedPreferences("settings",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();

					editor.putBoolean("email_value", email_checkedornot);
					editor.putBoolean("rem_value", reminder_checkedornot);
					editor.putBoolean("geo_value", geo_checkedornot);
					// commit writes synchronously, so the new values are stored before
					// SpaHome.setGeofenceSettings runs.
					editor.commit();
					SpaHome.setGeofenceSettings(SpaHome.ctx);
					Globals.showAlertAndGoBack(ctx, "Preferences",
							"Your preferences have been saved.");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
