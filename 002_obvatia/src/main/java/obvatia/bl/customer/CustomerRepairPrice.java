/*
 * A GenericRepairPrice kept per customer and repair type. Both references are plain fields that
 * start null and are set after construction, while the ID constructor forwards the ID to the
 * superclass.
 */
package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

public class CustomerRepairPrice extends GenericRepairPrice {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private RepairType repairType;

	public CustomerRepairPrice() {
	}

	public CustomerRepairPrice(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
