/*
 * Mutable bean for a department: ID, number, name, a short occ and a cps list.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class Dept implements Serializable {

	private static final long serialVersionUID = 1L;

	private long deptID;
	private String deptName;
	private long deptNr;
	private short occ;
	private ArrayList cps;

	public Dept() {
	}

	/**
	 * Fills every field except cps, which stays null until setcps runs; deptID and deptNr are both
	 * long, so swapped arguments compile.
	 */
	public Dept(long deptID, long deptNr, String deptName, short occ) {
		this.deptID = deptID;
		this.deptNr = deptNr;
		this.deptName = deptName;
		this.occ = occ;
	}

	public long getDeptID() {
		return deptID;
	}

	public void setDeptID(long deptID) {
		this.deptID = deptID;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public long getDeptNr() {
		return deptNr;
	}

	public void setDeptNr(long deptNr) {
		this.deptNr = deptNr;
	}

	public short getOcc() {
		return occ;
	}

	public void setOcc(short occ) {
		this.occ = occ;
	}

	/**
	 * Returns the stored list reference, so callers share it with this object.
	 */
	public ArrayList getcps() {
		return cps;
	}

	public void setcps(ArrayList cps) {
		this.cps = cps;
	}
}
