package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.garment.IPDStandardLocationPerProduct;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDRaggedItem pdRaggedItem;
	private transient IPDWearerInventory pdWearerInventory;
	private transient IPDScan pdScan;

	private transient IPDUniqueItemFlag pdUniqueItemFlag;

	private transient IPDWorkOrder pdWorkOrder;
	private transient IPDWorkOrderLine pdWorkOrderLine;

	private transient IPDStockRoom pdStockRoom;
	private transient IPDStandardLocationPerProduct pdStandardLocationPerProduct;
	private transient IPDBusinessUnit pdBusinessUnit;

	public UniqueItem getUniqueItemForReceivePushOrder(String IDCode, long managingBU, long targetStockroom,
			long workOrderID, boolean overflow) throws ServerArchipelException {
		long itemID = -1;
		// With the setting on, the ID code is looked up once for the current business unit and the
		// push order is checked before loading; otherwise the managing business unit is searched
		// separately.
		if (AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID()) {
			itemID = pdUniqueItem.getUniqueItemID(IDCode, false, false, true, true, getSession().getCurrentBusinessUnit().getID(),
					false, true);
			if (itemID > 0) {
				WorkOrder wo = scanService.checkPushOrder(itemID, workOrderID);
				UniqueItem ui = scanService.getUniqueItem(itemID);
				if (ui != null) {
					// Push order receive info is loaded into the item before the delivery work
					// order is attached to it.
					pdUniqueItem.loadInfoReceiveFromPushOrder(ui, managingBU, workOrderID, targetStockroom, overflow, false);
					ui.setStockDeliveryWorkOrder(wo);
				}
				return (ui);
			}
		} else {
			itemID = pdUniqueItem.getUniqueItemID(IDCode, true, false, true, true, getSession().getCurrentBusinessUnit().getID(),
					false, false);
			long anotherItemID = -1;
			// A second lookup in the managing business unit runs only when it is set and differs
			// from the current one, so the same ID code can be found in both.
			if (managingBU > 0 && managingBU != getSession().getCurrentBusinessUnit().getID()) {
				anotherItemID = pdUniqueItem.getUniqueItemID(IDCode, true, false, true, true, managingBU, false, false);
			}
			if (itemID > 0) {

				// The same ID code existing in both the current and the managing business unit is
				// rejected with the managing unit's description in the message; if that unit
				// cannot be loaded, processing goes on.
				if (managingBU > 0 && managingBU != getSession().getCurrentBusinessUnit().getID() && anotherItemID > 0) {
					BusinessUnit bu = pdBusinessUnit.getBusinessUnitCodeAndDesc(managingBU);
					if (bu != null) {
						String msg = getResourceBundle().getString("msgDuplicateIDPushOrder1") + " " + bu.getDescription() + ". "
								+ getResourceBundle().getString("msgDuplicateIDPushOrder2");
						throw new ServerArchipelException(msg, msg);
					}
				}
				// the pushorder is not related to a work order
				// try to check if there are items with the same idcode, ready
				// to push in the stockroom
				if (managingBU < 0) {
					long uniqueItemID = -1;
					try {
						pdUniqueItem.getUniqueItemForReceivePushOrder(IDCode, targetStockroom);
					} catch (SQLException e) {
						ExceptionHandlerServer.handle(e);
					}

					try {
						if (uniqueItemID > -1) {
							WorkOrder wo = scanService.checkPushOrder(uniqueItemID, workOrderID);
							UniqueItem ui = scanService.getUniqueItem(uniqueItemID);
							if (ui != null) {
								pdUniqueItem.loadInfoReceiveFromPushOrder(ui, managingBU, workOrderID, targetStockroom, overflow, null);
								ui.setStockDeliveryWorkOrder(wo);
							}
							return (ui);
						}
					} catch (Exception e) {
						// item not present
						ExceptionHandlerServer.handle(e);
					}
				}
			} else {
				// An item found only in the managing business unit is taken from there; the push
				// order is checked only when a work order is given.
				if (anotherItemID > 0) {
					if (workOrderID > 0) {
						scanService.checkPushOrder(anotherItemID, workOrderID);
					}
					UniqueItem ui = scanService.getUniqueItem(anotherItemID);
					if (ui != null) {
						pdUniqueItem.loadInfoReceiveFromPushOrder(ui, managingBU, workOrderID, targetStockroom, overflow, null);
					}
					return (ui);
				}
				// the pushorder is not related to a work order
				// try to check if there are items with the same idcode, ready
				// to push in the stockroom
				long uniqueItemID = -1;
				try {
					uniqueItemID = pdUniqueItem.getUniqueItemForReceivePushOrderAccepted(IDCode, targetStockroom);
				} catch (SQLException e) {
					ExceptionHandlerServer.handle(e);
				}
				// The accepted lookup returns -1 when no matching item waits for this stockroom;
				// any SQL error is handled and leaves it at -1.
				if (uniqueItemID > -1) {
					UniqueItem ui = scanService.getUniqueItem(uniqueItemID);
					if (ui != null) {
						pdUniqueItem.loadInfoReceiveFromPushOrder(ui, managingBU, workOrderID, targetStockroom, overflow, null);
					}
					return (ui);
				}
			}
		}
		// Every path that finds no usable item ends here with the "ID code not found" message.
		throw new ServerArchipelException(getResourceBundle().getString("msgIDCodeNotFound"),
				getResourceBundle().getString("msgIDCodeNotFound"));
	}

	/**
	 * Returns null when the ID code is not a ragged item; otherwise the item is loaded with its
	 * extra info.
	 */
	public PersistentObject getRagItem(String idCodeStr) throws ServerArchipelException {
		long itemID = -1;
		PersistentObject raggedItem = null;
		itemID = pdRaggedItem.getUniqueItemID(idCodeStr);
		if (itemID != -1)// is it a ragItem?
		{
			raggedItem = new RaggedItem(itemID);
			pdRaggedItem.load((RaggedItem) raggedItem);// extra info needed
		}
		return raggedItem;
	}

	/**
	 * Only ScanException is passed to the caller as is, so the client can show the localized
	 * rejection text.
	 */
	@AbsTransactional(throwToCaller = { ScanException.class })
	public PersistentObject getUniqueItemForMoveStockWithinStockRoom(String idCodeStr, long fromStockRoomID,
			long fromStockRoomLocationID, String fromStockRoomLocationRowCode, String fromStockRoomLocationLocationCode,
			long toStockRoomID, long toStockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode,
			String maxSizeCode, int stockGradeType, boolean stockCustomerRelated, boolean stockCustomerOwned,
			long stockRelatedCustomerID, boolean overflowLocation, boolean changeGrade, QualityGrade qualityGrade)
			throws ServerArchipelException, ScanException {
		long itemID = -1;
		UniqueItem uniqueItem = null;
		// Messages come from the form's bundle in the session language, with the server's default
		// country.
		ABSResourceBundle res5 = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res",
				new Locale(getSession().getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
		itemID = pdUniqueItem.getUniqueItemID(idCodeStr, false, false, true, true);
		if (itemID != -1)// is it a UniqueItem?
		{
			uniqueItem = pdUniqueItem.getInfoForMoveStockWithinStockRoom(itemID, fromStockRoomID);
		}
		if (uniqueItem == null) {
			throw new ScanException(res5.getString("ID_Code") + " " + idCodeStr + " " + res5.getString("msghas_not_been_found_"));
		}
		// The target stockroom must be serviced by the item's business unit; the other overload
		// checks the source stockroom instead.
		if (!pdStockRoom.isBUServicingStockroom(toStockRoomID, uniqueItem.getBusinessUnit().getID())) {
			throw new ScanException(res5.getString("msgWrongBU") + " " + res5.getString("msgNotAccepted"));
		}
		// product/size relation
		if (uniqueItem.getStatus().getStatusType().equals("UI") && uniqueItem.getStatus().getCode().equals("10")) {
			// Product and size ranges apply only when both bounds are given; the bounds are
			// compared as strings, so "10" sorts before "9".
			if (minProductCode != null && maxProductCode != null
					&& (uniqueItem.getProduct().getCode().compareTo(minProductCode) < 0 || uniqueItem.getProduct().getCode()
							.compareTo(maxProductCode) > 0)) {
				throw new ScanException(res5.getString("msgWrongProduct") + " " + res5.getString("msgNotAccepted"));
			}
			if (minSizeCode != null && maxSizeCode != null
					&& (uniqueItem.getSizeDefinition().getCode().compareTo(minSizeCode) < 0 || uniqueItem.getSizeDefinition().getCode()
							.compareTo(maxSizeCode) > 0)) {
				throw new ScanException(res5.getString("msgWrongSize") + " " + res5.getString("msgNotAccepted"));
			}
			// stockGradeType 1 accepts only new garments; 2 rejects new garments and, with 3,
			// rejects defect items; 4 accepts only defect items.
			if (stockGradeType == 1 && !uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
				throw new ScanException(res5.getString("msgNotNewUniqueItem") + " " + res5.getString("msgNotAccepted"));
			}
			if (stockGradeType == 2 && uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
				throw new ScanException(res5.getString("msgNewUniqueItem") + " " + res5.getString("msgNotAccepted"));
			}
			// defect items are not accepted for grade types 2 and 3
			if (((stockGradeType == 2) || (stockGradeType == 3))
					&& (!uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment() && uniqueItem.getUniqueItemFixedInfo()
							.getQualityGrade().isDefectItem())) {
				throw new ScanException(res5.getString("msgDefectUniqueItem") + " " + res5.getString("msgNotAccepted"));
			}
			if (stockGradeType == 4 && !uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isDefectItem()) {
				throw new ScanException(res5.getString("msgNotDefectUniqueItem") + " " + res5.getString("msgNotAccepted"));
			}
			// related to customer
			if (!stockCustomerRelated && (uniqueItem.isCustomerOwned() || uniqueItem.getRelatedCustomer() != null)) {
				throw new ScanException(res5.getString("msgRelatedToCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			if (stockCustomerRelated && uniqueItem.getRelatedCustomer() == null) {
				throw new ScanException(res5.getString("msgNotRelatedToCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			// A related customer ID of 0 or less accepts any related customer.
			if (stockCustomerRelated && stockRelatedCustomerID > 0 && uniqueItem.getRelatedCustomer() != null
					&& uniqueItem.getRelatedCustomer().getID() != stockRelatedCustomerID) {
				throw new ScanException(res5.getString("msgRelatedToAnotherCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			if (stockCustomerOwned && !uniqueItem.isCustomerOwned()) {
				throw new ScanException(res5.getString("msgNotOwnedByCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			if (!stockCustomerOwned && uniqueItem.isCustomerOwned()) {
				throw new ScanException(res5.getString("msgOwnedByCustomer") + " " + res5.getString("msgNotAccepted"));
			}
			// Overflow locations skip the standard location check; the new quality grade is passed
			// only when the grade is being changed.
			if (!overflowLocation) {
				boolean b = pdStandardLocationPerProduct.isLocationDefinedAsStandardAndActive(toStockRoomLocationID,
						stockCustomerRelated, stockRelatedCustomerID, stockCustomerOwned, false, uniqueItem, (changeGrade && qualityGrade != null ? qualityGrade : null));
				if (!b) {
					throw new ScanException(res5.getString("msgWrongLocation") + " " + res5.getString("msgNotAccepted"));
				}
			}

			// An item with no stock room location passes both the stockroom and the location
			// checks.
			if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
					&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID() != fromStockRoomID) {
				throw new ScanException(res5.getString("msgWrongStockRoom") + " " + res5.getString("msgNotAccepted"));
			}
			if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
					&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID() != fromStockRoomLocationID) {
				throw new ScanException( res5.getString("msgDifferentUILocation") + "<"
						+ uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode() + "> " + ", " + "<"
						+ uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode() + ">" + ", "
						+ res5.getString("msgDifferentUILocation2") + "<" + fromStockRoomLocationRowCode + "> " + ", "
						+ "<" + fromStockRoomLocationLocationCode + ">" + " " + res5.getString("msgNotAccepted"));

			}
		} else {
			throw new ScanException(res5.getString("msgWrongStock") + " " + res5.getString("msgNotAccepted"));
		}
		return uniqueItem;
	}

	/**
	 * Variant for moves out of a source stockroom, which can also check against a check-in stock
	 * reservation.
	 */
	@AbsTransactional(throwToCaller = { ScanException.class })
	public PersistentObject getUniqueItemForMoveStockWithinStockRoom(String idCodeStr, long fromStockRoomID,
			long fromStockRoomLocationID, String fromStockRoomLocationRowCode, String fromStockRoomLocationLocationCode,
			boolean calledFromCheckInMonitor, StockReservationPerGrade srg) throws ServerArchipelException, ScanException {
		long itemID = -1;
		UniqueItem uniqueItem = null;
		ABSResourceBundle res5 = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res",
				new Locale(getSession().getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
		itemID = pdUniqueItem.getUniqueItemID(idCodeStr, false, false, true, true);
		if (itemID != -1)// is it a UniqueItem?
		{
			uniqueItem = pdUniqueItem.getInfoForMoveStockWithinStockRoom(itemID, fromStockRoomID);
		}
		if (uniqueItem == null) {
			throw new ScanException(res5.getString("ID_Code") + " " + idCodeStr + " " + res5.getString("msghas_not_been_found_"));
		}
		if (!pdStockRoom.isBUServicingStockroom(fromStockRoomID, uniqueItem.getBusinessUnit().getID())) {
			throw new ScanException(res5.getString("msgWrongBU") + " " + res5.getString("msgNotAccepted"));
		}
		// Unlike the other overload, the status check comes before the location checks, so a wrong
		// status is reported first.
		if (!uniqueItem.getStatus().getStatusType().equals("UI") || !uniqueItem.getStatus().getCode().equals("10")) {
			throw new ScanException(res5.getString("msgWrongStock") + " " + res5.getString("msgNotAccepted"));
		}
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
				&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID() != fromStockRoomID) {
			throw new ScanException(res5.getString("msgWrongStockRoom") + " " + res5.getString("msgNotAccepted"));
		}
		// In check-in mode srg must be given; the product, size and quality grade must match the
		// reservation, and the location type must be 13.
		if (calledFromCheckInMonitor) {
			if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
					&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationType().getID() != 13) {
				throw new ScanException(res5.getString("msgNotCheckInLocation") + " " + res5.getString("msgNotAccepted"));
			}
			if (uniqueItem.getProduct().getID() != srg.getStockDefinitionPerItem().getProduct().getID()) {
				throw new ScanException(res5.getString("msgCheckInProduct") + " " + res5.getString("msgNotAccepted"));
			}
			if (uniqueItem.getSizeDefinition().getID() != srg.getStockDefinitionPerItem().getSizeDefinition().getID()) {
				throw new ScanException(res5.getString("msgCheckInProductSize") + " " + res5.getString("msgNotAccepted"));
			}
			if (uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID() != srg.getQualityGrade().getID()) {
				throw new ScanException(res5.getString("msgCheckInQualityGrade") + " " + res5.getString("msgNotAccepted"));
			}
		}
		// An item whose last delivery note number is 0 or less is rejected as having no default
		// location.
		if (uniqueItem.getLastDeliveryNoteNumber() <= 0) {
			throw new ScanException(res5.getString("ID_Code") + " " + idCodeStr + " " + res5.getString("msgNotHaveDefaultLocation"));
		}
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
				&& uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID() != fromStockRoomLocationID) {
			throw new ScanException( res5.getString("msgDifferentUILocation") + "<"
					+ uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode() + "> " + ", " + "<"
					+ uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode() + ">" + ", "
					+ res5.getString("msgDifferentUILocation2") + "<" + fromStockRoomLocationRowCode + "> " + ", "
					+ "<" + fromStockRoomLocationLocationCode + ">" + " " + res5.getString("msgNotAccepted"));
		}
		return uniqueItem;
	}

	/**
	 * Commits when done; the unique item is updated only if bUpdateUI is set, but open work order
	 * lines are updated whenever the finishing method changes.
	 */
	@AbsTransactional(doCommit = true)
	public void updateFinishingMethodForWearerInv(long wearerEmpl_id, long wearerInv_id, long product_id, long size_id,
			long newsize_id, long finishingMethod_id, long newFinishingMethod_id, long flagID, long reasoncode_id,
			boolean bUpdateUI) throws ServerArchipelException {
		if (bUpdateUI)
			pdUniqueItem.updateFinishingMethodForWearerInv(wearerEmpl_id, wearerInv_id, product_id, size_id, newsize_id,
					newFinishingMethod_id, flagID, reasoncode_id);
		if (newFinishingMethod_id != finishingMethod_id) {
			// The lines are selected by the old finishing method, so the lookup has to use
			// finishingMethod_id, not the new value.
			ArrayList workorderlines = pdWearerInventory.getAllNotCompletedWorkOrderLinesForWearerInventory(wearerEmpl_id, product_id,
					size_id, finishingMethod_id);
			if (workorderlines.size() > 0) {
				Iterator it = workorderlines.iterator();
				while (it.hasNext()) {
					// Each entry is a work order line ID stored as a Long.
					long id = ((Long) (it.next())).longValue();
					this.pdWorkOrderLine.updateColumn("WORKORDERLINE", "FINISHINGMETHOD_ID", id, Long.valueOf(newFinishingMethod_id),
							2);
				}
			}
		}
	}

	public long getUniqueItemID(String idCodeStr) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemID(idCodeStr);
	}

	public long getUniqueItemID(String idCodeStr, boolean checkOnBU) throws ServerArchipelException {
		return pdUniqueItem.getUniqueItemID(idCodeStr, checkOnBU);
	}

	public ArrayList getScans(SelectionCriteria sc) throws ServerArchipelException {
		return pdScan.getCollection(sc);
	}

	/**
	 * Commits when done; the work itself is done by the MakeUniqueProcedure bean.
	 */
	@AbsTransactional(doCommit = true)
	public PersistentObject makeUnique(CallbackObject pl, Customer customer, String idCode, boolean customerOwned,
			boolean customerRelated, NonUniqueItem nonuniqueitem, String sequence) throws ServerArchipelException {
		return Main.getBean(MakeUniqueProcedure.class).makeUnique(pl, customer, idCode, customerOwned, customerRelated, nonuniqueitem,
				sequence);
	}
	
	/**
	 * justActive chooses whether inactive flags are left out or included.
	 */
	public ArrayList getAllUniqueItemFlags(long uniqueItemID, /** specifies if it will include inactive flags too or not Active->excluded, inactive->included**/
			boolean justActive) throws ServerArchipelException {
		return pdUniqueItemFlag.loadAll(uniqueItemID, justActive);

	}

	@AbsTransactional(doCommit = true)
	public void storeAllUniqueItemFlags(long uniqueItemID, ArrayList flags, boolean removeWorkOrder, boolean clearDeliveryDate) throws ServerArchipelException {
		boolean shouldDeleteReplacementAutomaticFlag = false;
		if (removeWorkOrder) {
			// The plant ID falls back to -1 when there is no session, no current business unit or
			// no plant, so the lookup still runs outside a normal user session.
			Flag autoReplacementFlag = AppServer.getInstance().getAutoFlag(4,
					getSession() != null && getSession().getCurrentBusinessUnit() != null
							&& getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit()
							.getPlant().getID() : -1);
			Iterator it = flags.iterator();
			UniqueItemFlag crtFlag = null;
			while (it.hasNext()) {
				crtFlag = (UniqueItemFlag) it.next();
				// Only a flag whose DB flag is 'D' and which equals the automatic flag counts;
				// other flags in the list never trigger the work order removal.
				if (crtFlag.getDbFlag() == 'D' && crtFlag.equals(autoReplacementFlag)) {
					shouldDeleteReplacementAutomaticFlag = true;
				}
			}
		}
		pdUniqueItemFlag.storeAll(uniqueItemID, flags);
		// The work order behind the item is cancelled only when the caller asked to remove it and
		// the saved list marked the automatic replacement flag with 'D'; the flags are stored
		// first, so the flag deletion is persisted even when no replacement work order line is
		// found.
		if (removeWorkOrder && shouldDeleteReplacementAutomaticFlag) {
			long workOrderLineID = pdUniqueItem.clearReplacementWorkOrder(uniqueItemID);
			// -1 means the item had no replacement work order line to clear, so no work order
			// status is touched.
			if (workOrderLineID != -1) {
				// The work order ID is read from the work order line row, so the whole work order
				// is set to cancelled, not just the line.
				long workOrderID = HelperService.getIDByCode("WORKORDERLINE", "WORKORDERLINE_ID", "WORKORDER_ID", Long.valueOf(workOrderLineID));
				pdWorkOrder.updateWorkOrderStatusToCancel(workOrderID);
			}
		}
		if (clearDeliveryDate)
			pdUniqueItem.clearPlannedDeliveryDate(uniqueItemID);
	}

}
