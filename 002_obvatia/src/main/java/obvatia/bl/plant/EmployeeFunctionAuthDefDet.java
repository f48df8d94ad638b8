package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * Employee Function Auth Def Det of the plant domain, as its callers use it.
 */
public class EmployeeFunctionAuthDefDet extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public EmployeeFunctionAuthDefDet() {
	}
}
