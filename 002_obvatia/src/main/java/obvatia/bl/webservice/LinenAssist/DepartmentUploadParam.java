/*
 * Read-only view of one uploaded department: its ID, an occupation short and an array of
 * consumption point uploads, with no setters.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class DepartmentUploadParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConsPointUploadParam[] consumptionPoints;
	private long deptID;
	private short occupation;

	public DepartmentUploadParam() {
	}

	public ConsPointUploadParam[] getConsumptionPoints() {
		return consumptionPoints;
	}

	public long getDeptID() {
		return deptID;
	}

	public short getOccupation() {
		return occupation;
	}
}
