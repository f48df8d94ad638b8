/*
 * Holds one customer's settings for an activity: references to the activity, the customer, three
 * business units, an invoice frequency and two sales employees, plus invoicing flags and three
 * dates. The object has no behaviour beyond plain accessors, so setters can be called in any order
 * and nothing is checked. Date setters accept any java.util.Date and store a new java.sql.Date
 * built from its millisecond value, while getters hand back the stored objects themselves.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Activity;

public class CustomerActivities extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Activity activity;
	private String activityReference;
	private Customer customer;
	/**
	 * Kept as java.sql.Date even though the setter takes the wider java.util.Date type.
	 */
	private Date cutOffDate;
	private boolean finalInvoiceCreated;
	/**
	 * Nothing here requires this date to fall before toDateInAdvance; the two are set
	 * independently.
	 */
	private Date fromDateInAdvance;
	private boolean includeNotActivityRelCharges;
	private BusinessUnit internalProcessingBU;
	private BusinessUnit invoiceBusinessUnit;
	private InvoiceFrequency invoiceFrequency;
	private BusinessUnit processBusinessUnit;
	private Employee salesEmployee1;
	private Employee salesEmployee2;
	/**
	 * Plain boolean, so it reads false until setSeparateInvoice is called.
	 */
	private boolean separateInvoice;
	private Date toDateInAdvance;

	/**
	 * Leaves every reference null and every flag false, so callers fill the record through the
	 * setters.
	 */
	public CustomerActivities() {
	}

	public Activity getActivity() {
		return activity;
	}

	public String getActivityReference() {
		return activityReference;
	}

	public void setActivityReference(String activityReference) {
		this.activityReference = activityReference;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	/**
	 * Copying through getTime() means later changes to the caller's object do not reach this
	 * field; the time of day is kept too, so 14:30 on a given day is still 14:30 here. Null clears
	 * the field.
	 */
	public void setCutOffDate(java.util.Date cutOffDate) {
		this.cutOffDate = cutOffDate == null ? null : new Date(cutOffDate.getTime());
	}

	public boolean isFinalInvoiceCreated() {
		return finalInvoiceCreated;
	}

	public void setFinalInvoiceCreated(boolean finalInvoiceCreated) {
		this.finalInvoiceCreated = finalInvoiceCreated;
	}

	public Date getFromDateInAdvance() {
		return fromDateInAdvance;
	}

	public void setFromDateInAdvance(java.util.Date fromDateInAdvance) {
		// Same copy rule as setCutOffDate, with null clearing the field.
		this.fromDateInAdvance = fromDateInAdvance == null ? null : new Date(fromDateInAdvance.getTime());
	}

	public boolean isIncludeNotActivityRelCharges() {
		return includeNotActivityRelCharges;
	}

	public void setIncludeNotActivityRelCharges(boolean includeNotActivityRelCharges) {
		this.includeNotActivityRelCharges = includeNotActivityRelCharges;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	/**
	 * Either sales employee may be left null or set to the same Employee as the other; no link
	 * between them is enforced.
	 */
	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public boolean isSeparateInvoice() {
		return separateInvoice;
	}

	public void setSeparateInvoice(boolean separateInvoice) {
		this.separateInvoice = separateInvoice;
	}

	public Date getToDateInAdvance() {
		return toDateInAdvance;
	}

	public void setToDateInAdvance(java.util.Date toDateInAdvance) {
		// Same copy and null rules as setFromDateInAdvance, with no ordering check against it.
		this.toDateInAdvance = toDateInAdvance == null ? null : new Date(toDateInAdvance.getTime());
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}
}
