/*
 * Sends one SOAP 1.1 request with four fixed properties to a fixed endpoint through ksoap2 and
 * logs the response. processRegistrationRequest runs soapRequest on an AsyncTask worker thread,
 * because the HTTP call blocks and network access on the main thread throws on newer Android.
 * Every failure is caught and printed, so callers get neither a result nor an error.
 */
package in.emri.india_emri_108.util;

import android.os.AsyncTask;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class LoginSoapRequest {
	   /**
	    * Namespace plus method name, sent by the transport as the SOAPAction header.
	    */
	   private static final String SOAP_ACTION = "http://tempuri.org/InsertIncidentData";
	    private static final String METHOD_NAME = "InsertIncidentData";
	    private static final String NAMESPACE = "http://tempuri.org/";
	    private static final String URL = "http://203.0.113.5/RegistrationSetup";

	public void soapRequest() {
		Log.e("SoapLog", "processRegistrationRequest called");
		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("EmailID", "user@example.com");
			request.addProperty("firstname", "MNuijd");
			request.addProperty("lastname", "DDuijd");
			request.addProperty("mobile", "5550100000");

			Log.e("SoapLog", request.toString());

			// SOAP 1.1 envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Makes ksoap2 write the body parameters in the form .NET web services expect.
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(URL);
			// Blocks until the server replies or the connection fails.
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// getResponse returns the first body child; if the service replies with a primitive,
			// the cast throws and is caught below.
			SoapObject response = (SoapObject) envelope.getResponse();
			Log.e("SoapLog", response.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void processRegistrationRequest() {
		RegistrationRequestTask registrationTask = new RegistrationRequestTask();
		// An AsyncTask can be executed only once, so each call builds a new task.
		registrationTask.execute();
	}

	class RegistrationRequestTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			soapRequest();
			return null;
		}
	}
}
