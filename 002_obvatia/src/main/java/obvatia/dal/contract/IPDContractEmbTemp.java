/*
 * Adds emblem-template lookups and loaders to the persistence delegate for ContractEmbTemp.
 * loadLines and loadPrices each take a ContractEmbTemp, and getCollection takes two booleans named
 * after those loaders. All five methods declare ServerArchipelException.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractEmbTemp;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of ContractEmbTemp objects, implemented by PDContractEmbTemp.
 */
public interface IPDContractEmbTemp extends IPersistenceDelegate<ContractEmbTemp> {

	/**
	 * Takes two long IDs and returns nothing.
	 */
	public void createContractEmbTempCust(long contractEmbTempID, long emblemTemplateID) throws ServerArchipelException;

	public ArrayList<ContractEmbTemp> getAvailableContractEmblemTemplates(long contractID) throws ServerArchipelException;

	public void loadLines(ContractEmbTemp cet) throws ServerArchipelException;

	public void loadPrices(ContractEmbTemp cet) throws ServerArchipelException;

	/**
	 * Takes SelectionCriteria together with the loadLines and loadPrices flags, which match the
	 * names of the two loader methods above.
	 */
	public ArrayList<ContractEmbTemp> getCollection(SelectionCriteria sc, boolean loadLines, boolean loadPrices)
			throws ServerArchipelException;
}
