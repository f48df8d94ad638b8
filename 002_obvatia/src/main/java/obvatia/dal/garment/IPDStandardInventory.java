/*
 * Declares data access for StandardInventory records, extending IPDPOChild. Read methods return
 * collections by selection criteria or wearer function ID, a total, a report value for a date and
 * an emblem template. Two methods create transactions for a wearer function. One method returns
 * DTOs for a list of customer IDs.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.StandardInventory;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.StandardInventoryDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of StandardInventory objects, implemented by PDStandardInventory.
 */
public interface IPDStandardInventory extends IPDPOChild<StandardInventory> {

	/**
	 * The boolean selects whether only minimal product information is loaded.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean minimalInfoForProduct) throws ServerArchipelException;

	public ArrayList loadAll(long wearerFunctionID, boolean minimalInfo) throws ServerArchipelException;

	public ArrayList getStdInventories(long wearerFunctionID) throws ServerArchipelException;

	public ArrayList getStdInventoriesForInitialUpload(long wearerFunctionID) throws ServerArchipelException;

	public ArrayList getStdInventoryWFTotal(long wearerFunctionID) throws ServerArchipelException;

	/**
	 * Returns a single long for a date rather than a list.
	 */
	public long getStdInventoryForReport(Date date) throws ServerArchipelException;

	public void createGDTransactionsForWearerFunction(StandardInventory si, long customerID, String functionCode, int type)
			throws ServerArchipelException;

	/**
	 * Takes the same inputs as the method above in a different order, plus a wearer ID, so
	 * arguments cannot be passed positionally from one to the other.
	 */
	public void createGDTransactionsForWearerFunctionUNIMAT(long customerID, String functionCode, long wearerID, int type, StandardInventory si)
			throws ServerArchipelException;

	public EmblemTemplate getEmblemTemplate(long wearerFunctionID, long productID) throws ServerArchipelException;

	/**
	 * Returns a List interface type, unlike the ArrayList returns elsewhere in this interface.
	 */
	public List<StandardInventoryDTO> getAllStandardInventoryForRA(List<Long> customerIDList)
			throws ServerArchipelException;
}
