package obvatia.bl.customer;

import java.io.Serializable;

/**
 * No Budget Department of the customer domain, as its callers use it.
 */
public class NoBudgetDepartment implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean inBudget;

	public NoBudgetDepartment() {
	}

	public boolean isInBudget() {
		return inBudget;
	}

	public void setInBudget(boolean inBudget) {
		this.inBudget = inBudget;
	}
}
