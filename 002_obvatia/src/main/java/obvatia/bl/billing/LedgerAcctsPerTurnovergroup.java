/*
 * Persistent child record that gives a turnover group and a tax group a ledger account number, a
 * description, an export code and a percentage. As an IPOChild it also carries a one-character
 * dbFlag next to its values.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class LedgerAcctsPerTurnovergroup extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as Object, so any value can be stored here as the account number, and readers must
	 * cast what they get back.
	 */
	private Object accountNumber;
	private boolean active;
	/**
	 * Holds a blank space until a caller sets it.
	 */
	private char dbFlag = ' ';
	private String description;
	private String exportCode;
	/**
	 * A whole-number percentage, so a fractional value cannot be held.
	 */
	private int percentage;
	private TaxGroup taxGroup;
	private TurnoverGroup turnOverGroup;

	public LedgerAcctsPerTurnovergroup() {
	}

	public Object getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(Object accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExportCode(String exportCode) {
		this.exportCode = exportCode;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TurnoverGroup getTurnOverGroup() {
		return turnOverGroup;
	}

	public void setTurnOverGroup(TurnoverGroup turnOverGroup) {
		this.turnOverGroup = turnOverGroup;
	}
}
