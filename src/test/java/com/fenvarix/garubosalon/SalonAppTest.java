/*
 * Drives the app in Robolectric against a SalonServer bound to the port of Globals.SERVER_URL, so
 * the app's own HTTP calls reach it. Each test starts with cleared server records and three stored
 * beacons, acts through real screens, buttons and the beacon manager's beaconsInRange, then checks
 * server records, preferences, dialogs and notifications. Main-looper work runs only when idle()
 * or await() drains it.
 */
package com.fenvarix.garubosalon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.fenvarix.garubosalon.constants.Globals;
import com.fenvarix.garubosalon.modules.SpecialsDesc;
import com.fenvarix.garubosalon.modules.SpecialsImage;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import salon.SalonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app in Robolectric with the server stand-in up; an AsyncTask works as soon as it starts. */
@RunWith(RobolectricTestRunner.class)
public class SalonAppTest {
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		// The background part of each AsyncTask now runs on the calling thread at execute; its
		// result is still posted to the main looper, which is why callers idle() afterwards.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Both records are static and outlive a test, so they are emptied before the server
		// starts.
		SalonServer.choices.clear();
		SalonServer.lookups.clear();
		// Port 8085, taken from SERVER_URL so the app's fixed address reaches this server.
		server = SalonServer.start(URI.create(Globals.SERVER_URL).getPort());
		// Three beacons for the app to monitor; the tests treat 3/7 and 4/1 as known to the server
		// and 9/9 as unknown.
		store("beacons", "[{\"major\":3,\"minor\":7},{\"major\":4,\"minor\":1},{\"major\":9,\"minor\":9}]");
	}

	@After
	public void stopServer() {
		// Frees the port so the next test's start can bind it again.
		server.stop(0);
	}

	static void store(String key, String value) {
		Globals.savePreferences(RuntimeEnvironment.getApplication(), key, value);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the clock run and the main looper work until done holds, five seconds at most. */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			// idleFor advances the looper's clock and runs what is due, while the real sleep gives
			// threads outside the looper, such as image loading, time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	static BeaconManager beaconManager() throws Exception {
		// The field is private and static, hence setAccessible and get(null).
		Field field = MyApplication.class.getDeclaredField("beaconManager");
		field.setAccessible(true);
		return (BeaconManager) field.get(null);
	}

	static void inRange(int major, int minor) throws Exception {
		beaconManager().beaconsInRange(new Beacon(major, minor));
		idle();
	}

	static Settings openSettings() {
		// SpaHome first, since its onCreate sets SpaHome.ctx, which Settings borrows.
		Robolectric.buildActivity(SpaHome.class).setup();
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	static Settings saveWith(int... choices) {
		Settings settings = openSettings();
		for (int choice : choices)
			settings.<RadioButton>findViewById(choice).setChecked(true);
		// idle() delivers the save's result, such as its alert, through the main looper.
		settings.findViewById(R.id.settings_save).performClick();
		idle();
		return settings;
	}

	static boolean shown(int choice) {
		// A fresh Settings, so the check reads what is stored rather than what was clicked.
		return openSettings().<RadioButton>findViewById(choice).isChecked();
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startMonitorsStoredBeaconsAndHomeOpensSettings() throws Exception {
		assertNotNull(MyApplication.getRequestQueue());
		RuntimeEnvironment.getApplication().onCreate(); // starts again, now with the beacons stored
		// One region per stored pair: three.
		assertEquals(3, beaconManager().getMonitoredRegions().size());

		SpaHome home = Robolectric.buildActivity(SpaHome.class).setup().get();
		home.findViewById(R.id.settings).performClick();
		assertEquals(Settings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedChoicesReachTheServerAndAreShownAgain() {
		assertTrue(shown(R.id.emailNo) && shown(R.id.txtYes) && shown(R.id.geoOn));
		assertEquals("Version : 1.0", openSettings().<TextView>findViewById(R.id.version_name).getText().toString());

		store("reviewEmail", "ann@example.com");
		Settings settings = saveWith(R.id.emailYes, R.id.txtNo);
		// The server drops the email key, so the saved map holds only the two options: yes is sent
		// as "1", no as "0".
		assertEquals(Map.of("email_option", "1", "text_option", "0"), SalonServer.choices.get("ann@example.com"));
		assertEquals("Your preferences have been saved.", alertMessage());
		// OK on this alert finishes the Settings screen that saved.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(settings.isFinishing());
		assertTrue(shown(R.id.emailYes) && shown(R.id.txtNo));
	}

	@Test
	public void saveWithoutStoredEmailOnlyAlerts() {
		saveWith(R.id.emailYes);
		assertEquals("Please request an Appt and then save your preferences.", alertMessage());
	}

	@Test
	public void failedSaveStoresNothing() {
		// With the server down the request fails.
		server.stop(0);
		store("reviewEmail", "ann@example.com");
		saveWith(R.id.emailYes);
		// The latest dialog is closed, so no alert is left up.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The default emailNo still shows, so nothing was stored.
		assertTrue(shown(R.id.emailNo));
	}

	@Test
	public void storedBeaconInRangeShowsItsSpecialOnceADay() throws Exception {
		Robolectric.buildActivity(SpaHome.class).setup();
		inRange(3, 7);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Spring offer: 20% off colour", alert.<EditText>findViewById(R.id.text).getText().toString());
		await(() -> alert.<ImageView>findViewById(R.id.image).getDrawable() != null);

		// A second entry into the same region makes no new lookup: the list still holds one entry.
		inRange(3, 7);
		assertEquals(List.of("3_7"), SalonServer.lookups);

		// The newest SpaHome, which ctx now points to, is finishing.
		Robolectric.buildActivity(SpaHome.class).setup().get().finish();
		inRange(4, 1); // with no live home screen, a notification
		tap("Spa room", "Free hand massage with any facial");
	}

	@Test
	public void beaconTheServerDoesNotKnowShowsNothing() throws Exception {
		Robolectric.buildActivity(SpaHome.class).setup();
		inRange(9, 9);
		assertEquals(List.of("9_9"), SalonServer.lookups);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void savedGeofenceChoiceTurnsMonitoringOffAndOn() throws Exception {
		store("reviewEmail", "ann@example.com");
		saveWith(R.id.geoOff);
		// Off: every region is dropped, so entering 3/7 triggers no lookup.
		assertTrue(beaconManager().getMonitoredRegions().isEmpty());
		inRange(3, 7);
		assertTrue(SalonServer.lookups.isEmpty());

		saveWith(R.id.geoOn);
		// On again: all three stored regions are monitored anew.
		assertEquals(3, beaconManager().getMonitoredRegions().size());
		inRange(3, 7);
		assertEquals(List.of("3_7"), SalonServer.lookups);
	}

	/** Notification 1, the only one, and the screen that tapping it opens show title and text. */
	static Activity tap(String title, String text) throws Exception {
		ShadowNotificationManager manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
		// Exactly one notification, read under id 1.
		assertEquals(1, manager.size());
		Notification notification = manager.getNotification(1);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
		// The content intent's saved Intent names the screen class, which is built with that
		// Intent so it sees the extras.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		Activity special = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		assertEquals(title, special.getTitle());
		assertEquals(text, special.<EditText>findViewById(R.id.text).getText().toString());
		return special;
	}

	@Test
	public void notificationOpensTheSpecial() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.showNotification("Spring offer", "20% off colour", Globals.SERVER_URL + "images/special.png");
		Activity special = tap("Spring offer", "20% off colour");
		assertEquals(SpecialsImage.class, special.getClass());
		await(() -> special.<ImageView>findViewById(R.id.image).getDrawable() != null);

		// An empty image address; tap() still finds exactly one notification, under id 1.
		app.showNotification("Hand massage", "Free with any facial", "");
		assertEquals(SpecialsDesc.class, tap("Hand massage", "Free with any facial").getClass());
	}
}
