package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/**
 * The budget of an authorization rule (EmployeeFunctionAuthDef) in one currency.
 */
public class EmployeeFunctionAuthDefDet extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long employeeFunctionAuthDefID = -1;
	private Currency currency;
	private double amount;

	public EmployeeFunctionAuthDefDet() {
	}

	/** @return the ID of the rule the budget belongs to */
	public long getEmployeeFunctionAuthDefID() {
		return employeeFunctionAuthDefID;
	}

	public void setEmployeeFunctionAuthDefID(long employeeFunctionAuthDefID) {
		this.employeeFunctionAuthDefID = employeeFunctionAuthDefID;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
