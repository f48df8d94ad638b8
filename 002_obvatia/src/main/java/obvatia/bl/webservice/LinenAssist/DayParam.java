/*
 * Mutable bean for one day: description, ID, a byte day number and a routes list.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class DayParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dayDescription;
	private long dayID;
	/**
	 * A byte, so only -128 to 127 fit; an int passed to setDayNumber needs an explicit cast, which
	 * silently wraps values outside that range, for example 200 becomes -56.
	 */
	private byte dayNumber;
	private ArrayList routesArray;

	public DayParam() {
	}

	public String getDayDescription() {
		return dayDescription;
	}

	public void setDayDescription(String dayDescription) {
		this.dayDescription = dayDescription;
	}

	public long getDayID() {
		return dayID;
	}

	public void setDayID(long dayID) {
		this.dayID = dayID;
	}

	public byte getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(byte dayNumber) {
		this.dayNumber = dayNumber;
	}

	public ArrayList getRoutesArray() {
		return routesArray;
	}

	public void setRoutesArray(ArrayList routesArray) {
		this.routesArray = routesArray;
	}
}
