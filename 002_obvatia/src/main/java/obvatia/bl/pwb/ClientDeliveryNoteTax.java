/*
 * Holds one tax line of a client delivery note: tax group, percentage, the amount taxed over and
 * the tax amount. Nothing is computed here, so the caller must set taxamount consistently with the
 * other two.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;

public class ClientDeliveryNoteTax extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double overamount;
	private double taxamount;
	private TaxGroup taxgroup;
	private double taxpercentage;

	/**
	 * The only constructor, so every instance needs an id from its caller.
	 */
	public ClientDeliveryNoteTax(long id) {
		super(id);
	}

	public double getOveramount() {
		return overamount;
	}

	public void setOveramount(double overamount) {
		this.overamount = overamount;
	}

	public void setTaxamount(double taxamount) {
		this.taxamount = taxamount;
	}

	public void setTaxgroup(TaxGroup taxgroup) {
		this.taxgroup = taxgroup;
	}

	public double getTaxpercentage() {
		return taxpercentage;
	}

	public void setTaxpercentage(double taxpercentage) {
		this.taxpercentage = taxpercentage;
	}

	public double getTaxamount() {
		return taxamount;
	}

	public TaxGroup getTaxgroup() {
		return taxgroup;
	}
}
