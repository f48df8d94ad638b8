package obvatia.bl.customer;

import obvatia.bl.product.WeighingCategory;

/**
 * General Weight Price of the customer domain, as its callers use it.
 */
public class GeneralWeightPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private Object ratificationTimestamp;
	private long ratificationUserID;
	private boolean soil;
	private WeighingCategory weighingCategory;

	public GeneralWeightPrice() {
	}

	public void setRatificationTimestamp(Object ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public boolean isSoil() {
		return soil;
	}

	public void setSoil(boolean soil) {
		this.soil = soil;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
