/*
 * Holds a wearer profile record with a PIN, an inactive date, a lock start time and a welcome
 * status, built only from an ID.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class MUAWearerProfile extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Date here is java.util.Date, the same type as startLockTime; both are stored and returned as
	 * the very objects given.
	 */
	private Date inactiveDate;
	private String pin;
	private java.util.Date startLockTime;
	private int welcomeStatus;

	public MUAWearerProfile(long id) {
		super(id);
	}

	public Date getInactiveDate() {
		return inactiveDate;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public java.util.Date getStartLockTime() {
		return startLockTime;
	}

	public int getWelcomeStatus() {
		return welcomeStatus;
	}

	public void setWelcomeStatus(int welcomeStatus) {
		this.welcomeStatus = welcomeStatus;
	}

	public void setInactiveDate(Date inactiveDate) {
		this.inactiveDate = inactiveDate;
	}

	public void setStartLockTime(java.util.Date startLockTime) {
		this.startLockTime = startLockTime;
	}
}
