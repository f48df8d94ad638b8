/*
 * Extends IPersistenceDelegate for ResidentialItemScan with reads by item, client, delivery note
 * or business unit. It also declares linking and update operations and an inscan step driven by a
 * PlantProcess. Each method declares ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.pwb.DTOResidentialItemScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ResidentialItemScan objects.
 */
public interface IPDResidentialItemScan extends IPersistenceDelegate<ResidentialItemScan> {

	/**
	 * Returns a java.sql.Timestamp for an item ID.
	 */
	public Timestamp getLastResidentialItemScanDate(long uriID) throws ServerArchipelException;

	/**
	 * Returns a list typed to String for a delivery note ID.
	 */
	public ArrayList<String> getOutscanWorkstationsCodes(long clientDelNoteID) throws ServerArchipelException;

	/**
	 * Takes a business unit ID, a String primary ID and a Timestamp, and returns a long rather
	 * than a date.
	 */
	public long getResidentialItemScanDate(long currentBusinessUnitID, String primaryid, Timestamp time) throws ServerArchipelException;

	/**
	 * Filters through a SelectionCriteria plus a client ID.
	 */
	public List<ResidentialItemScan> getResidentialItemScansForClient(SelectionCriteria sc, long clientID) throws ServerArchipelException;

	/**
	 * Returns DTOResidentialItemScan objects rather than ResidentialItemScan.
	 */
	public ArrayList<DTOResidentialItemScan> getScansForUniqueItem(long residentialItemID) throws ServerArchipelException;

	public List<ResidentialItemScan> getSpecialResidentialScansForClientBU(long processBUID, long clientID) throws ServerArchipelException;

	/**
	 * Takes three longs, so the compiler will not catch arguments passed in the wrong order.
	 */
	public void linkResidentialItemScanTOClientDeliveryNoteLine(long cdnlID, long noteNumber, long specialScanID) throws ServerArchipelException;

	/**
	 * Takes a PlantProcess and returns nothing.
	 */
	public void processCreateResidentialInscan(PlantProcess plantprocess) throws ServerArchipelException;

	/**
	 * Takes a long ID and a String primary ID.
	 */
	public void updateResidentialItemScanClientDeliveryNoteLine(long cdiID, String primaryID) throws ServerArchipelException;
}
