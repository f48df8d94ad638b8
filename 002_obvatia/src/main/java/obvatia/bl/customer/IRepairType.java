/*
 * Gives access to a RepairType from the scan package.
 */
package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

public interface IRepairType {

	RepairType getRepairType();
}
