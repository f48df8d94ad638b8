/*
 * Pairs a department with a customer budget definition ID and a flag telling whether the
 * department is in that budget. It does not extend PersistentObject and refers to the budget
 * definition by ID only.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class NoBudgetDepartment implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerBudgetDefinitionID;
	private Department department;
	private boolean inBudget;

	public NoBudgetDepartment() {
	}

	public boolean isInBudget() {
		return inBudget;
	}

	public void setInBudget(boolean inBudget) {
		this.inBudget = inBudget;
	}

	public long getCustomerBudgetDefinitionID() {
		return customerBudgetDefinitionID;
	}

	public void setCustomerBudgetDefinitionID(long customerBudgetDefinitionID) {
		this.customerBudgetDefinitionID = customerBudgetDefinitionID;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}
}
