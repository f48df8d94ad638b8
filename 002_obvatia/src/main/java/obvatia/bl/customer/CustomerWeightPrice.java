package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Customer Weight Price of the customer domain, as its callers use it.
 */
public class CustomerWeightPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private boolean soil;
	private WeighingCategoryPerCustomer weighingCategPercustomer;

	public CustomerWeightPrice() {
	}

	public CustomerWeightPrice(long id, double amount, Date date, WeighingCategoryPerCustomer weighingCategPercustomer, boolean soil, long id2, Timestamp timestamp, Date date2, long id3, Timestamp timestamp2) {
		this.weighingCategPercustomer = weighingCategPercustomer;
		this.soil = soil;
	}

	public CustomerWeightPrice(long id, double amount, Date date, WeighingCategoryPerCustomer weighingCategPercustomer, boolean soil, long id2, Timestamp timestamp) {
		this.weighingCategPercustomer = weighingCategPercustomer;
		this.soil = soil;
	}

	public boolean isSoil() {
		return soil;
	}

	public void setSoil(boolean soil) {
		this.soil = soil;
	}

	public WeighingCategoryPerCustomer getWeighingCategPercustomer() {
		return weighingCategPercustomer;
	}

	public void setWeighingCategPercustomer(WeighingCategoryPerCustomer weighingCategPercustomer) {
		this.weighingCategPercustomer = weighingCategPercustomer;
	}
}
