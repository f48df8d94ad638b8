package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFabric;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.dal.scan.IPDActiveStockDeliveryDetail;
import obvatia.dal.scan.IPDActiveStockLocation;
import obvatia.dal.scan.IPDActiveStockLocationDay;
import obvatia.dal.scan.IPDActiveStockLocationDelScheme;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDRaggedItem pdRaggedItem;
	private transient IPDWashingProcess pdWashingProcess;
	private transient IPDStockRoomLocation pdStockRoomLocation;
	private transient IPDStockRoom pdStockRoom;
	private transient IPDColor pdColor;
	private transient IPDFabric pdFabric;
	private transient IPDQualityGrade pdQualityGrade;

	private transient IPDActiveStockLocation pdActiveStockLocation;
	private transient IPDActiveStockLocationDay pdActiveStockLocationDay;
	private transient IPDActiveStockLocationDelScheme pdActiveStockLocationDelScheme;
	private transient IPDPackingNoteLine pdPackingNoteLine;
	private transient IPDActiveStockDelivery pdActiveStockDelivery;
	private transient IPDActiveStockDeliveryDetail pdActiveStockDeliveryDetail;

	@AbsTransactional(doCommit = true)
	public ArrayList issueNonPoolItemFromStockWO(long ldeliveryDate, long routeID, long wearerInventoryID, long workOrderLineID, long workOrderID,
			long wearerEmploymentID, long processBusinessUnitID, boolean issueUnique, long reasonCodeID, long reqQualityGradeID, long qualityGradeID,
			int startRentFrom, long lstartDateFullRent, long lendDateFullRent, long lflagStartDate, boolean itemFreeOfCharge, boolean itemWillBeSold,
			boolean customerRelated, boolean outscanDelivery, boolean fromUniqueStock, ArrayList typeOfStock, String IDCode, int quantity,
			ArrayList modifications, ArrayList emblems, long codeLabelLayoutID, long nameLabelLayoutID, boolean calledFromReceiveItemsFromPO,
			boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag, long lmissingFlagDate, String missingFlagRemark, SubstituteProduct substProduct,
			SubstituteSize substSize, ArrayList reservations, boolean updateUniqueItemsProductSize, boolean calledFromDirectIssue, int quantDirect, long uniqueItemToBeReplacedId,
			ArrayList uiFlagMissingModifications, int optionSelected, long pickListId, long pickListLineOriginId, DTONumber2 dtoPhaseInQty, String secondaryIDCode, long stopID,
			boolean		isWorkOrderLineLinkedToPickList,long purchaseOrderLineID, PickListLine pll, int reference, String referenceImmediateIssue
			) throws ServerArchipelException {
		return scanService.issueNonPoolItemFromStockWO(ldeliveryDate, routeID, wearerInventoryID, workOrderLineID, workOrderID, wearerEmploymentID,
				processBusinessUnitID, issueUnique, reasonCodeID, reqQualityGradeID, qualityGradeID, startRentFrom, lstartDateFullRent, lendDateFullRent,
				lflagStartDate, itemFreeOfCharge, itemWillBeSold, customerRelated, outscanDelivery, fromUniqueStock, typeOfStock, IDCode, quantity,
				modifications, emblems, codeLabelLayoutID, nameLabelLayoutID, calledFromReceiveItemsFromPO, issueAsLeaseItem, replacementPrice, putMissingFlag,
				lmissingFlagDate, missingFlagRemark, substProduct, substSize, reservations, updateUniqueItemsProductSize, calledFromDirectIssue, quantDirect,
				uniqueItemToBeReplacedId, uiFlagMissingModifications, optionSelected, pickListId, pickListLineOriginId, dtoPhaseInQty, secondaryIDCode,stopID,
				isWorkOrderLineLinkedToPickList, purchaseOrderLineID, pll, reference, referenceImmediateIssue);
	}

	@AbsTransactional(doCommit = true)
	public long issueSalesItem(long workOrderLineID, long processBusinessUnitID, String IDCode, int quantity, long ragReasonID, ArrayList modifications,
			ArrayList reservations, ArrayList emblems, boolean putMissingFlag, long missingFlagDate, String missingFlagRemark, ArrayList uiFlagMissingModifications,
			boolean calledFromReceiveItemsFromPO, int quantityDirect, boolean uniquelyCoded, long pickListId, long pickListLineOriginId,
			boolean isWorkOrderLineLinkedToPickList, long purchaseOrderLineID, String referenceImmediateIssue) throws ServerArchipelException {
		return scanService.issueSalesItem(workOrderLineID, processBusinessUnitID, IDCode, quantity, ragReasonID, modifications, reservations, emblems,
				putMissingFlag, missingFlagDate, missingFlagRemark, uiFlagMissingModifications, calledFromReceiveItemsFromPO, quantityDirect, uniquelyCoded,
				pickListId, pickListLineOriginId, isWorkOrderLineLinkedToPickList, purchaseOrderLineID, referenceImmediateIssue);
	}


	public PersistentObject getUniqueItemForRagFromStock(String idCodeStr) throws ServerArchipelException {
		long itemID = -1;
		try {
			itemID = pdUniqueItem.getUniqueItemIDCheckTemporary(idCodeStr);
			// -1 means the code is not a unique item. The code is then tried as a ragged item, and
			// an exception is raised if it is not found there either.
			if (itemID != -1) {
				UniqueItem ui = null;
				// The item is built as the non-pool or the pool subclass before it is loaded, so
				// that load fills the matching subclass.
				if (pdUniqueItem.uniqueItemNonPoolExists(itemID)) {
					ui = new UniqueItemNonPool(itemID);
				} else {
					ui = new UniqueItemPool(itemID);
				}
				pdUniqueItem.load(ui);
				// make sure all needed references are loaded
				if (ui.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
					pdStockRoomLocation.loadInfo(ui.getUniqueItemFixedInfo().getStockRoomLocation());
					pdStockRoom.loadInfo(ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
				}
				pdColor.loadInfo(ui.getProduct().getColor());
				pdFabric.loadInfo(ui.getProduct().getFabric());
				pdWashingProcess.loadInfo(ui.getProduct().getWashingProcess());
				pdQualityGrade.loadInfo(ui.getUniqueItemFixedInfo().getQualityGrade());
				return ui;
			} else {
				itemID = pdRaggedItem.getUniqueItemID(idCodeStr);
				if (itemID == -1) {
					throw new ServerArchipelException(getResourceBundle().getString("ID_Code") + " " + idCodeStr + " " + getResourceBundle().getString("msghas_not_been_found_"),
							"");
				}
				return new RaggedItem(itemID);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return null;
		}
	}

	/**
	 * Rags a unique item from stock, detaching its emblems first
	 */
	@AbsTransactional(doCommit = true)
	public void ragUniqueItemFromStock(boolean forRagBatch, UniqueItem uniqueitem, RagReason ragReason, boolean modifiedStock, boolean correction, ReasonCode reason)
			throws ServerArchipelException {
		Iterator it;
		UniqueItemEmblem uie;
		// All emblems are detached from the item before the item itself is ragged.
		if ((uniqueitem.getAllEmblems() != null) && (uniqueitem.getAllEmblems().size() > 0)) {
			it = uniqueitem.getAllEmblems().iterator();
			while (it.hasNext()) {
				uie = (UniqueItemEmblem) it.next();
				scanService.detachUniqueEmblem(uniqueitem, uie, ragReason);
			}
		}
		getScanProcedures().ragUniqueItemFromStock(forRagBatch, uniqueitem, ragReason, modifiedStock, correction, reason);
	}

	@AbsTransactional(doCommit = true)
	public void ragNonUniqueItemFromStock(long stockRoomID, boolean customerOwned, long customerID, long productID, long supplierID, long sizeID, long gradeID,
			long ragReasonID, int quantity, long reasonCodeID, boolean storeNonUniqueLoc, long locationID, long stockResGradeID) throws ServerArchipelException {
		getScanProcedures().ragNonUniqueItemFromStock(stockRoomID, customerOwned, customerID, productID, supplierID, sizeID, gradeID, ragReasonID, quantity, reasonCodeID,
				storeNonUniqueLoc, locationID, stockResGradeID);
	}

	/**
	 * Method for garment dispenser
	 */
	public ArrayList getUniqueItemsInGarmentDispenser(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemsInGarmentDispenser(sc);
	}

	/**
	 * Batch to rag multiple items
	 */
	public void ragItemsInBatch(final CallbackObject progress, SelectionCriteria sc, String dialogCode, ArrayList stays) throws ServerArchipelException {

		long absLogProcessJobID = -1;
		final int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
		// A process log job is created only for a log destination setting of 0 or greater, other
		// than 1. For any other setting, -1 is passed on as the job ID. A null job also leaves the
		// ID at -1.
		if ((settingLogDestination > -1) && (settingLogDestination != 1)) {
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
		}
		getScanProcedures().ragItemsInBatch(progress, sc, settingLogDestination, absLogProcessJobID, stays);
	}

	/**
	 * Gets informations from container using the barcode
	 */
	@AbsTransactional(throwToCaller = ScanException.class)
	public ContainerScanInfo getContainerInfoForScan(String IDCode) throws ServerArchipelException, ScanException {
		return getScanProcedures().getContainerInfoForScan(IDCode);
	}

	/**
	 * Processes a container scan with the given tare weight
	 */
	@AbsTransactional(doCommit = true)
	public void processContainerScan(long transactionTypeID, double tareWeight) throws ServerArchipelException {
		getScanProcedures().processContainerScan(transactionTypeID, tareWeight);
	}

	/**
	 * Storage station scan functionality
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public void processStorageScan(long uiID, ArrayList scanFlags, ActiveStockLocation activeStockLocation) throws ServerArchipelException, ScanException {
		ScanProcedures scanProcedures = getScanProcedures();
		try {
			scanProcedures.processStorageScan(uiID, scanFlags, activeStockLocation);
		} finally {
			scanProcedures.removeUI(uiID);
		}
	}

	/**
	 * Treatment station scan functionality
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public int processTreatmentScan(long uiID, boolean accept, ArrayList scanFlags, ArrayList registeredTreatments, String batchNumber, long treatmentDateL)
			throws ServerArchipelException, ScanException {
		Date treatmentDate = ABSUtil.fromLongToDate(treatmentDateL);
		ScanProcedures scanProcedures = getScanProcedures();
		int ret = 0;
		try {
			// undo any (logistic) transactions still left on this item before processing the treatment
			UniqueItem ui = scanService.getUniqueItem(uiID);
			// The 7 versus 0 choice depends on whether the no-delivery-reasons module is present.
			ret = scanProcedures.undoOutscanSortBatch(ui.getPrimaryID(), null, false, scanService.hasModuleNoDeliveryReasons() ? 7 : 0, false,
					25);
			scanProcedures.processTreatmentScan(uiID, accept, scanFlags, registeredTreatments, batchNumber, treatmentDate);
		} finally {
			scanProcedures.removeUI(uiID);
		}
		return ret;
	}

	/**
	 * Determines an active stock location for the unique item
	 */
	@AbsTransactional(throwToCaller = ScanException.class)
	public ActiveStockLocation determineActiveStockLocation(long uiID) throws ServerArchipelException, ScanException {
		return getScanProcedures().determineActiveStockLocation(uiID);
	}

	public ActiveStockLocation getActiveStockLocation(String idCode) throws ServerArchipelException {
		try {
			// lookup barcode
			long id = HelperService.getIDByCode("ACTIVESTOCKLOCATION", "ACTIVESTOCKLOCATION_ID", "UNIQUEID", idCode,
					"BUSINESSUNIT_ID", Long.valueOf(getSession().getCurrentBusinessUnit().getID()));
			// load data
			ActiveStockLocation activeStockLocation = new ActiveStockLocation(id);
			pdActiveStockLocation.load(activeStockLocation);
			return activeStockLocation;
		} catch (ExhaustedResultSetException e) {
			return null;
		}
	}

	public ArrayList getUniqueItemsForActiveStockLocation(long activeStockLocationID) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemsForActiveStockLocation(activeStockLocationID);
	}

	@AbsTransactional(throwToCaller = ScanException.class)
	public boolean checkActiveStockLocationDeliverySchemeAndDay(long uiID, ActiveStockLocation asl) throws ServerArchipelException, ScanException {
		return getScanProcedures().checkActiveStockLocationDeliverySchemeAndDay(uiID, asl);
	}

	public ArrayList getUniqueItemsSmall(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemsSmall(sc);
	}

	@AbsTransactional(doCommit = true)
	public void copyActiveStockLocations(String fromSection, String toSection, boolean copyDays, boolean copyStandardDeliveries) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Only active locations of the source section are copied.
		sc.addCondition("section", 1, fromSection, 9);
		sc.addCondition("active", 1, "Y", 9);
		ArrayList fromData = pdActiveStockLocation.getCollection(sc);
		if (fromData == null) {
			return;
		}
		Iterator it = fromData.iterator();
		ActiveStockLocation newActiveStockLocation;

		while (it.hasNext()) {
			ActiveStockLocation activeStockLocation = (ActiveStockLocation) it.next();
			pdActiveStockLocation.loadInfo(activeStockLocation);
			if (copyDays) {
				activeStockLocation.setAllDays(pdActiveStockLocationDay.loadAll(activeStockLocation.getID()));
			} else {
				// When days or delivery schemes are not wanted, they are cleared on the source
				// object before makeCopy, so the copy does not carry them.
				activeStockLocation.setAllDays(null);
			}
			if (copyStandardDeliveries) {
				activeStockLocation.setAllDelSchemes(pdActiveStockLocationDelScheme.loadAll(activeStockLocation.getID()));
			} else {
				activeStockLocation.setAllDelSchemes(null);
			}
			newActiveStockLocation = (ActiveStockLocation) activeStockLocation.makeCopy();
			newActiveStockLocation.setSection(toSection);
			// The unique ID is cleared on the copy, since it would otherwise duplicate the
			// source's ID.
			newActiveStockLocation.setUniqueID(null);
			try {
				// A copy that breaks a unique constraint is skipped silently, and the loop goes on
				// with the next location.
				pdActiveStockLocation.create(newActiveStockLocation, false);
			} catch (UniqueConstrainedException ex) {
			}
		}
	}

	@AbsTransactional(doCommit = true)
	public void clearUniqueItemActiveLocation(long uniqueItemID) throws ServerArchipelException {
		// Sets the item's active stock location to null, which detaches it from any location.
		pdUniqueItem.updateColumn("UNIQUEITEM", "ACTIVESTOCKLOCATION_ID", uniqueItemID, null, 2);
	}

	public long noOfCustomersInUniqueItems(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.noOfCustomersInUniqueItems(sc);
	}

	public long noOfProductSizesInUniqueItems(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.noOfProductSizesInUniqueItems(sc);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateActiveStockDelivery(long routeControlID) throws ServerArchipelException {
		return scanService.generateActiveStockDelivery(routeControlID, true);
	}

	/**
	 * @param productID
	 * @param sizeID
	 * @param customerID
	 */
	public ArrayList getExpectedItemsForActiveOutscan(long productID, long sizeID, long customerID) throws ServerArchipelException {
		return pdUniqueItem.getExpectedItemsForActiveOutscan(productID, sizeID, customerID);
	}

	/**
	 * @param activeStockDeliveryID
	 * @param activeStockLocationID
	 * @param activeStockDeliveryDetailID
	 */
	public void setActiveStockOutscanDelivery(long activeStockDeliveryID, long activeStockLocationID, long activeStockDeliveryDetailID)
			throws ServerArchipelException {
		ActiveStockDelivery asd = new ActiveStockDelivery(activeStockDeliveryID);
		pdActiveStockDelivery.load(asd);
		ActiveStockLocation asl = null;
		// An ID of 0 or below means no location or detail, and null is passed on for it. The
		// location is not loaded, only its ID is set.
		if (activeStockLocationID > 0) {
			asl = new ActiveStockLocation(activeStockLocationID);
		}
		ActiveStockDeliveryDetail asdd = null;
		if (activeStockDeliveryDetailID > 0) {
			asdd = new ActiveStockDeliveryDetail(activeStockDeliveryDetailID);
			pdActiveStockDeliveryDetail.load(asdd);
		}
		getScanProcedures().setActiveStockOutscanDelivery(asd, asl, asdd);
	}

	@AbsTransactional(doCommit = true)
	public void expectedItemNotFoundOnActiveStock(long uniqueItemID, String primaryID) throws ServerArchipelException {
		getScanProcedures().expectedItemNotFoundOnActiveStock(uniqueItemID, primaryID);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateActiveStockDeliveryPerRoute(long routeControlID) throws ServerArchipelException {
		ArrayList all = new ArrayList();
		// Each packing note line is matched to an existing delivery row on route, product, size,
		// finishing method and deliver-from 2. If a row matches, the line's standard and variation
		// amounts are added to it. If none matches, a new row is created. A lookup that finds
		// nothing leaves id at 0, and that takes the create branch.
		pdActiveStockDelivery.updateQuantityRequested(routeControlID);
		ArrayList pnLines = pdPackingNoteLine.getLinesForOutscanPerRoute(routeControlID);
		String[] fieldNames = { "ROUTECONTROL_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID",
				"FINISHINGMETHOD_ID", "DELIVERFROM" };
		if (pnLines != null) {
			Iterator it = pnLines.iterator();
			while (it.hasNext()) {
				PackingNoteLine pnl = (PackingNoteLine) it.next();
				ActiveStockDelivery asd = new ActiveStockDelivery();
				// The 2 here must stay the same as the deliver-from value set on newly created
				// rows below. Otherwise the lookup would never find the rows this method created
				// on an earlier pass.
				Object[] values = { routeControlID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), 2 };
				long id = 0;
				try {
					id = HelperService.getIDByCode("ACTIVESTOCKDELIVERY", "ACTIVESTOCKDELIVERY_ID", 5, fieldNames, values);
				} catch (ExhaustedResultSetException ex) {
				}
				if (id > 0) {
					asd.setID(id);
					pdActiveStockDelivery.loadInfo(asd);
					asd.setProduct(pnl.getProduct());
					asd.setSizeDefinition(pnl.getSizeDefinition());
					asd.setQuantityRequested(asd.getQuantityRequested() + pnl.getStandardAmount() + pnl.getVariationAmount());
					pdActiveStockDelivery.store(asd);
				} else {
					asd.setBusinessUnit(getSession().getCurrentBusinessUnit());
					asd.setRouteControl(new RouteControl(routeControlID));
					asd.setProduct(pnl.getProduct());
					asd.setSizeDefinition(pnl.getSizeDefinition());
					asd.setFinishingMethod(pnl.getFinishingMethod());
					asd.setDeliverFrom(2);
					asd.setQuantityRequested(pnl.getStandardAmount() + pnl.getVariationAmount());
					asd.setID(pdActiveStockDelivery.create(asd));
				}
				// Only deliveries with quantity still open are returned. For example, requested
				// 10, delivered 6 and substituted 4 leaves 0, so the delivery is left out, while
				// requested 10 and delivered 7 leaves 3 and is kept.
				if (asd.getQuantityRequested() - asd.getQuantityDelivered() - asd.getQuantitySubstituted() > 0) {
					// Several packing note lines can match the same delivery row. The earlier
					// entry is removed so that the list holds the delivery only once, carrying its
					// latest accumulated quantity. This relies on the equals of
					// ActiveStockDelivery.
					int i = all.indexOf(asd);
					if (i >= 0) {
						all.remove(i);
					}
					all.add(asd);
				}
			}
		}
		// This runs after every packing note line has been merged, so rows left with a zero
		// quantity for the route are dropped from storage as well.
		pdActiveStockDelivery.removeAllZeroQuantitiesPerRoute(routeControlID);
		return all;
	}

	/**
	 * This method will be used to set the normal mode for outscanning per route.
	 * 
	 * @param normalOutscanPerRoute
	 * @throws ServerArchipelException
	 */
	public void setNormalModeOutscanPerRoute(boolean normalOutscanPerRoute) throws ServerArchipelException {
		getScanProcedures().setNormalModeOutscanPerRoute(normalOutscanPerRoute);
	}
}
