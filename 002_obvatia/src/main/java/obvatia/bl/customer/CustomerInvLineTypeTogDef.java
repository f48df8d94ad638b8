/*
 * Assigns a turnover group and a percentage to one invoice line type for one customer. It
 * implements IPOChild and keeps a one-character dbFlag next to its references.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;

public class CustomerInvLineTypeTogDef extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * Starts as a space character; only setDbFlag changes it, and getDbFlag returns whatever was
	 * last set.
	 */
	private char dbFlag = ' ';
	private InvoiceLineType invoiceLineType;
	/**
	 * A plain double with no range check, so values above 100 or below zero are stored as given.
	 */
	private double percentage;
	private TurnoverGroup turnoverGroup;

	public CustomerInvLineTypeTogDef() {
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public double getPercentage() {
		return percentage;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}
}
