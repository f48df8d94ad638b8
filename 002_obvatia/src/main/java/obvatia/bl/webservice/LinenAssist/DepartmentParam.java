package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Department Param of the LinenAssist domain, as its callers use it.
 */
public class DepartmentParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList consumptionPoints;
	private long deptNumber;
	private short occupation;

	public DepartmentParam() {
	}

	public void setConsumptionPoints(ArrayList consumptionPoints) {
		this.consumptionPoints = consumptionPoints;
	}

	public void setDeptNumber(long deptNumber) {
		this.deptNumber = deptNumber;
	}

	public void setOccupation(short occupation) {
		this.occupation = occupation;
	}
}
