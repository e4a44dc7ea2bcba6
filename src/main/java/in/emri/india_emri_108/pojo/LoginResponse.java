/*
 * Plain holder with a getter and setter per field. LoginParser fills status, userId and reason but
 * never login_result, which stays 0 unless set through setLogin_result.
 */
package in.emri.india_emri_108.pojo;

/**
 * Answer of the login server (status, user id, reason) or of a registration (login_result).
 */
public class LoginResponse {
	private int status;
	/**
	 * Null when the login answer carries no userId.
	 */
	private String userId;
	private int reason;
	private int login_result;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public int getLogin_result() {
		return login_result;
	}

	public void setLogin_result(int login_result) {
		this.login_result = login_result;
	}
}
