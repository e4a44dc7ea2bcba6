/*
 * Receives a broadcast and only logs that it arrived; nothing else happens on receipt.
 */
package in.emri.india_emri_108;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("MITRA", "BootReceiver onreceive");
	}

}
