package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.product.PackContents;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each Spring lookup its own instance, so the registered current items are
 * not shared between users of the helper.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {
	
	
	/**
	 * Copies display data from the item into the scan info. Non-pool items take the customer,
	 * wearer and delivery point through the wearer employment. Pool items take them through the
	 * distribution point.
	 */
	private void fromUniqueItemToTemporaryAssignPoolGarments(UniqueItem ui, UniqueItemScanInfo uisi) throws ServerArchipelException {
		uisi.setId(ui.getID());
		DeliveryPoint dp = null;
		if (ui instanceof UniqueItemNonPool) {
			if (ui.getCustomer() != null) {
				uisi.setCustomerID(ui.getCustomer().getID());
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());
			}
			if (((UniqueItemNonPool) ui).getWearerEmployment() != null &&
				((UniqueItemNonPool) ui).getWearerEmployment().getWearer() != null) {
				uisi.setWearerNumber(((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getWearerNumber());
				uisi.setWearerFullName(((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getFullName());
			}
			dp = pdDeliveryPoint.getDeliveryPointForWearerEmployment(((UniqueItemNonPool) ui).getWearerEmployment().getID());
		}
		else {
			Customer cust = null;
			try {
				if (((UniqueItemPool) ui).getDistributionPoint() != null) {
					((UniqueItemPool) ui).setDistributionPoint(pdDistributionPoint.getDistributionPointInfo(((UniqueItemPool) ui).getDistributionPoint().getID()));
					cust = ((UniqueItemPool) ui).getDistributionPoint().getDepartment().getCustomer();
				}
				else if (((UniqueItemPool) ui).getLastDistributionPoint() != null) {
					((UniqueItemPool) ui).setDistributionPoint(pdDistributionPoint.getDistributionPointInfo(((UniqueItemPool) ui).getLastDistributionPoint().getID()));
					cust = ((UniqueItemPool) ui).getDistributionPoint().getDepartment().getCustomer();
				}
			}
			catch (Exception ex) {
				// A failed distribution-point load goes to the handler. Processing then continues
				// with whatever customer was resolved.
				ExceptionHandlerServer.handle(ex);
			}
			// Uses the distribution point as reloaded above. It stays unset when the item has
			// neither a current nor a last one.
			if (((UniqueItemPool) ui).getDistributionPoint() != null) {
				dp = pdDeliveryPoint.getDeliveryPointForDistribPoint(((UniqueItemPool) ui).getDistributionPoint().getID());
			}
			uisi.setPoolItem(true);
			if (cust != null) {
				uisi.setCustomerName(cust.getName());
				uisi.setCustomerNumber(cust.getNumber());
				uisi.setCustomerID(cust.getID());
			}
		}
		DescriptionObject dObj = null;
		if (dp != null) {
			uisi.setDeliveryPointCode(dp.getCode());
			uisi.setDeliveryPointDescription(dp.getDescription());
		}
		if (ui.getProduct() != null) {
			uisi.setProductID(ui.getProduct().getID());
			uisi.setProductCode(ui.getProduct().getCode());
			dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
			// Empty description when none exists for the session language.
			uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());
			// -1 marks a product without an image.
			uisi.setImageID(ui.getProduct().getImage() == null ? -1 : ui.getProduct().getImage().getID());
		}
		if (ui.getSizeDefinition() != null) {
			uisi.setSizeID(ui.getSizeDefinition().getID());
			uisi.setSizeDefinitionCode(ui.getSizeDefinition().getCode());
			dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
			uisi.setSizeDefinitionDescr(dObj == null ? "" : dObj.getDescription());
		}
		uisi.setFlags(ui.getAllUniqueItemFlags());
	}
	
	
	/**
	 * Defaults: no pick list (-1).
	 */
	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scantype) throws ServerArchipelException,ScanException {
		return getUniqueItemForScan(IDCode, businessUnitID, scantype, -1);
	}


	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scantype, long pickListID) throws ServerArchipelException,ScanException {
		return getUniqueItemForScan(IDCode, businessUnitID, scantype, pickListID, null);
	}
	
	
	/**
	 * Defaults: no substitute mode, and -1 for pool delivery point, clean room batch and delivery
	 * load.
	 */
	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scantype, long pickListID, ArrayList routeControls) throws ServerArchipelException,ScanException {
		return getUniqueItemForScan(IDCode, businessUnitID, scantype, pickListID, routeControls, false, -1, -1, -1);
	}
	
	
	
	/**
	 * Dispatches on scan type to its own lookup and checks. Then the item is refused if it sits in
	 * a pack whose status is not valid. Only then is it registered as a current item.
	 */
	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scantype, long pickListID, ArrayList routeControls, boolean isSubstituteMode, long dpForPool, long cleanRoomBatchId, long deliveryLoadID) throws ServerArchipelException,ScanException {
		UniqueItem ui = null;
		try {
			// Each scan type has its own lookup and validation procedure
			switch (scantype) {
				case 1:
					ui = getUniqueItemForInScan(businessUnitID, IDCode
							, null, null, false, null, dpForPool, cleanRoomBatchId);
			        break;
			    case 2:
					ui = getUniqueItemForOutScan(businessUnitID, IDCode, deliveryLoadID);
			        break;
			    case 3:
			        ui = getUniqueItemForRepairScan(businessUnitID, IDCode);
			        break;
			    case 4:
					ui = getUniqueItemForRewashScan(businessUnitID, IDCode);
			        break;
			    case 5:
					ui = getUniqueItemForLateScan(businessUnitID, IDCode);
			        break;
			    case 6:
					ui = getUniqueItemForCheckPointScan(businessUnitID, IDCode);
			        break;
			    case 10:
					ui = getUniqueItemForRepairPointer(businessUnitID, IDCode);
			        break;
			    case 12:
					ui = getUniqueItemForPutFlag(businessUnitID, IDCode);
			        break;
			    case 14:
					ui = getUniqueItemForStorageScan(businessUnitID, IDCode);
			        break;
			    case 15:
					ui = getUniqueItemForActiveStockOutScan(businessUnitID, IDCode);
			        break;
			    case 16:
					ui = getUniqueItemForOutScanPerRoute(businessUnitID, IDCode);
			        break;
			    case 17:
					ui = getUniqueItemForUniqueBundles(businessUnitID, IDCode);
			        break;
			    case 18:
					ui = getUniqueItemForDepositStockScan(businessUnitID, IDCode);
			        break;
			    case 22:
					ui = getUniqueItemForOutScan(businessUnitID, IDCode, null, null, false, -1);
			        break;
			    case 23:
					ui = getUniqueItemForMoveGarment(businessUnitID, IDCode);
			        break;
			    case 24:
					ui = getUniqueItemForPickingScan(businessUnitID, IDCode, pickListID);
			        break;
			    case 25:
					ui = getUniqueItemForTreatmentScan(businessUnitID, IDCode);
			        break;
			    case 26:
					ui = getUniqueItemAssignChipScan(businessUnitID, IDCode);
			        break;
			    case 27:
			    	ui = getUniqueItemForORPackScan(businessUnitID, IDCode);
			    	break;
			    case 28:
			    case 29:
				case 31:
				case 32:
					// Four scan types share the assemble-pack lookup.
					ui = getUniqueItemForAssembleORPackScan(businessUnitID, IDCode);
			    	break;
			    case 30:
			    	ui = getUniqueItemForQuickAssembleORPackScanFirst(businessUnitID, IDCode);
			    	break;
			    case 33:
			    	ui = getUniqueItemForIssueBagContents(businessUnitID, IDCode);
			    	break;
			    case 39:
			    	ui = getUniqueItemForOutScanBulkPutUpByRoute(businessUnitID, IDCode, routeControls, isSubstituteMode);
			    	break;
			    case 40:
			    	ui = getUniqueItemForFullLoad(IDCode);
			    	break;
			    case 41:
			    	ui = getUniqueItemForCGPSoilReceivingScan(businessUnitID, IDCode);
			    	break;
			    case 42:
			    	ui = getUniqueItemForCGPCleanSortScan(businessUnitID, IDCode);
			    	break;
			    case 43:
			    	ui = getUniqueItemForOutScan(businessUnitID, IDCode);
			    	break;
			    case 44:
			    	ui = getUniqueItemForPoolOutScan(businessUnitID, IDCode);
			    	break;
			    case 45:
			    	ui = getUniqueItemForOutScan(businessUnitID, IDCode);
			    	break;
			    case 46:
			    	ui = getUniqueItemForPoolOutScan(businessUnitID, IDCode);
			    	break;
			    case 48:
			    	ui = getUniqueItemForCRBLORPackScan(businessUnitID, IDCode);
			    	break;
			    case 49:
			    	ui = getUniqueItemForTSORPackScan(businessUnitID, IDCode);
			    	break;
			    case 50:
					ui = getUniqueItemForOutScanBulkPutUpByRoute(businessUnitID, IDCode, routeControls, isSubstituteMode, true);
					break;
			    case 54:
			    	ui = getUniqueItemForOutscanDeliveryLot(businessUnitID, IDCode);
					break;
			    case 55:
			    	ui = getUniqueItemForTemporaryAssignPoolGarments(businessUnitID, IDCode, deliveryLoadID);
					break;
			    default: 
			    	throw new IllegalArgumentException("Scan Type " + scantype + " not known !!!");
			}
			
	        if (!isValidStatusPackContainingScannedItem(ui, IDCode)) {
	        	throw scanExceptionScannedContainingUIPackStatus;
	        }
			
			addUI(ui);
	        return ui;
		}
		catch (ScanException e) {
			ScanException se = e;
			if (se != scanExceptionScannedContainingUIPackStatus && !isValidStatusPackContainingScannedItem(ui, IDCode)) {
	        	se = scanExceptionScannedContainingUIPackStatus; 
			}
			if (getCurrentUniqueItem(IDCode) != null) {
				removeUI(getCurrentUniqueItem(IDCode).getID());
			}
			throw se; 
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing. That
		// includes an unknown scan type from the default branch.
		return null;
	}

	
	/**
	 * Accepts a pool item, or a personal item with a pool-wearer dummy. The status must match code
	 * "20", and the item must still be needed on the delivery load.
	 */
	private UniqueItem getUniqueItemForTemporaryAssignPoolGarments(long businessUnitID, String iDCode, long deliveryLoadID) throws ServerArchipelException, ScanException {
		UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(businessUnitID, iDCode);
		
		pdSizeDefinition.loadInfo(ui.getSizeDefinition());
		
		if (ui.getPoolItem() != 1 && ! pdUniqueItem.existsDummyForPoolWearer(ui.getID())) {
			throw new ScanException(res.getString("msgNotPoolItem"));
		}
		
		pdStatus.loadInfo(ui.getStatus());
		// The item's status code is formatted into the message pattern as argument {0}.
		if (!ui.getStatus().equals(getStatus("20"))) {
			String test = res.getString("msgItemNotInCirc");
			MessageFormat messageFormat = new MessageFormat("");
			messageFormat.applyPattern(test);
			throw new ScanException(messageFormat.format(new String[] { String.valueOf(ui.getStatus().getCode()) }));
		}
		
		// The already-assigned and recent-outscan checks apply only when the plant has
		// GUARANTEEDMINIMUMDELIVERY or this workstation has outscan pool items set to 0.
		if (AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "GUARANTEEDMINIMUMDELIVERY") ||
			getSession().getWorkstation().getOutscanPoolItems() == 0) {
			if (pdWearerTempAssignment.alreadyAssigned(ui.getID())) {
				ScanException scanException = null;
				// A duplicate on the same delivery load carries customer, product and size with
				// the exception, so the sort position can be shown. Any other earlier assignment
				// gets a plain message.
				if (deliveryLoadID > 0 && pdDeliveryLoadDetailScan.isItemAlreadyScannedOnDeliveryLot(ui.getID(), deliveryLoadID)) {
					scanException = new ScanException(res.getString("msgItemAlreadyScannedForCurrentDeliveryLoad"));
					scanException.setShouldShowSortPosition(true);
					
					UniqueItemScanInfo uisi = new UniqueItemScanInfo(); 
					Customer customer = pdUniqueItem.getCustomerForTemporaryAssignPoolGarment(ui.getID());
					if (customer != null) {
						uisi.setCustomerID(customer.getID());
						uisi.setCustomerName(customer.getName());
						uisi.setCustomerNumber(customer.getNumber());
					}
					uisi.setProductID(ui.getProduct().getID());
					uisi.setSizeID(ui.getSizeDefinition().getID());
					scanException.setUiScanInfo(uisi);
				}
				else {
					scanException = new ScanException(res.getString("msgAlreadyAssigned"));
				}
				throw scanException;
			}
	
			int outscanAllowHourInterval = getOutscanAllowHourInterval();
			// Rejects an item outscanned more recently than the configured interval. Example: with
			// a 12 hour interval, an item last outscanned 5 hours ago is refused and one from 13
			// hours ago passes.
			if (ui.getLastOutScanDate() != null && ABSUtil.getNoHoursInBetween(ui.getLastOutScanDate(), new Date()) < outscanAllowHourInterval) {
				ScanException scanException = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
				if (deliveryLoadID > 0 && pdDeliveryLoadDetailScan.isItemAlreadyScannedOnDeliveryLot(ui.getID(), deliveryLoadID)) {
					scanException.setShouldShowSortPosition(true);
				}
				throw scanException;
			}
		}
				
		// These checks run after the status and assignment checks, in this order. The first
		// failure decides the message.
		checkIfIsInBundle(ui);	
		
		checkMaximumNrOfWashes(ui);
		
		checkIfIsRelatedToDifferentCustomer(deliveryLoadID, ui);
		
		if (pdDeliveryLoad.isAllQuantityDelivered(deliveryLoadID, ui.getID())) {
			throw new ScanException(res.getString("msgProductNotRequired"));
		}
		
		return ui;
	}


	/**
	 * Only for non-pool items. With UNIQUEBUNDLES active, an item in a bundle with ID above 0 is
	 * refused until that bundle has an outscan date.
	 */
	private void checkIfIsInBundle(UniqueItem ui) throws ServerArchipelException, ScanException {
		if (ui instanceof UniqueItemNonPool) {
			pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) ui).getWearerEmployment());
			
			if (AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "UNIQUEBUNDLES") &&
					ui.getUniqueBundle() != null && ui.getUniqueBundle().getID() > 0) {
				pdUniqueBundle.loadInfo(ui.getUniqueBundle());
				if (ui.getUniqueBundle().getOutscanDate() == null) {
					String test = res.getString("msgItemBundle");
					MessageFormat messageFormat = new MessageFormat("");
					messageFormat.applyPattern(test);
					throw new ScanException(messageFormat.format(new String[] { String.valueOf(ui.getUniqueBundle().getID()) }));
				}
			}
		}
	}


	/**
	 * Applies only when USETREATMENTCHECK is 0 and washes are counted at "O".
	 */
	private void checkMaximumNrOfWashes(UniqueItem ui) throws ServerArchipelException, ScanException {
		if (AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "USETREATMENTCHECK") == 0) {
			if ("O".equals(AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "COUNTWASHESAT"))) {
				int maxWashes = getMaxWashes(ui, null);
				// A limit of 0 or less means no limit. The scan would add one wash: with max 50,
				// an item at 50 washes is refused and one at 49 is accepted.
				if (maxWashes > 0 && maxWashes < ui.getWashesTotal() + 1) {
					throw new ScanException(res.getString("msgScan_not_accepted1"));
				}
			}
		}
	}


	/**
	 * Skipped without a delivery load or a related customer. Otherwise the related customer must
	 * be the load's customer, or the one account chosen by customerRelated: 2 debtor, 3 master, 4
	 * common, 5 other.
	 */
	private void checkIfIsRelatedToDifferentCustomer(long deliveryLoadID, UniqueItem ui) throws ServerArchipelException, ScanException {
		if (deliveryLoadID > 0 && ui.getRelatedCustomer() != null) {
			DeliveryLoad dl = pdDeliveryLoad.getDeliveryLoadCustomerDetails(deliveryLoadID);
			
			boolean relatedToCustomer = ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getID();
			boolean relatedToDebtor = dl.getDeliveryPoint().getCustomer().getCustomerRelated() == 2 && ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getDebtor().getID();
			boolean relatedToMaster = dl.getDeliveryPoint().getCustomer().getCustomerRelated() == 3 && ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getMasterAccount().getID();
			boolean relatedToCommonCust = dl.getDeliveryPoint().getCustomer().getCustomerRelated() == 4 && ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getCommonCustomer().getID();
			boolean relatedToOtherCust = dl.getDeliveryPoint().getCustomer().getCustomerRelated() == 5	&& ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getOtherCustomer().getID();
			
			if (!relatedToCustomer && !relatedToDebtor && !relatedToMaster && !relatedToCommonCust && !relatedToOtherCust) {
				throw new ScanException(res.getString("msgScan_not_accepted_VD"));
			}
		}
	}

	
	/**
	 * Only personal garments (pool flag 2 without a pool-wearer dummy) are accepted. They need an
	 * open lot for lotDeliveryDate, the wearer's delivery point and the wearer inventory.
	 */
	private UniqueItem getUniqueItemForOutscanDeliveryLot(long businessUnitID, String iDCode) throws ServerArchipelException, ScanException {
		UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(businessUnitID, iDCode);
		if (ui.getPoolItem() == 2 && ! pdUniqueItem.existsDummyForPoolWearer(ui.getID())) {
			UniqueItemNonPool uinp = (UniqueItemNonPool)ui;
			pdUniqueItemNonPool.loadInfo(uinp);
	        pdWearerEmployment.loadInfo(uinp.getWearerEmployment());
	        
	        if(!pdDeliveryLoad.existsOpenLot(ABSUtil.fromDateToLong(lotDeliveryDate), pdDeliveryPoint.getDeliveryPointForWearerEmployment(uinp.getWearerEmployment().getID()).getID(), ((UniqueItemNonPool)ui).getWearerInventory().getID())){
	        	throw new ScanException(res.getString("msgNoOpenLot"));
	        }
		}
		else {
			throw new ScanException(res.getString("msgNotPersonalizedGarment"));
		}
		
		return ui;
	}


	/**
	 * Uses the scanned item's ID. If the lookup produced no item, it uses the item registered for
	 * the code, else -1. Any error here is only logged and counts as invalid, so the scan is then
	 * refused with the pack-status exception.
	 */
	private boolean isValidStatusPackContainingScannedItem(UniqueItem scannedUI, String IDCode) {
		try {
			return pdUniqueORPack.validateUIStatusIfUIIsPackContent(scannedUI == null ? (getCurrentUniqueItem(IDCode) != null ? getCurrentUniqueItem(IDCode).getID() : -1) : scannedUI.getID());
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
		}
		return false;
	}


	protected UniqueItem getUniqueItemForQuickAssembleORPackScanFirst(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
	    // Get the uniqueitem
	    UniqueItem uniqueItem = getUniqueItemForAssembleORPackScan(businessUnitID, IDCode);

	    // Perform the quick scan check. If it succeeds, continue.
	    SelectionCriteria sc = new SelectionCriteria();
	    sc.addCondition("productID", 1, uniqueItem.getProduct().getID(), 9);
	    sc.addCondition("uniqueItemID", 1, uniqueItem.getID(), 9);
	    ArrayList contents = pdPackContents.getCollectionForAssembleOrPack(sc);
	    if (contents != null && contents.size() > 0) {
	        Iterator it = contents.iterator();
	        while (it.hasNext()) {
	            PackContents pc = (PackContents)it.next();
	            // A quick assemble is refused when any content is uniquely coded or needs a lot
	            // number.
	            if ((pc.isUniquelyCoded() || pc.getProduct().isLotNumberRequired())) {
	                throw new ServerArchipelException(
	                        res.getString("msgUniqueContentsOrLotNumber"),
	                        res.getString("msgUniqueContentsOrLotNumber")
	                );
	            }
	        }
	    }

	    // Everything's fine. We return the assembled/disassembled uniqueitem.
	    return uniqueItem;
	}
	
	
	protected UniqueItem getUniqueItemForAssembleORPackScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
	    UniqueItem uniqueItem = null;
	    uniqueItem = getUniqueItemByIDCodeCheckForORPack(businessUnitID, IDCode, false, false, false);

	    // Loads the product so callers can read its details. Quick assemble uses its ID.
	    pdProduct.loadInfo(uniqueItem.getProduct());
	    return uniqueItem;
	}
	
}
