/*
 * Declares the storage operations for AutomaticFlag records on top of the generic ones inherited
 * from IPersistenceDelegate, connecting automatic flags to Flag records by event string, numeric
 * ID or business unit. Every declared method can throw ServerArchipelException, so callers must
 * catch or rethrow it.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

/**
 * Data access of AutomaticFlag objects, implemented by PDAutomaticFlag.
 */
public interface IPDAutomaticFlag extends IPersistenceDelegate<AutomaticFlag> {

	public Flag getFlagForAutomaticFlag(String eventStr, long plantID) throws ServerArchipelException;

	/**
	 * The automatic flag is passed as an int here, while the flag IDs in the other methods of this
	 * interface are long.
	 */
	public long getFlagIDForEventType(int afID) throws ServerArchipelException;

	public boolean existsItemsLinkedToFlag(long flagID) throws ServerArchipelException;

	public long getFlagID_LinkedToAutomaticFlag(long automatFlagID) throws ServerArchipelException;

	public void unlinkFlag_idFromAutomaticFlags(long flagID) throws ServerArchipelException;

	/**
	 * Declared to return the base PersistentObject type, so callers need a cast to use the result
	 * as an AutomaticFlag.
	 */
	public PersistentObject getAutomaticFlagForFlagID(long flagID) throws ServerArchipelException;

	public List<AutomaticFlag> getGeneralOrPlantSpecificAutomaticFlags(SelectionCriteria sc)
			throws ServerArchipelException;

	public boolean hasAutoFlagForRepairWEB(long unqiueID) throws ServerArchipelException;

	public boolean existsAutoFlagForRepairWEB() throws ServerArchipelException;

	public void storeAutoFlagForRepairWEB(long uniqueID, String remark) throws ServerArchipelException;

	/**
	 * Without the public keyword this method is still public, as every interface method is.
	 */
	boolean hasAutoFlagForCheckpointScan(int automaticFlag, long businessUnitID) throws ServerArchipelException;
}
