/*
 * Read-only upload view of a department: deptID, a short occ and a cps array, exposed only through
 * getters.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class DeptU implements Serializable {

	private static final long serialVersionUID = 1L;

	private long deptID;
	private short occ;
	private CPU[] cps;

	public DeptU() {
	}

	public long getDeptID() {
		return deptID;
	}

	public short getOcc() {
		return occ;
	}

	public CPU[] getcps() {
		return cps;
	}
}
