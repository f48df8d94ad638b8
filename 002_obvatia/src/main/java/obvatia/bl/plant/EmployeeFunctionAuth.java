/*
 * An authorization of an employee function for one order type, with a level and, for limited
 * authorization, a list of rule definitions. Each EmployeeFunctionAuthDef points back through its
 * employeeFunctionAuth field, which is set separately from this list.
 */
package obvatia.bl.plant;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class EmployeeFunctionAuth extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** 0 no authorization, 1 limited by its rules (EmployeeFunctionAuthDef), 2 full authorization */
	private int authorizationLevel;
	/** the function the authorization is of */
	private EmployeeFunction employeeFunction;
	/**
	 * Stored and returned as the same list object; the class neither clears nor checks it when the
	 * level is 0 or 2.
	 */
	private ArrayList<EmployeeFunctionAuthDef> employeeFunctionAuthorizationsDef;
	/** the kind of order the authorization is for: 1 purchase orders */
	private int orderType;

	/**
	 * Level and order type start at 0, which under the level comment means no authorization until
	 * setAuthorizationLevel runs.
	 */
	public EmployeeFunctionAuth() {
	}

	public int getAuthorizationLevel() {
		return authorizationLevel;
	}

	public EmployeeFunction getEmployeeFunction() {
		return employeeFunction;
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction) {
		this.employeeFunction = employeeFunction;
	}

	public ArrayList<EmployeeFunctionAuthDef> getEmployeeFunctionAuthorizationsDef() {
		return employeeFunctionAuthorizationsDef;
	}

	public void setEmployeeFunctionAuthorizationsDef(ArrayList<EmployeeFunctionAuthDef> employeeFunctionAuthorizationsDef) {
		this.employeeFunctionAuthorizationsDef = employeeFunctionAuthorizationsDef;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setAuthorizationLevel(int authorizationLevel) {
		this.authorizationLevel = authorizationLevel;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
}
