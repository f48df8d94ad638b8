/*
 * Persistent ledger account record holding a numeric account number, an active flag, a
 * description, an export code and a tax group, each exposed through a plain getter and setter with
 * no validation.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class LedgerAccount extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long accountNumber;
	private boolean active;
	private String description;
	private String exportCode;
	private TaxGroup taxGroup;

	public LedgerAccount() {
	}

	/**
	 * Hands the id to PersistentObject, whereas the no-argument constructor calls the superclass's
	 * no-argument constructor.
	 */
	public LedgerAccount(long id) {
		super(id);
	}

	public long getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(long accountNumber) {
		this.accountNumber = accountNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExportCode() {
		return exportCode;
	}

	public void setExportCode(String exportCode) {
		this.exportCode = exportCode;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}
}
