/*
 * Extends IPDPOChild rather than IPersistenceDelegate, adding a raw-ArrayList lookup by pack,
 * product and size definition, and a boolean check by pack-contents ID.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.PackContentsAlternative;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PackContentsAlternative objects, implemented by PDPackContentsAlternative.
 */
public interface IPDPackContentsAlternative extends IPDPOChild<PackContentsAlternative> {

	public ArrayList getPackContentsAlternativeForScanUniqueItemInGivenPack(long packID, long product_ID, long sizeDef_ID)
			throws ServerArchipelException;

	public boolean existAlternativeProducts(long packContentsID) throws ServerArchipelException;
}
