/*
 * Holds one weight discount: a GenericDiscount for a weighing category with a soil flag, filled by
 * the full constructor through GenericDiscount's setters for discount, start date and list.
 */
package obvatia.bl.customer;

import obvatia.bl.product.WeighingCategory;

public class GeneralWeightDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;

	private boolean soil;
	private WeighingCategory weighingCategory;

	public GeneralWeightDiscount() {
	}

	/** a discount of a weighing category (soiled or clean weight) in a general discount list, from a start date */
	public GeneralWeightDiscount(long id, double discount, java.util.Date startDate, WeighingCategory weighingCategory, boolean soil,
			GeneralDiscountList generalDiscountList) {
		super(id);
		// Boxed because setDiscount takes a Double; a discount built here is never null, unlike
		// one from the no-argument constructor.
		setDiscount(Double.valueOf(discount));
		setStartDate(startDate);
		this.weighingCategory = weighingCategory;
		this.soil = soil;
		setGeneralDiscountList(generalDiscountList);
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
