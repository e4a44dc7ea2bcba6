/*
 * Mutable holder filled by AlertResponseParser: errorCode comes from the required JSON field, and
 * sendNextPacket is 0 when the answer omits it.
 */
package in.emri.india_emri_108.pojo;

/**
 * Answer of the alert and tracking servers.
 */
public class AlertResponse {
	private int errorCode;
	private int sendNextPacket;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getSendNextPacket() {
		return sendNextPacket;
	}

	public void setSendNextPacket(int sendNextPacket) {
		this.sendNextPacket = sendNextPacket;
	}
}
