/*
 * Runs the SOS location step as a started service. onStartCommand marks it running and, for an
 * intent without an action, posts doUpdateBackgroundLocations to the main thread. That asks the
 * best fine-accuracy provider for fixes through a NewLocationListener bound to this service.
 * stopService undoes everything (updates, the pending post, the service and the wake lock), and
 * onDestroy routes through it too. isRunning is static, so any code can see whether an SOS is in
 * progress.
 */
package in.emri.india_emri_108.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import in.emri.india_emri_108.LocationUtils.NewLocationListener;
import in.emri.india_emri_108.pojo.MitraLog;

/**
 * Raises the SOS: finds the phone's position and hands it to NewLocationListener, which sends it
 * to the SOS server and stops this service.
 */
public class PollService extends Service {

	/**
	 * True from onStartCommand until stopService. onCreate does not touch it, so it is only as
	 * fresh as the last start or stop.
	 */
	public static boolean isRunning = false;

	private PowerManager.WakeLock wakeLock;
	private NewLocationListener mLocationListener;
	private LocationManager mLocationManager;
	private Handler timer;

	/**
	 * postDelayed and removeCallbacks must use this same instance for the removal to cancel a
	 * pending run.
	 */
	private Runnable backgroundLocRunnable = new Runnable() {
		public void run() {
			doUpdateBackgroundLocations();
		}
	};

	@Override
	public void onCreate() {
		Log.i("MITRA", "PollService onCreate called...");
		super.onCreate();
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// A 200 ms buzz on every creation of the service.
		v.vibrate(200);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		isRunning = true;
		Log.i("MITRA", "PollService onStartCommand called...");
		// A START_STICKY restart redelivers a null intent, so a service killed mid-SOS asks for
		// location again. Intents carrying an action only set isRunning.
		if (intent == null || intent.getAction() == null) {
			if (timer == null) {
				timer = new Handler();
			}
			// A delay of 0 still defers the work to a later turn of the main looper, after
			// onStartCommand has returned.
			timer.postDelayed(backgroundLocRunnable, 0);
		}
		return START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		MitraLog.i("MITRA", "PollService ondestory");
		stopService();
	}

	/**
	 * Each step checks for null first, so a second call does nothing beyond stopSelf and the
	 * wake-lock check.
	 */
	public void stopService() {
		isRunning = false;
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationListener = null;
			mLocationManager = null;
		}
		if (timer != null) {
			timer.removeCallbacks(backgroundLocRunnable);
			timer = null;
		}
		stopSelf();
		releaseLock();
	}

	public void doUpdateBackgroundLocations() {
		MitraLog.i("MITRA", "doUpdateBackgroundLocations called");
		if (mLocationManager != null) {
			// Drops the previous listener before making a new one, so a repeated start never
			// leaves two listeners sending.
			mLocationManager.removeUpdates(mLocationListener);
		}
		mLocationListener = new NewLocationListener(getApplicationContext(), PollService.this);
		mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Criteria critera = new Criteria();
		critera.setAccuracy(Criteria.ACCURACY_FINE);
		// With enabledOnly true this is null when no enabled provider matches; nothing is then
		// requested and the service just waits.
		String bestProvider = mLocationManager.getBestProvider(critera, true);
		if (bestProvider != null) {
			// At most one fix per 1000 ms, and only after moving 2 metres.
			mLocationManager.requestLocationUpdates(bestProvider, 1000L, 2.0F, mLocationListener);
		}
	}

	public void acquireLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A full wake lock that turns the screen on when acquired and keeps it on briefly after
		// release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "Mitra lock");
		wakeLock.acquire();
	}

	public void releaseLock() {
		// Releasing an unheld wake lock throws, hence the isHeld check; if acquireLock never ran,
		// wakeLock is null and nothing happens.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
