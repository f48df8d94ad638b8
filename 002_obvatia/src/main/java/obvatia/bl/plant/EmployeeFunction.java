/*
 * An employee function with a code, description and active flag, plus the authorizations, dialogs
 * and employees linked to it as lists. The lists are stored as handed in, not copied, so the
 * caller and the function share them.
 */
package obvatia.bl.plant;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class EmployeeFunction extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed list, stored by reference through setEmployeeFunctionDialogs.
	 */
	private ArrayList<EmployeeFunctionDialogs> employeeFunctionDialogs;

	private boolean active;
	private String code;
	private String description;
	/**
	 * Raw lists whose element types are not fixed here; getEmployeeFunctionAuthorizations returns
	 * the stored list itself.
	 */
	private ArrayList employeeFunctionAuthorizations;
	private ArrayList relatedEmployees;

	public EmployeeFunction() {
	}

	public EmployeeFunction(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList getEmployeeFunctionAuthorizations() {
		return employeeFunctionAuthorizations;
	}

	public void setRelatedEmployees(ArrayList relatedEmployees) {
		this.relatedEmployees = relatedEmployees;
	}

	public void setEmployeeFunctionAuthorizations(ArrayList employeeFunctionAuthorizations) {
		this.employeeFunctionAuthorizations = employeeFunctionAuthorizations;
	}

	public void setEmployeeFunctionDialogs(ArrayList<EmployeeFunctionDialogs> employeeFunctionDialogs) {
		this.employeeFunctionDialogs = employeeFunctionDialogs;
	}
}
