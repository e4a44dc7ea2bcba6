/*
 * Immutable pair of an alert id and its display name, set once in the constructor and only read
 * afterwards.
 */
package in.emri.india_emri_108.pojo;

/**
 * One alert type offered by the server: its id and its name.
 */
public class AlertListResponse {
	private int alertID;
	private String alert;

	public AlertListResponse(int alertID, String alert) {
		this.alertID = alertID;
		this.alert = alert;
	}

	public int getAlertID() {
		return alertID;
	}

	public String getAlert() {
		return alert;
	}
}
