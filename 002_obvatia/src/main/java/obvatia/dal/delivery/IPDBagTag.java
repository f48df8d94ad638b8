/*
 * Declares BagTag data access on top of IPersistenceDelegate: lookups by ID, ID code, stop or
 * route control, counts, and updates that return nothing. Each method fails with
 * ServerArchipelException. Members written without public are still public, as interface methods
 * always are.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.BagTagScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import obvatia.bl.delivery.DTOBagTag;

/**
 * Data access of BagTag objects, implemented by PDBagTag.
 */
public interface IPDBagTag extends IPersistenceDelegate<BagTag> {

	public void updateBagTagOnDeliveryNoteProcessing(PackingNote pn) throws ServerArchipelException;

	public int getNumberOfBagsAttachedToStop(long stopID) throws ServerArchipelException;

	public void updateSortedBagTag(long bagTagID) throws ServerArchipelException;

	public RouteControl getBagTagRouteControl(long bagTagID) throws ServerArchipelException;

	public void updateBagTagsForMoveStop(Stop stop, Stop newStop) throws ServerArchipelException;

	/**
	 * The BagTagScanInfo returned here is the type that processScanBagTag and
	 * processReceiveScanBagTag accept.
	 */
	public BagTagScanInfo getBagTagScanInfo(String iDCode) throws ServerArchipelException;

	public void processScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException;

	public int getNumberOfScannedBags(long workstationID, Date lastScanDate) throws ServerArchipelException;

	public void processReceiveScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException;

	public void updateDrivingDate(long objID) throws ServerArchipelException;

	BagTag getBagTag(String primaryID) throws ServerArchipelException;

	/**
	 * Takes and returns raw ArrayLists, so element types are not checked and callers must cast.
	 * The packing department bounds are Strings.
	 */
	ArrayList getBagTagsForRouteControls(ArrayList arrayList, String minPackingDep, String maxPackingDep) throws ServerArchipelException;

	DTOBagTag getLastBagTagForPrint(SelectionCriteria sc1) throws ServerArchipelException;

	/**
	 * Declared to return Object, so callers must cast the result.
	 */
	Object getPlannedDeliveryDate(long id) throws ServerArchipelException;

	void moveBagTags(long customerID, long distributionPointID) throws ServerArchipelException;

	ArrayList<DTOBagTag> getBagTagsForStatusControl(SelectionCriteria sc) throws ServerArchipelException;
}
