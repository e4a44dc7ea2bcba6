/*
 * Keeps two integer flags, both starting at -1, in one lazily created instance shared by the whole
 * process. getInstance is synchronized, so concurrent first calls still create only one object,
 * but the getters and setters are not.
 */
package in.emri.india_emri_108.constants;

public class SosFlags {
	
	private static SosFlags uniqInstance;
	private int alert_type_raise=-1;
	
	private int send_sos_alert_first=-1;
	
	 public static synchronized SosFlags getInstance() {

	       if (uniqInstance == null) {
	           uniqInstance = new SosFlags();
	       }
	       return uniqInstance;
	   }

	public int getAlert_type_raise() {
		return alert_type_raise;
	}

	public void setAlert_type_raise(int alert_type_raise) {
		this.alert_type_raise = alert_type_raise;
	}

	public int getSend_sos_alert_first() {
		return send_sos_alert_first;
	}

	public void setSend_sos_alert_first(int send_sos_alert_first) {
		this.send_sos_alert_first = send_sos_alert_first;
	}

}
