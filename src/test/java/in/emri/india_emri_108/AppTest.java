/*
 * Base class for the Robolectric tests. app() is the current test's Application, and prefs() opens
 * the same file name as UtilityClass.PREFS, so tests both seed and read what the app stores. until
 * polls a condition while letting the main looper run.
 */
package in.emri.india_emri_108;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: the app's prefs, positions, and waiting for background work.
 */
public abstract class AppTest {

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return app().getSharedPreferences("com.canvasm.mitra", Context.MODE_PRIVATE);
	}

	protected static Location location(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Accuracy 5 and the current time make the fix precise and fresh; the online-map test
		// expects that 5.0 in the server record.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	protected static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Runs the main looper until the condition holds (background threads and the network go on meanwhile). */
	protected static void until(BooleanSupplier condition) throws InterruptedException {
		// Twenty seconds in all, checked every 50 ms. The looper is idled before each check, so
		// callbacks posted by finished background work run first.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test with "timed out" once the deadline has passed after a last check.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	protected static Intent nextStartedActivity() {
		// Removes the intent it returns, so each call yields the next started activity;
		// peekNextStartedActivity looks without consuming.
		return shadowOf(app()).getNextStartedActivity();
	}
}
