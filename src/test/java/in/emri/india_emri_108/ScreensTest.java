/*
 * Robolectric tests drive each screen through its real lifecycle and check what it does: which
 * activity or service it starts, which dialog it shows, and what it writes to preferences and the
 * shared SosFlags. Helpers inherited from AppTest supply the application, preferences, the
 * location manager, the queue of started activities and a wait-until loop. PollService.isRunning
 * and the SosFlags singleton are static, so tests set them before creating a screen and
 * resetStatics puts them back afterwards. dialogScreenFor changes connectivity only while
 * MapsActivity is created, and then reads which prompt that screen asked DialogActivity to show.
 */
package in.emri.india_emri_108;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.emri.india_emri_108.constants.SosFlags;
import in.emri.india_emri_108.maps.DialogActivity;
import in.emri.india_emri_108.maps.MapsActivity;
import in.emri.india_emri_108.maps.OfflineActivity;
import in.emri.india_emri_108.service.PollService;
import in.emri.india_emri_108.service.PowerButtonSensorService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

	/**
	 * Static fields can outlive a single test in the same sandbox, so each test ends with no
	 * running poll and both SOS flags at -1, the value the cancel paths themselves restore.
	 */
	@After
	public void resetStatics() {
		PollService.isRunning = false;
		SosFlags.getInstance().setAlert_type_raise(-1);
		SosFlags.getInstance().setSend_sos_alert_first(-1);
	}

	@Test
	public void privacyScreenOpensLinksAndRegistration() {
		// Creating the privacy screen starts PowerButtonSensorService before any user input, so
		// that start is the first one in the service queue.
		FirstScreenActivity screen = Robolectric.setupActivity(FirstScreenActivity.class);
		assertEquals(PowerButtonSensorService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Each link opens an ACTION_VIEW intent for its web page, and no in-app screen is
		// involved.
		screen.findViewById(R.id.link1).performClick();
		Intent link = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.mobileapp.example/privacypolicy.php", link.getDataString());
		screen.findViewById(R.id.link2).performClick();
		assertEquals("https://www.mobileapp.example/termsnconditions.php", nextStartedActivity().getDataString());

		// Passing null shows that the agree handler never touches its view argument.
		screen.agreed(null);
		Intent registration = nextStartedActivity();
		assertEquals(RegistrationScreenActivity.class.getName(), registration.getComponent().getClassName());
		assertEquals("registration", registration.getStringExtra("datatype"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void privacyScreenDisagreeClosesAndRegisteredUserGoesHome() {
		FirstScreenActivity screen = Robolectric.setupActivity(FirstScreenActivity.class);
		screen.disAgreed(null);
		assertTrue(screen.isFinishing());
		// Disagreeing only finishes the screen and queues no activity.
		assertNull(nextStartedActivity());

		// A stored USER_ID makes a freshly created privacy screen go straight to home and finish.
		prefs().edit().putString("USER_ID", "123456").commit();
		screen = Robolectric.setupActivity(FirstScreenActivity.class);
		assertEquals(HomeScreenActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void homeAsksForGpsAndOpensMapsAndCancelsTheAlert() {
		// With the GPS provider off, the home screen shows the enable prompt while it is being set
		// up.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is disabled in your device. Would you like to enable it?",
				shadowOf(gps).getMessage().toString());
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work posted by the button click runs only when the looper is idled, so the preference is
		// read after that.
		ShadowLooper.idleMainLooper();
		assertTrue(prefs().getBoolean("GPS_MANUALLY_ON", false));

		home.findViewById(R.id.push_button).performClick();
		assertEquals(MapsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		// Both flags are set to 1 to stand for a raised alert, so the test can see cancel reset
		// them to -1, re-enable the push button and hide the relative layout.
		SosFlags.getInstance().setAlert_type_raise(1);
		SosFlags.getInstance().setSend_sos_alert_first(1);
		home.findViewById(R.id.cancel_alert).performClick();
		assertEquals(-1, SosFlags.getInstance().getAlert_type_raise());
		assertEquals(-1, SosFlags.getInstance().getSend_sos_alert_first());
		assertTrue(home.findViewById(R.id.push_button).isEnabled());
		assertEquals(View.GONE, home.findViewById(R.id.relative).getVisibility());

		home.onBackPressed();
		assertEquals("Do you want to exit from the app ?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void homeShowsBroadcastsAndARunningAlert() {
		// The flag is read while the screen is created, so it must be set before setup for the
		// cancel button to show and the push button to be disabled.
		PollService.isRunning = true;
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.cancel_alert).getVisibility());
		assertFalse(home.findViewById(R.id.push_button).isEnabled());

		app().sendBroadcast(new Intent("alert_broadcast").putExtra("alert_message", "Roads closed"));
		// The address broadcast makes home open MapScreenActivity and pass on the latitude and
		// location extras as they were sent.
		app().sendBroadcast(new Intent("com.canvasm.showAddress").putExtra("current_lat", "17.4")
				.putExtra("current_long", "78.5").putExtra("current_location", "Hyderabad"));
		ShadowLooper.idleMainLooper();
		assertEquals("Roads closed", ((TextView) home.findViewById(R.id.gps_textview)).getText().toString());
		Intent map = nextStartedActivity();
		assertEquals(MapScreenActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("17.4", map.getStringExtra("current_lat"));
		assertEquals("Hyderabad", map.getStringExtra("current_location"));
	}

	@Test
	public void homeExitKeepsItsReceiversOnNoAndLeavesTheUsersGpsOnDestroy() {
		// The controller is kept so the test can destroy the activity after the exit dialog has
		// been answered.
		org.robolectric.android.controller.ActivityController<HomeScreenActivity> controller =
				Robolectric.buildActivity(HomeScreenActivity.class).setup();
		HomeScreenActivity home = controller.get();
		home.exit(new View(home));
		// Answering no keeps the receivers registered, which the later alert broadcast proves by
		// still updating the text view.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app().sendBroadcast(new Intent("alert_broadcast").putExtra("alert_message", "Roads closed"));
		ShadowLooper.idleMainLooper();
		assertEquals("Roads closed", ((TextView) home.findViewById(R.id.gps_textview)).getText().toString());

		home.exit(new View(home));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After a yes and destroy, Wi-Fi is off and no GPS toggle broadcast was sent, so the
		// user's GPS setting is left as it was.
		controller.destroy();
		assertFalse(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.noneMatch(i -> "android.location.GPS_ENABLED_CHANGE".equals(i.getAction())));
	}

	@Test
	public void countdownStartsTheSosAfterSixSeconds() {
		PanicAlertActivity panic = Robolectric.setupActivity(PanicAlertActivity.class);
		// After 3 s no service has started. After 4 more, 7 s in total and past the six-second
		// countdown, PollService starts and the screen finishes with RESULT_OK.
		shadowOf(panic.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(app()).getNextStartedService());
		shadowOf(panic.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(PollService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(panic).getResultCode());
		assertTrue(panic.isFinishing());
	}

	@Test
	public void countdownCancelStopsBeforeTheSos() {
		PanicAlertActivity panic = Robolectric.setupActivity(PanicAlertActivity.class);
		// The flag is raised before cancel so the test can confirm that cancel resets it to -1.
		SosFlags.getInstance().setAlert_type_raise(1);
		panic.findViewById(R.id.cancel_button).performClick();
		// Idling well past the countdown proves that cancel removed the pending start and did not
		// just delay it.
		shadowOf(panic.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(panic).getResultCode());
		assertEquals(-1, SosFlags.getInstance().getAlert_type_raise());
		assertTrue(panic.isFinishing());
	}

	@Test
	public void mapScreenShowsThePositionAndCalls108() {
		Intent intent = new Intent(app(), MapScreenActivity.class).putExtra("current_lat", "17.385")
				.putExtra("current_long", "78.486").putExtra("current_location", "Abids, Hyderabad");
		// The screen shows the location extra as its address and writes both coordinates into
		// num_txt.
		MapScreenActivity map = Robolectric.buildActivity(MapScreenActivity.class, intent).setup().get();
		assertEquals("Abids, Hyderabad", ((TextView) map.findViewById(R.id.map_address)).getText().toString());
		TextView info = (TextView) map.findViewById(R.id.num_txt);
		assertTrue(info.getText().toString().contains("Lat: 17.385"));
		assertTrue(info.getText().toString().contains("Long: 78.486"));

		((View) info.getParent()).performClick();
		Intent call = nextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:108", call.getDataString());
	}

	@Test
	public void mapScreenHidesAnEmptyAddress() {
		Intent intent = new Intent(app(), MapScreenActivity.class).putExtra("current_lat", "17.385")
				.putExtra("current_long", "78.486").putExtra("current_location", "");
		MapScreenActivity map = Robolectric.buildActivity(MapScreenActivity.class, intent).setup().get();
		// An empty location string hides the whole address layout.
		assertEquals(View.GONE, map.findViewById(R.id.map_layout).getVisibility());
	}

	@Test
	public void helpShowsTheTextAndOtherAlertOnlyWhenRegistered() {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		String text = ((TextView) help.findViewById(R.id.helpTxt)).getText().toString();
		assertTrue(text.contains("108"));
		// The absence of "<" shows that the help text is rendered from markup and not shown as raw
		// tags.
		assertFalse(text.contains("<"));
		assertEquals(View.GONE, help.findViewById(R.id.other_alerts_button).getVisibility());
		help.findViewById(R.id.ok).performClick();
		assertTrue(help.isFinishing());

		// With a USER_ID stored, the other-alerts button appears and opens a screen in "edit" mode
		// rather than "registration" mode.
		prefs().edit().putString("USER_ID", "123456").commit();
		help = Robolectric.setupActivity(HelpActivity.class);
		assertEquals(View.VISIBLE, help.findViewById(R.id.other_alerts_button).getVisibility());
		help.findViewById(R.id.other_alerts_button).performClick();
		assertEquals("edit", nextStartedActivity().getStringExtra("datatype"));
	}

	/**
	 * The active network is saved first so it can be restored right after setup. Only
	 * MapsActivity's creation then sees the offline state, and the next call starts from a
	 * connected device.
	 */
	private static String dialogScreenFor(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		if (!online) {
			shadowOf(connectivity).setActiveNetworkInfo(null);
		}
		MapsActivity maps = Robolectric.setupActivity(MapsActivity.class);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		assertTrue(maps.isFinishing());
		Intent dialog = nextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		return dialog.getStringExtra("Screen");
	}

	@Test
	public void onlineMapAsksForWhatItLacks() {
		// With no saved number, a connected device is first asked for a phone number. Saving it
		// under "Number" in the com.poc.emri preferences then returns the user to MapsActivity.
		assertEquals("Phone", dialogScreenFor(true));
		DialogActivity phone = Robolectric.buildActivity(DialogActivity.class,
				new Intent(app(), DialogActivity.class).putExtra("Screen", "Phone")).setup().get();
		((EditText) phone.findViewById(R.id.phone_edit)).setText("5550100061");
		phone.findViewById(R.id.enter_phone).performClick();
		assertEquals("5550100061", app().getSharedPreferences("com.poc.emri", Context.MODE_PRIVATE).getString("Number", null));
		assertEquals(MapsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		// With a number already saved, going offline makes the map screen ask for the "Online"
		// prompt, which hides the phone layout and offers OfflineActivity instead.
		assertEquals("Online", dialogScreenFor(false));
		DialogActivity online = Robolectric.buildActivity(DialogActivity.class,
				new Intent(app(), DialogActivity.class).putExtra("Screen", "Online")).setup().get();
		assertEquals(View.GONE, online.findViewById(R.id.phone_screen).getVisibility());
		online.findViewById(R.id.offline).performClick();
		assertEquals(OfflineActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		// With a number saved and a network, GPS off gives "GPSSettings". GPS on with the network
		// provider off gives "Settings".
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals("GPSSettings", dialogScreenFor(true));
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals("Settings", dialogScreenFor(true));
	}

	/**
	 * The phone's location manager for this app's target SDK (19): GpsStatus listeners are taken,
	 * as the platform takes them for targets before 31 (Robolectric's shadow refuses them on SDK 35).
	 */
	@Implements(LocationManager.class)
	public static class ShadowTarget19LocationManager extends ShadowLocationManager {
		/**
		 * Returning true without keeping the listener lets registration succeed while no GpsStatus
		 * callback is ever delivered.
		 */
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		/**
		 * Nothing was kept, so there is nothing to remove.
		 */
		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	@Test
	@Config(shadows = ShadowTarget19LocationManager.class)
	public void offlineModeShowsTheLastKnownPositionAndCalls() throws Exception {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(311, 4021);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		// The last known GPS fix is the position the screen shows, with "(approx.)" added to each
		// coordinate.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				location(LocationManager.GPS_PROVIDER, 17.385, 78.486));
		OfflineActivity offline = Robolectric.setupActivity(OfflineActivity.class);
		TextView lat = (TextView) offline.findViewById(R.id.lat);
		// The coordinates are awaited through until instead of asserted at once because they
		// appear only after setup returns.
		until(() -> lat.getText().toString().equals("17.385 (approx.)"));
		assertEquals("78.486 (approx.)", ((TextView) offline.findViewById(R.id.lon)).getText().toString());
		offline.findViewById(R.id.call).performClick();
		// The offline call button opens the dialer with ACTION_DIAL, whereas the map screen calls
		// directly.
		assertEquals(Intent.ACTION_DIAL, nextStartedActivity().getAction());

		// With no cell location, creating the screen again must not throw, and that is all this
		// step checks.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(null);
		Robolectric.setupActivity(OfflineActivity.class);
	}
}
