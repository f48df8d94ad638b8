/*
 * Persistent record holding a flag code, a stay number and a wearer ID, each with a plain getter
 * and setter. Nothing is validated, and the no-argument constructor leaves the fields null and
 * zero.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class FinalInspectionScannedItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String flagCode;
	private int stayNr;
	private long wearerId;

	public FinalInspectionScannedItem() {
	}

	public String getFlagCode() {
		return flagCode;
	}

	public int getStayNr() {
		return stayNr;
	}

	public long getWearerId() {
		return wearerId;
	}

	public void setFlagCode(String flagCode) {
		this.flagCode = flagCode;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	public void setWearerId(long wearerId) {
		this.wearerId = wearerId;
	}
}
