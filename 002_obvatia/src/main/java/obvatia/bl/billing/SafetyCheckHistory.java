/*
 * Records one performed safety check for a truck: which check it was, on what date, and whether
 * the truck needs maintenance.
 */
package obvatia.bl.billing;

import java.util.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Truck;

public class SafetyCheckHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private java.sql.Date checkDate;
	private boolean needsMaintenance;
	private SafetyCheck safetyCheck;
	private Truck truck;

	public SafetyCheckHistory() {
	}

	public void setCheckDate(Date checkDate) {
		// Copies into a new java.sql.Date with equal milliseconds, so later changes to the
		// caller's object do not reach it; null clears the date.
		this.checkDate = checkDate == null ? null : new java.sql.Date(checkDate.getTime());
	}

	public void setNeedsMaintenance(boolean needsMaintenance) {
		this.needsMaintenance = needsMaintenance;
	}

	public void setSafetyCheck(SafetyCheck safetyCheck) {
		this.safetyCheck = safetyCheck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}
}
