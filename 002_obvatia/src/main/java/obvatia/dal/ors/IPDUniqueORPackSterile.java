/*
 * Declares sterile-pack operations keyed by unique item or sterilization run on the generic
 * UniqueORPackSterile delegate. The run lookup yields UniqueItemNonPool objects, not
 * UniqueORPackSterile.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.UniqueORPackSterile;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of UniqueORPackSterile objects.
 */
public interface IPDUniqueORPackSterile extends IPersistenceDelegate<UniqueORPackSterile> {

	public boolean existUniqueORPackSterileForUniqueItem(long id) throws ServerArchipelException;

	public ArrayList<UniqueItemNonPool> getUniqueORPackSterileForSterilizationRun(long sterilizationRunID) throws ServerArchipelException;

	public void updateStatusPacks(long sterilizationRunID) throws ServerArchipelException;
}
