package obvatia.dal.garment;

import obvatia.bl.garment.Flag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Flag objects, implemented by PDFlag.
 */
public interface IPDFlag extends IPersistenceDelegate<Flag> {

	public boolean areFlagsForWebAvailable() throws ServerArchipelException;

	public long getFlagForFlagGarments(String flagCode) throws ServerArchipelException;

	public Flag getFlagForAutomaticFlagID(long autoFlagID) throws ServerArchipelException;
}
