/*
 * Ties one SafetyCheck to one Truck together with the date of the last check; the dbFlag character
 * starts blank until set.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Truck;

public class SafetyCheckPerTruck extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private java.sql.Date lastCheckDate;
	private SafetyCheck safetyCheck;
	private Truck truck;

	public SafetyCheckPerTruck() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public java.sql.Date getLastCheckDate() {
		// Returns the stored instance, not a copy, so a setTime call on it changes this record.
		return lastCheckDate;
	}

	public void setLastCheckDate(Date lastCheckDate) {
		// Stores a new java.sql.Date built from the caller's milliseconds, so later changes to the
		// caller's object do not reach it; null clears the date.
		this.lastCheckDate = lastCheckDate == null ? null : new java.sql.Date(lastCheckDate.getTime());
	}

	public SafetyCheck getSafetyCheck() {
		return safetyCheck;
	}

	public void setSafetyCheck(SafetyCheck safetyCheck) {
		this.safetyCheck = safetyCheck;
	}

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}
}
