package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.scan.IPDActiveStockDeliveryDetail;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDInternalValueHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemEmblem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDWearerEmployment pdWearerEmployment;
	private transient IPDAutomaticFlag pdAutomaticFlag;

	private transient IPDStockReservationPerGrade pdStockReservationPerGrade;
	private transient IPDStockRoom pdStockRoom;
	private transient IPDStockRoomServicingBU pdStockRoomServicingBU;

	private transient IPDReasonCode pdReasonCode;
	private transient IPDQualityGrade pdQualityGrade;
	private transient IPDActiveStockDeliveryDetail pdActiveStockDeliveryDetail;

	private transient IPDRouteControl pdRouteControl;

	private transient IPDUniqueItemEmblem pdUniqueItemEmblem;

	private transient IPDInternalValueHistory pdInternalValueHistory;

	private transient IPDBatchJob pdBatchJob;

	private transient IPDStockQuantity pdStockQuantity;

	@AbsTransactional(doCommit = true)
	public void processUniqueItemEmblems(long uiID, ReasonCode reasonCode, ArrayList uniqueItemEmblems) throws ServerArchipelException {

		UniqueItem uniqueItem = scanService.getUniqueItem(uiID);

		DistributionPoint dip = null;
		WearerEmployment wEmp = null;
		// Status 1 is set for free extra garments, and also when the reason code's inventory
		// trigger is 5; otherwise it stays 0.
		int status = 0;
		if (uniqueItem instanceof UniqueItemNonPool) {
			wEmp = ((UniqueItemNonPool) uniqueItem).getWearerEmployment();
			// Related info is loaded first so the distribution point can be read from the wearer
			// employment.
			pdWearerEmployment.loadRelatedInfo(wEmp);
			dip = wEmp.getDistributionPoint();
			if (((UniqueItemNonPool) uniqueItem).isFreeExtraGarment()) {
				status = 1;
			}
		} else if (uniqueItem instanceof UniqueItemPool) {
			// Pool items take the distribution point directly and have no wearer employment.
			dip = ((UniqueItemPool) uniqueItem).getDistributionPoint();
		}

		// determine reasoncode
		if (reasonCode != null) {
			// The reason code is loaded before its inventory trigger is read.
			pdReasonCode.loadInfo(reasonCode);
			if (reasonCode.getInventoryTrigger() == 5) {
				status = 1;
			}
		}

		getScanProcedures().updateUIEmblems(uniqueItemEmblems, uniqueItem, uniqueItem.getProduct(),
				null, uniqueItem.getCustomer(), dip, wEmp, reasonCode, status, 1, 1, 0L);
	}

	public boolean hasAutoFlagDefined(long uiID, int autoFlagID) throws ServerArchipelException {
		ArrayList flags = getAllUniqueItemFlags(uiID, false);
		if ((flags == null) || (flags.size() == 0)) {
			return false;
		}
		// Without a session, business unit or plant, plant ID -1 is passed for the auto flag
		// lookup.
		Flag autoFlag = AppServer.getInstance().getAutoFlag(autoFlagID, getSession() == null || getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null ? -1 : getSession().getCurrentBusinessUnit().getPlant().getID());
		if (autoFlag == null) {
			return false;
		}
		for (Iterator it = flags.iterator(); it.hasNext();) {
			UniqueItemFlag uif = (UniqueItemFlag) it.next();
			// The flag matches when the item flag's ID equals the auto flag's ID.
			if (uif.getID() == autoFlag.getID()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if there exist unique items in deposit stock related on deposit stock for the specified pc (customer-product-size-finishing-method)
	 * 
	 * @param customerID
	 * @param productID
	 * @param sizeID
	 * @param finMethID
	 * @return <code>true</code> if at least one garment exists in deposit stock, <code>false</code> otherwise
	 * @throws ServerArchipelException
	 */
	public boolean checkExistsUIDepositStock(long customerID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		// Any nonzero count, not only a positive one, counts as present.
		return pdUniqueItem.countUniqueItemsInDepositStock(customerID, productID, sizeID, finMethID) != 0;
	}

	@AbsTransactional(doCommit = true)
	public void detachUniqueItemEmblems(UniqueItem ui, ArrayList uniqueItemEmblems, Boolean[] putOnStock, ReasonCode[] rc) throws ServerArchipelException {

		boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");

		Iterator it = uniqueItemEmblems.iterator();
		int i = 0;
		while (it.hasNext()) {
			UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
			// putOnStock and rc are indexed in parallel with the emblem list; when putOnStock is
			// non-null, both arrays must be at least as long as the list. Emblems without a
			// product are never returned to stock.
			if ((putOnStock != null) && putOnStock[i] && (uie.getProduct() != null)) {
				uie.setDetach(true);
				uie.setReturnToStock(true);
				long qualitygradeID = 0;
				// Returned emblems are stocked in the quality grade with priority 1.
				qualitygradeID = HelperService.getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", new Integer(1));
				// With per-location storage, no default return stockroom is chosen here.
				if (!storeNonUniquePerLocation) {
					uie.setReturnStockroom(pdStockRoom.getDefaultStockroomForReturnEmblem(uie.getProduct().getID(), uie.getSizeDefinition().getID(), qualitygradeID));
				}
				uie.setReturnReason(rc[i]);
				scanService.detachUniqueEmblem(ui, uie, null);
			} else {
				// Emblems not returned to stock are removed outright instead of being detached.
				pdUniqueItemEmblem.remove(uie.getID());
			}
			i++;
		}
	}

	@AbsTransactional(doCommit = true)
	public void detachUniqueItemEmblems(UniqueItem ui, ArrayList uiEmblemLines) throws ServerArchipelException {

		// A null or empty list is a no-op.
		if ((uiEmblemLines == null) || (uiEmblemLines.size() == 0)) {
			return;
		}
		Iterator it = uiEmblemLines.iterator();
		while (it.hasNext()) {
			UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
			scanService.detachUniqueEmblem(ui, uie, null);
		}
	}

	public boolean shouldDetachEmblems(long uniqueItemID, long emblemTemplateID, long workOrderLineID) throws ServerArchipelException {

		ArrayList listToCompare = null;
		if (emblemTemplateID != -1) {
			listToCompare = getUniqueIemEmblemsToAttachET(emblemTemplateID, -1, false);
		} else if (workOrderLineID != -1) {
			listToCompare = getUniqueIemEmblemsToAttachWOL(workOrderLineID, -1);
		}

		// now load all emblems of unique item
		SelectionCriteria sc = new SelectionCriteria();
		// Selects all emblems linked to this unique item.
		sc.addCondition("UNIQUEITEM_LINK_ID", 1, new Long(uniqueItemID), 9);
		ArrayList uiEmblemLines = pdUniqueItemEmblem.getCollection(sc);

		// No emblems attached means nothing to detach, whatever the target list holds.
		if ((uiEmblemLines == null) || (uiEmblemLines.size() == 0)) {
			return false;
		}

		// Attached emblems with nothing to compare against, either because neither ID was given
		// (both -1) or because the list is empty, always require detachment.
		if ((listToCompare == null) || (listToCompare.size() == 0)) {
			return true;
		}
		Iterator it = uiEmblemLines.iterator();
		while (it.hasNext()) {
			UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
			// check if uie exists on emblem template or work order
			Iterator it1 = listToCompare.iterator();
			boolean found = false;
			while (it1.hasNext() && !found) {
				UniqueItemEmblem uie1 = (UniqueItemEmblem) it1.next();

				// When the compared emblem has no template line, the item emblem's own description
				// and type are passed, so only product and size decide the match.
				if (uie.belongsTo(uie1.getProduct(), uie1.getSizeDefinition(), uie1.getEmblemTemplateLine() == null ? uie.getDescription() : uie1
						.getDescription(), uie1.getEmblemTemplateLine() == null ? uie.getEmblemType() : uie1.getEmblemType())) {
					found = true;
				}
			}
			// One attached emblem that matches nothing in the target list is enough to detach all
			// of them.
			if (!found) {
				return true; // needs detachment of all attached emblems
			}
		}
		return false;
	}

	/**
	 * Checks how many of the requested non unique items of the given product and size are available on stock in the
	 * stockrooms for emblems of the current business unit, using the quality grade with priority 1.
	 * 
	 * @param productID
	 *            ID of the product we look for items for for outscan
	 * @param sizeDefinitionID
	 *            ID of the size definition
	 * @param requestedQuantity
	 *            The quantity of the product for which we display non unique items stock.
	 * @return no of availabe emblems on stock
	 * @throws ServerArchipelException
	 */
	public long getNoOfAvailableEmblemsOnStock(long productID, long sizeDefinitionID, long requestedQuantity) throws ServerArchipelException {
		boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
		// Only stockrooms for emblems that serve the current business unit are considered.
		ArrayList stockRooms = pdStockRoomServicingBU.loadAllForEmblems(getSession().getCurrentBusinessUnit().getID());
		SelectionCriteria sc = new SelectionCriteria();
		// Loads quality grades with priority 1; the first one found is used.
		sc.addCondition("priority", 1, new Long(1), 9);
		ArrayList qualityGrades = pdQualityGrade.getCollection(sc);

		long qualityGradeID = -1;
		if ((qualityGrades != null) && (qualityGrades.size() > 0)) {
			qualityGradeID = ((QualityGrade) qualityGrades.get(0)).getID();
			if ((stockRooms != null) && (stockRooms.size() > 0)) {

				long rest = requestedQuantity;
				Iterator itSR = stockRooms.iterator();
				// Walks the stockrooms in list order, subtracting each stockroom's available
				// quantity from what is still needed, until the request is covered or the
				// stockrooms run out. For example, a request of 10 against stockrooms holding 4
				// and 3 returns 7, and against 4 and 8 it returns 10.
				while (rest > 0) {
					if (itSR.hasNext()) {
						StockRoom stockRoom = (StockRoom) itSR.next();
						StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(stockRoom.getID(), productID, sizeDefinitionID, false, -1,
								qualityGradeID);
						if (srg != null && storeNonUniquePerLocation) {
							// With per-location storage, the grade reservation is replaced by the
							// available stock quantity, and the ordered non-unique quantity is
							// read from it instead of the plain non-unique quantity.
							srg = (StockReservationPerGrade) pdStockQuantity.getAvailableStockQuantity(srg.getID(), storeNonUniquePerLocation);
						}
						if ((srg != null)
								&& ((!storeNonUniquePerLocation && (srg.getQtyNonUnique() > 0)) || (storeNonUniquePerLocation && (srg.getQtyNonUniqueOrdered() > 0)))) {
							long qty = (storeNonUniquePerLocation ? srg.getQtyNonUniqueOrdered() : srg.getQtyNonUnique());
							if (rest > qty) {
								rest -= qty;
							} else {
								rest = 0; // get out of while
							}
						}
					} else {// there are no more stockrooms, which means there is an insufficient quantity
						// The result is only what was found: requested minus the uncovered rest,
						// never more than requestedQuantity.
						if (rest > 0) {
							return (requestedQuantity - rest);
						}
					}
				}
				// Reached only when rest dropped to zero, so the full request is available.
				return requestedQuantity; // all items are available
			} else { // no defined stockrooms, none of the requested items can be found
				return 0;
			}

		} else {
			// Priority 1 must exist as a quality grade; without it no stock can be evaluated, so
			// this fails instead of returning 0.
			throw new ServerArchipelException("No quality grade with priority 1 !!!");
		}
	}

	public ArrayList getUniqueGarmentsPerPLPC(long customerID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		return pdUniqueItem.getUniqueGarmentsPerPLPC(customerID, productID, sizeID, finMethID);
	}

	public ArrayList getUniqueGarmentsPerWePLPC(long customerID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		return pdUniqueItem.getUniqueGarmentsPerWePLPC(customerID, productID, sizeID, finMethID);
	}

	public long countUniqueItemFlagForQuitMat(long customerID, long ldate, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// The long date is converted to a SQL date before counting.
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdUniqueItem.countUniqueItemFlagForQuitMat(customerID, date, productID, sizeID, finishingMethodID);
	}

	@AbsTransactional(doCommit = true)
	public void outscanActiveStockAlternativeProcedure(CallbackObject pl, long routeControlID) throws ServerArchipelException {

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		FileWriter logProcessing = null;
		final String NEWLINE = "\r\n";
		String message = "";
		try {
			proxyPL.startProcess();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
			// Each run writes its own log file, named with the minute it started.
			logProcessing = new FileEncodingWriter(new File(ABSFolders.getInstance().getLogFolder(), "ActiveStock_AlternativeProcedure_" + sdf.format(Calendar.getInstance().getTime()) + ".log"));
			message = getResourceBundle().getString("titleActiveStockAlternativeProcedure");
			proxyPL.setMessage(message);
			logProcessing.write(message + NEWLINE);
			RouteControl routeControl = new RouteControl(routeControlID);
			pdRouteControl.load(routeControl);
			message = getResourceBundle().getString("msgRoute") + " : " + routeControl.getRoute().getRouteNumber() + " " + getResourceBundle().getString("msgDrivingDate") + " : "
					+ routeControl.getDrivingDate();
			proxyPL.setMessage(message);
			logProcessing.write(message + NEWLINE);
			// A put-up report setting of 2 reverses the stop order; any other value sorts
			// ascending.
			boolean ascendingOrder = (routeControl.getRoute().getPutUpReportPerRouteStop() != 2);

			ArrayList allActiveStockDeliveries = scanService.generateActiveStockDelivery(routeControlID, false);

			if ((allActiveStockDeliveries == null) || (allActiveStockDeliveries.size() == 0)) {
				message = getResourceBundle().getString("NoActiveStockDeliveriesFound");
				proxyPL.setMessage(message);
				logProcessing.write(message + NEWLINE);
				return; // nothing to do
			}

			AlternativeComparator comparator = new AlternativeComparator(ascendingOrder);
			Collections.sort(allActiveStockDeliveries, comparator);

			Iterator it = allActiveStockDeliveries.iterator();
			while (it.hasNext()) {
				message = "  ";
				proxyPL.setMessage(message);
				logProcessing.write(message + NEWLINE);
				ActiveStockDelivery asd = (ActiveStockDelivery) it.next();
				// Only deliveries with deliver-from value 1 and a related customer are reserved
				// here; the others are skipped after the blank separator line is written.
				if (asd.getDeliverFrom() != 1) {
					continue;
				}
				if (asd.getRelatedCustomer() == null) {
					continue;
				}
				message = getResourceBundle().getString("msgStopNumber") + " : " + asd.getStopNumber() + " " + getResourceBundle().getString("Customer") + " : "
						+ asd.getRelatedCustomer().getNumber() + " " + getResourceBundle().getString("msgPackingNote") + " : " + asd.getPackingNoteLine().getPackingNote().getNoteNumber();
				proxyPL.setMessage(message);
				logProcessing.write(message + NEWLINE);
				message = getResourceBundle().getString("Product") + " : " + asd.getProduct().getCode() + " " + getResourceBundle().getString("Size1") + " : " + asd.getSizeDefinition().getCode()
						+ " " + getResourceBundle().getString("msgRequested") + " : " + asd.getQuantityRequested() + " " + getResourceBundle().getString("msgDelivered") + " : "
						+ asd.getQuantityDelivered();
				proxyPL.setMessage(message);
				logProcessing.write(message + NEWLINE);
				ArrayList foundUniques = pdUniqueItem.getUniqueItemsForActiveOutscanAlternativeProcedure(asd.getProduct().getID(), asd.getSizeDefinition().getID(), asd.getRelatedCustomer().getID());
				if ((foundUniques != null) && (foundUniques.size() != 0)) {
					Iterator it2 = foundUniques.iterator();
					int noAsdd = pdActiveStockDeliveryDetail.getNoOfEmergencyDetails(asd.getID());
					// noAsdd counts emergency details already created for this delivery, so reruns
					// only reserve items for the still-open quantity. It is incremented per new
					// detail, so the loop stops once requested minus delivered minus reserved
					// reaches zero.
					while (it2.hasNext() && ((asd.getQuantityRequested() - asd.getQuantityDelivered() - noAsdd) > 0)) {
						UniqueItem ui = (UniqueItem) it2.next();
						ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
						asdd.setActiveStockDelivery(asd);
						asdd.setUniqueID(ui.getPrimaryID());
						asdd.setActiveStockLocation(ui.getActiveStockLocation());
						asdd.setDetailInfo(4);
						pdActiveStockDeliveryDetail.create(asdd);
						message = getResourceBundle().getString("msgReserved") + " : " + ABSUtil.LeftPad(ui.getPrimaryID(), 24, ' ') + " " + getResourceBundle().getString("msgSection") + " : "
								+ ABSUtil.LeftPad(ui.getActiveStockLocation().getSection(), 10, ' ') + " " + getResourceBundle().getString("msgLocation") + " : "
								+ ABSUtil.LeftPad(ui.getActiveStockLocation().getLocation(), 10, ' ') + " ";
						proxyPL.setMessage(message);
						logProcessing.write(message + NEWLINE);
						noAsdd++;
					}
				} else {
					message = getResourceBundle().getString("msgNoMatsFound");
					proxyPL.setMessage(message);
					logProcessing.write(message + NEWLINE);
				}
			}
			proxyPL.incrementBar();
		} catch (ProcessCancelledException e) {
			return;
		} catch (Exception ex) {
			proxyPL.setErrorMessage("Error" + ex.getMessage());
			// Writing the error to the log must not hide the original exception, so an I/O failure
			// here is ignored.
			try {
				if (logProcessing != null) {
					logProcessing.write("Error" + ex.getMessage() + NEWLINE);
				}
			} catch (IOException e) {
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (logProcessing != null) {
					logProcessing.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
			// endProcess runs on every path, including the early return when no deliveries are
			// found.
			proxyPL.endProcess(getSession());
		}
	}

	@AbsTransactional(doCommit = true)
	public void clearActiveStockLocationsAlternativeProcedure(long routeControlID) throws ServerArchipelException {

		getScanProcedures().clearActiveStockLocationsAlternativeProcedure(routeControlID);

	}

	/**
	 * Delegates with no persistent object.
	 */
	public void setScanMode(int scanMode, String batchnumber) throws ServerArchipelException {
		setScanMode(scanMode, batchnumber, null);
	}

	public void setScanMode(int scanMode, String batchnumber, PersistentObject po) throws ServerArchipelException {
		getScanProcedures().setScanMode(scanMode, batchnumber, po);
	}

	public void printBundleLabels(CallbackObject pl, ArrayList idList, long buID) throws ServerArchipelException {
		String companyShortName = AppServer.getInstance().getCompanyShortName();
        // Bundle labels are printed only for the LAV company code; for any other company this does
        // nothing.
        if (CustomerCode.LAV.getCode().equalsIgnoreCase(companyShortName)) {
        	Main.getBean(PrintBundleStickersLavantex.class).printStickers(pl, idList, buID);
        }
	}
	
	public boolean existsItemsLinkedToFlag(long flagID) throws ServerArchipelException {
		return pdAutomaticFlag.existsItemsLinkedToFlag(flagID);
	}
 
	@AbsTransactional(throwToCaller = ScanException.class)
	public PersistentObject getUniqueItemForReturnCreditItems(String IDCode, long productID, long sizeID, long workorderID)
			throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemForReturnCreditItems(IDCode, productID, sizeID, workorderID);
	}

	@AbsTransactional(doCommit = true)
	public void returnCreditItems(UniqueItem uniqueItem, long workorderID, boolean updateStatusToInProgress, boolean updateStatusToCompleted, long workorderLineID, int qtyReturned, boolean unique,
			StockRoomLocation srl, boolean customerRelated, long sizeID, QualityGrade grade, boolean rag, RagReason ragReason) throws ServerArchipelException {
		// first detach all emblems of the unique item
		if ((uniqueItem != null) && (uniqueItem.getAllEmblems() != null) && (uniqueItem.getAllEmblems().size() > 0)) {
			Iterator it = uniqueItem.getAllEmblems().iterator();
			while (it.hasNext()) {
				UniqueItemEmblem uie = (UniqueItemEmblem) it.next();
				scanService.detachUniqueEmblem(uniqueItem, uie, null);
			}
		}
		getScanProcedures().returnCreditItems(uniqueItem, workorderID, updateStatusToInProgress, updateStatusToCompleted, workorderLineID, qtyReturned, unique, srl, customerRelated, sizeID, grade, rag,
				ragReason);
	}

	@AbsTransactional(doCommit = true)
	public void importInOutScans(CallbackObject pl, boolean importInscans, boolean importOutscans) throws ServerArchipelException {
		Main.getBean(ImportInOutScans.class).importInOutScans(pl, importInscans, importOutscans);
	}

	public InternalValueHistory getLastInternalValueHistory(SelectionCriteria sc) throws ServerArchipelException {
		return pdInternalValueHistory.getLastInternalValueHistory(sc);
	}

	@AbsTransactional(doCommit = true)
	public BatchJob createNewBatchJob(PlantDepartment pd) throws ServerArchipelException {

		BatchJob bj = new BatchJob();
		bj.setPlant(getSession().getCurrentBusinessUnit().getPlant());
		bj.setPlantDepartment(pd);
		bj.setCreationDate(new Date(System.currentTimeMillis()));
		bj.setYear(ABSUtil.getYearNumber(bj.getCreationDate()));
		// New batch jobs start with status 1.
		bj.setStatus(1);
		// The prefix is week number times 100 plus the numeric department code. For week 23 and
		// department code 7 the prefix is 2307. The code must parse as an integer, and codes of
		// 100 or more overlap the next week's range.
		int prefix = (ABSUtil.getWeekNumber(bj.getCreationDate()) * 100) + Integer.parseInt(pd.getCode());
		// Batch numbers are allocated per plant from this prefix.
		bj.setBatchnumber(pdBatchJob.getNextFreeBatchNumber(prefix, getSession().getCurrentBusinessUnit().getPlant().getID()));

		bj.setWorkstation(getSession().getWorkstation());

		pdBatchJob.create(bj);
		// The new job becomes the session's current batch job.
		getSession().setCurrentBatchJob(bj);
		return bj;
	}

}
