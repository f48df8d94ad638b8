package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

/**
 * Customer Repair Price of the customer domain, as its callers use it.
 */
public class CustomerRepairPrice extends GenericRepairPrice {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Object ratificationTimestamp;
	private long ratificationUserID;
	private RepairType repairType;

	public CustomerRepairPrice() {
	}

	public CustomerRepairPrice(long id) {
		super(id);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setRatificationTimestamp(Object ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
