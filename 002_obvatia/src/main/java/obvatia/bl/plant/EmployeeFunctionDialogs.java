/*
 * Links one dialog to one employee function, together with a selectable flag. IPlantMgr adds,
 * reads and updates these links through addEmployeeFunctionDialogs, getEmployeeFunctionDialogs and
 * updateEmployeeFunctionDialogs.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;

public class EmployeeFunctionDialogs extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialogs;
	private EmployeeFunction employeeFunction;
	/**
	 * Stored exactly as given; nothing in this class checks it against the dialog or the function.
	 */
	private boolean selectable;

	public EmployeeFunctionDialogs() {
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public EmployeeFunction getEmployeeFunction() {
		return employeeFunction;
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction) {
		this.employeeFunction = employeeFunction;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}
}
