package obvatia.bl.scan;

import obvatia.bl.garment.WearerEmployment;

/**
 * IUnique Item Non Pool of the scan domain, as its callers use it.
 */
public interface IUniqueItemNonPool {

	WearerEmployment getWearerEmployment();
}
