/*
 * Read-only upload request: a count date as a String, customer and route IDs, an int day number,
 * an array of department uploads and a writeXML flag. With getters only, fields stay 0, false or
 * null unless deserialization fills them.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class Upload implements Serializable {

	private static final long serialVersionUID = 1L;

	private String countDate;
	private long custID;
	private int dayNr;
	private DeptU[] depts;
	private long routeID;
	private boolean writeXML;

	public Upload() {
	}

	public String getCountDate() {
		return countDate;
	}

	public long getCustID() {
		return custID;
	}

	public int getDayNr() {
		return dayNr;
	}

	public DeptU[] getDepts() {
		return depts;
	}

	public long getRouteID() {
		return routeID;
	}

	public boolean getWriteXML() {
		return writeXML;
	}
}
