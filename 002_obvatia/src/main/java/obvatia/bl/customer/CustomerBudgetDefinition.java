/*
 * Describes a customer's budget: a code and description, a type code, a budget unit, a validity
 * period and whether it feeds invoicing, plus two lists of related records. The invoice-budget
 * list starts empty while the line-type list starts null. The date setters copy the given date
 * into a new java.sql.Date.
 */
package obvatia.bl.customer;

import obvatia.bl.garment.BudgetUnit;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class CustomerBudgetDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BudgetUnit budgetUnit;

	/**
	 * Raw list that starts null, so getAllCustomerBudgetLineTypes returns null until
	 * setAllCustomerBudgetLineTypes is called.
	 */
	private ArrayList allCustomerBudgetLineTypes;
	/**
	 * Starts as an empty list, so it can be iterated or added to at once.
	 * setAllCustomerInvoiceBudgets replaces it and may put null back.
	 */
	private ArrayList<CustomerInvoiceBudget> allCustomerInvoiceBudgets = new ArrayList<>();
	/**
	 * Read through getBudgetType and 0 after construction.
	 */
	private int budgetType;
	private String code;
	private Customer customer;
	private String description;
	private Date endDate;
	private Date startDate;
	private boolean usedForInvoicing;

	public CustomerBudgetDefinition() {
	}

	public CustomerBudgetDefinition(long id) {
		super(id);
	}

	public ArrayList getAllCustomerBudgetLineTypes() {
		return allCustomerBudgetLineTypes;
	}

	/**
	 * Returns the live list, so adding to it changes this definition directly.
	 */
	public ArrayList<CustomerInvoiceBudget> getAllCustomerInvoiceBudgets() {
		return allCustomerInvoiceBudgets;
	}

	public void setAllCustomerInvoiceBudgets(ArrayList<CustomerInvoiceBudget> allCustomerInvoiceBudgets) {
		this.allCustomerInvoiceBudgets = allCustomerInvoiceBudgets;
	}

	public int getBudgetType() {
		return budgetType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		// Copies into a new java.sql.Date of the same instant; null clears the end date.
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		// Copies into a new java.sql.Date of the same instant; null clears the start date.
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public boolean isUsedForInvoicing() {
		return usedForInvoicing;
	}

	public void setAllCustomerBudgetLineTypes(ArrayList allCustomerBudgetLineTypes) {
		this.allCustomerBudgetLineTypes = allCustomerBudgetLineTypes;
	}

	public BudgetUnit getBudgetUnit() {
		return budgetUnit;
	}

	public void setBudgetUnit(BudgetUnit budgetUnit) {
		this.budgetUnit = budgetUnit;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setUsedForInvoicing(boolean usedForInvoicing) {
		this.usedForInvoicing = usedForInvoicing;
	}
}
