/*
 * Registers a receiver for screen-on, screen-off and user-present broadcasts and treats every such
 * broadcast as a click. After two counted clicks the next broadcast resets the counters and, when
 * UtilityClass.checkNetwork returns nonzero, starts audio recording through AudioRecorder. A
 * runnable on a main-thread Handler zeroes click and both times every 10 seconds, so the clicks
 * must fall within one such window.
 */
package in.emri.india_emri_108.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import in.emri.india_emri_108.util.UtilityClass;

/**
 * Counts screen on/off events and starts audio recording after
 * repeated power button presses.
 * 
 */
public class PowerButtonSensorService extends Service {

	public PowerButtonSensorService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Time of the last counted click; zero after each reset.
	 */
	private long currentTime = 0;
	private long prevTime = 0;
	private int MAX_TIME_DIFFERENCE_BETWEEN_CLICK = 5000;
	private int MAX_CLICK_COUNT = 3;
	/**
	 * Counted clicks since the last reset; stays between 0 and 2, because reaching 2 makes the
	 * next broadcast reset it.
	 */
	private int click = 0;

	private AudioRecorder mAudioRecorder;

	/**
	 * Dispatched on the main thread, as is the scheduler, so the counter fields are only touched
	 * from that one thread.
	 */
	BroadcastReceiver phonelockUnlockReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Toast.makeText(context, "Screen off", Toast.LENGTH_SHORT).show();

			prevTime = currentTime;

			// From zero: the first broadcast makes click 1, the second makes it 2, and the third
			// sees 2, resets all three fields and may start recording.
			if (click == (MAX_CLICK_COUNT - 1)) {
				Log.e("MITRA", " start sos alert");
				click = 0;
				prevTime = 0;
				currentTime = 0;
				int network_check=UtilityClass.checkNetwork(PowerButtonSensorService.this);
				if(network_check !=0){
				mAudioRecorder.startAudioRecording();
				}
			} else if ((click < MAX_CLICK_COUNT)
					&& (currentTime - prevTime < MAX_TIME_DIFFERENCE_BETWEEN_CLICK)) {
				click++;
				Log.i("MITRA", "onReceive .... " + click + "...."
						+ MAX_CLICK_COUNT);
				currentTime = System.currentTimeMillis();

			}

		}
	};
	private Runnable scheduler;
	private final int delay = 5000;
	private final int period = 1000;
	/**
	 * Created while the service is constructed, so it posts to the main thread.
	 */
	private Handler handler = new Handler();

	public void onCreate() {

		Log.e("MITRA", "servce oncreate");
		IntentFilter screenStateFilter = new IntentFilter(
				Intent.ACTION_SCREEN_ON);
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(phonelockUnlockReceiver, screenStateFilter);

		mAudioRecorder = new AudioRecorder();

		// resets the click counter every 10 seconds
		scheduler = new Runnable() {

			public void run() {
				try {
					Log.e("MITRA", "hanlder run");
					prevTime = 0;
					currentTime = 0;
					click = 0;
					// Reposting itself keeps the reset repeating; removeCallbacks in onDestroy
					// ends the chain.
					handler.postDelayed(this, 10000);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// The first reset runs right away, then every 10 seconds.
		handler.post(scheduler);
		super.onCreate();

	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.e("MITRA", "servce onStartCommand");

		return START_STICKY;

	}

	public void onDestroy() {
		Log.e("MITRA", "servce onDestroy");
		handler.removeCallbacks(scheduler);
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(phonelockUnlockReceiver);
	}
}
