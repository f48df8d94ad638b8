package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * A closed financial period of a business
 * unit, with the AR transactions that the closing gave to it (their number, the amounts they add
 * up to by kind) and the balance of the periods closed before it.
 */
public class ARBalance extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Date endDate;
	private int noOfTransactions;
	private double openingBalance;
	private double invoicedAmount;
	private double otherDebitAmount;
	private double paymentAmount;
	private double otherCreditAmount;

	public ARBalance(long id, boolean flag) {
		super(id);
	}

	public ARBalance(long id) {
		super(id);
	}

	/** the business unit whose financial period this closes */
	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/** the number of AR transactions of the period */
	public int getNoOfTransactions() {
		return noOfTransactions;
	}

	public void setNoOfTransactions(int noOfTransactions) {
		this.noOfTransactions = noOfTransactions;
	}

	/** the debits less the credits of the business unit's periods that end before this one */
	public double getOpeningBalance() {
		return openingBalance;
	}

	public void setOpeningBalance(double openingBalance) {
		this.openingBalance = openingBalance;
	}

	/** the invoices (debits of type 1) of the period */
	public double getInvoicedAmount() {
		return invoicedAmount;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	/** the other debits of the period */
	public double getOtherDebitAmount() {
		return otherDebitAmount;
	}

	public void setOtherDebitAmount(double otherDebitAmount) {
		this.otherDebitAmount = otherDebitAmount;
	}

	/** the payments (credits of type 5) of the period */
	public double getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	/** the other credits of the period */
	public double getOtherCreditAmount() {
		return otherCreditAmount;
	}

	public void setOtherCreditAmount(double otherCreditAmount) {
		this.otherCreditAmount = otherCreditAmount;
	}

	/** the debits less the credits of the period */
	public double getPeriodAmount() {
		return invoicedAmount + otherDebitAmount - paymentAmount - otherCreditAmount;
	}

	/** the balance at the end of the period */
	public double getClosingBalance() {
		return openingBalance + getPeriodAmount();
	}
}
