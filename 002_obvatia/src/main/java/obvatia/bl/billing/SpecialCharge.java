/*
 * A configurable charge described by a code and flex fields, priced either as a fixed amount or as
 * a percentage, each with an old and a new value switched at startDate. getActiveAmount and
 * getActivePercentage pick the value in force for a given date, and dependsOnInvoiceAmount tells
 * callers which of the two applies. Minimum and maximum limits, invoice-level bounds, tax and
 * turnover groups, a frequency and the invoice line types complete the setup. The class stores
 * these but applies none of them itself.
 */
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class SpecialCharge extends PersistentObjectDesc implements IPOChild, IPOCodeMLDescription, IFlexFieldsAwarePO {

	private static final long serialVersionUID = 1L;

	private ArrayList<DialogFlexFields> allDialogFlexFields;

	private boolean autoAddToNewCustomer;
	private String code;
	/**
	 * Starts as a single space until setDbFlag replaces it, the same default SoilLine uses.
	 */
	private char dbFlag = ' ';
	private boolean fixedAmount;
	private int frequency;
	/**
	 * HasMaxim and hasMinim are plain flags kept beside maximumAmount and minimumAmount,
	 * defaulting to false and 0.0.
	 */
	private boolean hasMaxim;
	private boolean hasMinim;
	private boolean includeInInvoiceMinimum;
	private ArrayList invoiceLineTypes;
	private double maxInvoiceAmount;
	private double maximumAmount;
	private double minInvoiceAmount;
	private double minimumAmount;
	private double newAmount;
	private double newPercentage;
	private double oldAmount;
	private double oldPercentage;
	/**
	 * SetStartDate copies the millisecond value of a java.util.Date into a new java.sql.Date; null
	 * clears it, which makes both active getters return the new value.
	 */
	private java.sql.Date startDate;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;

	public SpecialCharge() {
	}

	/**
	 * Passes the id to the PersistentObjectDesc constructor, unlike the soil classes, which call
	 * setID.
	 */
	public SpecialCharge(long id) {
		super(id);
	}

	/**
	 * Worked case: with oldAmount 10 and newAmount 12, a date one day before startDate returns 10;
	 * startDate itself returns 12 because before is strict; a null date or an unset startDate also
	 * returns 12.
	 */
	public double getActiveAmount(java.sql.Date date) {
		// the new amount counts from the start date on, the old one before it
		if (date != null && getStartDate() != null && date.before(getStartDate())) {
			return getOldAmount();
		}
		return getNewAmount();
	}

	/**
	 * Takes a java.util.Date, while getActiveAmount takes a java.sql.Date, but the comparison
	 * against startDate is the same; with oldPercentage 5 and newPercentage 7, an earlier date
	 * gives 5 and a null date gives 7.
	 */
	public double getActivePercentage(Date date) {
		// the new percentage counts from the start date on, the old one before it
		if (date != null && getStartDate() != null && date.before(getStartDate())) {
			return getOldPercentage();
		}
		return getNewPercentage();
	}

	public boolean isAutoAddToNewCustomer() {
		return autoAddToNewCustomer;
	}

	public void setAutoAddToNewCustomer(boolean autoAddToNewCustomer) {
		this.autoAddToNewCustomer = autoAddToNewCustomer;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public boolean isHasMaxim() {
		return hasMaxim;
	}

	public void setHasMaxim(boolean hasMaxim) {
		this.hasMaxim = hasMaxim;
	}

	public boolean isHasMinim() {
		return hasMinim;
	}

	public void setHasMinim(boolean hasMinim) {
		this.hasMinim = hasMinim;
	}

	public boolean isIncludeInInvoiceMinimum() {
		return includeInInvoiceMinimum;
	}

	public void setIncludeInInvoiceMinimum(boolean includeInInvoiceMinimum) {
		this.includeInInvoiceMinimum = includeInInvoiceMinimum;
	}

	public ArrayList getInvoiceLineTypes() {
		return invoiceLineTypes;
	}

	public double getMaxInvoiceAmount() {
		return maxInvoiceAmount;
	}

	public void setMaxInvoiceAmount(double maxInvoiceAmount) {
		this.maxInvoiceAmount = maxInvoiceAmount;
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public double getMinInvoiceAmount() {
		return minInvoiceAmount;
	}

	public void setMinInvoiceAmount(double minInvoiceAmount) {
		this.minInvoiceAmount = minInvoiceAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public double getNewAmount() {
		return newAmount;
	}

	public void setNewAmount(double newAmount) {
		this.newAmount = newAmount;
	}

	public double getNewPercentage() {
		return newPercentage;
	}

	public void setNewPercentage(double newPercentage) {
		this.newPercentage = newPercentage;
	}

	public double getOldAmount() {
		return oldAmount;
	}

	public void setOldAmount(double oldAmount) {
		this.oldAmount = oldAmount;
	}

	public double getOldPercentage() {
		return oldPercentage;
	}

	public void setOldPercentage(double oldPercentage) {
		this.oldPercentage = oldPercentage;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public boolean dependsOnInvoiceAmount() {
		// a charge that is not a fixed amount is a percentage of the invoiced amount
		return !isFixedAmount();
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}

	/**
	 * Stores the caller's list itself, not a copy, as setAllDialogFlexFields does.
	 */
	public void setInvoiceLineTypes(ArrayList invoiceLineTypes) {
		this.invoiceLineTypes = invoiceLineTypes;
	}
}
