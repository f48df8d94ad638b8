package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Customer Weight Discount of the customer domain, as its callers use it.
 */
public class CustomerWeightDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;

	private boolean soil;
	private WeighingCategoryPerCustomer weighingCategoryPerCustomer;

	public CustomerWeightDiscount() {
	}

	public CustomerWeightDiscount(long id, double amount, Date date, WeighingCategoryPerCustomer weighingCategoryPerCustomer, boolean soil, long id2, Timestamp timestamp, Date date2, long id3, Timestamp timestamp2) {
		this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
		this.soil = soil;
	}

	public CustomerWeightDiscount(long id, double amount, Date date, WeighingCategoryPerCustomer weighingCategoryPerCustomer, boolean soil, long id2, Timestamp timestamp) {
		this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
		this.soil = soil;
	}

	public boolean isSoil() {
		return soil;
	}

	public void setSoil(boolean soil) {
		this.soil = soil;
	}

	public void setWeighingCategoryPerCustomer(WeighingCategoryPerCustomer weighingCategoryPerCustomer) {
		this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
	}

	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer() {
		return weighingCategoryPerCustomer;
	}
}
