/*
 * Base for the result handler of a BusinessLogicTask. Subclasses implement onSuccess, while
 * onFailure shows the error's localized message in a modal dialog titled with the shared ERROR
 * text, with an OK button that only closes it. The context field must point to a live activity
 * when that dialog is built, which is why BusinessLogicTask updates it through setContext.
 */
package in.emri.india_emri_108.maps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.net.ConnectException;

import org.xml.sax.SAXException;

public abstract class Callback<T> {

	private static final char RIGHT_BRACKET = ')';
	private static final char LEFT_BRACKET = '(';
	protected BaseActivity context;

	public Callback(BaseActivity context) {
		this.context = context;
		// OK and ERROR are static and filled by the first constructor call, so showAlertDialog
		// relies on at least one Callback having been constructed before it runs.
		if (OK == null || ERROR == null) {
			OK = "OK";
			ERROR = "Error";
		}
	}

	protected void onFailure(Throwable t) {
		Log.e("", "***CallBack: onFailure: Original Error:"
				+ t.getLocalizedMessage());
		showAlertDialog(t.getLocalizedMessage());

		if (t instanceof ConnectException || t instanceof SAXException) {
		} else
			showDefaultSystemError();
		
	}

	private void showDefaultSystemError() {
	}

	// User Callback method
	protected abstract void onSuccess(T t);

	// setters and getters

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	// ---------------------------------------------------------------------------------------------

	public void showAlertDialog(String title) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(title);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNegativeButton(OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});

		AlertDialog infoDialog = alertDialogBuilder.create();
		infoDialog.setTitle(ERROR);
		infoDialog.setOwnerActivity(context);
		infoDialog.show();
	}
	
	private static String OK;
	private static String ERROR;

}
