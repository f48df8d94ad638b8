package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;

public class CustomerWeightDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;

	private boolean soil;
	private WeighingCategoryPerCustomer weighingCategoryPerCustomer;

	public CustomerWeightDiscount() {
	}

	/** as below, with its ratification (start date, user and time) */
	public CustomerWeightDiscount(long id, double discount, Date startDate, WeighingCategoryPerCustomer weighingCategoryPerCustomer, boolean soil, long creationUserID,
			Timestamp creationTimestamp, Date ratificationStartDate, long ratificationUserID, Timestamp ratificationTimestamp) {
		this(id, discount, startDate, weighingCategoryPerCustomer, soil, creationUserID, creationTimestamp);
		setRatificationStartDate(ratificationStartDate);
		setRatificationUserID(ratificationUserID);
		setRatificationTimestamp(ratificationTimestamp);
	}

	/** a discount of the weighing category of a customer (soiled or clean weight) from its start date, with the user and time of its creation */
	public CustomerWeightDiscount(long id, double discount, Date startDate, WeighingCategoryPerCustomer weighingCategoryPerCustomer, boolean soil, long creationUserID,
			Timestamp creationTimestamp) {
		super(id);
		setDiscount(Double.valueOf(discount));
		setStartDate(startDate);
		this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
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

	public void setWeighingCategoryPerCustomer(WeighingCategoryPerCustomer weighingCategoryPerCustomer) {
		this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
	}

	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer() {
		return weighingCategoryPerCustomer;
	}
}
