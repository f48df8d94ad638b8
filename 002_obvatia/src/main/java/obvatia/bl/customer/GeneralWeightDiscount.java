package obvatia.bl.customer;

import obvatia.bl.product.WeighingCategory;

/**
 * General Weight Discount of the customer domain, as its callers use it.
 */
public class GeneralWeightDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;

	private GeneralDiscountList generalDiscountList;
	private Object ratificationTimestamp;
	private long ratificationUserID;
	private boolean soil;
	private WeighingCategory weighingCategory;

	public GeneralWeightDiscount() {
	}

	public void setGeneralDiscountList(GeneralDiscountList generalDiscountList) {
		this.generalDiscountList = generalDiscountList;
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

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setSoil(boolean soil) {
		this.soil = soil;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
