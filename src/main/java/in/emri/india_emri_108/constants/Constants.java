/*
 * Holds the fixed values the app shares: per-region SOAP endpoints and action names for
 * registration and SOS alerts, separators and key names for building request parameters, alert
 * type codes, and broadcast action names. A few fields are static but not final
 * (ALERT_TYPE_RAISED, CURRENT_ALERT_TYPE, SEND_SOS_ALERT_FIRST, LOCATION_ADDRESS_WHILE_REG). They
 * act as process-wide state that any code may read or write, with no locking. Regional values come
 * in parallel sets named by a region suffix, so a caller picks an endpoint and its matching action
 * by the same suffix.
 */
package in.emri.india_emri_108.constants;

/**
 * Every member a caller needs is static, so values are read as Constants.NAME; the non-final
 * statics below are shared mutable state rather than constants.
 */
public class Constants {

	
	/**
	 * One shared tag value, so any code that uses it groups its output under the same label.
	 */
	public static final String GLOBAL_TAG="MITRA";

	/**
	 * The relative page names below carry no host, so they only form a full address when appended
	 * to this base, which ends in a slash so plain concatenation works.
	 */
	public static final String URL_BASE="https://www.mobileapp.example/";
	public static final String URL_TERM_COND="termsnconditions.php";
	public static final String URL_PRIVACY_POLICY="privacypolicy.php";
	
	//REGISTRATION VALIDATION URL 
	public static final String LOGIN_VALIDATION_URL		= "validatelogin1.php?";
	/**
	 * Registration endpoints are full addresses, not paths under URL_BASE, one per region. Some
	 * regions hold identical values (ANDHRAPRADESH and TELANGANA, SOUTHAFRICA and SRILANKA), but
	 * each is a separate constant, so editing one does not move the others.
	 */
	public static final String REGISTRATION_VALIDATION_URL = "http://mapp.ambulance.example/regdoctors/Service.asmx";
	public static final String REGISTRATION_VALIDATION_URLFOR_TAMILNADU		= "http://mapp.tn.ambulance.example/Registrationservice/service.asmx";
	public static final String REGISTRATION_VALIDATION_URLFOR_ANDHRAPRADESH	= "http://mapp.ambulance.example/Registrationservice/Service.asmx";
	public static final String REGISTRATION_VALIDATION_URLFOR_TELANGANA	= "http://mapp.ambulance.example/Registrationservice/Service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_KARNATAKA = "http://mapp.ka.ambulance.example/Registrationservice/Service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_GUJARATH = "http://mapp.gj.ambulance.example/Registrationservice/Service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_HIMACHALPRADESH = "http://mapp.hp.ambulance.example/Registrationservice/Service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_RAJASTHAN = "http://mapp.rj.ambulance.example/Registrationservice/Service.asmx";
	 
	 public static final String REGISTRATION_VALIDATION_URLFOR_UTTARPRADESH = "http://mapp.up.ambulance.example/Registrationservice/Service.asmx";

	 public static final String REGISTRATION_VALIDATION_URLFOR_DAMAN_AND_DIU = "http://mapp.dd.ambulance.example/Registrationservice/Service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_DADRA_AND_NAGARHAVELI = "http://mapp.dnh.ambulance.example/Registrationservice/Service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_ASSAM = "http://mapp.as.ambulance.example/Registrationservice/Service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_MEGHALAYA = "http://mapp.mg.ambulance.example/Registrationservice/Service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_SOUTHAFRICA = "http://203.0.113.10/RegistrationService/service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_CHHATTISGARH = "http://mapp.cg.ambulance.example/Registrationservice/Service.asmx";
	 
	 public static final String REGISTRATION_VALIDATION_URLFOR_SRILANKA = "http://203.0.113.10/RegistrationService/service.asmx";
	 
	 public static final String REGISTRATION_VALIDATION_URLFOR_MADHYAPRADESH = "http://mapp.mp.ambulance.example/Registrationservice/Service.asmx";
	 public static final String REGISTRATION_VALIDATION_URLFOR_UTTARAKHAND = "http://mapp.uk.ambulance.example/Registrationservice/Service.asmx";

	
	
	//SOS WEB SERVICE URLS
	
	public static final String SOS_ALERT_ACTION  =  "http://tempuri.org/InsertIncidentData";
	
	/**
	 * Every regional action holds the same value as SOS_ALERT_ACTION and REGISTRATION_SOAP_ACTION,
	 * so what differs between regions for an SOS call is only which SOS_ALERT_URL_* endpoint it is
	 * sent to.
	 */
	public static final String SOS_ALERT_ACTION_TAMILNADU =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_ANDHRAPRADESH  =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_AP  =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_TELANGANA  =  "http://tempuri.org/InsertIncidentData";
	
	public static final String SOS_ALERT_ACTION_KARNATAKA =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_GUJ  =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_RAJASTHAN =  "http://tempuri.org/InsertIncidentData";
	
	public static final String SOS_ALERT_ACTION_UTTARPRADESH =  "http://tempuri.org/InsertIncidentData";
	
	public static final String SOS_ALERT_ACTION_ASSAM =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_DAMAN_AND_DIU =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_DADRA_AND_NAGARHAVELI =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_MEGHALAYA =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_SOUTHAFRICA =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_SRILANKA =  "http://tempuri.org/InsertIncidentData";
	
	public static final String SOS_ALERT_ACTION_CHHATTISGARH =  "http://tempuri.org/InsertIncidentData";
	

	public static final String SOS_ALERT_ACTION_MADHYAPRADESH =  "http://tempuri.org/InsertIncidentData";
	public static final String SOS_ALERT_ACTION_UTTARAKHAND=  "http://tempuri.org/InsertIncidentData";
	
	public static final String SOS_ALERT_ACTION_HIMACHALPRADESH  =  "http://tempuri.org/InsertIncidentData";
	
	/**
	 * The default endpoint and the _AP variant share one address, while ANDHRAPRADESH and
	 * TELANGANA share a different one, so AP and ANDHRAPRADESH are not interchangeable.
	 */
	public static final String SOS_ALERT_URL= "http://mapp.ambulance.example/webdoctors/Service.asmx";
	public static final String SOS_ALERT_URL_TAMILNADU= "http://mapp.tn.ambulance.example/webservice/service.asmx";
	public static final String SOS_ALERT_URL_ANDHRAPRADESH= "http://mapp.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_AP= "http://mapp.ambulance.example/webdoctors/Service.asmx";
	public static final String SOS_ALERT_URL_TELANGANA= "http://mapp.ambulance.example/alertwebservice/Service.asmx";
	
	public static final String SOS_ALERT_URL_KARNATAKA= "http://mapp.ka.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_GUJ= "http://mapp.gj.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_RAJASTHAN= "http://mapp.rj.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_UTTARPRADESH = "http://mapp.up.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_DAMAN_AND_DIU= "http://mapp.dd.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_DADRA_AND_NAGARHAVELI = "http://mapp.dnd.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_ASSAM= "http://mapp.as.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_MEGHALAYA= "http://mapp.mg.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_SOUTHAFRICA= "http://203.0.113.10/ALERTWEBService/Service.asmx";
	public static final String SOS_ALERT_URL_SRILANKA= "http://203.0.113.10/ALERTWEBService/Service.asmx";
	public static final String SOS_ALERT_URL_CHHATTISGARH= "http://mapp.cg.ambulance.example/alertwebservice/Service.asmx";
	
	public static final String SOS_ALERT_URL_MADHYAPRADESH = "http://mapp.mp.ambulance.example/alertwebservice/Service.asmx";
	
	public static final String SOS_ALERT_URL_UTTARAKHAND = "http://mapp.uk.ambulance.example/alertwebservice/Service.asmx";
	public static final String SOS_ALERT_URL_HIMACHALPRADESH = "http://mapp.hp.ambulance.example/alertwebservice/Service.asmx";
	
	
	
	/**
	 * This action name differs from the incident-insert action used everywhere else, so it only
	 * works paired with FIRST_ALERT_URL.
	 */
	public static final String FIRST_ALERT_ACTION  =  "http://tempuri.org/SP_GetAlertMessage";
	public static final String FIRST_ALERT_URL= "http://203.0.113.20/AlertUserMessage/Service.asmx";
	
	
	//REGISTRATION SOAP ACTION
	public static final String REGISTRATION_SOAP_ACTION =  "http://tempuri.org/InsertIncidentData";

	public static final String FILE_PATH = "";
	
	//data type of input data
	public static final String DATA_TYPE = "datatype";
	
	/**
	 * Joins a key to its value; with PARAM_SEP between pairs, two pairs read
	 * email_id=a&mobile_no=b.
	 */
	public static final String KEY_VAL_SEP = "=";
	//multiple coordinates will be separated with ; 
	public static final String MULTI_LAT_LONG_SEP= ";";
	//lat and long value of a coordinate will be separated with ,
	public static final String LAT_LONG_SEP = ",";
	
	/**
	 * The coordinate separators ';' and ',' differ from this one and from '=', so a list like
	 * 12.9,77.5;13.0,77.6 can sit inside a single parameter value without being split into new
	 * pairs.
	 */
	public static final String PARAM_SEP= "&";
	
	/**
	 * These values are the key names themselves: changing a value changes the key used, while
	 * renaming a constant only changes source references.
	 */
	public static final String EMAIL_ID= "email_id";
	public static final String MOBILE_NO= "mobile_no";
	
	public static final String FIRSTNAME= "first_name";		
	public static final String LASTNAME= "last_name";
	public static final String PASSWORD= "password";
	
	//emergency phone number
	public static final String DIALED_PHONE_NUMBER = "108";
	
	//used to store the value of currnetLat key.
	public static final String CURRENT_LAT = "current_lat";
	
	//used to store the value of currentLong key.
	public static final String CURRENT_LONG = "current_long";
	
	public static final String CURRENT_LOCATION = "current_location";
	
	public static final String ALERT_MESSAGE = "alert_message";
	
	public static final String ALERT_URL = " ";
	
	/**
	 * Relative page that, like LOGIN_VALIDATION_URL, ends in '?' so parameters can follow at once.
	 */
	public static final String ALERT_TYPE_DETAILS_URL ="alertTypeDetails.php?";
	
	/**
	 * Alert type codes run from 1 to 4, so the -1 that SosFlags starts with can never be mistaken
	 * for one of them.
	 */
	public static final int SOS_ALERT_TYPE = 1;
	
	public static final int MEDICAL_ALERT_TYPE = 2;
	
	public static final int ASSISTANCE_ALERT_TYPE = 3;
	
	public static final int OTHER_ALERT_TYPE = 4;

	/**
	 * Not initialized, so it reads 0 until assigned, which matches none of the four type codes.
	 */
	public static int ALERT_TYPE_RAISED;

	//alert details.
	public static final String SERVER_ALERT = "SERVER_ALERT";
	
	public static final String SERVER_ALERTID = "SERVER_ALERTID";
	
	/**
	 * The value differs from the constant's name (it contains ALERTTYPE), so code must use the
	 * constant rather than retype the name.
	 */
	public static final String SERVER_ALERT_COUNT = "SERVER_ALERTTYPE_COUNT";
		
	/**
	 * Broadcast action string; the sender and the receiver's filter must use the same value for
	 * the intent to reach it, and the same holds for SHOW_ADDRESS_BROADCAST.
	 */
	public static final String SHOW_ALERT_BROADCAST = "alert_broadcast";
	
	//string to differentiate between user registration and user edit API.
	public static final String USER_EDIT = "edit";
	
	public static final String USER_REGISTRATION = "registration";	
	
	/**
	 * Starts as SOS_ALERT_TYPE (1); being non-final, any caller can change it at runtime, and
	 * every other reader in the process then sees the new type.
	 */
	public static int CURRENT_ALERT_TYPE=SOS_ALERT_TYPE;
	
	/**
	 * SosFlags holds a separate int for a similar flag; no shown code links the two, so setting
	 * one leaves the other unchanged.
	 */
	public static boolean SEND_SOS_ALERT_FIRST=false;
			
	/**
	 * Shared mutable string: whatever a writer stores here is what every later reader gets until
	 * it is overwritten.
	 */
	public static String LOCATION_ADDRESS_WHILE_REG="";
	
	
	public final static String API_USERNAME="YOUR_API_USERNAME";
	public final static String API_PASSWORD="YOUR_API_PASSWORD";
	
public static final String SHOW_ADDRESS_BROADCAST = "com.canvasm.showAddress";
	
	String urlmmap = "http://www.google.com/glm/mmap";
}
