/*
 * Links a customer's weighing category to a turnover group with a percentage, and carries a
 * one-character database flag. Its parent is a WeighingCategoryPerCustomer rather than a Customer.
 * Otherwise it holds the same three values as CustomerSpecialChargeTogDef.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;

public class CustomerWeighingCategTogDef extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank space and changes only through setDbFlag.
	 */
	private char dbFlag = ' ';
	private TurnoverGroup turnoverGroup;
	/**
	 * Starts at 0.0 and is stored exactly as given, with no range check.
	 */
	private double percentage;

	private WeighingCategoryPerCustomer weighingCategoryPerCustomer;

	public CustomerWeighingCategTogDef() {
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

	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer() {
		return weighingCategoryPerCustomer;
	}

	public void setWeighingCategoryPerCustomer(WeighingCategoryPerCustomer weighingCategoryPerCustomer) {
		this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
