package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;

public class CustomerWeightPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private boolean soil;
	private WeighingCategoryPerCustomer weighingCategPercustomer;

	public CustomerWeightPrice() {
	}

	/** as below, with its ratification (start date, user and time) */
	public CustomerWeightPrice(long id, double price, Date startDate, WeighingCategoryPerCustomer weighingCategPercustomer, boolean soil, long creationUserID,
			Timestamp creationTimestamp, Date ratificationStartDate, long ratificationUserID, Timestamp ratificationTimestamp) {
		this(id, price, startDate, weighingCategPercustomer, soil, creationUserID, creationTimestamp);
		setRatificationStartDate(ratificationStartDate);
		setRatificationUserID(ratificationUserID);
		setRatificationTimestamp(ratificationTimestamp);
	}

	/** a price of the weighing category of a customer (soiled or clean weight) from its start date, with the user and time of its creation */
	public CustomerWeightPrice(long id, double price, Date startDate, WeighingCategoryPerCustomer weighingCategPercustomer, boolean soil, long creationUserID,
			Timestamp creationTimestamp) {
		super(id);
		setPrice(price);
		setStartDate(startDate);
		this.weighingCategPercustomer = weighingCategPercustomer;
		this.soil = soil;
		setCreationUserID(creationUserID);
		setCreationTimestamp(creationTimestamp);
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
