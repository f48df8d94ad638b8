package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Day W of the LinenAssist domain, as its callers use it.
 */
public class DayW implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dayDesc;
	private long dayID;
	private Object dayNr;
	private ArrayList routesArray;

	public DayW() {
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

	public Object getDayNr() {
		return dayNr;
	}

	public void setDayNr(Object dayNr) {
		this.dayNr = dayNr;
	}

	public void setRoutesArray(ArrayList routesArray) {
		this.routesArray = routesArray;
	}
}
