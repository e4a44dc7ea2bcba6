/*
 * Keeps a background service that, when started without an action, posts backgroundLocRunnable at
 * once on a Handler; the runnable clears any earlier registration, creates a
 * NewLocationListenerWithoutInternet and registers it with the best enabled fine-accuracy
 * provider. The fields mLocationManager, mLocationListener and timer are shared by the runnable
 * and clearResource, which removes the updates and nulls all three. isRunning is set on each
 * onStartCommand and cleared only in stopService, which also releases the wake lock taken by
 * acquireLock.
 */
package in.emri.india_emri_108.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import in.emri.india_emri_108.LocationUtils.NewLocationListenerWithoutInternet;
import in.emri.india_emri_108.pojo.MitraLog;

/**
 * Used to run in the background and update location
 * 
 */
public class PollServiceWithoutInternet extends Service {
	
	/**
	 * Static, so it outlives any one instance; true after any onStartCommand and false only after
	 * stopService.
	 */
	public static boolean isRunning=false;

	/**
	 * Set only by acquireLock; each call replaces the stored reference, so releaseLock reaches
	 * only the latest lock.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate() {
		Log.i("MITRA", "PollService onCreate called...");
		super.onCreate();
		
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200);
	}

	/**
	 * The base onStartCommand calls onStart, but the override below doesn't call super, so
	 * handleStartIntent runs once per start.
	 */
	public void onStart(Intent intent, int startId) {
		handleStartIntent(intent);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		isRunning=true;
		Log.i("MITRA", "PollService onStartCommand called...");
		handleStartIntent(intent);
		// After the system kills the service, START_STICKY recreates it and calls onStartCommand
		// with a null intent, which handleStartIntent treats as a request to poll again.
		return START_STICKY;
	}

	/**
	 * An intent that carries any action is ignored here; only a null intent or one without an
	 * action schedules a poll.
	 */
	private void handleStartIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {

			// timer is null on the first start and again after every clearResource, including the
			// one at the top of each poll.
			if (timer == null) {
				timer = new Handler();
			}

			MitraLog.i("MITRA", "setting initial timer for imediate call to LocRunnable:" + backgroundLocRunnable);
			
			// A delay of 0 still queues the runnable, so it runs on the handler's thread after the
			// current start callback returns.
			timer.postDelayed(backgroundLocRunnable, 0);
		}
	}

	/**
	 * Lets an in-process client that binds get this instance and call stopService or acquireLock
	 * on it directly.
	 */
	public class MyLocalBinder extends Binder {
		public PollServiceWithoutInternet getService() {
			return PollServiceWithoutInternet.this;
		}

	}

	private final IBinder myBinder = new MyLocalBinder();


	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	private NewLocationListenerWithoutInternet mLocationListener;
	private LocationManager mLocationManager;

	private Handler timer;

	@Override
	public void onDestroy() {
		MitraLog.i("MITRA", "Service ondestory");
		
		clearResource();
		
		// stopService calls clearResource again, which finds everything already null, then
		// stopSelf and releaseLock.
		stopService();
	}

	public void stopService() {
		isRunning=false;
		
		
		MitraLog.i("MITRA", "stopService");

		clearResource();
		
		stopSelf();
		
		releaseLock();
	}

	/**
	 * Called from onDestroy, stopService and before each new listener is registered. The null
	 * checks and resets make a second call do nothing.
	 */
	void clearResource()
	{
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);

			mLocationListener = null;
			mLocationManager = null;
		}

		if (timer != null) {
			timer.removeCallbacks(backgroundLocRunnable);
			timer = null;
		}
		
	}
	
	private Runnable backgroundLocRunnable = new Runnable() {
		public void run() {
			doUpdateBackgroundLocations();
		}
	};

	public void doUpdateBackgroundLocations() {
		MitraLog.i("MITRA", "doUpdateBackgroundLocations called");
		// Removes any earlier listener registration first, so repeated polls never leave two
		// listeners receiving updates.
		clearResource();
		mLocationListener = new NewLocationListenerWithoutInternet(getApplicationContext(),PollServiceWithoutInternet.this);
		
		mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		
		Criteria critera = new Criteria();
		critera.setAccuracy(Criteria.ACCURACY_FINE);

		// With enabledOnly true, only a provider that is enabled and meets the fine-accuracy
		// criteria is returned, or null when none is.
		String bestProvider = mLocationManager.getBestProvider(critera, true);
		
		// If no provider qualifies, no updates are requested, but the new listener and manager
		// stay set so a later clearResource still calls removeUpdates.
		if (bestProvider != null && !bestProvider.equalsIgnoreCase("null")) {
			// updates at most every second and every 2 meters
			mLocationManager.requestLocationUpdates(bestProvider, 1000L,
					2.0F, mLocationListener);
		}
	}

	public void acquireLock(Context context)
	{
		// FULL_WAKE_LOCK keeps screen and keyboard lit, ACQUIRE_CAUSES_WAKEUP turns the screen on
		// when acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
		PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
    	wakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE,
                "Mitra lock"); 
    	
    	// Acquired without a timeout, so it stays held until releaseLock runs.
    	wakeLock.acquire();
	}
	
	public void releaseLock()
	{ 
		// A reference-counted lock throws if released while not held, so the isHeld check keeps a
		// second stop from failing.
		if (wakeLock != null && wakeLock.isHeld()){ 
			wakeLock.release(); 
		} 
	}
}
