/*
 * Mutable bean for a department: ID, name, number, a short occupation value and a consumption
 * points list.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class DepartmentParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList consumptionPoints;
	private long deptID;
	private String deptName;
	private long deptNumber;
	/**
	 * A short, range -32768 to 32767; setOccupation needs a cast from int, and that cast wraps
	 * larger values, so 40000 becomes -25536.
	 */
	private short occupation;

	public DepartmentParam() {
	}

	/**
	 * Hands out the stored list itself, not a copy.
	 */
	public ArrayList getConsumptionPoints() {
		return consumptionPoints;
	}

	public void setConsumptionPoints(ArrayList consumptionPoints) {
		this.consumptionPoints = consumptionPoints;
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

	public long getDeptNumber() {
		return deptNumber;
	}

	public void setDeptNumber(long deptNumber) {
		this.deptNumber = deptNumber;
	}

	public short getOccupation() {
		return occupation;
	}

	public void setOccupation(short occupation) {
		this.occupation = occupation;
	}
}
