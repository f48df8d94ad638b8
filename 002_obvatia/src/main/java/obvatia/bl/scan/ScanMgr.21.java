package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDResidualValueHistory;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteBoxQuantity;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDCleanRoomBoxLocation;
import obvatia.dal.scan.IPDCustomerRagReason;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dto.customer.DTOCustomerForRagReason;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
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
	private transient IPDUniqueItemNonPool pdUniqueItemNonPool;
	private transient IPDCustomer pdCustomer;
	private transient IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private transient IPDDeliveryScan  pdDeliveryScan;
	private transient IPDResidualValueHistory pdResidualValueHistory;
	private transient IPDIssueHistory pdIssueHistory;
	private transient IPDProduct pdProduct;
	private transient IPDDepartment pdDepartment;
	private transient IPDPackingNoteLine pdPackingNoteLine;
	private transient IPDPackingNote pdPackingNote;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDTransportArticle pdTransportArticle;
	private transient IPDUniqueItemRoute pdUniqueItemRoute;
	private transient IPDCart pdCart;
	private transient IPDCustomerActivities pdCustomerActivities;
	private transient IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
	private transient IPDPackingNoteBoxQuantity pdPackingNoteBoxQuantity;
	private transient IPDCleanRoomBoxLocation pdCleanRoomBoxLocation;
	private transient IPDDeliveryPoint pdDeliveryPoint;
	private transient IPDCustomerRagReason pdCustomerRagReason;
	private transient IPDContainer pdContainer;

	/**
	 * OR-pack
	 * Creates or load packing note for given BU, customer, UniqueItem and distribution point
	 * @param uisi
	 *            - scanned unique item for which packing note is created or loaded
	 * @param plantDepID
	 *            - ID of plant department for which the packing note is created or loaded
	 * @param customer
	 *            Customer
	 * @param distributionPoint
	 *            DistributionPoint
	 * @return packing note
	 * @throws ServerArchipelException
	 *             - Archipel server exception
	 */
	@AbsTransactional(doCommit = true)
	public PackingNote createPackingNoteForORPackCRBL(UniqueItemScanInfo uisi, long plantDepID, Customer customer,
			DistributionPoint distributionPoint) throws ServerArchipelException {
		// Reuses the open packing note for this plant department and distribution point when one
		// exists; otherwise builds and creates a new one. The route-control step at the end runs
		// in both cases.
		PackingNote pn = null;
		UniqueItemPool uip = new UniqueItemPool(uisi.getId());
		pdUniqueItem.load(uip);
		// The distribution point is set before the lookup below, so the search uses the passed-in
		// distribution point, not the one stored on the item.
		uip.setDistributionPoint(distributionPoint);
		// The scan info carries the customer from here on; the internal and invoice BU lookups
		// below read it back through uisi.getCustomerID().
		uisi.setCustomerID(customer.getID());
		long pnID = pdPackingNote.existsPackingNoteForDistribPoint(plantDepID, uip.getDistributionPoint().getID());
		if (pnID > 0) {
			pn = new PackingNote(pnID);
			pdPackingNote.load(pn);
		} else {
			// When no route row exists, this stays an unloaded route with the item's ID. Its
			// planned out values are then what the constructor leaves, and the date fallbacks
			// below handle a null planned out date.
			UniqueItemRoute uir = new UniqueItemRoute(uip.getID());
			if (pdUniqueItemRoute.existsUniqueItemRouteForUI(uisi.getId())) {
				pdUniqueItemRoute.load(uir);
			}
			uip.setUniqueItemRoute(uir);
			pn = new PackingNote();
			// The note number is drawn per business unit code of the session, so two plants get
			// independent number series.
			pn.setNoteNumber(pdPackingNote.getNoteNumber(getSession().getCurrentBusinessUnit()
					.getCode()));
			pn.setEmployee(null);
			pn.setProductionDate(new Date(System.currentTimeMillis()));
			// The delivery date falls back to today when the route has no planned out date, e.g.
			// for an item without a route row.
			pn.setDeliveryDate(uip.getUniqueItemRoute().getPlannedOutDate() != null ? uip.getUniqueItemRoute()
					.getPlannedOutDate() : new java.sql.Date(System.currentTimeMillis()));
			pn.setDistributionPoint(uip.getDistributionPoint());
			DeliveryPoint delP = pdDeliveryPoint.getDeliveryPointForDistribPoint(uip.getDistributionPoint().getID());
			pn.setDeliveryPoint(delP);
			pn.setPlantDepartment(new PlantDepartment(plantDepID));
			// A new note starts in status type "PN" with code "20", the same status
			// processPackingNoteForCRBL sets.
			pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", this.getSession().getLocale())));
			pn.setRemark(uip.getDistributionPoint().getRemarkOnPackingNote());
			pn.setProcessBU(getSession().getCurrentBusinessUnit());
			// The product is looked up only when the pool item has none. The two BU lookups below
			// read uip.getProduct().getID(), so this must run before them.
			if (uip.getProduct() == null) {
				long prodID = pdUniqueItem.getProductForUniqueItem(uip.getID());
				if (prodID > 0) {
					Product p = new Product(prodID);
					pdProduct.load(p);
					uip.setProduct(p);
				}
			}
			pn.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(uisi.getCustomerID(), uip
					.getProduct().getID(), getSession().getCurrentBusinessUnit().getID()));
			pn.setRoute(uip.getUniqueItemRoute().getPlannedOutRoute());
			pn.setStop(uip.getUniqueItemRoute().getPlannedOutStop());
			// The route control comes from the planned out stop; without a stop it stays null and
			// the packing status step at the end is skipped.
			pn.setRouteControl(uip.getUniqueItemRoute().getPlannedOutStop() != null ? //
					uip.getUniqueItemRoute().getPlannedOutStop().getRouteControl() : null);
			pn.setCleanReturn(false);
			pn.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
			pn.setSequenceNumber((byte) 1);
			pn.setInvoiceBU(new BusinessUnit(pdCustomerActivities.getInvoiceBUForProduct(uisi.getCustomerID(),
					uip.getProduct().getID())));
			pn.setOrigin(0);
			// Original and end date follow one order of precedence: the item's planned delivery
			// date, then the route's planned out date, then today. Both fields always get the same
			// value.
			if (uip.getPlannedDeliveryDate() != null) {
				pn.setOriginalDate(uip.getPlannedDeliveryDate());
				pn.setEndDateForUse(uip.getPlannedDeliveryDate());
			} else if (uip.getUniqueItemRoute().getPlannedOutDate() != null) {
				pn.setOriginalDate(uip.getUniqueItemRoute().getPlannedOutDate());
				pn.setEndDateForUse(uip.getUniqueItemRoute().getPlannedOutDate());
			} else {
				pn.setOriginalDate(new Date(System.currentTimeMillis()));
				pn.setEndDateForUse(new Date(System.currentTimeMillis()));
			}
			// The department's customer is replaced by a fully loaded one and attached to the
			// note's distribution point before create, so the note is persisted with a complete
			// department.
			Department dep = pdDepartment.getDepartmentForCustomerDistributionPoint(customer.getID(), distributionPoint
					.getID(), true);
			Customer cust = new Customer(dep.getCustomer().getID());
			pdCustomer.load(cust);
			dep.setCustomer(cust);
			pn.getDistributionPoint().setDepartment(dep);
			// create returns the new key; it is set on the note so callers get a note with a
			// usable ID.
			pn.setID(pdPackingNote.create(pn));
		}
		// Applies to both reused and new notes. Status 2 is advanced to 3 and stored at once; any
		// other status is left alone, so a repeated call does not change it again.
		RouteControl rc = pn.getRouteControl();
		// packing status 2 moves on to 3
		if (rc != null && rc.getPackingstatus() == 2) {
			rc.setPackingstatus(3);
			pdRouteControl.store(rc);
		}
		return pn;
	}

	/**
	 * Gets number of unique item modifications for uniqueItemId
	 * @param uniqueItemId
	 * @return long number of existing modifications
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	public long getNoOfExistingModifications(long uniqueItemId) throws ServerArchipelException {
		return pdUniqueItem.getNoOfExistingModifications(uniqueItemId);
	}

	/**
	 * Adds clean room container, or stores it when its workstation and location already exist
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public void addCleanRoomContainer(CleanRoomBoxLocation crbl) throws ServerArchipelException {
		// Workstation and location together identify a clean room slot. Any existing row for that
		// pair means the slot is updated in place rather than inserted a second time.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(crbl.getWorkstation().getID()), 9);
		sc.addCondition("LOCATION", 1, Byte.valueOf(crbl.getLocation()), 9);
		ArrayList<CleanRoomBoxLocation> crbls = pdCleanRoomBoxLocation.getCollection(sc);
		boolean alreadyExists = false;
		Iterator it = crbls.iterator();
		if (it.hasNext()) {
			alreadyExists = true;
		}
		if (alreadyExists) {
			pdCleanRoomBoxLocation.store(crbl);
		} else {
			pdCleanRoomBoxLocation.create(crbl);
		}
	}

	/**
	 * Gets location for crbl
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @return int product location
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public int getProductLocationForCleanRoom(CleanRoomBoxLocation crbl) throws ServerArchipelException {
		return pdCleanRoomBoxLocation.getProductLocationForCleanRoom(crbl);
	}

	/**
	 * Moves container from scanned location to new location
	 * @param fromLocationCRB
	 *            CleanRoomBoxLocation scanned location
	 * @param toLocation
	 *            int new location
	 * @return boolean true if success else false
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public boolean moveContainerForCleanRoom(CleanRoomBoxLocation fromLocationCRB, int toLocation)
			throws ServerArchipelException {
		return pdCleanRoomBoxLocation.moveContainer(fromLocationCRB, toLocation);
	}

	/**
	 * Releases location of given clean room box location
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @return boolean true if success else false
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public boolean releaseLocationForCleanRoom(CleanRoomBoxLocation crbl) throws ServerArchipelException {
		return pdCleanRoomBoxLocation.releaseLocation(crbl);
	}

	/**
	 * Stores given clean room box location
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public void updateCleanRoomBoxLocation(CleanRoomBoxLocation crbl) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(crbl.getWorkstation().getID()), 9);
		sc.addCondition("LOCATION", 1, Byte.valueOf(crbl.getLocation()), 9);
		pdCleanRoomBoxLocation.store(crbl);
	}

	/**
	 * Gets all CRBLs for packing note and workstation
	 * @param workstationID
	 * @param packingNoteID
	 * @return ArrayList all CRBLs for packing note and workstation, null if none
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	public ArrayList getCRBLsForPackingNoteAndWorkstation(long workstationID, long packingNoteID) throws ServerArchipelException {
		// Returns null, not an empty list, when the query finds nothing; callers must check for
		// null.
		ArrayList crbls = null;
		ArrayList result = null;
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(workstationID), 9);
		sc.addCondition("PACKINGNOTE_ID", 1, Long.valueOf(packingNoteID), 9);
		crbls = pdCleanRoomBoxLocation.getCollection(sc);
		if (crbls != null && crbls.size() > 0) {
			result = new ArrayList();
			Iterator it = crbls.iterator();
			while (it.hasNext()) {
				CleanRoomBoxLocation crbl = (CleanRoomBoxLocation) it.next();
				// The product is optional on a box location; when present it is loaded and its
				// description is replaced by the one from getProductDescriptionForProduct.
				if (crbl.getProduct() != null) {
					Product p = crbl.getProduct();
					pdProduct.load(p);
					p.setDescription(pdProduct.getProductDescriptionForProduct(p.getID()));
					crbl.setProduct(p);
				}
				// Every row is expected to have a container; it is loaded unconditionally.
				Container c = crbl.getContainer();
				pdContainer.load(c);
				crbl.setContainer(c);
				result.add(crbl);
			}
		}
		
		return result;
	}

	/**
	 * Undoes outscan of unique item and decrements quantities of packing note line, packing note box and container
	 * @param crbl
	 *            CleanRoomBoxLocation
	 * @param uisi UniqueItemScanInfo
	 * @param pnID long packing note id
	 * @param dialogType int
	 * @throws ServerArchipelException
	 *             server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public void updateBoxQuantityForCleanRoom(CleanRoomBoxLocation crbl, UniqueItemScanInfo uisi, long pnID, 
			int dialogType) throws ServerArchipelException {
		// Quantities are only touched when undoOutscan reports that something was undone, so a
		// call for an item with nothing to undo changes nothing.
		if (undoOutscan(uisi.getPrimaryID()) != 0) { // outscan undone, decrement quantity for packingnoteline and packingnotebox
			// Only these two dialog types put the item back to status type "OR" code "20" with a
			// fresh change time; for other dialogs the item status is left as undoOutscan left it.
			if (dialogType == 27
					|| dialogType == 45) {
				UniqueItemPool ui = new UniqueItemPool(uisi.getId());
				pdUniqueItem.load(ui);
				ui.setStatus(new Status(AppServer.getInstance().getStatusID("OR", "20", this.getSession().getLocale()))); 
				ui.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
				pdUniqueItem.store(ui);
			}
			// The packing note line is matched on note, product, size and finishing method of the
			// scanned item.
			SelectionCriteria sc1 = new SelectionCriteria();
			sc1.addCondition("PACKINGNOTE_ID", 1, Long.valueOf(pnID), 9);
			sc1.addCondition("PRODUCT_ID", 1, Long.valueOf(uisi.getProductID()),
					9);
			sc1.addCondition("SIZEDEFINITION_ID", 1, Long.valueOf(uisi.getSizeID()),
					9);
			sc1.addCondition("FINISHINGMETHOD_ID", 1, Long.valueOf(uisi.getFinishingMethodID()),
					9);
			ArrayList<PackingNoteLine> pnls = pdPackingNoteLine.getCollection(sc1);
			// Only the first matching line is used. Line, box quantity and box location are each
			// decremented by exactly one per call; with no matching line none of them changes.
			if(pnls.size() > 0) {
				PackingNoteLine pnl = pnls.get(0);
				pnl.setDeliveredAmount(pnl.getDeliveredAmount() - 1);
				pdPackingNoteLine.store(pnl);
				// The size for the box quantity comes from the stored unique item, not from the
				// scan info.
				pdPackingNoteBoxQuantity.
					updateBoxQuantityForPNLAndPNB(pnl.getPackingNote().getID(), pnl.getProduct().getID(), 
						scanService.getUniqueItem(uisi.getId()).getSizeDefinition().getID(), crbl.getContainer().getID(),
						true);
				crbl.setQuantity(crbl.getQuantity() - 1);
				pdCleanRoomBoxLocation.store(crbl);
			}
		}
	}

	/**
	 * Checks whether crbl with container exists in other packing note
	 * @param containerID id of container on crbl
	 * @return boolean - true if crbl with container exists and false if not 
	 * @throws ServerArchipelException server archipel exception
	 */
	public boolean existsCRBLForOtherPN(long containerID) throws ServerArchipelException {
		return pdCleanRoomBoxLocation.existsCRBLForOtherPN(containerID);
	}

	/**
	 * Gets packing note for note number and workstation plant department
	 * @param noteNumber long packing note number
	 * @param wsPlantDepID long workstation plant department id
	 * @return PackingNote
	 * @throws ServerArchipelException server archipel exception
	 */
	public PackingNote getPNForCRBLWorkstationPlantDep(long noteNumber, long wsPlantDepID) throws ServerArchipelException {
		return pdPackingNote.getPNForCRBLWorkstationPlantDep(noteNumber, wsPlantDepID);
	}

	/**
	 * Updates packing note status for CRBL and, when packing status of its route control is 2, sets it to 3
	 * @param idCode String - packing note number
	 * @param wsPlantDepID long workstation plant department id
	 * @throws ServerArchipelException server archipel exception
	 */
	@AbsTransactional(doCommit = true)
	public void processPackingNoteForCRBL(String idCode, long wsPlantDepID) throws ServerArchipelException {
		// The idCode must be numeric; Long.parseLong throws NumberFormatException otherwise. With
		// no matching note nothing is stored.
		PackingNote pn = pdPackingNote.getPNForCRBLWorkstationPlantDep(Long.parseLong(idCode), wsPlantDepID);
		if (pn != null) {
			pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", this.getSession().getLocale())));
			// A route control with ID 0 or less is treated as absent, so no store is attempted for
			// it.
			if (pn.getRouteControl() != null
					&& pn.getRouteControl().getID() > 0
					&& pn.getRouteControl().getPackingstatus() == 2) {
				RouteControl rc = pn.getRouteControl();
				rc.setPackingstatus(3);
				pn.setRouteControl(rc);
				pdRouteControl.store(rc);
			}
			// The note is stored after the route control, and in every case, so the status change
			// to "PN"/"20" is always saved.
			pdPackingNote.store(pn);
		}
	}
    
	/**
	 * Gets replaced (non-pool) Items for work order
	 * @param workOrderID - id for work order
	 * @return ArrayList
	 * @throws ServerArchipelException
	 	*/
	public ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(long workOrderID) throws ServerArchipelException {
		return pdUniqueItemNonPool.getReplacedItemsForWorkOrder(workOrderID);
	}
	
	/**
	 * Gets issued pull items history for work order
	 * @param workOrderID - id for work order
	 * @return ArrayList
	 * @throws ServerArchipelException
	 	*/
	public ArrayList<IssueHistory> getIssuedItemsForWorkOrder(long workOrderID) throws ServerArchipelException {
		return pdIssueHistory.getIssuedItemsForWorkOrder(workOrderID);
	}
	
	/*
	* Updates cart status for scan
	*/
	@AbsTransactional(doCommit = true)
	public void updateCartStatusForScan(long cartID, long sterilizationRunID, String statusType) throws ServerArchipelException {
		pdCart.updateCartStatusForScan(cartID, sterilizationRunID, statusType);
	}
	
	/*
	* Retrieves unique items included in OR-packs
	*/
	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemORPack(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.getCollectionUniqueItemORPack(sc);
	}

	/*
	* Retrieves unique items of type pool or non-pool
	*/
	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemPoolOrNonPool(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueItem.getCollectionUniqueItemPoolOrNonPool(sc);
	}

	/*
	* Counts unique items for packing note: OR-pack items for pack type 2, otherwise pool or non-pool items
	*/
	public int getCountUniqueItemForPackingNote(long packingNoteID, int packType) throws ServerArchipelException {
		// Pack type 2 counts OR-pack items; every other value counts pool and non-pool items.
		if (packType == 2) 
			return pdUniqueItem.getCountUniqueItemORPack(packingNoteID);
		return pdUniqueItem.getCountUniqueItemPoolOrNonPool(packingNoteID);
	}

	/*
	* Checks whether unique item of type pool or non-pool exist
	*/
	public boolean existsUIforPoolNonPool(String IDCode, long packingNoteID) throws ServerArchipelException {
		return pdUniqueItem.existsUIforPoolNonPool(IDCode, packingNoteID);
	}

	/*
	* Checks whether delivery scan or scan (cleanroom) exists for packing note and unique item
	 */
	public boolean existsDeliveryScanOrScanForPackingNoteAndUniqueItem(long packingNoteID, String IDCode) throws ServerArchipelException {
		return pdDeliveryScan.existsDeliveryScanOrScanForPackingNoteAndUniqueItem(packingNoteID, IDCode);
	}

	/*
	* Checks whether unique item exists for disconnect or-pack
	 */
	public boolean existsUIforDisconnectORPacks(String IDCode, long businessUnitID) throws ServerArchipelException {
		return pdUniqueItem.existsUIforDisconnectORPacks(IDCode, businessUnitID);
	}

	/*
	* Retrieve DTO unique item for undo outscan
	 */
	public DTOUniqueItemForUndoOutScan getDTOUniqueItemForUndoOutScanByIDCode(String IDCode, long packingNoteId
			, boolean forORPack, boolean forCustomerPackingNote) throws ServerArchipelException {
		return pdUniqueItem.getDTOUniqueItemForUndoOutScanByIDCode(IDCode, packingNoteId, forORPack, forCustomerPackingNote);
	}
	
	/**
	 * updates status for unique item to decomissioned in database
	 * @param uiID long uniqueItemID
	 */
	@AbsTransactional(doCommit = true)
	public void updateStayStatus(long uiID) throws ServerArchipelException {
		// Any exception, including ServerArchipelException from the calls below, is passed to
		// ExceptionHandlerServer rather than propagated directly.
		try {
			// Uses the same stay arguments as handleUniqueItemAtCustomer, so both paths set the
			// same stay status.
			long stayID = AppServer.getInstance().getStayID(1,
															30,
															this.getSession().getLocale());
			pdUniqueItem.updateStayStatus(uiID, stayID, false);
			// The item is read back after the stay update so the cancelled transaction is built
			// from the updated state.
			UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uiID);
			scanService.createNewTransactionWithStatusCancelled(uniqueItem, null);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Retrieves assembled quantity for packing note line
	 * @param pnlID id packing note line for which assembled quantity should be returned
	*/
	public int getAssembledQtyForPNL(long pnlID) throws ServerArchipelException {
		return pdPackingNoteLine.getAssembledQtyForPNL(pnlID);
	}
	
	/**
	 * If unique item is located at a customer, sets it to decomissioned and registers a cancelled transaction
	 * @param IDCode String identification code of unique item (either barcode or serial number)
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void handleUniqueItemAtCustomer(String IDCode) throws ServerArchipelException {
		// The lookup is limited to the session's current business unit.
		UniqueItem uniqueItem = getScanProcedures().getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, true);
		// Items not at a customer are left unchanged and get no cancelled transaction.
		if (pdUniqueItem.isAtCustomer(uniqueItem.getID())) {
			long stayID = AppServer.getInstance().getStayID(1, 30, this.getSession().getLocale());
			pdUniqueItem.updateStayStatus(uniqueItem.getID(), stayID, false);
			scanService.createNewTransactionWithStatusCancelled(uniqueItem, null);
		}
	}
	
	/**
	 * Check whether id code range is marked for given package type and business unit
	 * @param packageType
	 * @param businessUnitID
	 * @return true if a generate configuration exists
	 * @throws ServerArchipelException
	 */
	public boolean existsIDCodeRangeMarkedForGenerateCodes(int packageType, long businessUnitID) throws ServerArchipelException {
		UniqueIdConfiguration uniqueIdConfiguration = pdUniqueIdConfiguration.getGenerateConfigurationBU(packageType, businessUnitID);
		// A null configuration means no code range is marked for generating codes.
		return uniqueIdConfiguration != null;
	}
	
	/**
	 * Processes outscan from stock after stock taking (scans and counts)
	 * @param uiID unique item ID
	 * @param newFmID long finishing method id
	 * @param customerID long customer id
	 * @param refDate long reference date
	 * @param depID long department id
	 * @param dipID long distribution point id
	 * @param scanFlags ArrayList list of scan type flags
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public void processOutScanFromScansAndCounts(long uiID, long newFmID, long customerID, long refDate, 
			long depID, long dipID, ArrayList scanFlags) throws ServerArchipelException, ScanException {
		// refDate arrives as a long and is converted to a date before being passed on.
		getScanProcedures().processOutScanFromScansAndCounts(
				uiID, newFmID, customerID, ABSUtil.fromLongToDate(refDate), depID, dipID, scanFlags);
	}

	/**
	 * Processes outscan for pool after cleanroom process
	 * @param cleanRoomBatchNumber String clearoom batch number
	 * @param cleanroomBatchId long cleanroom batch id
	 * @param uiID long unique item id
	 * @param customerID long customer id
	 * @param depID long department id
	 * @param dipID long distribution point id
	 * @param scanFlags ArrayList list of scan type flags
	 * @param customerContainer String
	 * @param productWeight double
	 * @param updateCleanroomBatchStatus boolean indicator whether to update clean room batch status
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	public void processPoolOutscanFromCleanroomBatch(String cleanRoomBatchNumber, long cleanroomBatchId, long uiID
			, long customerID, long depID, long dipID, ArrayList scanFlags
			, String customerContainer, double productWeight, boolean updateCleanroomBatchStatus) throws ServerArchipelException, ScanException {
		getScanProcedures().processPoolOutscanFromCleanroomBatch(
				cleanRoomBatchNumber, cleanroomBatchId, uiID, customerID, depID, dipID, scanFlags
				, customerContainer, productWeight, updateCleanroomBatchStatus);
	}

	/**
	 *  <p>
	 *  Retrieves all residual value histories considering given the selection criteria.
	 *  </p>
	 *  @param sc, contains the criteria to select
	 *  @return ArrayList, a collection of residual value histories
	 *	@throws ServerArchipelException
	 */
	public ArrayList<ResidualValueHistory> getAllResidualValueHistorys(SelectionCriteria sc) throws ServerArchipelException {
		return pdResidualValueHistory.getCollection(sc);
	}


	/**
	 * Deletes MultiReadScanBatchContents for given id codes and batch
	 * @param multiReadScanBatchId
	 *            - ID of MultiReadScanBatch for which the contents should be removed
	 * @param idCodes
	 *            - ArrayList with identification codes which should not be removed
	 * @throws ServerArchipelException
	 *             - the archipel server exception
	 */
	@AbsTransactional(doCommit = true)
	public void deleteContentsForBatch(long multiReadScanBatchId, ArrayList<String> idCodes) throws ServerArchipelException {
		// Runs on the current transaction's connection, so the delete commits or rolls back
		// together with the rest of this call. Contents whose codes are in idCodes are kept.
		pdMultiReadScanBatchContents.deleteContentsForBatch(Transaction.getConnection(), multiReadScanBatchId, idCodes);
	}

	/**
	 * Retrieves all customer rag reason entries which match the selection criteria.
	 *
	 * @param sc
	 *            contains the criteria to select
	 * @return ArrayList, a collection of customer rag reasons
	 * @throws ServerArchipelException
	 *             , the archipel server exception
	 */
	public ArrayList<CustomerRagReason> getAllCustomerRagReasons(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerRagReason.getCollection(sc);
	}

	/**
	 * Retrieves all data for Customer for Rag Reason using given selection criteria
	 *
	 * @param sc
	 *            - SelectionCriteria contains condition to retrieve customers
	 * @return ArrayList - list for Customers
	 * @throws ServerArchipelException
	 *             - server archipel exception
	 */
	public ArrayList<DTOCustomerForRagReason> getAllCustomersForRagReason(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerRagReason.getAllCustomersForRagReason(sc);
	}

	/**
 	 * Updates Customer Rag Reasons for supplied collection
	 *
	 * @param customerRagReasons
	 *            - ArrayList with Customer Rag Reasons as element
	 * @throws ServerArchipelException
	 *             - the archipel server exception
	 */
	@AbsTransactional(doCommit = true)
	public void updateCustomerRagReasons(ArrayList customerRagReasons) throws ServerArchipelException {
		pdCustomerRagReason.updateCustomerRagReasons(customerRagReasons);
	}

	/**
 	 * Deletes Customer Rag Reasons for supplied customer and rag reason
	 *
	 * @param customerID
	 *            - id of the customer
	 * @param ragReasonID
	 *            - id of the rag reason
	 * @throws ServerArchipelException
	 *             - the archipel server exception
	 */
	@AbsTransactional(doCommit = true)
	public void deleteCustomerRagReasons(long customerID, long ragReasonID) throws ServerArchipelException {
		pdCustomerRagReason.deleteCustomerRagReasons(customerID, ragReasonID);
	}

	/*
	 * Retrieves and fetches businessUnit information for a uniqueItem based on
	 * given IdCode
	 * @param IDCode, chamber code and serialnumber without separator
	 * @returns String pool, bu-code, bu-dept-code
	 */
	public String getBusinessUnitInformationForUniqueItem (String IDCode )  throws ServerArchipelException {
	    // The result combines pool, BU code and BU department code in one string, per the contract
	    // above.
	    return scanService.getBusinessUnitInformationForUniqueItem(IDCode);
	}
}
