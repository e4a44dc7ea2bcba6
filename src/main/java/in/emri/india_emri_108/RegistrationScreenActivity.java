/*
 * Runs the screen for registering a user, or for editing only the saved mobile number when the
 * launching intent's "datatype" extra is "edit". The submit listener validates the form and, if a
 * network is present, starts LoginAsyncTask, which builds an XML request from a bundled asset and
 * posts it off the UI thread. The endpoint is picked by matching a state name against
 * Constants.LOCATION_ADDRESS_WHILE_REG. That value is written by the state spinner, or by
 * GeocoderHandler when a reverse-geocoded address arrives. On success the entered details are
 * saved to shared preferences and the home screen replaces this one.
 */
package in.emri.india_emri_108;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.emri.india_emri_108.constants.Constants;
import in.emri.india_emri_108.network.HTTPOST;
import in.emri.india_emri_108.network.LocationAddress;
import in.emri.india_emri_108.network.MyLocation;
import in.emri.india_emri_108.parser.RegisterUser;
import in.emri.india_emri_108.pojo.LoginResponse;
import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.util.UtilityClass;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RegistrationScreenActivity extends Activity {
	private LinearLayout mCenterLayout; 
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}"
					+ "(.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");

	private EditText email;
	private EditText firstname;
	private EditText lastname;
	private EditText et_mobile;
	private Spinner  spnState;
	private Button submit;
	private TextView mfirstnameText;
	private TextView memailText;
	private TextView mlastnameText;
	private TextView mmobiletext;
	private TextView mloginText;

	private String fname;
	private String lname;
	private String email_text;
	private String mobile_no;
	private String type;
	

	/**
	 * Top margin in pixels for the centre layout in edit mode, set from screen density in
	 * onCreate; densities not listed in the switch leave it at 0.
	 */
	private int LOGIN_SUCESS = 2;
	private int margin = 0;
	/**
	 * Exactly ten digits and nothing else; it is applied after a leading "+91" has been stripped.
	 */
	private String mobileRegex = "^[0-9]{10}$";
	private String countryCodeMobileRegex = "^[+][0-9]{13}$";
	
	
	public static final String LAT_LONG_SEP = ",";
    public static final String MULTI_LAT_LONG_SEP = ";";
    private static final int PSWD_MIN_LENGTH = 6;
    public static final String KEY_VAL_SEP = "=";
	public static final String PARAM_SEP = "&";

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_screen);
		
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    // Only low, medium, high and extra-high densities set a margin, for example 250 on a
	    // high-density screen; any other density keeps the default 0.
	    switch(displaymetrics.densityDpi){
	        case DisplayMetrics.DENSITY_MEDIUM:
	            margin= 100;
	            break;
	        case DisplayMetrics.DENSITY_LOW:
	        	margin= 100;
	        	break;
	        case DisplayMetrics.DENSITY_HIGH:
	        	margin= 250;
	        	break;
	        case DisplayMetrics.DENSITY_XHIGH:
	        	margin= 400;
	        	break;
	    }
		
		email = (EditText) findViewById(R.id.userId);
		firstname = (EditText) findViewById(R.id.firstname);
		lastname = (EditText) findViewById(R.id.lastname);
		et_mobile = (EditText) findViewById(R.id.mobile_no);
		spnState=(Spinner)findViewById(R.id.spnrState);
		List<String> listState = new ArrayList<String>();
		listState.add("Select State");
		listState.add("Andhra Pradesh");
		listState.add("Gujarath");
		listState.add("Karnataka");
		listState.add("Telangana");
		listState.add("Tamil Nadu");
		listState.add("Assam");
		listState.add("Meghalaya");
		listState.add("Uttarakhand");
		listState.add("Chhattisgarh");
		listState.add("Rajasthan");
		listState.add("Madhya Pradesh");
		listState.add("Daman and Diu");
		listState.add("Dadra and nagar Haveli");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listState);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnState.setAdapter(adapter);
		// The chosen state name goes into the shared constant that sendLoginRequest later tests.
		// Android also reports position 0, "Select State", when the spinner is first laid out, and
		// that name matches no state branch, so the request falls through to the default endpoint.
		spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			   @Override
			   public void onItemSelected(AdapterView<?> parent, View view,
			     int pos, long id) {
				   Constants.LOCATION_ADDRESS_WHILE_REG=listState.get(pos).toString();
			   }

			   @Override
			   public void onNothingSelected(AdapterView<?> parent) {
			   }
			  });
		mloginText=(TextView)findViewById(R.id.Login);
		memailText = (TextView) findViewById(R.id.enter_login_text);
		mfirstnameText = (TextView) findViewById(R.id.enter_firstname_text);
		mlastnameText = (TextView) findViewById(R.id.enter_lastname_text);
		mmobiletext = (TextView) findViewById(R.id.enter_mobile_text);
		mCenterLayout=(LinearLayout)findViewById(R.id.center_layout);
		submit = (Button) findViewById(R.id.sumbit);
		// The caller must supply the "datatype" extra; a null value would throw on the equals call
		// below.
		type = getIntent().getStringExtra("datatype");
		Log.e("MITRA", "type ===== "+type);
		// Edit mode hides every field but the mobile number and pushes the form down by the
		// density margin. editData still fills the hidden fields, because submit validates the
		// email and sends all four values.
		if (type.equals("edit")) {
				email.setVisibility(View.GONE);
				firstname.setVisibility(View.GONE);
				lastname.setVisibility(View.GONE);
				memailText.setVisibility(View.GONE);
				mfirstnameText.setVisibility(View.GONE);
				mlastnameText.setVisibility(View.GONE);
				mmobiletext.setVisibility(View.GONE);
				mloginText.setText("Edit your mobile no :");
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(  
			               RelativeLayout.LayoutParams.MATCH_PARENT,
			               RelativeLayout.LayoutParams.WRAP_CONTENT);
			                layoutParams.setMargins(0, margin, 0, 10); 
			                mCenterLayout.setLayoutParams(layoutParams);
				editData();
			
		}
		setButtonListeners();
	}

	/**
	 * Methods to get current address (city, state, country)
	 */

	private void getLatitudeAndLongitude() {

		// Nothing is fetched while GPS is off; the user is asked to turn it on instead, and the
		// location has to be requested again afterwards.
		boolean isGPSEnable = checkGPS();
		if (!isGPSEnable) {
			showGPSDisabledAlertToUser();

		} else {
			MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
				@Override
				public void gotLocation(final Location location) {
					if (location != null) {
						// Get address from latitude and longitude
						getAddress(location);

					} else {
						Toast.makeText(
								RegistrationScreenActivity.this,
								"Location is returns null",
								Toast.LENGTH_LONG).show();
					}
				}
			};

			MyLocation myLocation = new MyLocation();
			myLocation.getLocation(this, locationResult);
		}

	}

	public void getAddress(final Location location) {
		// Posting to the main looper makes the GeocoderHandler be created on the UI thread, so its
		// handleMessage can show a Toast whichever thread delivered the location.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				LocationAddress locationAddress = new LocationAddress();
				locationAddress.getAddressFromLocation(location.getLatitude(),location.getLongitude(),
						getApplicationContext(), new GeocoderHandler());

			}
		});
	}

	@SuppressLint("HandlerLeak")
	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String locationAddress;
			// Only message code 1 carries a result. Its "address" string overwrites the spinner's
			// choice, which is why sendLoginRequest matches state names with contains rather than
			// equals.
			switch (message.what) {
			case 1:
				Bundle bundle = message.getData();
				locationAddress = bundle.getString("address");
				Constants.LOCATION_ADDRESS_WHILE_REG = locationAddress;
				Toast.makeText(getApplicationContext(),
						locationAddress, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}

		}
	}

	private void showGPSDisabledAlertToUser() {
		MitraLog.i("MITRA", "showGPSDisabledAlertToUser");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				RegistrationScreenActivity.this);
		// The dialog cannot be cancelled and has only an OK button, so dismissing it always
		// attempts to turn GPS on and records that choice through UtilityClass.writeGPSPref.
		alertDialogBuilder
				.setMessage(
						"GPS is disabled in your device. Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								UtilityClass
										.turnGPSOn(RegistrationScreenActivity.this);
								UtilityClass.writeGPSPref(RegistrationScreenActivity.this, true);
							}
						});
		alertDialogBuilder.show();
	}

	private boolean checkGPS() {
		// Only the GPS provider is checked; a device with network location alone still counts as
		// disabled.
		LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return service
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	private void editData(){
		
		// Reads the same preference file and keys that writePref() fills after a successful
		// registration. Missing keys leave the literal default, which checkEmail rejects on
		// submit.
		SharedPreferences prefs = getSharedPreferences("com.canvasm.mitra",
				Context.MODE_PRIVATE);
		
		email.setText(prefs.getString("email_id", "dummy"));
		firstname.setText(prefs.getString("first_name", "dummy"));
		lastname.setText(prefs.getString("last_name", "dummy"));
		et_mobile.setText(prefs.getString("mobile_no", "dummy"));
		
		// The copied values stay read-only here, so an edit can change only the mobile number.
		email.setEnabled(false);
		firstname.setEnabled(false);
		lastname.setEnabled(false);
	}

	/**
	 * methods to perform basic functions
	 */

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Returns true both for an empty string and for any string holding at least one whitespace
	 * character, for example "ab c".
	 */
	private boolean checkPasswordForSpace(String string) {

		if (string.equalsIgnoreCase(""))
			return true;
		for (int i = 0; i < string.length(); i++) {
			// checking char for whitespace
			if (Character.isWhitespace(string.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	private void setButtonListeners() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fname = firstname.getText().toString();
				lname = lastname.getText().toString();
				email_text = email.getText().toString();
				mobile_no = et_mobile.getText().toString();
				
				email_text = email_text.trim();
				mobile_no = mobile_no.trim();
				
				// A leading "+91" is removed only for validation, so "+919876543210" is checked as
				// "9876543210". The untrimmed-prefix value in mobile_no is what gets sent and
				// saved.
				String tempMobileNum = mobile_no.replaceAll("^\\+91(.*?)", "$1");
    
				Log.v("Reg", tempMobileNum);

				// A parse failure leaves mobNum at 0. Only ten-digit strings reach the mobNum
				// test, so in practice it rejects "0000000000", which parses to 0.
				long mobNum = 0;
				 try {
					 mobNum = Long.parseLong(tempMobileNum.trim());
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				
				
				// The checks run in order and stop at the first failure. First and last names are
				// tested only in the all-empty case, so either may be blank once email and mobile
				// pass.
				if (email_text.length() == 0 && fname.length() == 0
						&& lname.length() == 0 &&  mobile_no.length() == 0) {
					showValidationMessage(getResources().getString(
							R.string.please_enter_all_details));
				}  else if (email_text.length() == 0) {
						showValidationMessage(getResources().getString(
								R.string.please_enter_id));
				} else if (!checkEmail(email_text.trim())) {
					showValidationMessage(getResources().getString(
							R.string.enter_valid_email));
				} else if (tempMobileNum.length() == 0) {
					showValidationMessage(getResources().getString(
							R.string.mobile_no_blank));
				} else if (!tempMobileNum.matches(mobileRegex)) {
					showValidationMessage(getResources().getString(R.string.valid_mobile_no));
				} else if (mobNum < 1) {
					showValidationMessage(getResources().getString(R.string.valid_mobile_no));
				}else {
					Log.e("MITRA", "else");
					int check = UtilityClass
							.checkNetwork(RegistrationScreenActivity.this);
					MitraLog.d("check", String.valueOf(check));
					// A check value of 0 is treated as no connectivity; any other value lets the
					// request go ahead.
					if (check == 0) {
						UtilityClass
								.showNetworkNotAvailable(RegistrationScreenActivity.this);
					} else {
						Log.e("MITRA", "else1");
						new LoginAsyncTask().execute();
					}
				}
			}
		});
	}

	/**
	 * Async task to connect to sever in background
	 * 
	 */

	private class LoginAsyncTask extends
			AsyncTask<Void, Void, LoginResponse> {
		/**
		 * Shown before the request starts and dismissed in onPostExecute, on every path.
		 */
		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("--------------LoginAsyncTask---------------------");
			mDialog = ProgressDialog.show(RegistrationScreenActivity.this,
					"Login in", "Wait a moment please", true, false);

		}

		@Override
		protected LoginResponse doInBackground(Void... params) {
			// Reads the fields the click listener captured just before execute, so a second tap
			// while this runs would overwrite what later gets saved by writePref.
			return callingWebService(email_text, fname, lname, mobile_no);
		}

		@Override
		protected void onPostExecute(LoginResponse response) {
			super.onPostExecute(response);
			mDialog.dismiss();
			// A null response means sendLoginRequest threw, because it never returns null itself.
			// A negative parsed result is the server-side failure case.
			if (response== null || response.getLogin_result() < 0) {
				showError();
			} else {
				gotoHomeScreen(response);
			}
		}
	}

	private LoginResponse callingWebService(String email,String fname,String lname,String mobile_no) {
		// Any exception in building, sending or parsing the request is logged and turned into a
		// null result, which onPostExecute reports through showError.
		LoginResponse response = null;
        try {
        	response = sendLoginRequest(email,fname,lname,mobile_no);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
	}

	public void showHelp(View view) {
		Intent intent = new Intent(RegistrationScreenActivity.this,
				HelpActivity.class);
		startActivity(intent);
		// The background is changed after the help screen is started, leaving the key in its hover
		// look on return.
		view.setBackgroundResource(R.drawable.soft_key_hover);
	}

	public void exit(View view) {
		view.setBackgroundResource(R.drawable.soft_key_hover);
		UtilityClass.showExitDialog(RegistrationScreenActivity.this);
	}

	@SuppressWarnings("deprecation")
	public void showError() {
		
			String msg = "Authentication failure. Please try again later.";
			new AlertDialog.Builder(this)
					.setTitle("Error")
					.setMessage(msg)
					.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		

	}

	public void writePref(String user_id, int status) {
		SharedPreferences prefs = getSharedPreferences("com.canvasm.mitra",
				Context.MODE_PRIVATE);
		// Each value is committed in its own edit, so a failure between the two commits can leave
		// USER_ID stored without STATUS.
		prefs.edit().putString("USER_ID", user_id).commit();
		prefs.edit().putInt("STATUS", status).commit();
		
	}
	
	public void writePref() {
		SharedPreferences prefs = getSharedPreferences("com.canvasm.mitra",
				Context.MODE_PRIVATE);
		// Stores a fixed USER_ID string along with the four entered values. editData reads those
		// back under the same keys the next time the screen opens in edit mode.
		prefs.edit().putString("USER_ID", "123456").commit();
		
		prefs.edit().putString("email_id", email_text).commit();
		prefs.edit().putString("first_name", fname).commit();
		prefs.edit().putString("last_name", lname).commit();
		prefs.edit().putString("mobile_no", mobile_no).commit();
	}

	private void gotoHomeScreen(LoginResponse response) {
		// Preferences are written before navigating. FLAG_ACTIVITY_CLEAR_TOP together with
		// finish() keeps the back button from returning to this form.
		writePref();
		Intent returnIntent = new Intent(this, HomeScreenActivity.class);
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(returnIntent);
		finish();
	}

	// Escapes characters that have a special meaning in XML text
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first: done last, it would turn the "&lt;" produced for
		// "<" into "&amp;lt;". For example "a<b" becomes "a&lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Calls web service to register user and parses the result
	 */
	private LoginResponse sendLoginRequest(String email,String fname,String lname,String mobile_no) {
         
		String request;
		String xml =null;
		try {
			// If the asset cannot be read, xml stays null and String.format throws below;
			// callingWebService catches that and returns null.
			xml = UtilityClass.convertStreamToString(getAssets().open("login_request.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The template's format placeholders must take, in this order, email, first name, last
		// name, mobile number, the "registration" value and the "AppVendor" value. Each user value
		// is XML-escaped so it cannot break the template's markup.
		request = String.format(xml,escapeXml(email),escapeXml(fname),escapeXml(lname),escapeXml(mobile_no),"registration","AppVendor");
		System.out.println("-------------request---------"+request);
		Log.e("MITRA", request);
		String login_response = null;
		HTTPOST httpost = new HTTPOST();
		// The first state name contained in the stored string wins, and anything unmatched,
		// including "Select State", uses the last branch. Some branches test states that the
		// spinner does not offer; those can match only an address from the geocoder.
		if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Karnataka")){
			login_response = httpost.getResponseByXML("http://ka.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Gujarath")){
			login_response = httpost.getResponseByXML("http://gj.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Himachal Pradesh")){
			login_response = httpost.getResponseByXML("http://hp.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Tamil Nadu")){
			login_response = httpost.getResponseByXML("http://tn.service.example/Registrationservice/service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Uttar Pradesh")){
			login_response = httpost.getResponseByXML("http://up.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Assam")){
			login_response = httpost.getResponseByXML("http://as.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Andhra Pradesh")){
			login_response = httpost.getResponseByXML("http://service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Meghalaya")){
			login_response = httpost.getResponseByXML("http://mg.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Telangana")){
			login_response = httpost.getResponseByXML("http://service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Uttarakhand")){
			login_response = httpost.getResponseByXML("http://uk.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Chhattisgarh")){
			login_response = httpost.getResponseByXML("http://cg.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Rajasthan")){
			login_response = httpost.getResponseByXML("http://rj.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Madhya Pradesh")){
			login_response = httpost.getResponseByXML("http://mp.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Daman and Diu")){
			login_response = httpost.getResponseByXML("http://dd.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else if(Constants.LOCATION_ADDRESS_WHILE_REG.contains("Dadra and nagar Haveli")){
			login_response = httpost.getResponseByXML("http://dnh.service.example/Registrationservice/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}else{
			login_response = httpost.getResponseByXML("http://service.example/regdoctors/Service.asmx", "http://tempuri.org/InsertIncidentData", request);
		}
		System.out.println("----------------login_response------------"+login_response);
		
		// A LoginResponse is always returned from here; success or failure is carried only by the
		// integer that RegisterUser.parseFile extracts from the raw reply.
		LoginResponse response = new LoginResponse();
		response.setLogin_result(RegisterUser.parseFile(login_response));

		return response;
		}
	
	public void showValidationMessage(String msg) {
		// The alert has a single Ok button with an empty handler, so the form stays open for
		// correction.
		new AlertDialog.Builder(this).setTitle("ALERT").setMessage(msg)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

}
