/*
 * Drives the app's screens and services through Robolectric against the StandIn server, started
 * once for the class, and checks both the UI outcome and what the server recorded. Network
 * conditions are set through the JVM-wide ProxySelector, which HttpURLConnection consults for each
 * connection: networkDown makes every request fail, and requests records each address. Background
 * requests finish on their own threads, so tests wait with until rather than asserting at once.
 * resetStatics puts back the proxy, the SosFlags values and PollService.isRunning after every
 * test, since none of them belong to the per-test application.
 */
package in.emri.india_emri_108;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import in.emri.india_emri_108.LocationUtils.TrackLocationListener;
import in.emri.india_emri_108.constants.SosFlags;
import in.emri.india_emri_108.maps.MapsActivity;
import in.emri.india_emri_108.maps.RequestService;
import in.emri.india_emri_108.service.PollService;
import in.emri.india_emri_108.util.LoginSoapRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens and services that reach a server, against the server stand-in (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends AppTest {

	/**
	 * StandIn.state keeps what earlier tests sent, so assertions use contains on it rather than
	 * equality.
	 */
	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	/**
	 * Read when the class loads, before any test swaps the selector, so this is the real default
	 * that resetStatics restores and requests() delegates to.
	 */
	private static final ProxySelector PROXIES = ProxySelector.getDefault();

	/** The network fails: every request goes to a proxy that refuses it. */
	private static void networkDown() {
		// Every connection is routed to that proxy and fails, so UtilityClass.send returns null;
		// this lasts until resetStatics or an explicit restore.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
	}

	/** The addresses of the requests sent from now on. */
	private static List<URI> requests() {
		List<URI> requests = new ArrayList<>();
		// Each URI, query included, is recorded before the saved selector picks the route, so
		// requests still reach the server; the returned list fills as requests go out.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				requests.add(uri);
				return PROXIES.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return requests;
	}

	@After
	public void resetStatics() {
		// The proxy, the SosFlags singleton and isRunning outlive a single test. Each is reset
		// here: the proxy to the saved default, both flags to -1 and isRunning to false.
		ProxySelector.setDefault(PROXIES);
		SosFlags.getInstance().setAlert_type_raise(-1);
		SosFlags.getInstance().setSend_sos_alert_first(-1);
		PollService.isRunning = false;
	}

	private static String dialogMessage() {
		// The latest dialog shown anywhere in the app, or null once ShadowAlertDialog.reset has
		// run and no new dialog has appeared.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Any dialog already showing this text satisfies the wait at once, which is why tests reset
	 * the dialog record before waiting for a repeated message.
	 */
	private static void untilDialog(String message) throws InterruptedException {
		until(() -> message.equals(dialogMessage()));
	}

	private static RegistrationScreenActivity registration(String type) {
		Intent intent = new Intent(app(), RegistrationScreenActivity.class).putExtra("datatype", type);
		// setup takes the screen through create, start and resume, so its views exist before fill
		// touches them.
		return Robolectric.buildActivity(RegistrationScreenActivity.class, intent).setup().get();
	}

	private static void fill(RegistrationScreenActivity screen, String email, String mobile, int state) {
		((EditText) screen.findViewById(R.id.userId)).setText(email);
		((EditText) screen.findViewById(R.id.firstname)).setText("Asha");
		((EditText) screen.findViewById(R.id.lastname)).setText("Rao");
		((EditText) screen.findViewById(R.id.mobile_no)).setText(mobile);
		((Spinner) screen.findViewById(R.id.spnrState)).setSelection(state);
		// Lets work posted by the Spinner's setSelection run before the click reads the form.
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.sumbit).performClick();
	}

	@Test
	public void registrationReachesTheChosenStateAndOpensHome() throws Exception {
		// State index 3 is the fourth spinner entry; the server record then carries that state's
		// service host after the mobile number.
		RegistrationScreenActivity screen = registration("registration");
		fill(screen, "asha@example.com", "+915550100011", 3);
		// USER_ID is written only after the server answers, so it marks the end of the request.
		until(() -> prefs().getString("USER_ID", null) != null);
		assertEquals("+915550100011", prefs().getString("mobile_no", null));
		assertEquals("asha@example.com", prefs().getString("email_id", null));
		assertEquals(HomeScreenActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(StandIn.state().contains("asha@example.com Asha Rao +915550100011 ka.service.example"));
	}

	@Test
	public void registrationRefusedOrInvalidShowsWhy() throws Exception {
		RegistrationScreenActivity screen = registration("registration");
		// The three invalid forms (empty fields, an email without @, a five-digit mobile) are
		// rejected during the click itself, so their dialogs are checked without waiting.
		fill(screen, "", "", 0);
		assertEquals(app().getString(R.string.please_enter_id), dialogMessage());
		fill(screen, "ravi.example.com", "5550100012", 0);
		assertEquals(app().getString(R.string.enter_valid_email), dialogMessage());
		fill(screen, "ravi@example.com", "55501", 0);
		assertEquals(app().getString(R.string.valid_mobile_no), dialogMessage());

		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the screen shows the network dialog instead of sending; the saved
		// NetworkInfo is put back afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		fill(screen, "ravi@example.com", "5550100012", 0);
		assertTrue(dialogMessage().startsWith("Network is not available"));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		fill(screen, "ravi@example.com", "5550100012", 0);
		until(() -> StandIn.contains("ravi@example.com") && prefs().getString("USER_ID", null) != null);
		// Clearing prefs and the dialog record lets the next wait see only the refusal. The same
		// mobile under another email is refused by the server, and USER_ID stays unset.
		prefs().edit().clear().commit();
		ShadowAlertDialog.reset();
		fill(screen, "meena@example.com", "5550100012", 0);
		untilDialog("Authentication failure. Please try again later.");
		assertNull(prefs().getString("USER_ID", null));
	}

	@Test
	public void editMobileNumberReRegisters() throws Exception {
		// Seeds an existing user. In edit mode the email field and the mobile label are hidden,
		// and the mobile field is prefilled from mobile_no.
		prefs().edit().putString("USER_ID", "123456").putString("email_id", "kiran@example.com")
				.putString("first_name", "Kiran").putString("last_name", "Das").putString("mobile_no", "5550100021").commit();
		RegistrationScreenActivity screen = registration("edit");
		assertEquals(View.GONE, screen.findViewById(R.id.userId).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.enter_mobile_text).getVisibility());
		EditText mobile = (EditText) screen.findViewById(R.id.mobile_no);
		assertEquals("5550100021", mobile.getText().toString());
		mobile.setText("5550100022");
		screen.findViewById(R.id.sumbit).performClick();
		// The new number is saved only after the server accepts it, and the server record carries
		// the stored names with it.
		until(() -> "5550100022".equals(prefs().getString("mobile_no", null)));
		assertTrue(StandIn.state().contains("kiran@example.com Kiran Das 5550100022"));
	}

	/** The phone's geocoder: names the place near a position. */
	@Implements(Geocoder.class)
	public static class ShadowPhoneGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			address.setFeatureName("Near " + latitude + "," + longitude);
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = ShadowPhoneGeocoder.class)
	public void sosSendsTheFixAndShowsItsAddress() throws Exception {
		prefs().edit().putString("mobile_no", "5550100031").commit();
		// startCommand passes the intent from buildService, which has no action, so onStartCommand
		// posts the location request; the idle runs it and registers the listener.
		Robolectric.buildService(PollService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(PollService.isRunning);
		shadowOf(locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, 17.385, 78.486));
		until(() -> shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.canvasm.showAddress".equals(i.getAction())));
		Intent shown = shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.canvasm.showAddress".equals(i.getAction())).findFirst().get();
		assertEquals("Near 17.385,78.486", shown.getStringExtra("current_location"));
		android.location.Location later = location(LocationManager.GPS_PROVIDER, 17.386, 78.486);
		// A second fix two seconds later must not reach the server. Only the first position is
		// recorded, and the service stops itself after sending it.
		later.setElapsedRealtimeNanos(Duration.ofSeconds(2).toNanos());
		shadowOf(locationManager()).simulateLocation(later);
		until(() -> StandIn.contains("5550100031 17.385 78.486"));
		until(() -> shadowOf(app()).getNextStoppedService() != null);
		// The extra second gives any late request time to land before its absence is asserted.
		Thread.sleep(1000);
		assertFalse(StandIn.contains("5550100031 17.386"));

		// With the network down, a fresh SOS on the same kind of fix ends in the could-not-be-sent
		// toast; ShadowToast holds the newest toast, which the wait reads.
		networkDown();
		Robolectric.buildService(PollService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		shadowOf(locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, 17.385, 78.486));
		until(() -> "SOS could not be sent. Please call 108".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sosWithoutAFixAsksTheCellTower() throws Exception {
		prefs().edit().putString("mobile_no", "5550100032").commit();
		// No fix is ever simulated, so the position has to come from the GSM cell's lac and cid.
		// Six seconds of main-looper time let delayed work due in that window run.
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(311, 4021);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		Robolectric.buildService(PollService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(Duration.ofSeconds(6).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		until(() -> StandIn.contains("5550100032 17.385044 78.486671"));

		prefs().edit().putString("mobile_no", "5550100033").commit();
		// A CDMA cell has no GSM ids, and for that SOS the server receives 0.0 0.0.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
		Robolectric.buildService(PollService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(Duration.ofSeconds(6).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		until(() -> StandIn.contains("5550100033 0.0 0.0"));
	}

	/**
	 * The number goes in the "com.poc.emri" file MapsActivity reads, the GPS last known fix is
	 * set, and the network provider is enabled, so every check passes and no dialog screen opens.
	 */
	@Test
	public void onlineMapSendsThePositionAndShowsIt() throws Exception {
		app().getSharedPreferences("com.poc.emri", Context.MODE_PRIVATE).edit().putString("Number", "5550100041").commit();
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				location(LocationManager.GPS_PROVIDER, 12.9716, 77.5946));
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MapsActivity maps = Robolectric.setupActivity(MapsActivity.class);
		// mLatitude leaves 0 only in onSuccess. The server record is checked only up to the
		// accuracy, because the age that follows depends on timing.
		until(() -> maps.mLatitude != 0);
		assertEquals(77.5946, maps.mLongitude, 1e-9);
		assertTrue(StandIn.state().contains("located 5550100041 12.9716 77.5946 5.0"));
		// RequestService.getLocation on the same activity returns that same last known fix.
		assertEquals(12.9716, new RequestService().getLocation(maps).getLatitude(), 1e-9);
	}

	/**
	 * A new login screen for every attempt, so each starts from empty fields.
	 */
	private static LoginScreenActivity logIn(String email, String password) {
		LoginScreenActivity screen = Robolectric.setupActivity(LoginScreenActivity.class);
		((EditText) screen.findViewById(R.id.userId)).setText(email);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.sumbit).performClick();
		return screen;
	}

	@Test
	public void logInSavesTheUserAndOpensHome() throws Exception {
		// Recording starts before the click, so the login request is the first URI captured.
		List<URI> requests = requests();
		logIn("user@example.com", "secret12");
		until(() -> "123456".equals(prefs().getString("USER_ID", null)));
		assertEquals("/validatelogin1.php", requests.get(0).getPath());
		// The password appears in no recorded URI, query included, so it is not sent in the
		// address.
		assertFalse(requests.toString().contains("secret12"));
		assertEquals(1, prefs().getInt("STATUS", 0));
		assertEquals(HomeScreenActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInRefusedOrInvalidShowsWhy() throws Exception {
		// The four invalid forms are rejected with a toast during the click, before any request.
		logIn("", "");
		assertEquals(app().getString(R.string.please_enter_all_details), ShadowToast.getTextOfLatestToast());
		logIn("user.example.com", "secret12");
		assertEquals(app().getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
		logIn("user@example.com", "sec ret12");
		assertEquals(app().getString(R.string.space_not_allowed), ShadowToast.getTextOfLatestToast());
		logIn("user@example.com", "sec");
		assertEquals(app().getString(R.string.password_should_contain_minimum_1_characters),
				ShadowToast.getTextOfLatestToast());

		// A wrong password gets the server's refusal dialog and saves no USER_ID. With the network
		// down, the same screen shows UtilityClass's network message.
		logIn("user@example.com", "wrongpass");
		untilDialog("authentication failure;");
		assertNull(prefs().getString("USER_ID", null));

		networkDown();
		logIn("user@example.com", "secret12");
		untilDialog("Network is not available. Please check your data connection and try again.");
	}

	@Test
	public void reAuthenticationOfAKnownUserOpensHome() throws Exception {
		prefs().edit().putString("USER_ID", "234567").commit();
		Robolectric.setupActivity(AuthenticationActivity.class);
		// peekNextStartedActivity leaves the intent in place, so nextStartedActivity can still
		// take it and check it.
		until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(HomeScreenActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reAuthenticationRefusedClearsThePrefsAndRegistersAgain() throws Exception {
		// User 999 is refused by the server. Pressing the dialog's negative button clears every
		// pref and reopens registration with datatype "registration".
		prefs().edit().putString("USER_ID", "999").putString("mobile_no", "5550100051").commit();
		Robolectric.setupActivity(AuthenticationActivity.class);
		untilDialog("authentication failure;");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prefs().getAll().isEmpty());
		Intent registration = nextStartedActivity();
		assertEquals(RegistrationScreenActivity.class.getName(), registration.getComponent().getClassName());
		assertEquals("registration", registration.getStringExtra("datatype"));
	}

	/**
	 * USER_ID is stored before setup so the screen reads it; each call checks radio_2 and clicks
	 * send.
	 */
	private static AlertTypeActivty alertType(String userId) {
		prefs().edit().putString("USER_ID", userId).commit();
		AlertTypeActivty screen = Robolectric.setupActivity(AlertTypeActivty.class);
		((RadioButton) screen.findViewById(R.id.radio_2)).setChecked(true);
		screen.findViewById(R.id.send).performClick();
		return screen;
	}

	@Test
	public void alertTypeIsSent() throws Exception {
		// Sending with no choice is rejected at once with a dialog. With a fix, the server records
		// the user, the alert number for radio_2 and the position.
		AlertTypeActivty screen = Robolectric.setupActivity(AlertTypeActivty.class);
		assertEquals("Road Side Assistance", ((RadioButton) screen.findViewById(R.id.radio_2)).getText().toString());
		screen.findViewById(R.id.send).performClick();
		assertEquals("Please Select an Alert Type", dialogMessage());

		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				location(LocationManager.GPS_PROVIDER, 17.41, 78.42));
		alertType("123456");
		untilDialog("Alert has been sent");
		assertTrue(StandIn.state().contains("alert 123456 3 17.41 78.42"));
	}

	@Test
	public void alertTypeAnswersNotRaisedAndLoggedInElsewhere() throws Exception {
		// With no last known fix the alert is not raised. With a fix but no network the message is
		// the same, so the dialog record is reset first to catch the new dialog.
		alertType("123456");
		untilDialog("Alert is not raised. Please try aftre some time. ");

		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				location(LocationManager.GPS_PROVIDER, 17.41, 78.42));
		networkDown();
		ShadowAlertDialog.reset();
		alertType("123456");
		untilDialog("Alert is not raised. Please try aftre some time. ");
		ProxySelector.setDefault(PROXIES);
		ShadowAlertDialog.reset();
		// User 777 is answered as logged in elsewhere: prefs are cleared and the positive button
		// opens FirstScreenActivity.
		alertType("777");
		untilDialog("Already logged in from other device ");
		assertTrue(prefs().getAll().isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(FirstScreenActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverAlertMessageShowsOnHome() throws Exception {
		// Sets the text the server answers for the alert-message call before the home screen
		// starts.
		StandIn.request("POST", "/_stub/alert-message", "Flood warning for the coast");
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		// Robolectric records started services without running them, so the test creates
		// AlertService itself from the recorded intent.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(AlertService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AlertService.class, started).create();
		TextView text = (TextView) home.findViewById(R.id.gps_textview);
		until(() -> "Flood warning for the coast".equals(text.getText().toString()));
		assertEquals(View.VISIBLE, text.getVisibility());
	}

	/**
	 * Sets USER_ID and both SosFlags to 1, then creates a PollService without starting it, so only
	 * the listener built here reports positions. The main looper then gets one second of time.
	 */
	private static TrackLocationListener tracking(String userId, ServiceController<PollService> service) {
		prefs().edit().putString("USER_ID", userId).commit();
		SosFlags.getInstance().setAlert_type_raise(1);
		SosFlags.getInstance().setSend_sos_alert_first(1);
		TrackLocationListener listener = new TrackLocationListener(app(), service.create().get());
		ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		return listener;
	}

	private static void sendBatch(TrackLocationListener listener, double latitude) {
		// Feeds MAX_LOC_TO_SEND fixes at one latitude, with longitudes 0.001 apart starting at
		// 78.5: 78.5, 78.501, 78.502 and so on.
		for (int i = 0; i < TrackLocationListener.MAX_LOC_TO_SEND; i++) {
			listener.onLocationChanged(location(LocationManager.GPS_PROVIDER, latitude, 78.5 + i / 1000.0));
		}
	}

	private static boolean broadcast(String action) {
		// Broadcasts accumulate over the test and are not consumed, so this sees every one sent so
		// far.
		return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void trackingSendsTheSosPositionThenBatches() throws Exception {
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				location(LocationManager.GPS_PROVIDER, 17.5, 78.5));
		ServiceController<PollService> service = Robolectric.buildService(PollService.class);
		TrackLocationListener listener = tracking("234567", service);
		// The first send sets send_sos_alert_first to 0; its record holds the last known fix set
		// above.
		until(() -> SosFlags.getInstance().getSend_sos_alert_first() == 0);
		assertTrue(StandIn.state().contains("position 234567 17.5 78.5 -"));
		until(() -> shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.canvasm.showCancelButton".equals(i.getAction())).count() == 2);
		// After the first send there are exactly two showCancelButton broadcasts and exactly one
		// log line under that tag.
		assertEquals(1, ShadowLog.getLogsForTag("MITRASosFlags.getInstance().getSend_sos_alert_first()").size());

		sendBatch(listener, 17.6);
		// A full batch reaches the server and leaves the service running.
		until(() -> StandIn.contains("position 234567 17.6 78.514 "));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		// Tells the server to close this user's ticket. The next batch then brings the closeTicket
		// broadcast, and the service stops itself.
		StandIn.request("POST", "/_stub/close-ticket?userId=234567", "");
		sendBatch(listener, 17.7);
		until(() -> broadcast("com.canvasm.closeTicket"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void trackingStopsOnAnUnknownPositionOrUser() throws Exception {
		// With no last known fix, tracking ends with resetUI and the service stops itself.
		ServiceController<PollService> service = Robolectric.buildService(PollService.class);
		tracking("123456", service);
		until(() -> broadcast("com.canvasm.resetUI"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				location(LocationManager.GPS_PROVIDER, 17.5, 78.5));
		service = Robolectric.buildService(PollService.class);
		TrackLocationListener listener = tracking("123456", service);
		until(() -> SosFlags.getInstance().getSend_sos_alert_first() == 0);
		// Changing USER_ID mid-track makes the next batch come from an unknown user: home is told
		// to finish, prefs are cleared and the service stops.
		prefs().edit().putString("USER_ID", "888").commit();
		sendBatch(listener, 17.8);
		until(() -> broadcast("com.canvasm.finishHomeScreenActivity"));
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void soapRegistrationCallIsSentAndItsAnswerLogged() throws Exception {
		// processRegistrationRequest sends its SOAP registration. The test waits for the answer in
		// the SoapLog log, then checks the fields the server stored.
		new LoginSoapRequest().processRegistrationRequest();
		until(() -> ShadowLog.getLogsForTag("SoapLog").stream().anyMatch(l -> l.msg.contains("InsertIncidentDataResult")));
		assertTrue(StandIn.state().contains("user@example.com MNuijd DDuijd 5550100000 203.0.113.5"));
	}
}
