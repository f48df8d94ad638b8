/*
 * Ties one AR transaction to a ledger account, with an amount for that account and a business
 * unit, as a persistent child record. Each field has a plain getter and setter; the getter for the
 * transaction sits at the end of the class.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class ARTransLedgerAccounts extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive double, so it reads 0.0 until set; nothing here checks it against the
	 * transaction's own amount.
	 */
	private double amount;
	private ARTransaction artransaction;
	private BusinessUnit businessUnit;
	private char dbFlag = ' ';
	private LedgerAccount ledgerAccount;

	public ARTransLedgerAccounts() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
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

	public LedgerAccount getLedgerAccount() {
		return ledgerAccount;
	}

	public void setLedgerAccount(LedgerAccount ledgerAccount) {
		this.ledgerAccount = ledgerAccount;
	}

	public ARTransaction getArtransaction() {
		return artransaction;
	}
}
