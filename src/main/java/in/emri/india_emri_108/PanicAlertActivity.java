/*
 * Gives the user a six-second countdown to cancel an SOS alert before it goes out. onStart
 * restarts alertCountDownTimer, each tick updates the counter text, and on finish the activity
 * reports RESULT_OK, starts PollService and closes. The cancel button instead reports
 * RESULT_CANCELED, stops PollService and resets two SosFlags values to -1.
 */
package in.emri.india_emri_108;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.emri.india_emri_108.constants.SosFlags;
import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.service.PollService;

public class PanicAlertActivity extends Activity
{
	/**
	 * 6000 ms in total, ticking every 1000 ms.
	 */
	private final long 			startTime = 6 * 1000;
	private final long 			interval = 1 * 1000;
	
	/**
	 * Mirrors startTime in seconds; if startTime changes, this value and the reset in onStart must
	 * change with it.
	 */
	private int counter=6;
	
	TextView mTimerTextView;
	Button mButtonStop;
	
	private alertCountDownTimer countDownTimer;
	private Intent ipollIntent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic_alert_dialog);

		mTimerTextView = (TextView) findViewById(R.id.timer_text);
		mButtonStop = (Button) findViewById(R.id.cancel_button);
		mButtonStop.setOnClickListener(mButtonStopListener);					
		// Built once here; onStart starts it, so the countdown runs only while the screen is
		// visible.
		countDownTimer = new alertCountDownTimer(startTime, interval);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The countdown starts in onStart, so it begins once the screen is visible; a restart
		// counts from the top again.
		countDownTimer.cancel();
		counter=6;
		countDownTimer.start();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling keeps a pending onFinish from starting PollService after the activity is
		// gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

	View.OnClickListener mButtonStopListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MitraLog.w("Rumpa ", "cancle alert onclick");
			//stop the timer
			countDownTimer.cancel();
			setResult(RESULT_CANCELED);
			// Stopping the service also covers a PollService that is already running.
			PanicAlertActivity.this.stopService(new Intent(PanicAlertActivity.this,PollService.class));
			SosFlags.getInstance().setAlert_type_raise(-1);
			SosFlags.getInstance().setSend_sos_alert_first(-1);
			finish();
		}
	};
	
	public class alertCountDownTimer extends CountDownTimer
	{

		public alertCountDownTimer(long startTime, long interval)
		{
			super(startTime, interval);
			
		}

		@Override
		public void onFinish()
		{
			// Shows whatever value the counter reached as the final value.
			mTimerTextView.setText(String.valueOf(counter));
			setResult(RESULT_OK);
			MitraLog.d("MITRA", "alertCountDownTimer Finish");	
			ipollIntent=new Intent(PanicAlertActivity.this,PollService.class);
			startService(ipollIntent);
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Lowers the counter before showing it, so a counter of 6 is displayed as 5 on the
			// first tick.
			counter--;
			MitraLog.d("MITRA", "countervalue"+counter);				
			mTimerTextView.setText(String.valueOf(counter));
		}		
	}
}
