/*
 * Mutable bean for a day: description, ID, an int day number and a routes list.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class DayW implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dayDesc;
	private long dayID;
	private int dayNr;
	private ArrayList routesArray;

	public DayW() {
	}

	/**
	 * Takes the day number as a byte and widens it to the int field, so values here are limited to
	 * -128..127 even though setDayNr accepts any int; dayDesc and routesArray stay null.
	 */
	public DayW(long dayID, byte dayNr) {
		this.dayID = dayID;
		this.dayNr = dayNr;
	}

	public String getDayDesc() {
		return dayDesc;
	}

	public void setDayDesc(String dayDesc) {
		this.dayDesc = dayDesc;
	}

	public long getDayID() {
		return dayID;
	}

	public void setDayID(long dayID) {
		this.dayID = dayID;
	}

	public int getDayNr() {
		return dayNr;
	}

	public void setDayNr(int dayNr) {
		this.dayNr = dayNr;
	}

	public ArrayList getRoutesArray() {
		return routesArray;
	}

	public void setRoutesArray(ArrayList routesArray) {
		this.routesArray = routesArray;
	}
}
