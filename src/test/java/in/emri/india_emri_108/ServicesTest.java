/*
 * Robolectric tests run the background services directly and check what they do to the rest of the
 * app: broadcasts sent, services started or stopped, SosFlags values, sensor listeners and created
 * folders. Power-button presses are simulated as alternating screen-off and screen-on broadcasts,
 * and broadcasts filters everything sent so far by action. resetFlags returns the static SOS flags
 * to -1 after each test.
 */
package in.emri.india_emri_108;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Vibrator;

import in.emri.india_emri_108.constants.SosFlags;
import in.emri.india_emri_108.service.PollService;
import in.emri.india_emri_108.service.PollServiceWithoutInternet;
import in.emri.india_emri_108.service.PowerButtonSensorService;
import in.emri.india_emri_108.service.SensorListnerService;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTest {

	@After
	public void resetFlags() {
		SosFlags.getInstance().setAlert_type_raise(-1);
		SosFlags.getInstance().setSend_sos_alert_first(-1);
	}

	@Test
	public void offlinePositionIsBroadcastWithAnEmptyAddress() throws Exception {
		PollServiceWithoutInternet service = Robolectric.buildService(PollServiceWithoutInternet.class)
				.create().startCommand(0, 1).startCommand(0, 2).get();
		ShadowLooper.idleMainLooper();
		assertTrue(PollServiceWithoutInternet.isRunning);
		shadowOf(locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, 17.385, 78.486));
		// The broadcast arrives after the simulated fix is handled, so the test waits for it. The
		// offline service sends an empty address, stops itself, and on destroy clears isRunning
		// and removes its location listener.
		until(() -> !broadcasts("com.canvasm.showAddress").isEmpty());
		Intent position = broadcasts("com.canvasm.showAddress").get(0);
		assertEquals("17.385", position.getStringExtra("current_lat"));
		assertEquals("78.486", position.getStringExtra("current_long"));
		assertEquals("", position.getStringExtra("current_location"));
		assertEquals(PollServiceWithoutInternet.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.onDestroy();
		assertFalse(PollServiceWithoutInternet.isRunning);
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void hardShakeRaisesTheSos() throws Exception {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		org.robolectric.android.controller.ServiceController<SensorListnerService> controller =
				Robolectric.buildService(SensorListnerService.class).create().startCommand(0, 1);
		SensorListnerService service = controller.get();
		// Thread.sleep lets real time pass between service start and the first event and between
		// later events.
		Thread.sleep(250);

		service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 9.8f, 9.8f, 9.8f }).build());
		assertEquals(-1, SosFlags.getInstance().getAlert_type_raise());

		service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 30f, 5f, 9.8f }).build());
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(1, SosFlags.getInstance().getAlert_type_raise());
		assertEquals(1, SosFlags.getInstance().getSend_sos_alert_first());
		assertNull(shadowOf(app()).getNextStartedService());
		Thread.sleep(250);
		service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 30f, 5f, 9.8f }).build());
		// Two strong readings followed by 6 s of looper time give exactly one PollService start,
		// as the second null check shows.
		ShadowLooper.idleMainLooper(Duration.ofSeconds(6).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(PollService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app()).getNextStartedService());

		Thread.sleep(250);
		service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 30f, 5f, 9.8f }).build());
		// Destroying the service inside the delay after a strong reading drops the pending start
		// and unregisters the sensor listener.
		controller.destroy();
		ShadowLooper.idleMainLooper(Duration.ofSeconds(7).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app()).getNextStartedService());
		assertFalse(shadowOf(sensors).hasListener(service));
	}

	@Test
	public void threePowerButtonPressesRecordOnlyWithANetwork() {
		File folder = new File(Environment.getExternalStorageDirectory(), "AUDIO_RECORDER_FOLDER");
		PowerButtonSensorService service = Robolectric.buildService(PowerButtonSensorService.class).create().get();
		ShadowLooper.idleMainLooper();
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Without a network, three presses create no recording folder. With a network, the folder
		// appears only on the third press, after two and then one.
		pressPowerButton(3);
		assertFalse(folder.exists());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		pressPowerButton(2);
		assertFalse(folder.exists());
		pressPowerButton(1);
		assertTrue(folder.isDirectory());
		service.onDestroy();
	}

	private static void pressPowerButton(int times) {
		for (int i = 0; i < times; i++) {
			// The index restarts at 0 on every call, so pressPowerButton(2) then
			// pressPowerButton(1) sends off, on, off, which is the same sequence as
			// pressPowerButton(3).
			app().sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void bootIsLogged() {
		// The boot broadcast is limited to this package so it reaches only the app's receiver, and
		// the receiver is then checked through its "MITRA" log line.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("MITRA").stream().anyMatch(l -> l.msg.equals("BootReceiver onreceive")));
	}

	private static List<Intent> broadcasts(String action) {
		// Intents come back in the order they were sent, so index 0 is the first matching
		// broadcast.
		return shadowOf(app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
				.collect(java.util.stream.Collectors.toList());
	}
}
