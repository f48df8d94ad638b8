package obvatia.bl.customer;

import java.sql.Date;

import obvatia.bl.PersistentObject;

/**
 * An amount the customer pays in advance for a period (from its start date, till its end date when
 * it has one), per cost center: charged on a down payment invoice and credited on the periodical
 * invoice of the period.
 */
public class CustomerDownPayment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CostCenter costCenter;
	private Customer customer;
	private PaymentTerms paymentTerms;
	private double amount;
	private Date startDate;
	private Date endDate;

	public CustomerDownPayment() {
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
