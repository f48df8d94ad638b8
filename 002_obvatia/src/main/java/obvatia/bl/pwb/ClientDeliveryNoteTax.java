package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Client Delivery Note Tax of the pwb domain, as its callers use it.
 */
public class ClientDeliveryNoteTax extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double overamount;
	private double taxpercentage;

	public ClientDeliveryNoteTax(long id) {
		super(id);
	}

	public double getOveramount() {
		return overamount;
	}

	public void setOveramount(double overamount) {
		this.overamount = overamount;
	}

	public double getTaxpercentage() {
		return taxpercentage;
	}

	public void setTaxpercentage(double taxpercentage) {
		this.taxpercentage = taxpercentage;
	}
}
