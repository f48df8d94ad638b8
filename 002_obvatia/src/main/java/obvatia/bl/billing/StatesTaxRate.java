/*
 * One tax rate of a state for one tax type. It holds the rate in force from the start date on
 * (new) and the rate before it (old), which States.getActiveTaxRateValue chooses between. As a
 * child record it carries a database flag.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class StatesTaxRate extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * A blank character until a caller sets it.
	 */
	private char dbFlag = ' ';
	private double newTaxRate;
	private double oldTaxRate;
	private java.sql.Date startDateTaxRate;
	private int taxType;

	public StatesTaxRate() {
	}

	public StatesTaxRate(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getNewTaxRate() {
		return newTaxRate;
	}

	public void setNewTaxRate(double newTaxRate) {
		this.newTaxRate = newTaxRate;
	}

	public double getOldTaxRate() {
		return oldTaxRate;
	}

	public void setOldTaxRate(double oldTaxRate) {
		this.oldTaxRate = oldTaxRate;
	}

	public java.sql.Date getStartDateTaxRate() {
		return startDateTaxRate;
	}

	/**
	 * Takes any java.util.Date but stores a new java.sql.Date with the same millisecond value, so
	 * later changes to the caller's object do not reach this field. Null stays null.
	 */
	public void setStartDateTaxRate(Date startDateTaxRate) {
		this.startDateTaxRate = startDateTaxRate == null ? null : new java.sql.Date(startDateTaxRate.getTime());
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}
}
