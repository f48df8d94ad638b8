/*
 * Holds a special charge price from a general list: the percentage and amount limits of
 * GenericSpecialChargePrice plus the SpecialCharge it prices, stored as given.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.SpecialCharge;

public class GeneralSpecialChargePrice extends GenericSpecialChargePrice {

	private static final long serialVersionUID = 1L;

	private SpecialCharge specialCharge;

	public GeneralSpecialChargePrice() {
	}

	public GeneralSpecialChargePrice(long id) {
		super(id);
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
