/*
 * Holds a business unit ID, a timestamp and a new password as a persistent object; the timestamp
 * setter turns any java.util.Date into a java.sql.Date.
 */
package obvatia.bl.billing;

import java.io.Serializable;

import obvatia.bl.PersistentObject;
import java.util.Date;

public class BusinessUnitCreditCardOrbital extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long buID;
	private java.sql.Date currentTimestamp;
	private String newPassword;

	public BusinessUnitCreditCardOrbital() {
	}

	public void setBuID(long buID) {
		this.buID = buID;
	}

	public void setCurrentTimestamp(Date currentTimestamp) {
		// Null stays null; otherwise a new object with the same millisecond value is stored.
		this.currentTimestamp = currentTimestamp == null ? null : new java.sql.Date(currentTimestamp.getTime());
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
