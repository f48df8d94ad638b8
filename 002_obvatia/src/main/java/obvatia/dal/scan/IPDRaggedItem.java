package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of RaggedItem objects, implemented by PDRaggedItem.
 */
public interface IPDRaggedItem extends IPersistenceDelegate<RaggedItem> {

	public long getUniqueItemID(String idCodeStr) throws ServerArchipelException;

	public PersistentObject getRaggedItem(String idCodeStr, long buID) throws ServerArchipelException;

	public boolean isCurrentBusinessUnitForRaggedItem(String IDCode) throws ServerArchipelException;

	public long getProduct(long id) throws ServerArchipelException;

	public long getSizeDefinition(long id) throws ServerArchipelException;

	public long getFinishingMethodForRagged(long id) throws ServerArchipelException;

	public ArrayList<RaggedItem> getRaggedItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException;

	public boolean isRaggedItem(long id) throws ServerArchipelException;

	public void loadRaggedItemMinInfo(RaggedItem po) throws ServerArchipelException;

	public long getRaggedItemIDbySecondaryIDIfExists(String secondaryID) throws ServerArchipelException;

	/**
	 * Rags the unique item: writes its row, with its fixed info, into RAGGEDITEM under the same ID
	 * with the rag reason and the reason code (null: the item's own), and removes the unique item.
	 */
	public void createFromUniqueItem(UniqueItem uniqueItem, RagReason ragReason, ReasonCode reasonCode)
			throws ServerArchipelException;
}
