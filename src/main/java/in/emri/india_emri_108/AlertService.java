/*
 * Fetches an alert message from a SOAP web service on a background thread and rebroadcasts it
 * inside the app. onCreate builds the request envelope, starts the worker and then stops the
 * service at once. The worker still runs afterwards and reads both the envelope field and the
 * service's package name.
 */
package in.emri.india_emri_108;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import in.emri.india_emri_108.network.HTTPOST;
import in.emri.india_emri_108.parser.AlertMessageParser;

public class AlertService extends Service {

	private static final String TAG = "AlertService";
	String sos_soap_req;

	@Override
	public void onCreate() {
		sos_soap_req = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><SP_GetAlertMessage xmlns=\"http://tempuri.org/\" /></soap:Body></soap:Envelope>";

		new Thread(new Task()).start();
		// stopSelf does not halt the worker thread, so the request still finishes after the
		// service has stopped.
		this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	class Task implements Runnable {

		@Override
		public void run() {

			HTTPOST httpost = new HTTPOST();
			String xmlResponse = httpost
					.getResponseByXML(
							"http://203.0.113.5/AlertUserMessage/Service.asmx",
							"http://tempuri.org/SP_GetAlertMessage",
							sos_soap_req);
			
			String alertMessage = AlertMessageParser.parseAlertResponse(xmlResponse);
			Log.v(TAG, alertMessage + "");
			System.out.println("-------------AlertService responce------------------"+alertMessage);
			Intent intent = new Intent();
			// Concatenating with "" turns a null parse result into the text "null" rather than a
			// null extra.
			intent.putExtra("alert_message", alertMessage + "");
			intent.setAction("alert_broadcast");
			// Limiting the broadcast to this package means only this app's receivers get the
			// alert_broadcast action.
			intent.setPackage(AlertService.this.getPackageName());
			AlertService.this.getApplicationContext().sendBroadcast(intent);
			
		}

	}

}
