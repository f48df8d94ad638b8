/*
 * Holds one line of an AR transaction: an amount and its plant-currency amount for a turnover
 * group, with a business unit and a back reference to the transaction, as a persistent child
 * record.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class ARTransactionDetail extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private double amount;
	/**
	 * Set apart from amount and never worked out from it here, so the two agree only if the caller
	 * sets both.
	 */
	private double amountInPlantCurrency;
	private ARTransaction artransaction;
	private BusinessUnit businessUnit;
	/**
	 * Starts as a blank space and is changed only through setDbFlag.
	 */
	private char dbFlag = ' ';
	private TurnoverGroup turnoverGroup;

	public ARTransactionDetail() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmountInPlantCurrency() {
		return amountInPlantCurrency;
	}

	public void setAmountInPlantCurrency(double amountInPlantCurrency) {
		this.amountInPlantCurrency = amountInPlantCurrency;
	}

	public void setArtransaction(ARTransaction artransaction) {
		this.artransaction = artransaction;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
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

	public ARTransaction getArtransaction() {
		return artransaction;
	}
}
