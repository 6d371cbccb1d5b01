package com.fenvarix.garubosalon.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

public class Globals {

	/** The salon's server: this machine, where the stand-in in stubs/server listens. */
	public static final String SERVER_URL = "http://127.0.0.1:8085/";
	public static final String SAVE_SETTINGS = SERVER_URL + "save_settings";
	public static final String GET_BEACON_INFO = SERVER_URL + "get_beacon_info";

	/** 1 when the appointment integration is on; the appointment pages are not part of this app. */
	public static final int IS_INTEGRATION_ENABLED = 0;

	/** The stored string, or "" when none is stored. */
	public static String loadPreferences(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	public static void savePreferences(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	/** An alert whose OK closes the Activity it stands over. */
	public static void showAlertAndGoBack(final Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
					}
				}).show();
	}
}
