/*
 * A turnover group with code, active flag, sales journal group, tax group and a list of ledger
 * accounts, built on PersistentObjectDesc.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class TurnoverGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	/**
	 * Starts as an empty list, so the getter returns a non-null list until the setter replaces it,
	 * and the setter may pass null.
	 */
	private ArrayList ledgerAccounts = new ArrayList();
	private String legacyCode;
	private SalesJournalGroup salesJournalGroup;
	/**
	 * TaxGroup also points to turnover groups; setting one side here does not update the other.
	 */
	private TaxGroup taxGroup;

	public TurnoverGroup() {
	}

	public TurnoverGroup(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList getLedgerAccounts() {
		return ledgerAccounts;
	}

	public void setLedgerAccounts(ArrayList<LedgerAcctsPerTurnovergroup> ledgerAccounts) {
		this.ledgerAccounts = ledgerAccounts;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public SalesJournalGroup getSalesJournalGroup() {
		return salesJournalGroup;
	}

	public void setSalesJournalGroup(SalesJournalGroup salesJournalGroup) {
		this.salesJournalGroup = salesJournalGroup;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}
}
