/*
 * Tax settings for a state and a tax group, with a map of taxable flags per invoice line type and
 * a flag to suppress state tax.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class TaxDefinition extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by invoice line type number; it starts empty, so every type reads as not taxable until
	 * a flag is put for it.
	 */
	private java.util.HashMap<Integer, Boolean> invoiceLineTaxable = new java.util.HashMap<>();

	private char dbFlag = ' ';
	private States states;
	/**
	 * Boxed and defaulting to FALSE; the setter accepts null, and a caller that unboxes a null
	 * result from the getter gets a NullPointerException.
	 */
	private Boolean suppressStateTax = Boolean.FALSE;
	private TaxGroup taxGroup;

	public TaxDefinition() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isInvoiceLineTaxable(int invoiceLineType) {
		// a type without a flag is not taxable
		return Boolean.TRUE.equals(invoiceLineTaxable.get(invoiceLineType));
	}

	public void setInvoiceLineTaxable(int invoiceLineType, Boolean taxable) {
		invoiceLineTaxable.put(invoiceLineType, taxable);
	}

	public void setStates(States states) {
		this.states = states;
	}

	public Boolean isSuppressStateTax() {
		return suppressStateTax;
	}

	public void setSuppressStateTax(Boolean suppressStateTax) {
		this.suppressStateTax = suppressStateTax;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public States getStates() {
		return states;
	}
}
