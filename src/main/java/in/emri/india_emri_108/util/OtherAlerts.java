/*
 * Holds one process-wide list of AlertListResponse, created on the first getInstance call;
 * getOtherAlertList hands back that live list, so every caller sees others' changes.
 */
package in.emri.india_emri_108.util;

import in.emri.india_emri_108.pojo.AlertListResponse;

import java.util.ArrayList;

public class OtherAlerts {
	private static OtherAlerts motherAlerts=null;
	private ArrayList<AlertListResponse> other_alerts;
	public OtherAlerts(){
		other_alerts=new ArrayList<AlertListResponse>();
	}
	
	public static OtherAlerts getInstance(){
		if(motherAlerts==null){
			motherAlerts=new OtherAlerts();
		}
		return motherAlerts;
	}
	
	public ArrayList<AlertListResponse> getOtherAlertList(){
		return other_alerts;
	}
	

}
