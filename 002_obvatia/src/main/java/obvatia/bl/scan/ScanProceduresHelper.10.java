package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every container lookup its own instance, so inherited fields are not
 * shared between instances.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

	/**
	 * Copies a unique item into the scan info shown for a repair scan. Missing IDs become -1L,
	 * missing numbers 0L and missing descriptions null.
	 */
	protected void fromUniqueItemToRepairScanInfo(final UniqueItem ui, final UniqueItemScanInfo uisi) {

        uisi.setId(ui.getID());

        if ((ui.getCustomer() != null) &&
            (ui.getCustomer().getCodeLabelLayout() != null)) {
            uisi.setLabelLayoutID(ui.getCustomer().getCodeLabelLayout().getID());
        } else {
            uisi.setLabelLayoutID(-1L);
        }

        // Non-pool items take customer and department from the current wearer employment, falling
        // back to the last wearer link. If neither exists, the customer, department and wearer
        // fields are left as they were.
        if (ui instanceof UniqueItemNonPool) {
            uisi.setPoolItem(false);
            final UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) ui;
            uisi.setLastWearerConsDescription(false);
            if (uniqueItemNonPool.getWearerEmployment() != null) {
                uisi.setWearerConsNumber(uniqueItemNonPool.getWearerEmployment().getWearer().getWearerNumber());
                uisi.setWearerConsDescription(uniqueItemNonPool.getWearerEmployment().getWearer().getFullName());

                // This branch relies on the item having a customer and a department whenever a
                // wearer employment is set.
                uisi.setCustomerID(uniqueItemNonPool.getCustomer().getID());
                uisi.setVariableServices(uniqueItemNonPool.getCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemNonPool.getCustomer().getNumber());
                uisi.setCustomerName(uniqueItemNonPool.getCustomer().getName());
                uisi.setDepartmentID(uniqueItemNonPool.getDepartment().getID());
                uisi.setDepartmentNumber(uniqueItemNonPool.getDepartment().getNumber());
                uisi.setDepartmentDescription(uniqueItemNonPool.getDepartment().getDescription());
            } else if (uniqueItemNonPool.getLastWearerEmploymentLink() != null) {
                // The flag is true only when the data comes from the last wearer rather than the
                // current one.
                uisi.setLastWearerConsDescription(true);
                uisi.setWearerConsNumber(uniqueItemNonPool.getLastWearerEmploymentLink().getWearerNumber());
                uisi.setWearerConsDescription(uniqueItemNonPool.getLastWearerEmploymentLink().getWearerName());

                uisi.setCustomerID(uniqueItemNonPool.getLastCustomer().getID());
                uisi.setVariableServices(uniqueItemNonPool.getLastCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemNonPool.getLastCustomer().getNumber());
                uisi.setCustomerName(uniqueItemNonPool.getLastCustomer().getName());
                uisi.setDepartmentID(uniqueItemNonPool.getLastDepartment().getID());
                uisi.setDepartmentNumber(uniqueItemNonPool.getLastDepartment().getNumber());
                uisi.setDepartmentDescription(uniqueItemNonPool.getLastDepartment().getDescription());
            }

            if (uniqueItemNonPool.getReplacementWorkOrderLine() != null) {
                uisi.setReplacementWorkOrderID(uniqueItemNonPool.getReplacementWorkOrderLine().getID());
            }
        } else {
            uisi.setPoolItem(true);
            uisi.setLastWearerConsDescription(false);
            final UniqueItemPool uniqueItemPool = (UniqueItemPool) ui;
            if (uniqueItemPool.getDistributionPoint() != null) {
                uisi.setWearerConsNumber(uniqueItemPool.getDistributionPoint().getDistributionPointNumber());
                uisi.setWearerConsDescription(uniqueItemPool.getDistributionPoint().getDescription());

                uisi.setCustomerID(uniqueItemPool.getCustomer().getID());
                uisi.setVariableServices(uniqueItemPool.getCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemPool.getCustomer().getNumber());
                uisi.setCustomerName(uniqueItemPool.getCustomer().getName());
                uisi.setDepartmentID(uniqueItemPool.getDepartment().getID());
                uisi.setDepartmentNumber(uniqueItemPool.getDepartment().getNumber());
                uisi.setDepartmentDescription(uniqueItemPool.getDepartment().getDescription());
            } else if (uniqueItemPool.getLastDistributionPointLink() != null) {
                uisi.setWearerConsNumber(uniqueItemPool.getLastDistributionPointLink().getDistributionPointNumber());
                uisi.setWearerConsDescription(uniqueItemPool.getLastDistributionPointLink().getDescription());

                uisi.setCustomerID(uniqueItemPool.getLastCustomer().getID());
                uisi.setVariableServices(uniqueItemPool.getLastCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemPool.getLastCustomer().getNumber());
                uisi.setCustomerName(uniqueItemPool.getLastCustomer().getName());
                uisi.setDepartmentID(uniqueItemPool.getLastDepartment().getID());
                uisi.setDepartmentNumber(uniqueItemPool.getLastDepartment().getNumber());
                uisi.setDepartmentDescription(uniqueItemPool.getLastDepartment().getDescription());
            } else if (uniqueItemPool.getRelatedCustomer() != null) {
                // Only customer data is known here, so the wearer and department fields get
                // sentinels.
                uisi.setWearerConsNumber(0L);
                uisi.setWearerConsDescription(null);
                uisi.setCustomerID(uniqueItemPool.getRelatedCustomer().getID());
                uisi.setVariableServices(uniqueItemPool.getRelatedCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemPool.getRelatedCustomer().getNumber());
                uisi.setCustomerName(uniqueItemPool.getRelatedCustomer().getName());
                uisi.setDepartmentID(-1L);
                uisi.setDepartmentNumber(0L);
                uisi.setDepartmentDescription(null);
            } else {
                uisi.setCustomerID(-1L);
                uisi.setCustomerNumber(0L);
                uisi.setCustomerName(null);
                uisi.setDepartmentID(-1L);
                uisi.setDepartmentNumber(0L);
                uisi.setDepartmentDescription(null);
                uisi.setWearerConsNumber(0L);
                uisi.setWearerConsDescription(null);
            }

            // This is filled independently of which branch supplied the customer fields above.
            if (uniqueItemPool.getRelatedCustomer() != null) {
                uisi.setRelatedCustomerID(uniqueItemPool.getRelatedCustomer().getID());
            } else {
                uisi.setRelatedCustomerID(-1L);
            }
        }

        uisi.setProductID(ui.getProduct().getID());
        uisi.setProductCode(ui.getProduct().getCode());
        DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
        // A description missing in the session language becomes an empty string, not null.
        uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());
        uisi.setImageID(ui.getProduct().getImage() == null ? -1L : ui.getProduct().getImage().getID());
        // Any nonzero value counts as allowed.
        uisi.setProductORPackContentsAllowed(ui.getProduct().getOrPackContentsAllowed() != 0);
        dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
        uisi.setStatusDescription(dObj == null ? "" : dObj.getDescription());
        dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
        uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
        uisi.setStayChangeDate(ui.getStayChangeDate());
        uisi.setFlags(ui.getAllUniqueItemFlags());
        // Reset first, because it is only set again when both a last and a planned out route
        // exist.
        uisi.setEqualOutRoute(false);
        uisi.setRepairPointers(ui.getAllRepairPointers());
        uisi.setSizeID(ui.getSizeDefinition().getID());
        uisi.setCustomerOwned(ui.isCustomerOwned());
        if (ui.getFinishingMethod() != null) {
        	uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
        	// The description is left unset when none exists in the session language.
        	if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
        		uisi.setFinishingMethodDescr(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
        	}
        }
        
        // Age counts the days in circulation before the previous issue plus the days since the
        // last issue. The total is divided by 7 with integer truncation and the absolute value is
        // taken after the division. For example, 10 + 25 = 35 days gives 5 weeks, 40 days also
        // gives 5, and -10 days gives 1.
        uisi.setAgeInWeeks(Math.abs((ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue() +
        		ABSUtil.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), new java.sql.Date(System.currentTimeMillis()))) / 7));
        uisi.setWashes(ui.getWashesTotal());
        
        if (ui.getUniqueItemRoute() != null) {
	        if (ui.getUniqueItemRoute().getLastInRoute() != null) {
	        	uisi.setInRouteID(ui.getUniqueItemRoute().getLastInRoute().getID());
	        	uisi.setInRouteNumber(ui.getUniqueItemRoute().getLastInRoute().getRouteNumber());
	        	uisi.setInRouteDescription(ui.getUniqueItemRoute().getLastInRoute().getDescription());
	        }
	        if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
	        	uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
	        	// -1L means the planned route has no stop.
	        	uisi.setPlannedOutStopID(ui.getUniqueItemRoute().getPlannedOutStop() == null ? -1L : ui.getUniqueItemRoute().getPlannedOutStop().getID());
	        	uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
	        	uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
	        	// The day name is filled only when ABSUtil.getNoDaysInBetween from now to the
	        	// planned date is at most 6. Otherwise the field stays unset.
	        	if ((ui.getUniqueItemRoute().getPlannedOutDate() != null) &&
	        			(ABSUtil.getNoDaysInBetween(new Date(), ui.getUniqueItemRoute().getPlannedOutDate()) <= 6)) {
	        		if (ui.getUniqueItemRoute().getPlannedOutDate() != null) {
	        			// ABS day numbering is converted to Java numbering before it is used as
	        			// the index into dayDesc.
	        			int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
	        			dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
	        			uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
	        		}
	        	}
	        }
	        if (ui.getUniqueItemRoute().getLastOutRoute() != null) {
	        	uisi.setOutRouteID(ui.getUniqueItemRoute().getLastOutRoute().getID());
	        	// -1L means the last out route has no stop.
	        	uisi.setOutStopID(ui.getUniqueItemRoute().getLastOutStop() == null ? -1L : ui.getUniqueItemRoute().getLastOutStop().getID());
	        	uisi.setOutRouteNumber(ui.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
	        	uisi.setOutRouteDescription(ui.getUniqueItemRoute().getLastOutRoute().getDescription());
	        	if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
	        		uisi.setEqualOutRoute(ui.getUniqueItemRoute().getPlannedOutRoute().getID() == ui.getUniqueItemRoute().getLastOutRoute().getID());
	        	}
	        }
        }
        
        uisi.setAllowToReplaceInActivePLPC(ui.isAllowToReplaceInActivePLPC());
        if (ui.getBusinessUnit() != null) {
        	uisi.setBusinessUnitID(ui.getBusinessUnit().getID());
        }
    }
    
	/**
	 * Accepts an item for a picking scan only when it has status code "10", is requested on the
	 * pick list, and lies in a stock room location listed for that pick list line. Otherwise it
	 * throws a ScanException with a localized message.
	 */
	public UniqueItem getUniqueItemForPickingScan(final long businessUnitID,
			final String IDCode, 
			final long pickListID) throws ServerArchipelException, ScanException {
    	final UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
    	
    	pdStatus.loadInfo(uniqueItem.getStatus());
    	if (!uniqueItem.getStatus().getCode().equals("10")) {
    		throw new ScanException(res.getString("msgPickListScanNotOnStock"));
    	}
    	// Only the count of modifications is used. A single placeholder with sequence number 1
    	// stands for "has modifications", so hasModifications below is true exactly when the count
    	// is above 0.
    	int noOfModifications = pdUniqueItem.getNumberOfModifications(uniqueItem.getID(), true);
    	if (noOfModifications > 0) {
    		final ArrayList uiModifications = new ArrayList();
    		UniqueItemModification uim = null;
    		uim = new UniqueItemModification();
    		uim.setSequenceNumber((short) 1);
    		uiModifications.add(uim);
    		uniqueItem.setAllUniqueItemModifications(uiModifications);
    	} else {
    		uniqueItem.setAllUniqueItemModifications(null);
    	}
    	
    	boolean hasModifications = (uniqueItem.getAllUniqueItemModifications() != null) 
    								&& (uniqueItem.getAllUniqueItemModifications().size() > 0);
    	// The stock type passed to the pick list line lookup is 3 when the item has modifications
    	// and 2 when it does not.
    	int stockType = (hasModifications ? 3 : 2);
    	final PickListLine pll = pdPickListLine.getRequestedPickListLineForUniqueItem(pickListID, 
    			uniqueItem.getID(), 
    			stockType, 
    			false);
    	boolean isRequested = (pll != null);
    	if (!isRequested) {
    		throw new ScanException(res.getString("msgPickListScanProductNotRequested"));
    	}
    	
    	// Fixed info is loaded before the location check because the stock room location is read
    	// from it.
    	final UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
    	pdUniqueItemFixedInfo.loadInfo(uif);
    	uniqueItem.setUniqueItemFixedInfo(uif);

    	// -1 is used for the lookup when the item has no stock room location.
    	long stockRoomLocationID = -1;
    	if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
    		stockRoomLocationID = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID();
    	}
    	boolean hasPickListLocation = false;
    	if (pll != null) {
	    	PickListLineLocation pllo = pdPickListLineLocation.getUnique(pll.getID(), 
	    			stockRoomLocationID, 
	    			false);
	    	hasPickListLocation = (pllo != null);
    	}
    	if (!hasPickListLocation) {
    		throw new ScanException(res.getString("msgPickListScanNotSameStockLocation") + 
    				" " + res.getString("msgScanNotAcccepted"));
    	}
    	
    	// The related data is loaded only after all checks have passed, so rejected scans skip
    	// these loads.
    	pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
    	pdQualityGrade.loadInfo(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
    	if ((uniqueItem instanceof UniqueItemNonPool) && ((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
	    	pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
    	}
    	pdProduct.loadInfo(uniqueItem.getProduct());
    	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
    	pdStay.loadInfo(uniqueItem.getStay());
    	getFlagsForMultipleDialogs();
    	buildFlagsList(uniqueItem, flagOptionsPerDialog.get("PickingScan"));
    	
    	return uniqueItem;
    }

	/**
	 * Accepts an item for a treatment scan only when it has status code "20" or "30" and
	 * getPoolItem() is not 0.
	 */
	protected UniqueItem getUniqueItemForTreatmentScan(final long businessUnitID,
			final String IDCode) throws ServerArchipelException, ScanException {
    	final UniqueItem uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, true);
    	
    	pdStatus.loadInfo(uniqueItem.getStatus());
    	if (!uniqueItem.getStatus().getCode().equals("20") && !uniqueItem.getStatus().getCode().equals("30")) {
    		// The message shows the status description in the session language, falling back to
    		// the raw code when there is none.
    		String statusDesc = uniqueItem.getStatus().getCode();
    		if ((uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()) != null) &&
    			(uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription() != null)) {
    			statusDesc = uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription();
    		}
    		throw new ScanException(res.getString("msgStatusIs") + " " + statusDesc);
    	}
    	if (uniqueItem.getPoolItem() == 0) {
    		throw new ScanException(res.getString("msgItemStillStock"));
    	}
    	
    	final UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
    	pdUniqueItemFixedInfo.loadInfo(uif);
    	uniqueItem.setUniqueItemFixedInfo(uif);
    	
    	if (uniqueItem instanceof UniqueItemNonPool) {
	    	pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
    	} else {
			if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
			pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
    		} else if (uniqueItem.getLastDistributionPoint() != null) {
			pdDistributionPoint.loadRelatedInfo(uniqueItem.getLastDistributionPoint());
    		}
    	}
    	pdProduct.loadInfo(uniqueItem.getProduct());
    	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
    	pdStay.loadInfo(uniqueItem.getStay());
    	// The customer product list entry is looked up only for items with a customer. It is keyed
    	// by today, customer, product, size and finishing method, with -1L when there is no
    	// finishing method. It may stay null.
    	ProductListPerCustomer plpc = null;
    	if (uniqueItem.getCustomer() != null) {
    		plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), 
    				uniqueItem.getCustomer().getID(),
        			uniqueItem.getProduct().getID(),
        			uniqueItem.getSizeDefinition().getID(),
        			(uniqueItem.getFinishingMethod() == null ? 
    					-1L : uniqueItem.getFinishingMethod().getID())); 
    	}
    	// The washing process is taken from the customer product list when it defines one, and
    	// from the product otherwise.
    	if ((plpc != null) && (plpc.getWashProcess() != null)) {
    		uniqueItem.setWashingProcess(plpc.getWashProcess());
    	} else {
    		uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());
    	}
    	// Pool items always use the product's washing process. This must stay after the choice
    	// above, which it overrides.
    	if (uniqueItem instanceof UniqueItemPool) {
    		uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());
    	}
    	pdWashingProcess.loadInfo(uniqueItem.getWashingProcess());
    	if (uniqueItem.getCustomer() != null) {
    		// Delivery days are fetched with type 2 for garments and type 1 for linen.
    		uniqueItem.getCustomer().setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 2));
    		uniqueItem.getCustomer().setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
    	}
    	
    	// This runs after the washing process and delivery days are set. plpc may be null here.
    	determineAndFillRoute(uniqueItem, true, new Date(), plpc);

    	getFlagsForMultipleDialogs();
    	buildFlagsList(uniqueItem, flagOptionsPerDialog.get("TreatmentScan"));
    	
    	return uniqueItem;
    }

}
