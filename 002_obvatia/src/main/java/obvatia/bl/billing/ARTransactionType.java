/*
 * Persistent AR transaction type, with per-language descriptions from PersistentObjectDesc. It
 * holds its code, legacy and factory texts, whether it is predefined, its type number and usage,
 * and whether it books a debit or a credit.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

public class ARTransactionType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	// a new type is a debit charge ("D") until the credit ("C") is chosen
	private String debitCredit = "D";
	private String factoryDescription;
	private String legacyCode;
	private boolean predefined;
	/**
	 * BillingService's discount transactions fetch their type by debit/credit together with type
	 * number 4.
	 */
	private int typeNumber;
	private int usage;

	public ARTransactionType() {
	}

	/**
	 * Carries only the ID; the other fields keep their defaults until they are loaded or set.
	 */
	public ARTransactionType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public boolean isPredefined() {
		return predefined;
	}

	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}

	public int getTypeNumber() {
		return typeNumber;
	}

	public void setTypeNumber(int typeNumber) {
		this.typeNumber = typeNumber;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}
}
