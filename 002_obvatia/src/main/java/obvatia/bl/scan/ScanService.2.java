package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDActiveStockLocation;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemBufferInfo;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemImage;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {

	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDRaggedItem pdRaggedItem;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDScan pdScan;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDStockRoom pdStockRoom;
	private IPDDepartment pdDepartment;
	private IPDCurrency pdCurrency;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDActiveStockLocation pdActiveStockLocation;
	private IPDUniqueBundle pdUniqueBundle;
	private IPDUniqueItemImage pdUniqueItemImage;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDUniqueItemBufferInfo pdUniqueItemBufferInfo;

	public UniqueItem getUniqueItem(long itemID, boolean allInfo) throws ServerArchipelException {
		boolean hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
		if (pdUniqueItem.uniqueItemNonPoolExists(itemID)) {
			UniqueItemNonPool uniqueItemNonPool = new UniqueItemNonPool(itemID);
			pdUniqueItem.load(uniqueItemNonPool);

			if (hasPSPOOS && uniqueItemNonPool.getUniqueItemFixedInfo() != null) {
				boolean uiOOS = pdUniqueItemFixedInfo.checkOutOfService(itemID);
				uniqueItemNonPool.getUniqueItemFixedInfo().setOutOfService(uiOOS);
			}

			// A note number of 0 means none is stored on the item, so the latest packing note is
			// looked up. For non-pool items a missing note becomes -1, while the pool branch below
			// keeps 0; callers can tell "looked up, none found" (-1) from "never looked up" only
			// for non-pool items.
			if (uniqueItemNonPool.getLastDeliveryNoteNumber() == 0) {
				PackingNote packingNote = pdUniqueItem.getPackingNoteNumberForUniqueItem(itemID);
				uniqueItemNonPool.setLastDeliveryNoteNumber(packingNote != null ? packingNote.getNoteNumber() : -1);
				uniqueItemNonPool.setDeliveryDate(packingNote != null ? packingNote.getDeliveryDate() : null);
			}
			// The timestamp read here is put back after pdUniqueItemNonPool.load, so that load
			// cannot replace the value taken from the base load; later saves rely on the base
			// record's timestamp.
			Timestamp timeStamp = uniqueItemNonPool.getTimestamp();
			pdUniqueItemNonPool.load(uniqueItemNonPool);
			if (uniqueItemNonPool.getReplacementWorkOrderLine() != null) {
				pdWorkOrderLine.loadInfo(uniqueItemNonPool.getReplacementWorkOrderLine());
			}
			uniqueItemNonPool.setTimestamp(timeStamp);

			if (allInfo) {
				loadWashingProcessIntoUniqueItem(uniqueItemNonPool);
				loadRepairPointerInfoIntoUniqueItem(uniqueItemNonPool);

				if (uniqueItemNonPool.getActiveStockLocation() != null) {
					pdActiveStockLocation.loadInfo(uniqueItemNonPool.getActiveStockLocation());
				}

				// With allInfo the non-pool path assumes wearer employment, wearer, customer,
				// product, size definition and business unit are all present; any of them being
				// null throws a NullPointerException here or below.
				uniqueItemNonPool
						.setCodeLabelLayout(uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().getCodeLabelLayout());
				boolean isPrintNameLabelOnEmblemTempl = pdUniqueItem.isPrintNameLabelOnEmblemTemplateLevel(
						uniqueItemNonPool.getProduct().getID(), uniqueItemNonPool.getSizeDefinition().getID(),
						uniqueItemNonPool.getWearerEmployment().getID());
				LabelLayout nameLL = null;
				if (isPrintNameLabelOnEmblemTempl) {
					long wearerFunctionID = -1;
					if (uniqueItemNonPool.getWearerEmployment().getWearerFunction() != null) {
						wearerFunctionID = uniqueItemNonPool.getWearerEmployment().getWearerFunction().getID();
					}

					nameLL = pdUniqueItem.getConfiguredLabelLayout(
							uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().getID(), wearerFunctionID, 2);
					uniqueItemNonPool.setNameLabelLayout(nameLL);

					uniqueItemNonPool.setPrintNameLabelOnEmblemTempl(isPrintNameLabelOnEmblemTempl);
				}
				loadInternalBUs(uniqueItemNonPool, uniqueItemNonPool.getCustomer().getID(),
						uniqueItemNonPool.getProduct().getID(), uniqueItemNonPool.getBusinessUnit().getID());

				// The lookup result is cast to BigDecimal and unboxed, so a missing or non-numeric
				// customer setting fails here rather than defaulting.
				int customerPhasedDelivery = ((BigDecimal) HelperService.getObjectByCode("customer", "phaseddeliverywo", 1,
						new String[] { "customer_id" },
						new Object[] { uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().getID() }))
						.intValue();
				uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().setPhasedDeliveryWO(customerPhasedDelivery);

				if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
					uniqueItemNonPool.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(uniqueItemNonPool.getID()));
				}
			}

			// For status code "10" any flag on the wearer employment and on the wearer is cleared
			// on the returned object only. This runs whether or not allInfo is set.
			if (uniqueItemNonPool.getStatus().getCode().equals("10") && (uniqueItemNonPool.getWearerEmployment() != null)) {
				if (uniqueItemNonPool.getWearerEmployment().getFlag() != null) {
					uniqueItemNonPool.getWearerEmployment().setFlag(null);
				}

				if ((uniqueItemNonPool.getWearerEmployment().getWearer() != null)
						&& (uniqueItemNonPool.getWearerEmployment().getWearer().getFlag() != null)) {
					uniqueItemNonPool.getWearerEmployment().getWearer().setFlag(null);
				}
			}
			return uniqueItemNonPool;
		}
		UniqueItemPool uniqueItemPool = new UniqueItemPool(itemID);
		pdUniqueItem.load(uniqueItemPool);

		// Unlike the non-pool branch, a missing packing note leaves the number at 0 here, not -1.
		if (uniqueItemPool.getLastDeliveryNoteNumber() == 0) {
			PackingNote packingNote = pdUniqueItem.getPackingNoteNumberForUniqueItem(itemID);
			uniqueItemPool.setDeliveryDate(packingNote != null ? packingNote.getDeliveryDate() : null);
			uniqueItemPool.setLastDeliveryNoteNumber(packingNote != null ? packingNote.getNoteNumber() : 0L);
		}

		if ((allInfo) && (uniqueItemPool.getActiveStockLocation() != null)) {
			pdActiveStockLocation.loadInfo(uniqueItemPool.getActiveStockLocation());
		}

		if (hasPSPOOS && uniqueItemPool.getUniqueItemFixedInfo() != null) {
			boolean isUiOOS = pdUniqueItemFixedInfo.checkOutOfService(itemID);
			uniqueItemPool.getUniqueItemFixedInfo().setOutOfService(isUiOOS);
		}

		// The stock room location is only loaded for status codes "25" and "10" and a positive ID;
		// otherwise it stays as the bare reference from the base load.
		if ((uniqueItemPool.getUniqueItemFixedInfo() != null)
				&& (uniqueItemPool.getUniqueItemFixedInfo().getStockRoomLocation() != null)
				&& uniqueItemPool.getUniqueItemFixedInfo().getStockRoomLocation().getID() > 0
				&& (uniqueItemPool.getStatus().getCode().equals("25") || uniqueItemPool.getStatus().getCode().equals("10"))) {
			pdStockRoomLocation.loadInfo(uniqueItemPool.getUniqueItemFixedInfo().getStockRoomLocation());
		}

		// A pool item with a distribution point takes the code label layout from that point's
		// customer and never gets a name layout; only a related customer without a distribution
		// point gets both configured layouts (types 1 and 2, no wearer function, -1).
		if (allInfo && uniqueItemPool.getDistributionPoint() != null) {
			pdDistributionPoint.loadRelatedInfo(uniqueItemPool.getDistributionPoint());
			uniqueItemPool.setCodeLabelLayout(
					uniqueItemPool.getDistributionPoint().getDepartment().getCustomer().getCodeLabelLayout());
			uniqueItemPool.setNameLabelLayout(null);
		} else if (allInfo && uniqueItemPool.getRelatedCustomer() != null) {
			uniqueItemPool.setCodeLabelLayout(
					pdUniqueItem.getConfiguredLabelLayout(uniqueItemPool.getRelatedCustomer().getID(), -1, 1));
			uniqueItemPool.setNameLabelLayout(
					pdUniqueItem.getConfiguredLabelLayout(uniqueItemPool.getRelatedCustomer().getID(), -1, 2));
		}

		if (allInfo && uniqueItemPool.getLastDistributionPointLink() != null) {
			pdDistributionPoint.loadRelatedInfoLink(uniqueItemPool.getLastDistributionPointLink());

			// The last distribution point link is copied into fresh DistributionPoint, Department
			// and Customer objects. It fills the item's distribution point only when the item has
			// none, so an existing one is never overwritten.
			if (uniqueItemPool.getLastDistributionPointLink() != null
					&& uniqueItemPool.getLastDistributionPointLink().getDepartmentLink() != null
					&& uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getCustomerLink() != null) {
				DistributionPoint dp = new DistributionPoint(
						uniqueItemPool.getLastDistributionPointLink().getID());
				Department dep = new Department(
						uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getID());
				pdDepartment.loadInfo(dep);
				pdDistributionPoint.loadInfo(dp);

				Customer c = new Customer(
						uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getCustomerLink().getID());
				c.setName(
						uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getCustomerLink().getName());
				c.setNumber(uniqueItemPool.getLastDistributionPointLink().getDepartmentLink().getCustomerLink()
						.getCustomerNumber());
				dep.setCustomer(c);
				dp.setDepartment(dep);

				if (uniqueItemPool.getDistributionPoint() == null) {
					uniqueItemPool.setDistributionPoint(dp);
				}
			}
		}

		if (allInfo) {
			// Missing customer, product or business unit are passed as -1, but loadInternalBUs
			// itself still reads the product and business unit from the item.
			loadInternalBUs(uniqueItemPool,
					uniqueItemPool.getCustomer() != null ? uniqueItemPool.getCustomer().getID() : -1,
					uniqueItemPool.getProduct() != null ? uniqueItemPool.getProduct().getID() : -1,
					uniqueItemPool.getBusinessUnit() != null ? uniqueItemPool.getBusinessUnit().getID() : -1);

			loadWashingProcessIntoUniqueItem(uniqueItemPool);

			loadRepairPointerInfoIntoUniqueItem(uniqueItemPool);

			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				uniqueItemPool.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(uniqueItemPool.getID()));
			}
		}

		return uniqueItemPool;
	}

	/**
	 * Sets the internal processing business unit on the item when one is found. A general pool
	 * item (pool flag 1, no related customer) takes element 1 of the returned list, every other
	 * item takes element 0, so each list must be at least that long. The customerID argument is
	 * used only in the general pool case; productID and buID are not used.
	 */
	public void loadInternalBUs(UniqueItem ui, long customerID, long productID, long buID)
			throws ServerArchipelException {

		BusinessUnit intBU = null;
		ArrayList buList = null;

		/*
		 * general pool item without related customer
		 */
		if (ui.getPoolItem() == 1 && ui.getRelatedCustomer() == null) {
			buList = pdCustomerActivities.getAllBUForGeneralPoolItem(customerID, ui.getProduct().getID(),
					ui.getBusinessUnit().getID());
			if (buList != null) {
				intBU = (BusinessUnit) buList.get(1);
			}

		} else {
			buList = pdCustomerActivities.getInternalAndInvBUForProduct(ui.getCustomer() != null ? ui.getCustomer().getID() : -1, ui.getProduct().getID(),
					ui.getBusinessUnit().getID());
			if (buList != null) {
				intBU = (BusinessUnit) buList.get(0);
			}
		}

		if (intBU != null) {
			// A new BusinessUnit with only ID, code and description is built rather than attaching
			// the loaded one.
			BusinessUnit internalBU = new BusinessUnit(intBU.getID());
			internalBU.setCode(intBU.getCode());
			internalBU.setDescription(intBU.getDescription());
			ui.setInternalProcessingBusinessUnit(internalBU);
		}
	}

	/**
	 * returns Unique- or RaggedItem
	 */
	public PersistentObject getUniqueItemOnTrans(long itemID) throws ServerArchipelException {
		// A non-null primary or secondary ID marks the item as a unique item; anything else is
		// loaded as a ragged item.
		if (pdUniqueItem.getPrimaryOrSecondaryID(itemID, true) != null) { // UniqueItem
			UniqueItem uniqueItem = getUniqueItem(itemID);

			if ((uniqueItem.getUniqueItemFixedInfo() != null)
					&& (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null)) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("stockRoomLocation", 1,
						uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(), 9);

				if (uniqueItem.getProduct() != null) {
					sc.addCondition("product", 1, uniqueItem.getProduct().getID(), 9);
				}

				pdStockRoomLocation.loadStockRoomLocation(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation(),
						sc);
			}

			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				uniqueItem.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(uniqueItem.getID()));
			}

			return uniqueItem;

		} else { // RaggedItem
			RaggedItem raggedItem = new RaggedItem(itemID);
			pdRaggedItem.load(raggedItem);

			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				raggedItem.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(raggedItem.getID()));
			}
			return raggedItem;
		}
	}
	
	/**
	 * This method may return:
	 * - a UniqueItemPool 
	 * - or a UniqueItemNonPool
	 * - or a RaggedItem
	 */
	public PersistentObject getUniqueItem(String idCodeStr, boolean isAmm, boolean internalBU)
			throws ServerArchipelException {
		return getUniqueItem(idCodeStr, isAmm, internalBU, true);
	}
	
	/**
	 * This method may return:
	 * - a UniqueItemPool 
	 * - or a UniqueItemNonPool
	 * - or a RaggedItem
	 */
	public PersistentObject getUniqueItem(String idCodeStr, boolean isAmm, boolean internalBU, boolean loadAll)
			throws ServerArchipelException {
		return getUniqueItem(idCodeStr, isAmm, internalBU, loadAll, false);
	}
	
	/**
	 * This method may return:
	 * - a UniqueItemPool 
	 * - or a UniqueItemNonPool
	 * - or a RaggedItem
	 */
	public PersistentObject getUniqueItem(String idCodeStr, boolean isAmm, boolean internalBU, boolean loadAll, boolean loadBUInfo)
			throws ServerArchipelException {

		long itemID = -1;
		boolean isUniqueItemFromCurrentBU = false;
		boolean isRaggedItemFromCurrentBU = false;

		// Only a 7-character code counts as an AMM number; an AMM code of any other length is
		// treated as an ID code.
		if (isAmm && (idCodeStr.length() == 7)) { // 7-digit AMM scanned
			itemID = pdUniqueItem.getUniqueItemAMM(idCodeStr);
		} else { // ID Code scanned
			isUniqueItemFromCurrentBU = pdUniqueItem.isCurrentBusinessUnitForUniqueItem(idCodeStr);

			if (!isUniqueItemFromCurrentBU) {
				isRaggedItemFromCurrentBU = pdRaggedItem.isCurrentBusinessUnitForRaggedItem(idCodeStr);
			}

			// When the code is a ragged item of the current business unit, a null result from
			// getRaggedItem falls through with itemID still -1, and then to the ragged lookup
			// again below.
			if (!isRaggedItemFromCurrentBU) {
				itemID = pdUniqueItem.getUniqueItemID(idCodeStr, true, false, true, true, -1, false, internalBU);
			} else {
				RaggedItem raggedItem = getRaggedItem(idCodeStr, loadBUInfo);
				if (raggedItem != null) {
					return raggedItem;
				}
			}
		}

		if (itemID != -1) { // uniqueItem scanned
			UniqueItem uniqueItem = getUniqueItem(itemID, loadAll);

			if (uniqueItem.getUniqueItemFixedInfo() != null) {
				if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("stockRoomLocation", 1, uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(), 9);

					if (uniqueItem.getProduct() != null) {
						sc.addCondition("product", 1, uniqueItem.getProduct().getID(), 9);
					}

					pdStockRoomLocation.loadStockRoomLocation(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation(), sc);
					pdStockRoom.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
				}

				if (uniqueItem.getUniqueItemFixedInfo().getCurrency() != null) {
					pdCurrency.loadInfo(uniqueItem.getUniqueItemFixedInfo().getCurrency());
				}
			}

			if (uniqueItem.getUniqueBundle() != null) {
				pdUniqueBundle.loadInfo(uniqueItem.getUniqueBundle());
			}

			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				uniqueItem.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(uniqueItem.getID()));
			}

			if (loadBUInfo && uniqueItem.getBusinessUnit() != null) {
				uniqueItem.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(uniqueItem.getBusinessUnit().getID()));
			}

			if (AppServer.getInstance().hasModule("UHFBUFFER")) 
				uniqueItem.setUniqueItemBufferInfo(pdUniqueItemBufferInfo.findUniqueItemBufferInfoForUniqueItemID(uniqueItem.getID()));
			
			return uniqueItem;

		} else if (!isAmm) { // raggedItem scanned
			RaggedItem raggedItem = getRaggedItem(idCodeStr, loadBUInfo);
			if (raggedItem != null) {
				return raggedItem;
			}
		}

		// Every path that finds nothing ends here with an exception; the message is refined to
		// name the owning business unit when one can be found.
		String msg = getResourceBundle().getString("ID_Code") + " " + idCodeStr + " "
				+ getResourceBundle().getString("msghas_not_been_found_");

		if (AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID() && isAmm) {
			BusinessUnit bu = pdUniqueItem.getConnectedBU(idCodeStr, false, isAmm);
			if (bu != null) {
				msg = getResourceBundle().getString("msgConnectedBU") + " " + bu.getDescription() + ". "
						+ getResourceBundle().getString("msgScanNotAccepted");
			}
		} else {
			String businessUnitCodeAndDescription = null;
			// Failure of this extra lookup is logged and ignored so the generic "not found"
			// message is still thrown.
			try {
				businessUnitCodeAndDescription = getBusinessUnitInformationForUniqueItem(idCodeStr);
			} catch (Exception exception) {
				ExceptionHandlerServer.addToLogOnly(exception.getLocalizedMessage()); // no problem here, just try to retrieve a more exact Server Exception message than "has not been found"
			}

			if (businessUnitCodeAndDescription != null) {
				msg = getResourceBundle().getString("ID_Code") + " " + idCodeStr + " "
						+ getResourceBundle().getString("msgBelongsToBusinessUnit") + " "
						+ businessUnitCodeAndDescription;
			}
		}

		throw new ServerArchipelException(msg, msg);
	}
	
	/**
	 * Returns null when the item is a ragged item or when any step fails; errors are logged, not
	 * thrown. The scan ID is set from the value returned by pdScan.create.
	 */
	public Scan createScanForImageCapture(long itemId, long transactionTypeId) {
		Scan scan = null;
		try {
			PersistentObject po = getUniqueItemOnTrans(itemId);
			if (po instanceof UniqueItem) {
				scan = ((UniqueItem) po).makeScan(getSession().toUserSession(), transactionTypeId);
			}
			
			if (scan != null) {
				scan.setID(pdScan.create(scan));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		return scan;
	}

	/**
	 * Repair pointers are loaded only when an automatic flag of type 3 exists for the current
	 * plant, or for -1 when there is no session, business unit or plant. A failing flag lookup is
	 * logged and leaves the item unchanged.
	 */
	public void loadRepairPointerInfoIntoUniqueItem(UniqueItem uniqueItem) throws ServerArchipelException {
		Flag flagRepair = null;
		try{
			flagRepair = AppServer.getInstance().getAutoFlag(3, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		if (flagRepair == null) {
			return;
		}

		uniqueItem.setAllRepairPointers(pdUniqueItem.getRepairPointers(uniqueItem.getID(), flagRepair.getID()));
	}

	public String getBusinessUnitInformationForUniqueItem(String IDCode)
			throws ServerArchipelException {
		return pdUniqueItem.getBusinessUnitInformationForUniqueItem(IDCode);
	}
}
