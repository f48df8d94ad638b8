package obvatia.bl.customer;

import java.io.Serializable;
import java.util.Date;

/**
 * One size and finishing method in which a customer may have a product, with the dates between
 * which the contract (the product list per customer) allows it.
 */
public class CustomerProductValidCombination implements Serializable {

	private static final long serialVersionUID = 1L;

	private long plpcID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	private Date endDate;
	private Date startDate;

	public CustomerProductValidCombination() {
	}

	public CustomerProductValidCombination(long plpcID, long sizeDefinitionID, long finishingMethodID, Date startDate, Date endDate) {
		this.plpcID = plpcID;
		this.sizeDefinitionID = sizeDefinitionID;
		this.finishingMethodID = finishingMethodID;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public long getPlpcID() {
		return plpcID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}
}
