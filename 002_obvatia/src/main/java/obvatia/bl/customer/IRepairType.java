package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

/**
 * IRepair Type of the customer domain, as its callers use it.
 */
public interface IRepairType {

	RepairType getRepairType();
}
