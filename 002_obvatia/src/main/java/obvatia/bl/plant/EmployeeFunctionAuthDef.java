/*
 * One rule definition of an employee function authorization, with an authorization type, order
 * priority category, period definition, start date and a list of detail entries. It points back to
 * its EmployeeFunctionAuth, and that link is set independently of that object's list.
 */
package obvatia.bl.plant;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class EmployeeFunctionAuthDef extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The three int codes here are not range-checked and each is 0 until set; this class gives
	 * their values no meaning.
	 */
	private int authorizationType;
	private EmployeeFunctionAuth employeeFunctionAuth;
	private ArrayList<EmployeeFunctionAuthDefDet> employeeFunctionAuthDefDetList;
	private int orderPriorityCategory;
	private int periodDefinition;
	private Date startDate;

	public EmployeeFunctionAuthDef() {
	}

	public int getAuthorizationType() {
		return authorizationType;
	}

	public EmployeeFunctionAuth getEmployeeFunctionAuth() {
		return employeeFunctionAuth;
	}

	public void setEmployeeFunctionAuth(EmployeeFunctionAuth employeeFunctionAuth) {
		this.employeeFunctionAuth = employeeFunctionAuth;
	}

	public ArrayList<EmployeeFunctionAuthDefDet> getEmployeeFunctionAuthDefDetList() {
		return employeeFunctionAuthDefDetList;
	}

	public void setEmployeeFunctionAuthDefDetList(ArrayList<EmployeeFunctionAuthDefDet> employeeFunctionAuthDefDetList) {
		this.employeeFunctionAuthDefDetList = employeeFunctionAuthDefDetList;
	}

	public int getOrderPriorityCategory() {
		return orderPriorityCategory;
	}

	public void setOrderPriorityCategory(int orderPriorityCategory) {
		this.orderPriorityCategory = orderPriorityCategory;
	}

	public int getPeriodDefinition() {
		return periodDefinition;
	}

	public void setPeriodDefinition(int periodDefinition) {
		this.periodDefinition = periodDefinition;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setAuthorizationType(int authorizationType) {
		this.authorizationType = authorizationType;
	}

	/**
	 * Keeps the caller's java.util.Date object itself, so changing that Date afterwards changes
	 * this start date too; null is stored as null.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
