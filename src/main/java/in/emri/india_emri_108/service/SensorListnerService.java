/*
 * Listens to the accelerometer and turns a strong shake into an SOS alert after a short countdown.
 * onStart registers this service for accelerometer events; each event's squared acceleration in
 * units of g squared is checked against 6. A shake more than 200 ms after the last accepted one
 * vibrates, sets the alert type and first-send flag on the shared SosFlags instance, and starts a
 * new 6-second alertCountDownTimer in place of any running one. When that countdown finishes it
 * starts PollService; onDestroy unregisters the listener and cancels the countdown.
 */
package in.emri.india_emri_108.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import in.emri.india_emri_108.constants.Constants;
import in.emri.india_emri_108.constants.SosFlags;
import in.emri.india_emri_108.pojo.MitraLog;

import java.io.File;

public class SensorListnerService extends Service implements SensorEventListener {

	/**
	 * Holds the single live countdown; replaced on each accepted shake and cancelled in onDestroy.
	 */
	private alertCountDownTimer countDownTimer ; 
	SensorManager sensorManager;
	/**
	 * Time of the last accepted shake; seeded in onStart, so a shake within 200 ms of starting
	 * only bumps count.
	 */
	private long lastUpdate;
	
	/**
	 * With these two values onTick fires about once a second and onFinish after 6 seconds.
	 */
	private final long startTime=6000;
	private final long interval=1000;
	/**
	 * Decremented on every tick and never reset, so it keeps falling across successive countdowns.
	 */
	private int counter=6;
	boolean flag=false;
	/**
	 * Tallies shakes that arrive within 200 ms of the last accepted one.
	 */
	int count=0;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		flag=true;
		super.onCreate();
		Toast.makeText(getApplicationContext(), " SensorListnerService Started ", Toast.LENGTH_LONG).show();
	}

	public void onDestroy() {
		System.out.println("---------------------Destroy Sensor Listener------------");
		flag=false;
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * No onStartCommand override exists, so the base one calls this on every start; assigning
	 * sensorManager here is why onDestroy checks it for null.
	 */
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startid) {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		lastUpdate = System.currentTimeMillis();
		MitraLog.i("MITRA", "in Service onStart ");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Creates the folder under external storage if needed and names the file by the current time
	 * in milliseconds.
	 */
	private String getFilename(){
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath,"AUDIO_RECORDER_FOLDER");

		if(!file.exists()){
			file.mkdirs();
		}
		MitraLog.i("MITRA", "in getFilename ");
		return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp3");
	}


	private void getAccelerometer(SensorEvent event) {
		MitraLog.i("MITRA", "in getAccelerometer ");
		// Guards against any other sensor type reaching this listener.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// This is the squared magnitude over g squared. A device at rest gives
			// about 1, and 3 g on one axis gives 9. The threshold of 6 means about 2.45 g in
			// total.
			float accelerationSquared = (x * x + y * y + z * z)/ (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
			long actualTime = System.currentTimeMillis();
			if (accelerationSquared >= 6){ 
				// A shake within 200 ms of the last accepted one only bumps count. A later shake
				// vibrates, sets the SOS flags and starts a fresh countdown in place of a running one.
				if((actualTime - lastUpdate) < 200) {
					count++;
				}else{
				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v.vibrate(200);
				lastUpdate =actualTime;
				MitraLog.i("MITRA", "in recorderstart ");
				SosFlags.getInstance().setAlert_type_raise(Constants.SOS_ALERT_TYPE);
				SosFlags.getInstance().setSend_sos_alert_first(1);
				// Cancelling first means only the latest countdown reaches onFinish: shakes at 0 s
				// and 3 s start PollService once, at about 9 s.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer=new alertCountDownTimer(startTime,interval);
				countDownTimer.start();
			}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		MitraLog.i("MITRA", "in onSensorChanged ");
			getAccelerometer(event);
		MitraLog.i("MITRA", "back from getAccelerometer ");
	}

	/**
	 * Service has no onResume callback, so this re-registration runs only if something calls it
	 * directly.
	 */
	protected void onResume() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	private class UpLoadtoServer extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			return "Done";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	public class alertCountDownTimer extends CountDownTimer {

	 	public alertCountDownTimer(long startTime, long interval) {
	 		super(startTime, interval);
	 	}

	 	@Override
	 	public void onFinish() {
	 		MitraLog.d("MITRA", "alertCountDownTimer Finish");
	 		// Started from the enclosing service's context, since the timer itself is not a
	 		// Context.
	 		Intent ipollIntent = new Intent(SensorListnerService.this,PollService.class);
	 		startService(ipollIntent);
	 	}

	 	@Override
	 	public void onTick(long millisUntilFinished) {
	 		counter=counter-1;
	 		MitraLog.d("MITRA", "countervalue"+counter);

	 	}

	 }

}
