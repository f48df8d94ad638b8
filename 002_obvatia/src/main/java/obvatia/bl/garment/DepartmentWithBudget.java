/*
 * Holds a department with its budgets for one year: number, description, customer, cost center,
 * budget unit and the list of Budget2 entries.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;

public class DepartmentWithBudget extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<Budget2> allBudgets;
	private BudgetUnit budgetUnit;
	private CostCenter costCenter;
	private Customer customer;
	private String description;
	private long number;
	private int year;

	public DepartmentWithBudget() {
	}

	/**
	 * Passes the id to PersistentObject, which the no-argument constructor above does not do.
	 */
	public DepartmentWithBudget(long id) {
		super(id);
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this
	 * department's budgets. It is null until setAllBudgets runs.
	 */
	public ArrayList<Budget2> getAllBudgets() {
		return allBudgets;
	}

	public void setAllBudgets(ArrayList<Budget2> allBudgets) {
		this.allBudgets = allBudgets;
	}

	public void setBudgetUnit(BudgetUnit budgetUnit) {
		this.budgetUnit = budgetUnit;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDescription() {
		return description;
	}

	public long getNumber() {
		return number;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}
}
