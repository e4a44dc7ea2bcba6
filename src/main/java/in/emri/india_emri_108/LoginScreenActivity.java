/*
 * Collects an email and password, checks them locally and, when a network is available, posts them
 * as a URL-encoded form from a background task. The submit listener runs the checks in a fixed
 * order and shows one toast for the first failure. It also fills pwd and email_text, which the
 * async task later sends. The parsed LoginResponse decides the outcome. A null response means the
 * request failed, and a network dialog is shown. Status 0 or a missing user id shows an error for
 * the reason code. Otherwise USER_ID and STATUS are saved and the home screen opens.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.emri.india_emri_108.maps.BaseActivity;
import in.emri.india_emri_108.maps.Callback;
import in.emri.india_emri_108.parser.LoginParser;
import in.emri.india_emri_108.pojo.LoginResponse;
import in.emri.india_emri_108.pojo.MitraLog;
import in.emri.india_emri_108.util.UtilityClass;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class LoginScreenActivity extends Activity {
	private EditText email;
	private EditText password;
	private String pwd;
	private String email_text;
	private Button submit;
	private final static int PSWD_MIN_LENGTH = 6;	
	private int LOGIN_SUCESS = 2;
	
	public final static String KEY_VAL_SEP = "=";
	public final static String PARAM_SEP = "&";
	public final static String LAT_LONG_SEP = ",";
	public final static String MULTI_LAT_LONG_SEP = ";";
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
   	        "[a-zA-Z0-9+._%-+]{1,256}" +
   	          "@" +
   	          "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" +
   	          "(" +
   	          "\\." +
   	          "[a-zA-Z0-9][a-zA-Z0-9-]{0,25}" +
   	          ")+"
   	      );
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		email = (EditText) findViewById(R.id.userId);
		password = (EditText) findViewById(R.id.password);
		submit = (Button) findViewById(R.id.sumbit);
		setButtonListeners();

	}


	private boolean checkEmail(String email) {
		
	     return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	/**
	 * Returns true only when a non-empty password contains whitespace; empty input returns false
	 * so that the later empty-password check reports it. The password is trimmed first, so only
	 * inner spaces count: "ab cd12" is rejected and " abcd12 " is not.
	 */
	private boolean checkPasswordForSpace(String password) {
		boolean hasSpace = true;
		if(!password.equalsIgnoreCase(""))
		{
			for ( int i = 0; i < password.length(); i++ ) {
			    if ( Character.isWhitespace( password.charAt( i ) ) ) {
			    	return hasSpace;
			    }
			}
			
		}
		else
		{
			return false;
		}
		return false;
		
	}
    private void setButtonListeners() {
  	  class MainCallBack
  	  extends Callback<Location>
  	  {public MainCallBack(BaseActivity context)
          {super(context);
          }//MainCallBack()
          @Override
          public void onSuccess(Location result)
          {Log.e("result",""+result);
          	if(result!=null){
    	            double mLatitude = result.getLatitude();
    	            double mLongitude = result.getLongitude();

  	            Log.e("success","latitude-->"+mLatitude);
  	            Log.e("success","longitude-->"+mLongitude);
  	           Log.e("success","Location-->"+result);
  	          System.out.println("success------------------ lat lan");
          	Log.e("result",""+result);
          	}else{
          		System.out.println("Else  Submit----------------------");
          	}
  	      }//onSuccess()
  	  }//class MainCallBack
  		submit.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				pwd = password.getText().toString();
  				email_text = email.getText().toString();
  				pwd = pwd.trim();
  				email_text = email_text.trim();
  				// The checks run in this order and stop at the first failure, so when both fields
  				// are empty the user gets one combined message instead of the id message.
  				if(email_text.length()== 0 && pwd.length() ==0)
  				{
  					
  					Toast.makeText(LoginScreenActivity.this, R.string.please_enter_all_details,Toast.LENGTH_SHORT).show();
  				}
  				else if (email_text.length() == 0) {
  			    		Toast.makeText(LoginScreenActivity.this, R.string.please_enter_id,Toast.LENGTH_SHORT).show();
  				}	
  			      else if (!checkEmail(email_text.trim())) {
  			    	  Toast.makeText(LoginScreenActivity.this, R.string.enter_valid_email,Toast.LENGTH_SHORT).show();
  			      }else if(checkPasswordForSpace(pwd)){
  			  
		      	   Toast.makeText(LoginScreenActivity.this, R.string.space_not_allowed,Toast.LENGTH_SHORT).show();
  			      }else if(pwd.length()==0){
  			    	  
  			    	Toast.makeText(LoginScreenActivity.this, R.string.please_enter_password,Toast.LENGTH_SHORT).show();
  			      }else if (pwd.length()<PSWD_MIN_LENGTH) {
  					Toast.makeText(LoginScreenActivity.this, R.string.password_should_contain_minimum_1_characters,Toast.LENGTH_SHORT).show();
  				}
  				else {
  					int check = UtilityClass.checkNetwork(LoginScreenActivity.this);
  					MitraLog.d("check", check+ "");
  					// checkNetwork returning 0 means there is no connection, so no request is
  					// started.
  					if(check==0)
  					{
  								UtilityClass.showNetworkNotAvailable(LoginScreenActivity.this);
  						
  					}
  					else
  					{
  						 // Each tap runs a new task, and that task reads the email_text and pwd
  						 // values just set above.
  						 new LoginAsyncTask().execute();
  					}
  					}
  					}
  					
  				
  		});

  }
    private LoginResponse callingWebService(String emailt,String password) {
	  LoginResponse loginResponse = null;
   		try {
   			
				// Protocol and IO failures are caught and printed, which leaves the result null;
				// onPostExecute treats null as no network.
				loginResponse = LoginParser.parse(sendLoginRequest(emailt,password));
			
   		} catch (ClientProtocolException e) {
   			e.printStackTrace();
   		} catch (IOException e) {
   			e.printStackTrace();
   		}
  	return loginResponse;
   }
 	
	public void showHelp(View view) {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
		view.setBackgroundResource(R.drawable.soft_key_hover);
	}
	public void exit(View view) {
		view.setBackgroundResource(R.drawable.soft_key_hover);
		UtilityClass.showExitDialog(this);
	}
	public void showError(int r)
	{
		String msg = null;
		// Reasons 0 and 1 get their own messages; any other code leaves msg null.
		if(r==0)
		{
			msg = "authentication failure;";
			
		}else if(r==1)
		{
			msg = "User logged in from other device";
		}
		
		new AlertDialog.Builder(this)
		.setTitle("Error")
	    .setMessage(msg)
	    .setNegativeButton("Ok", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            // do nothing
	        	
	        }           
	    })
	    .show();
	}
	/**
	 * These are two separate edits, each committed synchronously. HelpActivity reads USER_ID from
	 * this same preferences file to decide whether to show its registration button.
	 */
	public void writePref(String userid,int i) {
		SharedPreferences prefs = this.getSharedPreferences(
				"com.canvasm.mitra", Context.MODE_PRIVATE);
		prefs.edit().putString("USER_ID", userid)
				.commit(); 
		prefs.edit().putInt("STATUS", i)
			.commit();
	
	}
	private void gotoHomeScreen(LoginResponse response)
	{
	// store the user's id in the shared preferences
	writePref(response.getUserId(),response.getStatus());
	Intent returnIntent = new Intent(this, HomeScreenActivity.class);
	 // CLEAR_TOP removes any activities above an existing home screen; the login screen itself is
	 // not finished here.
	 returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 startActivity(returnIntent);
				
	}
	
	
	private String sendLoginRequest(String emailt,String password) throws UnsupportedEncodingException
	{
		String loginUrl = "https://mobile.example/validatelogin1.php";
		// user input is encoded so it cannot alter the form; the form goes in the request body
		String form =
				"email"+KEY_VAL_SEP+URLEncoder.encode(emailt, "UTF-8")+PARAM_SEP+
				"password"+KEY_VAL_SEP+URLEncoder.encode(password, "UTF-8")+PARAM_SEP+
				"apiuname"+KEY_VAL_SEP+"API_USERNAME_PLACEHOLDER"+PARAM_SEP+
				"apiupass"+KEY_VAL_SEP+"API_PASSWORD_PLACEHOLDER"+PARAM_SEP+
				"defaultflag"+KEY_VAL_SEP+"0";

		MitraLog.i("MITRA", loginUrl);
		// callingWebService hands the string that UtilityClass.send returns to LoginParser.parse.
		return UtilityClass.send(loginUrl, "POST", "application/x-www-form-urlencoded", null, form);
}
	private class LoginAsyncTask extends AsyncTask<Void, Void,LoginResponse> {
		ProgressDialog mDialog;
		/**
		 * The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
		 * request runs; onPostExecute always dismisses it first.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// start progress dialog
			mDialog = ProgressDialog.show(LoginScreenActivity.this, "Login in",
					"Wait a moment please", 
					true, false);	
		 
			
		}

		@Override
		protected LoginResponse doInBackground(Void... params) {
			return callingWebService(email_text, pwd);
			
		}
		@Override
		protected void onPostExecute(LoginResponse response) {
			super.onPostExecute(response);
			// dismiss progress dialog
			mDialog.dismiss();
			// Null is checked before getStatus is called on the response, so a failed request
			// never reaches the status checks.
			if(response==null)
			{
				UtilityClass.showNetworkNotAvailable(LoginScreenActivity.this);
			}
			else if(response.getStatus()==0 || response.getUserId()==null)
			{
				MitraLog.d("response", response.getReason()+"");
				showError(response.getReason());
			}
			else
			{		  
				gotoHomeScreen(response);
			}					
		
		}
	}
}
