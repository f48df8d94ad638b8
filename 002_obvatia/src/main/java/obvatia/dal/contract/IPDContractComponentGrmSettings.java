/*
 * Adds one lookup by contract ID to a persistence delegate typed on the PersistentObject base
 * class rather than on a specific subclass.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.contract.ContractComponentGrmSettings;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractComponentGrmSettings objects, implemented by PDContractComponentGrmSettings.
 */
public interface IPDContractComponentGrmSettings extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Returns a long, not a boolean, for the contract ID.
	 */
	public long existsNameLabelLayout(long contractID) throws ServerArchipelException;
}
