/*
 * A generic repair price tied to one repair type, which is stored and returned unchanged.
 */
package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

public class GeneralRepairPrice extends GenericRepairPrice {

	private static final long serialVersionUID = 1L;

	private RepairType repairType;

	public GeneralRepairPrice() {
	}

	public GeneralRepairPrice(long id) {
		super(id);
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
