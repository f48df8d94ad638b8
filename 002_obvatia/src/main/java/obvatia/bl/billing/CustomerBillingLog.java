/*
 * Persistent record of one change to a customer link's billing setup. For a business unit and
 * debtor it keeps a cut-off date and, side by side, the old and new cluster, invoice frequency and
 * rent period. The fields are independent, and nothing compares an old value with its new one, so
 * a log whose old and new values match is stored as given.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;

public class CustomerBillingLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private CustomerLink customerLink;
	private java.sql.Date cutOffDate;
	private Debtor debtor;
	private Cluster newCluster;
	private InvoiceFrequency newInvoiceFrequency;
	/**
	 * Typed as Object, so any value is accepted for both rent periods and readers must cast; a
	 * wrong cast fails with ClassCastException at the caller.
	 */
	private Object newRentPeriod;
	private Cluster oldCluster;
	private InvoiceFrequency oldInvoiceFrequency;
	private Object oldRentPeriod;

	public CustomerBillingLog() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public java.sql.Date getCutOffDate() {
		return cutOffDate;
	}

	/**
	 * Unlike the date setters in the other records, this one takes a java.sql.Date and keeps the
	 * very object passed, so later changes to it show through.
	 */
	public void setCutOffDate(java.sql.Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public Cluster getNewCluster() {
		return newCluster;
	}

	public void setNewCluster(Cluster newCluster) {
		this.newCluster = newCluster;
	}

	public InvoiceFrequency getNewInvoiceFrequency() {
		return newInvoiceFrequency;
	}

	public void setNewInvoiceFrequency(InvoiceFrequency newInvoiceFrequency) {
		this.newInvoiceFrequency = newInvoiceFrequency;
	}

	public Object getNewRentPeriod() {
		return newRentPeriod;
	}

	public void setNewRentPeriod(Object newRentPeriod) {
		this.newRentPeriod = newRentPeriod;
	}

	public Cluster getOldCluster() {
		return oldCluster;
	}

	public void setOldCluster(Cluster oldCluster) {
		this.oldCluster = oldCluster;
	}

	public InvoiceFrequency getOldInvoiceFrequency() {
		return oldInvoiceFrequency;
	}

	public void setOldInvoiceFrequency(InvoiceFrequency oldInvoiceFrequency) {
		this.oldInvoiceFrequency = oldInvoiceFrequency;
	}

	public Object getOldRentPeriod() {
		return oldRentPeriod;
	}

	public void setOldRentPeriod(Object oldRentPeriod) {
		this.oldRentPeriod = oldRentPeriod;
	}
}
