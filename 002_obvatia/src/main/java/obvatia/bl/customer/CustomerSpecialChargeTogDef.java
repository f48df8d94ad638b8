/*
 * Links a customer to a turnover group with a percentage, and carries a one-character database
 * flag. Every value is set through a plain setter with no checks, so the percentage may be any
 * double, including a negative value or one above 100.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;

public class CustomerSpecialChargeTogDef extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * Starts as a blank space and changes only through setDbFlag.
	 */
	private char dbFlag = ' ';
	private TurnoverGroup turnoverGroup;
	private double percentage;

	public CustomerSpecialChargeTogDef() {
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

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
