/*
 * Extends IPersistenceDelegate for RaggedResidentialItem with lookups by a barcode String and by
 * an ID code. Each returns a long.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.RaggedResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of RaggedResidentialItem objects, implemented by PDRaggedResidentialItem.
 */
public interface IPDRaggedResidentialItem extends IPersistenceDelegate<RaggedResidentialItem> {

	public long getRaggedResidentialItemID(String barcodeStr) throws ServerArchipelException;

	/**
	 * Adds a boolean to the one-argument overload; both return a long.
	 */
	public long getRaggedResidentialItemID(String barcodeStr, boolean checkBusinessUnit) throws ServerArchipelException;

	/**
	 * Takes a String code, a plant ID and a boolean. It returns a long rather than the boolean its
	 * name suggests.
	 */
	public long existsRaggedItemForIDcode(String IDCODE, long webUserPlantID, boolean primaryID)
			throws ServerArchipelException;
}
