/*
 * Holds a budget figure keyed by customer, department, BudgetUnit, year and month. It carries a
 * quantity and a web quantity and is marked as an IPOChild with a one-character dbFlag. Every
 * member is a plain accessor.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;

public class Budget2 extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private BudgetUnit budgetUnit;
	private Customer customer;
	/**
	 * Defaults to a space character rather than the char zero value, so a new object reports ' '
	 * until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private Department department;
	/**
	 * month and year are plain ints with no range check, and both start at 0.
	 */
	private int month;
	private int prevPeriod;
	private int quantity;
	private int quantityWeb;
	private int year;

	public Budget2() {
	}

	public Budget2(long id) {
		super(id);
	}

	public BudgetUnit getBudgetUnit() {
		return budgetUnit;
	}

	public void setBudgetUnit(BudgetUnit budgetUnit) {
		this.budgetUnit = budgetUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setPrevPeriod(int prevPeriod) {
		this.prevPeriod = prevPeriod;
	}

	/**
	 * Autoboxes the int field into an Integer, so the result is never null, and an unset quantity
	 * comes back as 0.
	 */
	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setQuantityWeb(int quantityWeb) {
		this.quantityWeb = quantityWeb;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
