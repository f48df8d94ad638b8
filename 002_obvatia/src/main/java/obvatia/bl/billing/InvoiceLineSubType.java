/*
 * A described persistent record that pairs a String code and a numeric subtype with the tax group
 * and turnover group that apply to them.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

public class InvoiceLineSubType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * A long number separate from the code; setSubtype and setCode each change only their own
	 * field.
	 */
	private long subtype;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;

	public InvoiceLineSubType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public long getSubtype() {
		return subtype;
	}

	public void setSubtype(long subtype) {
		this.subtype = subtype;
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

	public void setCode(String code) {
		this.code = code;
	}
}
