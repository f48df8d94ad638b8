package obvatia.bl.customer;

import obvatia.bl.product.WeighingCategory;

public class GeneralWeightPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private boolean soil;
	private WeighingCategory weighingCategory;

	public GeneralWeightPrice() {
	}

	/** a price of a weighing category (soiled or clean weight) in a general price list, from a start date */
	public GeneralWeightPrice(long id, double price, java.util.Date startDate, WeighingCategory weighingCategory, boolean soil,
			GeneralPriceList generalPriceList) {
		super(id);
		setPrice(price);
		setStartDate(startDate);
		this.weighingCategory = weighingCategory;
		this.soil = soil;
		setGeneralPriceList(generalPriceList);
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
