package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;

/**
 * Customer Billing Log of the billing domain, as its callers use it.
 */
public class CustomerBillingLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private CustomerLink customerLink;
	private java.sql.Date cutOffDate;
	private Debtor debtor;
	private Cluster newCluster;
	private InvoiceFrequency newInvoiceFrequency;
	private Object newRentPeriod;
	private Cluster oldCluster;
	private InvoiceFrequency oldInvoiceFrequency;
	private Object oldRentPeriod;

	public CustomerBillingLog() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public java.sql.Date getCutOffDate() {
		return cutOffDate;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public Cluster getNewCluster() {
		return newCluster;
	}

	public InvoiceFrequency getNewInvoiceFrequency() {
		return newInvoiceFrequency;
	}

	public Object getNewRentPeriod() {
		return newRentPeriod;
	}

	public Cluster getOldCluster() {
		return oldCluster;
	}

	public InvoiceFrequency getOldInvoiceFrequency() {
		return oldInvoiceFrequency;
	}

	public Object getOldRentPeriod() {
		return oldRentPeriod;
	}
}
