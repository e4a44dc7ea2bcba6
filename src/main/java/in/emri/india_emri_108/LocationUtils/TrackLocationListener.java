/*
 * Gathers location fixes while an SOS alert is active, sends them to a remote alert endpoint and
 * acts on each reply. onLocationChanged buffers acceptable fixes, and at fifteen it hands a copy
 * to an AsyncTask that formats them and posts them off the main thread. A one-shot countdown
 * started from the constructor can first send a single-point panic alert. Replies from the timer's
 * send, and batch replies once keepServiceRunning is set, go through checkErrorandSendNextPacket.
 * It updates the shared SosFlags state, may stop the owning PollService and broadcasts intents so
 * the UI can react.
 */
package in.emri.india_emri_108.LocationUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import in.emri.india_emri_108.constants.Constants;
import in.emri.india_emri_108.constants.SosFlags;
import in.emri.india_emri_108.parser.AlertResponseParser;
import in.emri.india_emri_108.pojo.AlertResponse;
import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.service.PollService;
import in.emri.india_emri_108.util.UtilityClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class TrackLocationListener implements LocationListener {

    private final Context context;
	/**
	 * Created lazily on the first callback and replaced with a fresh list each time a full batch
	 * is handed off.
	 */
	private ArrayList<Location> locationData;
	/**
	 * A send happens only when the buffer holds exactly this many fixes, and prepareData writes
	 * exactly this many entries.
	 */
	public static final int MAX_LOC_TO_SEND = 15;
	/**
	 * Used to acquire and release the service's lock and to stop the service when a reply ends the
	 * alert.
	 */
	private PollService pollSrv;
	/**
	 * Makes the hide-text broadcast go out only for the first non-null fix this listener receives.
	 */
	private boolean LOCATION_FIND = false;

	/**
	 * Stays false until a batched location request is built, so onPostExecute skips reply handling
	 * before then.
	 */
	boolean keepServiceRunning = false;

	/**
	 * Set back to null by the timer's worker thread once the panic send finishes.
	 */
	private CountDownTimer mcountDownTimer = null;

	/**
	 * The second argument must be a PollService or the cast throws ClassCastException. A
	 * one-second countdown for the initial panic alert starts only when the alert type is SOS and
	 * the first-alert flag is still 1.
	 */
	public TrackLocationListener(Context context, Object listenerObj) {
		this.context	= context;
		pollSrv = (PollService) listenerObj;

		if (SosFlags.getInstance().getAlert_type_raise() == Constants.SOS_ALERT_TYPE && SosFlags.getInstance().getSend_sos_alert_first() == 1) {
			startSOSCountDownTimer(1);
		}

	
	}
	
	
	@Override
	public void onLocationChanged(Location location) {
		MitraLog.e("MITRA","in Location changed");

		if(location != null){

			if (location != null && !LOCATION_FIND) {
				Intent intent = new Intent();
				intent.setAction("com.canvasm.hideText");
				context.sendBroadcast(intent);

				LOCATION_FIND = true;
			}


			if(locationData == null)
				locationData = new ArrayList<Location>();

			// Only fixes with both coordinates strictly above 0.1 are buffered, e.g. 12.5,77.6 is
			// kept while 0.0,0.0 or a negative longitude is only logged.
			if(location.getLatitude()>0.1 && location.getLongitude() >0.1){

				MitraLog.i("MITRA", " Good location found to send ");
				MitraLog.i("MITRA", "## location.getLatitude() = "+location.getLatitude());
				MitraLog.i("MITRA", "## location.getLongitude() = "+location.getLongitude());

				locationData.add(location);
			}else {
				MitraLog.i("MITRA", "$$ location.getLatitude() = "+location.getLatitude());
				MitraLog.i("MITRA", "$$ location.getLongitude() = "+location.getLongitude());
			}

		}

		// Runs on every callback, including null ones. Exact equality is enough because the list
		// grows by one at a time and is replaced as soon as it reaches the batch size.
		if(locationData != null && locationData.size() == MAX_LOC_TO_SEND){
			// Copies the fixes into their own array, so the task keeps them after the list field
			// is replaced below.
			Location [] loc = new Location[MAX_LOC_TO_SEND];
			for(int i=0; i < MAX_LOC_TO_SEND; i++){
				loc[i] = locationData.get(i);
			}
            FetchData fetchData = new FetchData(loc);
            fetchData.execute(loc);
			locationData = new ArrayList<Location>();
		}
	}
	

	/**
	 * doInBackground formats and sends on a worker thread, and onPostExecute handles the reply on
	 * the main thread. The constructor argument is ignored, because the array arrives through
	 * execute.
	 */
	private class FetchData extends AsyncTask<Location[], String, String>{

		// Sending location update to server
		public FetchData(Location[] locArrayToSend) {
		}		

		@Override
		protected String doInBackground(Location[]... params) {

			MitraLog.e("MITRA","FetchData doInBackground") ;

			Location []  locArrayToSend = params[0];
			String result = "";
			StringBuilder locationDatastr = new StringBuilder();
			try{
				locationDatastr = prepareData(locArrayToSend);
				MitraLog.d("MITRA", locationDatastr.toString()); 
				// With no network the result stays the empty string and nothing is sent.
				if(UtilityClass.checkNetwork(context) != 0){
					MitraLog.d("MITRA", "Location send from FetchData ");
					result = sendLocationUpdateReq(locationDatastr.toString());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
            return result;
		}

        /**
         * Expects MAX_LOC_TO_SEND non-null fixes. Each becomes latitude,longitude,seconds, joined
         * by semicolons, e.g. two fixes give "12.5,77.6,100;12.6,77.7,105".
         */
        private StringBuilder prepareData(Location[] loc){
			StringBuilder locationData = new StringBuilder("");


			for(int i=0; i < MAX_LOC_TO_SEND-1; i++){
				Location location= loc[i];
				locationData.append(location.getLatitude()).append(",").append(location.getLongitude())
				.append(",").append(unixTime(location.getTime())).append(";");
			}
			locationData.append(loc[MAX_LOC_TO_SEND-1].getLatitude()).append(",").append(loc[MAX_LOC_TO_SEND-1].getLongitude())
			.append(",").append(unixTime(loc[MAX_LOC_TO_SEND-1].getTime()));
			// here ; does not required after last Location
			
			return locationData;
		}
		
		@Override
		protected void onPostExecute(String result) {
			MitraLog.e("MITRA","onPostExecute") ;	
			 
			// A null result, which sendLocationUpdateReq returns when it does not send, skips
			// reply handling, as does a false keepServiceRunning.
			if(keepServiceRunning && result != null){
				MitraLog.i("MITRA", "process response");
				checkErrorandSendNextPacket(result);
			
				super.onPostExecute(result);
			}else {
				MitraLog.i("MITRA", "Don'stop service");
			}
		}
	}
	
	/**
	 * Posts only when the alert type is SOS and the first-alert flag is 0, which
	 * checkErrorandSendNextPacket sets once the first packet is acknowledged. The service lock is
	 * acquired before posting. Otherwise it returns null, and an exception yields "Exception ".
	 */
	public String sendLocationUpdateReq(String locations) {
		String str_error = null;
		try{

			if(SosFlags.getInstance().getAlert_type_raise() == Constants.SOS_ALERT_TYPE )
				if( SosFlags.getInstance().getSend_sos_alert_first() == 0){
					pollSrv.acquireLock(context);
					return sendPostRequestSOS(context, locations,0);
				}else
					MitraLog.e("MITRA","EElse getSend_sos_alert_first() == -1" );

		}catch (Exception e) {
			e.printStackTrace();
			str_error = "Exception ";
		}
		return str_error;
	}
	
	/**
	 * Type 1, or type 0 with null data, sends a single point. Type 0 with data sends the batch
	 * string and sets keepServiceRunning. Any other type leaves nameValuePair null when doPost is
	 * called.
	 */
	private String sendPostRequestSOS(Context c, String locationData, int type) throws ClientProtocolException, IOException{
		String userId;
		String url	   		= "https://api.service.example/";

		List<NameValuePair> nameValuePair = null;
		MitraLog.d("postpanicdata","to server");

		// The user id is read from private preferences and is null if none was stored.
		SharedPreferences sp 		= c.getSharedPreferences("com.canvasm.mitra", Context.MODE_PRIVATE);
		userId						= sp.getString("USER_ID", null);
		String response = null;
		if(type == 1 || (locationData == null && type == 0)){

			Location currentLocation = UtilityClass.getCurrentLocation(c);
			TelephonyManager manager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cell = manager.getCellLocation();
			GsmCellLocation location = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
			double latitude = 0.0;
			double longitude = 0.0;

			// Falls back to coordinates looked up from the GSM cell ID and area code only when a
			// GSM cell is present and the device location reads exactly 0,0. Otherwise the device
			// location is used.
			if(location != null && currentLocation.getLatitude()==0.0 && currentLocation.getLongitude()== 0.0) {
				MitraLog.e("MITRA", "latitude and longitude 0,0");
				int cid = location.getCid();
				int lac = location.getLac();

				MitraLog.e("MITRA", "cid" + cid + "lac" + lac);
				Location loc = UtilityClass.RqsLocation(cid, lac);
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				MitraLog.e("MITRA", "latitude" + latitude + "longitude" + longitude);

			}else{
				MitraLog.e("MITRA", "latitude and longitude not 0,0");
				latitude = currentLocation.getLatitude();
				longitude = currentLocation.getLongitude();
				MitraLog.e("MITRA", "latitude" + latitude + "longitude" + longitude);
			}

			nameValuePair = new ArrayList<NameValuePair>(6);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
			nameValuePair.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
			nameValuePair.add(new BasicNameValuePair("alerttype", String.valueOf(type)));
			nameValuePair.add(new BasicNameValuePair("apiuname", "YOUR_API_USERNAME"));
			nameValuePair.add(new BasicNameValuePair("apiupass", "YOUR_API_PASSWORD"));
		}
		else if(type == 0){
			nameValuePair = new ArrayList<NameValuePair>(5);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("location", locationData));
			nameValuePair.add(new BasicNameValuePair("alerttype", type+""));
			nameValuePair.add(new BasicNameValuePair("apiuname", "YOUR_API_USERNAME"));
			nameValuePair.add(new BasicNameValuePair("apiupass", "YOUR_API_PASSWORD"));

			keepServiceRunning = true;
		
		}

		response = UtilityClass.doPost(url, nameValuePair);
	
		MitraLog.i("MITRA", response);
		return response;	
	}
	
	/**
	 * The GET form of the same request, with the fields in the query string. Type 1 sends the
	 * current location, and type 0 sends the batch string and sets keepServiceRunning. Any other
	 * type leaves url null.
	 */
	public String sendGetRequestSOS(Context c, String locationData, int type) {

		String response = null;
		String userId;
		String url	 	    = null;

		SharedPreferences sp 		= c.getSharedPreferences("com.canvasm.mitra", Context.MODE_PRIVATE);
		userId						= sp.getString("USER_ID", null);

		if(type == 1){	// SOS panic

			Location currentLocation = UtilityClass.getCurrentLocation(c);

			url	 = "https://api.service.example/?" +
					"userId="+userId+
					"&latitude="+currentLocation.getLatitude()+
					"&longitude="+currentLocation.getLongitude()+
					"&alerttype="+type;

			// logged before the API credentials are appended
			MitraLog.i("MITRA", url);

			url += "&apiuname="+"YOUR_API_USERNAME"+
					"&apiupass="+"YOUR_API_PASSWORD";

		}else if(type == 0){

			url = "https://api.service.example/?" +
					"userId="+userId+
					"&location="+locationData+
					"&alerttype="+type;

			MitraLog.i("MITRA", "location"+locationData);
			MitraLog.i("MITRA", url);

			url += "&apiuname="+"YOUR_API_USERNAME"+
					"&apiupass="+"YOUR_API_PASSWORD";

			keepServiceRunning = true;
		}

		response = UtilityClass.doGet(url);
		MitraLog.i("MITRA",response);
		return response;
		
	}

	// milliseconds to Unix seconds
	public long unixTime(long date){
		// Integer division truncates, e.g. 1999 ms gives 1 s.
		date = date/1000;
		return date;
	}

	/**
	 * Returns false only when a branch stops the service. An acknowledgment, an unmatched reply or
	 * an I/O exception keeps it true. Branches are checked in order, so a reply with
	 * sendNextPacket 1 while the first-alert flag is 1 is never tested for error codes.
	 */
	private boolean checkErrorandSendNextPacket(String response) {

		boolean keepservicealive = true;

		try {
			AlertResponse alert_response = AlertResponseParser.parse(response);

			MitraLog.i("MITRA","alert_response.getSendNextPacket()"+alert_response.getSendNextPacket());
			MitraLog.e("MITRASosFlags.getInstance().getSend_sos_alert_first()",SosFlags.getInstance().getSend_sos_alert_first() +"");

			// Moving the flag from 1 to 0 lets sendLocationUpdateReq start sending batches.
			if(alert_response.getSendNextPacket() == 1 && SosFlags.getInstance().getSend_sos_alert_first() == 1){

				// Set after first packet send
				SosFlags.getInstance().setSend_sos_alert_first(0);

				Intent intent = new Intent();
				intent.setAction("com.canvasm.showCancelButton");
				context.sendBroadcast(intent);

			} else if(alert_response.getErrorCode() == 1){
				// On error code 1 the stop, lock release and reset broadcast all happen only when
				// a service is attached.
				if(pollSrv != null){
					MitraLog.i("MITRA","stopping service");

					pollSrv.stopSelf();
					pollSrv.releaseLock();

					Intent intent = new Intent();
					intent.setAction("com.canvasm.resetUI");
					context.sendBroadcast(intent);
				}

				keepservicealive = false;

			} else if(alert_response.getErrorCode() == 0){
				// Error code 0 clears every stored preference before stopping. Its finish
				// broadcast is sent even without a service.
				UtilityClass.clearAllPref(context);

				//stop service
				if(pollSrv != null) {
					pollSrv.stopSelf();

					pollSrv.releaseLock();
				}

				Intent intent = new Intent();
				intent.setAction("com.canvasm.finishHomeScreenActivity");
				context.sendBroadcast(intent);

				keepservicealive = false;

			} else if(alert_response.getSendNextPacket() == 0 ){
				// Reached when sendNextPacket is 0 and neither error code matched, and closes the
				// ticket.
				if(pollSrv != null){
					
					MitraLog.i("MITRA","stopping service");
					pollSrv.stopSelf();
					pollSrv.releaseLock();
					
					Intent intent = new Intent();
					intent.setAction("com.canvasm.closeTicket");
					context.sendBroadcast(intent);
				}
				keepservicealive = false;
				
			}else{
				MitraLog.i("MITRA","alert_response.getSendNextPacket() "+alert_response.getSendNextPacket());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	return keepservicealive;
	}

	/**
	 * Provider state changes are ignored, and only delivered fixes drive this listener.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}


	/**
	 * Ticks are ignored. onFinish rechecks the flags because they may have changed during the
	 * wait, and it moves the network send onto a new thread so the timer's thread is not blocked.
	 */
	public void startSOSCountDownTimer(int seconds ){
		MitraLog.d("MITRA", "inside startSOSCountDownTimer method");
		mcountDownTimer = new CountDownTimer(seconds*1000, 1000) { //first paramter is milisecond

			public void onTick(long millisUntilFinished ) {

			}

			public void onFinish() {
				MitraLog.i("Shail", " onFinish 1");
				if(SosFlags.getInstance().getAlert_type_raise() == Constants.SOS_ALERT_TYPE ){
					if( SosFlags.getInstance().getSend_sos_alert_first() == 1){
						MitraLog.i("Shail", " onFinish 2");
						new Thread() {
							public void run() {
								try { 
									MitraLog.d("MITRA", "RAISE SOS LOC 1");
									// Null data with type 1 makes sendPostRequestSOS send a
									// single-point panic alert.
									String response = sendPostRequestSOS(context, null,1);
									boolean keepservicealive = checkErrorandSendNextPacket(response);
									MitraLog.d("MITRA",keepservicealive+"");
									// This can repeat the cancel-button broadcast that
									// checkErrorandSendNextPacket sends when it acknowledges the
									// first packet.
									if(keepservicealive){
										Intent intent = new Intent();
										intent.setAction("com.canvasm.showCancelButton");
										context.sendBroadcast(intent);
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								mcountDownTimer = null;
							}
						}.start();
					}
				}
			}
		}.start();
	}
}
