package obvatia.bl.customer;

import obvatia.bl.billing.SpecialCharge;

/**
 * General Special Charge Price of the customer domain, as its callers use it.
 */
public class GeneralSpecialChargePrice extends GenericSpecialChargePrice {

	private static final long serialVersionUID = 1L;

	private double maximumAmount;
	private double minimumAmount;
	private double percentage;
	private Object ratificationTimestamp;
	private long ratificationUserID;
	private SpecialCharge specialCharge;

	public GeneralSpecialChargePrice() {
	}

	public GeneralSpecialChargePrice(long id) {
		super(id);
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setRatificationTimestamp(Object ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
