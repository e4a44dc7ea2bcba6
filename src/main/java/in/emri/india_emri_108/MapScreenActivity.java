/*
 * Shows one map marker at coordinates passed in the launching intent, with an info window that
 * includes those coordinates, and places a phone call when the marker or its window is tapped.
 * onCreate reads the "current_lat", "current_long" and "current_location" extras, builds the
 * marker, and installs CustomInfoWindowAdapter, which renders the shared markerText field. It then
 * animates the camera onto the marker. initializeMap fetches the GoogleMap from the map fragment
 * once and is called again from onResume. Both tap listeners end in CallToPhone.
 */
package in.emri.india_emri_108;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.emri.india_emri_108.constants.Constants;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapScreenActivity extends Activity implements GoogleMap.OnMarkerClickListener {

private GoogleMap googleMap;
private MarkerOptions customMarker;
private LatLng markerLatLng;
Marker mark;
String mAddress;
TextView mapAddress;
LinearLayout addressLayout;
/**
 * HTML text: onCreate appends the coordinates once, and the adapter re-reads it on every render;
 * Html.fromHtml treats "\n" as plain whitespace, so only the <br> tags break lines.
 */
String markerText="<b>Please call EMRI and \n share your location</b>";
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
    	mapAddress=(TextView)findViewById(R.id.map_address);
    	addressLayout=(LinearLayout)findViewById(R.id.map_layout);
    	mapAddress.setAlpha(9.0f);
		// Any failure here is caught and only printed, leaving the map without a marker: a null
		// map fails at setMapType, a null coordinate extra makes parseDouble throw
		// NullPointerException, and non-numeric text throws NumberFormatException.
		try
		{
		    initializeMap();
		    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    
		    UiSettings setting=googleMap.getUiSettings();
		    setting.setZoomControlsEnabled(false);
		    setting.setMyLocationButtonEnabled(true);
		    setting.setCompassEnabled(true);
		    setting.setRotateGesturesEnabled(true);
		    setting.setZoomGesturesEnabled(true);
		    
		    Intent intent=getIntent();
		    String lat=intent.getStringExtra("current_lat");
	    	String lng=intent.getStringExtra("current_long");
	    	mAddress=intent.getStringExtra("current_location");
	    	// The address panel is removed from the layout when the extra is missing or empty.
	    	if(mAddress!=null && mAddress.length()>0)
	    	{
	    		mapAddress.setText(mAddress);
	    	}else{
	    		addressLayout.setVisibility(View.GONE);
	    	}
	    	// Coordinates are appended to the info window text
	    	markerText+="<br>Lat: "+lat;
			markerText+="<br>Long: "+lng;
			
			// For example, the extra "17.385" parses to 17.385.
			double latitude = Double.parseDouble(lat);
			double longitude = Double.parseDouble(lng);
			markerLatLng=new LatLng(latitude, longitude);
			MarkerOptions marker =new MarkerOptions().position(markerLatLng);
				marker.icon(BitmapDescriptorFactory.defaultMarker(330));
				// The adapter is set before addMarker so that the window shown right after adding
				// already uses the custom view.
				googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			
				googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
	                 @Override
	                  public void onInfoWindowClick(Marker marker) {
	                        System.out.println("----------calling  CallToPhone ----------------------");
	                        String l="";
	                          if(l.contains("Telangena"))
	                          {
	                          System.out.println("================you belong to telangana=========================");
	                          }
	                          
	                          CallToPhone();
	                  }
	         });
			// onMarkerClick returns true, which suppresses the map's default tap handling, so it
			// re-shows the info window itself.
			googleMap.setOnMarkerClickListener(this);
			// The window is opened immediately so the text is visible without a tap.
			mark=googleMap.addMarker(marker);
			 mark.showInfoWindow();
		    // Zoom 17 is street level; bearing 90 points the camera east, and tilt 30 angles the
		    // view 30 degrees from straight down.
		    CameraPosition cameraPosition = new CameraPosition.Builder().target(markerLatLng).zoom(17).bearing(90).tilt(30).build();
		    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		CallToPhone();
		if(mark != null)
		 mark.showInfoWindow();
		return true;
	}
	/**
	 * ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE permission; without
	 * it, startActivity throws SecurityException.
	 */
	private void CallToPhone() {
		Log.v("AlwaysMarker", "Phone Button Clicked ");
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + Constants.DIALED_PHONE_NUMBER));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(callIntent);
	}
	/**
	 * Because getInfoWindow returns a view, the map uses it as the whole window and does not call
	 * getInfoContents. A single view is inflated once and reused for every render.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View mymarkerview = getLayoutInflater()
                .inflate(R.layout.custom_marker_layout,
                                    null);

	@Override
	public View getInfoWindow(Marker marker) {
	  render(marker, mymarkerview);
	  return mymarkerview;
	}

	@Override
	public View getInfoContents(Marker marker) {
	  return null;
	}
	
	/**
	 * The marker and view arguments are ignored; the shared view always gets markerText, so every
	 * marker shows the same text.
	 */
	private void render(Marker marker, View view) {
	    TextView titleUi = ((TextView) mymarkerview.findViewById(R.id.num_txt));
	        titleUi.setText(Html.fromHtml(markerText));
	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initializeMap();
	}
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initializeMap() {
		// The map is looked up only while the field is still null, so repeated onResume calls keep
		// the first instance.
		if(googleMap == null){
			googleMap = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
			if(googleMap == null){
				Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
