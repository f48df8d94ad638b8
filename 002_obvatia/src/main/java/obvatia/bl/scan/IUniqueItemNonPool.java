/*
 * Read-only access to the wearer employment tied to an item.
 */
package obvatia.bl.scan;

import obvatia.bl.garment.WearerEmployment;

public interface IUniqueItemNonPool {

	WearerEmployment getWearerEmployment();
}
