/*
 * Runs one MGeocoder lookup on a new thread and always answers with exactly one message, so the
 * handler hears back even when the lookup fails. The handler's own looper decides which thread
 * reads the answer.
 */
package in.emri.india_emri_108.network;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Looks the address of a position up in the background and hands it to the handler: what 1 with
 * "address" in the data.
 */
public class LocationAddress {

	public void getAddressFromLocation(final double latitude, final double longitude,
			final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				String result = null;
				try {
					List<Address> addresses = new MGeocoder(context).getFromLocation(latitude, longitude, 1);
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						StringBuilder text = new StringBuilder();
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							text.append(address.getAddressLine(i)).append("\n");
						}
						text.append(address.getAdminArea());
						result = text.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = Message.obtain(handler);
				// what is 0 both when no address came back and when the lookup threw, since result
				// stays null in each case; "address" is then null.
				message.what = result != null ? 1 : 0;
				Bundle bundle = new Bundle();
				bundle.putString("address", result);
				message.setData(bundle);
				message.sendToTarget();
			}
		}.start();
	}
}
