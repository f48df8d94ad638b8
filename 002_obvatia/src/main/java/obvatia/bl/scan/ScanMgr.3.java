package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteBox;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.delivery.IPDPackingNoteBox;
import obvatia.dal.delivery.IPDPackingNoteBoxQuantity;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.scan.IPDCleanRoomBoxLocation;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Scan-related service operations: flag storage, unique item lookups, repair
 * history updates, and delivery note and clean room box handling.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDUniqueItemFlag pdUniqueItemFlag;
	private transient IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private transient IPDDeliveryScan pdDeliveryScan;
	private transient IPDRepairHistory pdRepairHistory;
	private transient IPDPackingNoteContainer pdPackingNoteContainer;
	private transient IPDPackingNoteBox pdPackingNoteBox;
	private transient IPDPackingNoteBoxQuantity pdPackingNoteBoxQuantity;
	private transient IPDCleanRoomBoxLocation pdCleanRoomBoxLocation;

	/**
	 * Adds the given flags to every unique item in the list, leaving out flags an item already
	 * carries. An empty item list stores nothing.
	 */
	@AbsTransactional(doCommit = true)
	public void storeFlagsOfAllUniqueItem(ArrayList uniqueItems, ArrayList flags) throws ServerArchipelException {
		Iterator it = uniqueItems.iterator();
		while (it.hasNext()) {
			UniqueItemNonPool ui = (UniqueItemNonPool) it.next();
			ArrayList uifList = ui.getAllUniqueItemFlags();
			// Works on a fresh copy for each item, so removing flags the item already holds never
			// changes the caller's list or what the next item sees.
			ArrayList flagCopy = new ArrayList(flags.size());
			flagCopy.addAll(flags);
			Iterator itUIFlags = uifList.iterator();
			while (itUIFlags.hasNext()) {
				UniqueItemFlag uif = (UniqueItemFlag) itUIFlags.next();
				Iterator itFlags = flagCopy.iterator();
				while (itFlags.hasNext()) {
					UniqueItemFlag uif1 = (UniqueItemFlag) itFlags.next();
					// Compares IDs with ==, so the match is on the getID() value of each flag.
					if (uif.getID() == uif1.getID()) {
						itFlags.remove();
					}
				}
			}
			if (flagCopy == null || flagCopy.size() < 1)
				continue;
			// Stores only the flags this item does not have yet. An item that already has every
			// flag is skipped.
			pdUniqueItemFlag.storeAll(ui.getID(), flagCopy);
		}
	}

	public boolean existsUniqueItem(long businessUnitID, String IDCode, boolean checkRag) throws ServerArchipelException {
		try {
			getScanProcedures().getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, checkRag, AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID());
		} catch (NoDataFoundException ex) {
			// A NoDataFoundException means the item does not exist. Any other exception still goes
			// to the caller.
			return false;
		}
		return true;
	}

	public void setIsInscanDate(boolean isInscanDate) throws ServerArchipelException {
		getScanProcedures().setIsInscanDate(isInscanDate);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType, long inscanlDate) throws ServerArchipelException, ScanException {
		// -1 stands for no pool distribution point, no clean room batch, no pick list and no
		// delivery load.
		return getUniqueItemInfoForScan(-1, -1, IDCode, scanType, inscanlDate, -1, -1);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItemScanInfo getUniqueItemInfoForScan(long dpForPool, long cleanRoomBatchId, String IDCode, int scanType, long scanDate, long pickListID, long deliveryLoadID) throws ServerArchipelException, ScanException {
		// The scan date arrives as a long and is turned into a SQL Date before it is handed to the
		// procedures.
		Date scanDate1 = ABSUtil.fromLongToDate(scanDate);
		ScanProcedures sp = getScanProcedures();
		// Scan type 1 sets the inscan date and 54 sets the lot delivery date. Any other type
		// leaves both dates at their current values.
		if (scanType == 1) {
			sp.setInscanDate(scanDate1);
		} else if (scanType == 54) {
			sp.setLotDeliveryDate(scanDate1);
		}
		try {
			return sp.getUniqueItemInfoForScan(IDCode, scanType, pickListID, -1, null, false, dpForPool, cleanRoomBatchId, deliveryLoadID);
		} finally {
			// reset the procedure dates to the current date
			sp.setInscanDate(new Date(System.currentTimeMillis()));
			sp.setLotDeliveryDate(new Date(System.currentTimeMillis()));
		}
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType) throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemInfoForScan(IDCode, scanType);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItem getUniqueItemForScan(String IDCode, int scanType) throws ServerArchipelException, ScanException {
		return getUniqueItemForScan(IDCode, getSession().getCurrentBusinessUnit().getID(), scanType);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scanType) throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemForScan(IDCode, businessUnitID, scanType);
	}

	/**
	 * Updates the given UniqueItem and their StockInfo.
	 * 
	 * @param uniqueItem the UniqueItem to update
	 */
	@AbsTransactional(doCommit = true)
	public void updateUniqueItemAndStockInfo(UniqueItem uniqueItem) throws ServerArchipelException {
		scanService.updateUniqueItemAndStockInfo(uniqueItem);
	}

	public ArrayList getAllRepairHistoriesForTsServiceRegistration(long customerId, long distributionPointId, long dateL, long uniqueItemId) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(dateL);
		return pdRepairHistory.getAllRepairHistoriesForTsServiceRegistration(customerId, distributionPointId, date, uniqueItemId);
	}

	@AbsTransactional(doCommit = true)
	public void updateRepairHistoriesForTsServiceRegistration(ArrayList repairHistories) throws ServerArchipelException {
		// A null or empty list is a no-op.
		if (repairHistories == null || repairHistories.size() == 0)
			return;
		Iterator it = repairHistories.iterator();
		RepairHistory rh = null;
		while (it.hasNext()) {
			rh = (RepairHistory) it.next();
			// The DB flag decides the action: 'I' creates a row and writes the new ID back to the
			// object, 'U' stores it, and any other flag is ignored.
			switch (rh.getDbFlag()) {
			case 'I': {
				rh.setID(pdRepairHistory.create(rh));
				break;
			}
			case 'U':
				pdRepairHistory.store(rh);
				break;
			default:
				break;
			}

		}
	}

	public ArrayList calculateResidualValueActualWeeksInUse(ResidualValueScheme rvs, UniqueItem ui, double replacementPrice, ResidualValueHistory rvh, boolean loadResidualValueHistory) throws ServerArchipelException {
		return getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, ui, replacementPrice, rvh, loadResidualValueHistory);
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public ArrayList processScan(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber, long inscanlDate, long qualityTestType_ID, long pickListID, long outscanDate, long outgoingRouteID, long outgoingRouteDate, long outgoingStopId, CleanroomBatch cleanroomBatch, String container, double productWeight, long sterilizationDate, long dpForPool, long deliveryLoadID) throws ServerArchipelException, ScanException {
		return scanService.processScanWithinTrans(uiID, scanFlags, scantype, accept, cleanroomBatchNumber, inscanlDate, qualityTestType_ID, pickListID, outscanDate, outgoingRouteID, outgoingRouteDate, outgoingStopId, cleanroomBatch, container, productWeight, sterilizationDate, dpForPool, deliveryLoadID);
	}

	public UniqueItemScanInfo getRouteInfo(UniqueItemScanInfo uisi) throws ServerArchipelException {
		return pdUniqueItem.getRouteInfo(uisi);
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public int processRepairScan(long uiID, ArrayList scanFlags, ArrayList repairs, boolean accept, int scanType) throws ServerArchipelException, ScanException {
		int ret = 0;
		UniqueItem ui = scanService.getUniqueItem(uiID);
		// The outscan sort batch is undone before the repair scan is processed, and its result is
		// what this method returns. The fourth argument is 3 when the no-delivery-reasons module
		// is active and 0 otherwise.
		ret = getScanProcedures().undoOutscanSortBatch(ui.getPrimaryID(), null, false, scanService.hasModuleNoDeliveryReasons() ? 3 : 0, false, scanType);
		getScanProcedures().processRepairScan(uiID, scanFlags, repairs, accept, false, true);
		return ret;
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public long processGarmentScanForCRBL(CleanRoomBoxLocation crbl, long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long pnID) throws ServerArchipelException, ScanException {

		long pnlID = -1;

		UniqueItemPool uip = new UniqueItemPool(uiID);
		pdUniqueItem.load(uip);

		HashMap<Long, ArrayList<PrintQueue>> hm = getScanProcedures().processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, 2L, true, null, null, null, null, pnID);

		// Keeps only the key of the last entry the iteration returns. With several entries the
		// earlier keys are dropped, and with an empty map the method returns -1.
		Iterator iter = hm.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<Long, ArrayList> entry = (Map.Entry<Long, ArrayList>) iter.next();
			pnlID = entry.getKey();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("UNIQUEITEM_LINK_ID", 1, uip.getID(), 9);
		sc.addCondition("PACKINGNOTE_ID", 1, pnID, 9);
		sc.addCondition("PRODUCT_LINK_ID", 1, uip.getProduct().getID(), 9);
		ArrayList delScans = pdDeliveryScan.getCollection(sc);
		// Only the first matching delivery scan gets the container ID as its batch number. When
		// there is no match, nothing is stored.
		if (delScans != null && delScans.size() > 0) {
			DeliveryScan ds = (DeliveryScan) delScans.get(0);
			ds.setBatchNumber(String.valueOf(crbl.getContainer().getID()));
			pdDeliveryScan.store(ds);
		}
		// The container row is created at most once per packing note and container pair. Weights
		// start at zero and all three timestamps are set to now.
		if (!pdPackingNoteContainer.existsPackingNoteContainerForPN(pnID, crbl.getContainer().getID())) {
			PackingNoteContainer pnc = new PackingNoteContainer();
			pnc.setPackingNoteID(pnID);
			pnc.setSequenceNumber(pdPackingNoteContainer.getNextAvailableSequenceNrForPackingNote(pnID));
			pnc.setContainer(crbl.getContainer());
			pnc.setTareWeight(0.0);
			pnc.setGrossWeight(0.0);
			pnc.setSoilPortion(0.0);
			pnc.setWeightDecimals(0);
			pnc.setWeighingTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setDeliveryScanTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setWeightOverride(null);
			pdPackingNoteContainer.create(pnc);
		}

		if (!pdPackingNoteBox.existsPackingNoteBoxForContainer(pnID, crbl.getContainer().getID())) {
			PackingNoteBox pnb = new PackingNoteBox();
			pnb.setPackingNote(new PackingNote(pnID));
			// Unlike the pack variant, the box number here is the next free number on the packing
			// note, and the box is not linked to the container.
			pnb.setBoxNumber(pdPackingNoteBox.getNextAvailableBoxNrForPackingNote(pnID));
			pdPackingNoteBox.create(pnb);
			// Commits the new box right away, before the box quantity update below, which looks
			// the box up by packing note and container.
			Transaction.commit();
		}

		pdPackingNoteBoxQuantity.updateBoxQuantityForPNLAndPNB(pnID, uip.getProduct().getID(), uip.getSizeDefinition().getID(), crbl.getContainer().getID(), false);

		// The box location is filled only on the first garment, when it has no product yet. It is
		// updated if it already has an ID and created otherwise.
		if (crbl.getProduct() == null) {
			crbl.setProduct(uip.getProduct());
			crbl.setPackingNote(new PackingNote(pnID));
			if (crbl.getID() > 0)
				pdCleanRoomBoxLocation.store(crbl);
			else
				pdCleanRoomBoxLocation.create(crbl);
		}
		return pnlID;
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public long processOutScanOnDeliveryNoteForCRBLORPack(CleanRoomBoxLocation crbl, long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long pnID) throws ServerArchipelException, ScanException {

		long pnlID = -1;

		UniqueItemPool uip = new UniqueItemPool(uiID);
		pdUniqueItem.load(uip);

		HashMap<Long, ArrayList<PrintQueue>> hm = getScanProcedures().processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, pnID);

		Iterator iter = hm.entrySet().iterator();

		// Same rule as the CRBL garment scan: the last key iterated wins, and the result is -1
		// when the map is empty.
		while (iter.hasNext()) {
			Map.Entry<Long, ArrayList> entry = (Map.Entry<Long, ArrayList>) iter.next();
			pnlID = entry.getKey();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("UNIQUEITEM_LINK_ID", 1, uip.getID(), 9);
		sc.addCondition("PACKINGNOTE_ID", 1, pnID, 9);
		sc.addCondition("PRODUCT_LINK_ID", 1, uip.getProduct().getID(), 9);
		ArrayList delScans = pdDeliveryScan.getCollection(sc);
		if (delScans != null && delScans.size() > 0) {
			DeliveryScan ds = (DeliveryScan) delScans.get(0);
			ds.setBatchNumber(String.valueOf(crbl.getContainer().getID()));
			pdDeliveryScan.store(ds);
		}
		if (!pdPackingNoteContainer.existsPackingNoteContainerForPN(pnID, crbl.getContainer().getID())) {
			PackingNoteContainer pnc = new PackingNoteContainer();
			pnc.setPackingNoteID(pnID);
			pnc.setSequenceNumber(pdPackingNoteContainer.getNextAvailableSequenceNrForPackingNote(pnID));
			pnc.setContainer(crbl.getContainer());
			pnc.setTareWeight(0.0);
			pnc.setGrossWeight(0.0);
			pnc.setSoilPortion(0.0);
			pnc.setWeightDecimals(0);
			pnc.setWeighingTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setDeliveryScanTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setTimestamp(new Timestamp(System.currentTimeMillis()));
			pnc.setWeightOverride(null);
			pdPackingNoteContainer.create(pnc);
		}

		if (!pdPackingNoteBox.existsPackingNoteBoxForContainer(pnID, crbl.getContainer().getID())) {
			PackingNoteBox pnb = new PackingNoteBox();
			pnb.setPackingNote(new PackingNote(pnID));
			// The box number is the container's primary ID parsed as an int. A primary ID that is
			// not numeric throws NumberFormatException before the box is created.
			pnb.setBoxNumber(Integer.parseInt(crbl.getContainer().getPrimaryID()));
			pnb.setContainer(crbl.getContainer());
			pdPackingNoteBox.create(pnb);
			// Commits the new box before the quantity update below, as in the CRBL garment scan.
			Transaction.commit();
		}

		pdPackingNoteBoxQuantity.updateBoxQuantityForPNLAndPNB(pnID, uip.getProduct().getID(), uip.getSizeDefinition().getID(), crbl.getContainer().getID(), false);
		return pnlID;
	}

	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long pnID, boolean setPutUpType) throws ServerArchipelException, ScanException {
		// Passes 2L, true and four nulls to the procedures, the same fixed values the CRBL garment
		// scan uses.
		return getScanProcedures().processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, 2L, true, null, null, null, null, pnID, setPutUpType);
	}

	public ArrayList getShowFlagsPerDialog(int scanType) throws ServerArchipelException {
		return getScanProcedures().getShowFlagsPerDialog(scanType);
	}

	public ArrayList getFlagSoundsForDialog(int scantype) throws ServerArchipelException {
		return getScanProcedures().getFlagSoundsForDialog(scantype);
	}

	public boolean isSecondaryIdCodeConfigured(int packageType, SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueIdConfiguration.isSecondaryIdCodeConfigured(packageType, sc);
	}

}
