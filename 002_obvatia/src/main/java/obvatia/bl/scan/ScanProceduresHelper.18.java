package obvatia.bl.scan;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so per-scan fields such as scanMode,
 * currentSdl and the items added through addUI are not shared between callers.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

	/** Loads the unique item for the given scan type and builds its scan information. */
	public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType, long pickListID, 
														long customerID, ArrayList routeControls, 
														boolean isSubstituteMode, long distributionPointID,
														long cleanRoomBatchId, long deliveryLoadID) throws ServerArchipelException, ScanException {
		try {
			UniqueItem ui = null;
			// The choice of loader depends on the scan type. Pool-out types 11, 45 and 46 and
			// cleanroom type 52 register the loaded item through addUI. Types 39 and 50 pass route
			// controls and substitute mode but no distribution point, batch or load (-1). All
			// other types pass those three IDs with no route controls.
			if (scanType == 11 || scanType == 45 || scanType == 46) {
				ui = getUniqueItemForPoolOutScan(getSession().getCurrentBusinessUnit().getID(), IDCode, null, customerID);
				addUI(ui);
			} else 
			if (scanType == 39 || scanType == 50) {
				ui = getUniqueItemForScan(IDCode, getSession().getCurrentBusinessUnit().getID(), scanType, pickListID, routeControls, 
							isSubstituteMode, -1, -1, -1);
			} else 
			if (scanType == 52) {
				ui = getUniqueItemForCleanroomBatchPoolOutScan(getSession().getCurrentBusinessUnit().getID(), IDCode, null);
				addUI(ui);
			} else {
				ui = getUniqueItemForScan(IDCode, getSession().getCurrentBusinessUnit().getID(), scanType, pickListID, 
											null, false, distributionPointID, cleanRoomBatchId, deliveryLoadID);
			}
			UniqueItemScanInfo uisi = new UniqueItemScanInfo();
			if (scanType == 3) {
				fromUniqueItemToRepairScanInfo(ui, uisi);
			} else if (scanType == 4) {
				fromUniqueItemToRewashScanInfo(ui, uisi);
			} else if (scanType == 6) {
				fromUniqueItemToCheckPointScanInfo(ui, uisi);
			} else if (scanType == 17) {
				fromUniqueItemToUniqueBundleScanInfo(ui, uisi);
			} else if (scanType == 18) {
				fromUniqueItemToDepositStockScanInfo(ui, uisi);
			} else if (scanType == 24) {
				// Returns at once, so business unit resolution, residual values, primary ID,
				// sorting info and stay details below are never applied to this type.
				fromUniqueItemToPickingScanInfo(IDCode, ui, uisi);
				return uisi;
			} else if (scanType == 25) {
				fromUnqiueItemToTreatmentScanInfo(IDCode, ui, uisi);
			} else if (scanType == 26) {
				fromUnqiueItemToAssignChipScanInfo(IDCode, ui, uisi);
			} else if (scanType == 28 || scanType == 29 || scanType == 32 || scanType == 30) {
				// Like the types 24, 33, 40, 41, 42 and 44 below, these return as soon as their
				// own mapping is done and skip all shared enrichment after the branch.
				fromUniqueItemToAssembleORPackScanInfo(IDCode, ui, uisi, scanType);
				return uisi;			
			} else if (scanType == 33) {
				fromUniqueItemToItemForIssueBagContentsInfo(IDCode, ui, uisi, scanType);
				return uisi;					
			} else if (scanType == 40) {
				fromUniqueItemToScanInfoForFullLoad(ui, uisi);
				return uisi;		
			} else if (scanType == 41) {
				fromUniqueItemToCGPScanInfo(IDCode, ui, uisi);
				return uisi;					
			} else if (scanType == 42) {
				fromUniqueItemToCGPScanInfo(IDCode, ui, uisi);
				return uisi;					
			} else if (scanType == 44) {
				fromUniqueItemToCGPMancoScanInfo(IDCode, ui, uisi);
				return uisi;					
			} else if (scanType == 49) {
				uisi.setOutRouteDate(pdUniqueORPack.getORAssemblyDate(ui.getID()));
				uisi.setId(ui.getID());
			} else if (scanType == 55) {
				fromUniqueItemToTemporaryAssignPoolGarments(ui, uisi);
			} else {
				
				// ui has a reason code
				if (ui.getUniqueItemFixedInfo() != null && 
					ui.getUniqueItemFixedInfo().getReasonCode() != null) {
					// Loads the reason code's details in place on the item before it is copied
					// into the scan info.
					pdReasonCode.loadInfo(ui.getUniqueItemFixedInfo().getReasonCode());
				}
				
				// The outscan flag is set for scan types 2 and 22
				fromUniqueItemToScanInfo(ui, uisi, (scanType == 2 || scanType == 22));
				if (scanType == 43) {
					// Type 43 uses the generic mapping but never returns flags.
					uisi.setFlags(null);
				}
			}
			
			// Listed types always resolve internal and invoice business units. Type 11 does so
			// only when the pool item value is not 3 and OR pack contents are not allowed.
			if (IScanTypes.CHECK_INTERNAL_BUSINESSUNIT.contains(scanType) ||
				(scanType == 11 && uisi.getPoolItemValue() != 3 && !uisi.isProductORPackContentsAllowed())) {
				BusinessUnit intBU = null;
				BusinessUnit invBU = null;
				ArrayList buList = null;
				
				// Pool item without a related customer
				if (uisi.getPoolItemValue() == 1 && ui.getRelatedCustomer() == null) {
					// For a general pool item the list is ordered processing, internal, invoice,
					// and the processing business unit replaces the one from the item. Otherwise
					// the list holds only internal and invoice.
					buList = pdCustomerActivities.getAllBUForGeneralPoolItem(customerID, uisi.getProductID(), uisi.getBusinessUnitID());
						if (buList != null) {
							BusinessUnit procBu = (BusinessUnit)buList.get(0);
							uisi.setBusinessUnitID(procBu.getID());
							uisi.setProcessingBUCode(procBu.getCode());
							uisi.setProcessingBUDescription(procBu.getDescription());
							intBU = (BusinessUnit)buList.get(1);
							invBU = (BusinessUnit)buList.get(2);
						}
				} else {
					buList = pdCustomerActivities.getInternalAndInvBUForProduct(
							 uisi.getCustomerID(), uisi.getProductID(), uisi.getBusinessUnitID());
					if (buList != null) {
						intBU = (BusinessUnit)buList.get(0);
						invBU = (BusinessUnit)buList.get(1);
					}
				}

				if (intBU != null) {
					uisi.setInternalBUID(intBU.getID());
					uisi.setInternalBUCode(intBU.getCode());
					uisi.setInternalBUDescription(intBU.getDescription());
				} else {
					// Only types outside CHECK_INTERNAL_BUSINESSUNIT, reached here through the
					// type 11 condition, fall back to the session's business unit. Listed types
					// leave the internal fields unset when none is found.
					if (!IScanTypes.CHECK_INTERNAL_BUSINESSUNIT.contains(scanType)) {
						uisi.setInternalBUID(getSession().getCurrentBusinessUnit().getID());
						uisi.setInternalBUCode(getSession().getCurrentBusinessUnit().getCode());
						uisi.setInternalBUDescription(getSession().getCurrentBusinessUnit().getDescription());
					}
				}
				
				if (invBU != null) {
					uisi.setInvoiceBUID(invBU.getID());
					uisi.setInvoiceBUCode(invBU.getCode());
					uisi.setInvoiceBUDescription(invBU.getDescription());
				} else {
						if (!IScanTypes.CHECK_INTERNAL_BUSINESSUNIT.contains(scanType)) {
						uisi.setInvoiceBUID(getSession().getCurrentBusinessUnit().getID());
						uisi.setInvoiceBUCode(getSession().getCurrentBusinessUnit().getCode());
						uisi.setInvoiceBUDescription(getSession().getCurrentBusinessUnit().getDescription());
					}
				}
			}
			
			// Fills the processing code only when nothing set it yet and a business unit ID is
			// present. Types 1, 4 and the outscan types overwrite it further down from the item's
			// own business unit.
			if (uisi.getProcessingBUCode() == null && uisi.getBusinessUnitID() > 0) {
				BusinessUnit bb = pdBusinessUnit.getBusinessUnitCodeAndDesc(uisi.getBusinessUnitID());
				uisi.setProcessingBUCode(bb.getCode());
				uisi.setProcessingBUDescription(bb.getDescription());
			}

			uisi.setResidualValue(ui.getResidualValue());
			uisi.setResidualValueAmount(ui.getResidualValueAmount());
            uisi.setPrimaryID(IDCode);	
            
            // If the INSCANDISPLAYAREA setting cannot be read, the error is logged and 0 is used,
            // which shows the washing process.
            if (scanType == 1 || scanType == 4) {				
            	int settingInscanDisplayArea = 0;
            	try {
            		settingInscanDisplayArea = AppServer.getInstance().
            							getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "INSCANDISPLAYAREA");
            	} catch (Exception ex) {
            		ExceptionHandlerServer.handleWithLogOnly(ex, "Error SystemSetting changescandate");
            		settingInscanDisplayArea = 0;
            	}
            	if (settingInscanDisplayArea == 0) {		
	            	uisi.setSortingInfo(0);
	        		uisi.setSortInfoColor(ui.getWashingProcess().getColor());
	        		uisi.setSortingInfo1(ui.getWashingProcess().getCode());
	        		if (ui.getWashingProcess().getDescription(getSession().getCurrentLanguage()) != null) {
	        			uisi.setSortingInfo2(ui.getWashingProcess().getDescription(getSession().getCurrentLanguage()).getDescription());
	        		}
	        		uisi.setStoreActiveStockLocation(ui.getProduct().isStoreActiveStockLocation());
            	} else {
            		// In scan mode 2 only the washing colour is shown. Otherwise non-pool items
            		// show locker bank and locker, and everything else gets empty strings.
            		if (scanMode == 2) {
            			uisi.setSortInfoColor(ui.getWashingProcess().getColor());
            		} else {
		            	if (ui instanceof UniqueItemNonPool && ((UniqueItemNonPool)ui).getWearerEmployment().getLocker() != null) {
		            		uisi.setSortingInfo1(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getBank());
		            		uisi.setSortingInfo2(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getLocker());	
		            		uisi.setLockerID(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getID());
		            	} else {
		            		uisi.setSortingInfo1("");
		            		uisi.setSortingInfo2("");
		            	}
            		}
            	}
        		// The finishing method may arrive without its code, so its details are loaded on
        		// demand before being copied.
        		if (ui.getFinishingMethod() != null) {
        			if (ui.getFinishingMethod().getCode() == null) {
        				pdFinishingMethod.loadInfo(ui.getFinishingMethod());
        			}
        			uisi.setFinishingMethodCode(ui.getFinishingMethod().getCode());
        			if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
        				uisi.setFinishingMethodDescr(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
        			} else {
        				uisi.setFinishingMethodDescr("");
        			}
        		}
        		uisi.setProcessingBUCode(ui.getBusinessUnit().getCode());
        		uisi.setProcessingBUDescription(ui.getBusinessUnit().getDescription());

        		// show image viewer
        		if (isUseImageViewer()) {
        			uisi.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(ui.getID()));
        		}
            	uisi.setStatusID(ui.getStatus().getID());
            	uisi.setStatusDescription(ui.getStatus().getDescription());
            	
           } else if (scanType == 2 || scanType == 22 || scanType == 39 || scanType == 50  
        	 || scanType == 52 || scanType == 5) {
        		uisi.setLastOutscanDate(ui.getLastOutScanDate());
        		if (ui.getFinishingMethod() != null && ui.getFinishingMethod().getCode() == null) {
        			pdFinishingMethod.loadInfo(ui.getFinishingMethod());
                }
        		uisi.setFinishingMethodCode(ui.getFinishingMethod().getCode());
            	if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
            		uisi.setFinishingMethodDescr(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
            	} else {
                	uisi.setFinishingMethodDescr("");
            	}
            	// Type 52 sorts and finds its transport article through the pool routines, which
            	// also take the customer and distribution point.
            	if (scanType == 52) {
            		setOutscanPoolSortingInfo(ui, uisi, getSession().getCurrentBusinessUnit().getID(), customerID, distributionPointID);
            	} else {
                	setSortingInfo(ui, uisi, getSession().getCurrentBusinessUnit().getID());
            	}
            	TransportArticle ta = null;
            	if (scanType == 52) {
            		ta = pdStandardDelivery.getTransportArticleForOutscanPool(ui.getID());
            	} else {
            		ta = pdStandardDelivery.getTransportArticleForOutscanScreen(ui.getID());
            	}
            	if (ta != null) {
            		uisi.setMatLabel(ta.getCode());
            		uisi.setTransportArticleDesc(ta.getDescription(getSession().getCurrentLanguage()).getDescription());
            	}
            	uisi.setExpirationDays(ui.getExpirationDays());
            	if (ui.getSizeDefinition() != null && ui.getSizeDefinition().getCode() == null) {
            		pdSizeDefinition.loadInfo(ui.getSizeDefinition());
            	}
            	if (ui.getSizeDefinition() != null) {
            		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
            		if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
            			uisi.setSizeDescription(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
            		}
            	}
            	if (ui instanceof UniqueItemNonPool && ((UniqueItemNonPool)ui).getWearerEmployment() != null &&
            		((UniqueItemNonPool)ui).getWearerEmployment().getLocker() != null ) {
            		uisi.setBankCrSticker(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getBank());
            		uisi.setLockerCrSticker(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getLocker());
            	}
            	uisi.setProcessingBUCode(ui.getBusinessUnit().getCode());
            	uisi.setProcessingBUDescription(ui.getBusinessUnit().getDescription());
        	} 

        	// For type 14 several fields carry other data. Department description holds the size
        	// code, colour holds the size width, sorting system string holds the size length, out
        	// route ID holds the size definition ID and out route number holds the driving day ID.
        	if (scanType == 14) {
        	   	if (ui.getRelatedCustomer() != null) {
        			ui.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(ui.getRelatedCustomer().getID()));
        	   		uisi.setCustomerNumber(ui.getRelatedCustomer().getNumber());
        	   		uisi.setCustomerName(ui.getRelatedCustomer().getName());
        	   	}
        	   	uisi.setSortingInfo1("");
        	   	uisi.setSortingInfo2("");
        	   	// Sorting info comes from the current delivery scheme and stays empty when there
        	   	// is none.
        	   	if (currentSdl != null && currentSdl.getDeliveryScheme() != null) {
        	   		uisi.setSortingInfo1(currentSdl.getDeliveryScheme().getCode());
        	   		if (currentSdl.getDeliveryScheme().getDescription(getSession().getCurrentLanguage()) != null){
	        	   		uisi.setSortingInfo2(currentSdl.getDeliveryScheme().getDescription(getSession().getCurrentLanguage()).getDescription());
        	   		}
        	   	}
        	   	uisi.setDepartmentDescription(ui.getSizeDefinition().getCode());
        	   	if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
        	   		uisi.setWearerConsDescription(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
        	   	} else {
        	   		uisi.setWearerConsDescription("");
        	   	}
        	   	uisi.setSortInfoColor(ui.getSizeDefinition().getWidth());
        	   	uisi.setSortingsystemString(ui.getSizeDefinition().getLength());
        	   	if (ui.getUniqueItemRoute() != null && ui.getUniqueItemRoute().getLastInRoute() != null) {
        	   		uisi.setOutRouteNumber((int)ui.getUniqueItemRoute().getLastInRoute().getDrivingDay().getID());
        	   	} else {
        	   		uisi.setOutRouteNumber(0);
        	   	}
        	   	uisi.setOutRouteID(ui.getSizeDefinition().getID());
            }
        	

           	if (scanType == 15 && companyName.equals(CustomerCode.HUE.getCode())) {
           		uisi.setMatLabel(getMatLabel(ui));
	       	}
           	if (scanType == 27) {
           		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
           		uisi.setOutRouteDate(pdUniqueORPack.getORAssemblyDate(ui.getID()));
           	}
           	
           	// Product weight for batch inscan
           	if (scanType == 1 && (useBatchInscan || hasGarmentBatchSort) && getInscanMaxBatchWeight() > 0) {
           		double weight = pdProductSize.getWeightOfProductSize(ui.getProduct().getID(), ui.getSizeDefinition().getID());
           		if (weight == 0) {
           			weight = ui.getProduct().getTheoreticalWeight();
           		}
           		uisi.setProductWeight(weight);
           	}
           	
           	// For sterilization, get soil weight
	       	if (scanType == 52 && ui.getPoolItem() == 1 || 
           		(scanType == 1 || scanType == 2) && scanMode == 5) {
           		// The weight falls back from soil weight to product-size weight to theoretical
           		// weight, each tried only when the previous one is 0. For example, soil 0 and size
           		// 0.35 gives 0.35. This can overwrite the batch inscan weight set above.
           		double weight = pdProductListPerCustomer.
           				getSoilWeight(ui.getCustomer().getID(), ui.getProduct().getID(), 
           						ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID());
           		
           		// If no soil weight, get the product size weight and then the theoretical weight
           		if (weight == 0) {
               		weight = pdProductSize.getWeightOfProductSize(ui.getProduct().getID(), ui.getSizeDefinition().getID());
               	}
           		if (weight == 0) {
           			weight = ui.getProduct().getTheoreticalWeight();
           		}

           		uisi.setProductWeight(weight);
           		if (scanType == 1) {
           			// Sterilisation is flagged only on inscan, and only when it is required and a
           			// subcontractor treatment exists.
           			uisi.setSterilisationNeeded(ui.getPlpc().isSterilisationRequired() && 
           										ui.getPlpc().getTreatmentPerSubcontractor() != null);	
           		}
           	}
           	
           	// The size code is filled here only when an earlier branch left it as exactly "". A
           	// null sticker code does not trigger this.
           	if (ui.getSizeDefinition() != null && ui.getSizeDefinition().getCode() == null && "".equals(uisi.getSizeCodeCrSticker())) {
           		pdSizeDefinition.loadInfo(ui.getSizeDefinition());
           	}
           	if (ui.getSizeDefinition() != null && "".equals(uisi.getSizeCodeCrSticker())) {
           		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
           		if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
           			uisi.setSizeDescription(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
           		}
           	}
           	if (scanType == 39 || scanType == 50) {
           		if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
	           		uisi.setPlannedOutRouteColor(ui.getUniqueItemRoute().getPlannedOutRoute().getColor());
	           		if (ui.getUniqueItemRoute().getPlannedOutRoute().getDepot() != null) {
	           			uisi.setDepotCode(ui.getUniqueItemRoute().getPlannedOutRoute().getDepot().getCode());
	           			uisi.setDepotDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDepot().getDescription());
	           		}
           		}
           		DescriptionObject desc = ui.getProduct().getColor().getDescription(getSession().getCurrentLanguage());
           		if (desc != null) {
	           		uisi.setProductColor(desc.getDescription());
           		}
           		// Types 39 and 50 expect a UniqueItemPool. Any other subtype throws
           		// ClassCastException, which ends in the generic handler below.
           		uisi.setActiveStockDeliveryID(((UniqueItemPool)ui).getActiveStockDeliveryID());
        	   	if (ui.getUniqueItemRoute().getPlannedOutRouteControl() != null) {
        	   		uisi.setPlannedOutRouteControlID( ui.getUniqueItemRoute().getPlannedOutRouteControl().getID());    
        	    }

        	   	if (ui.getUniqueItemRoute().getPlannedOutDate() != null) {
        	   		// ABS day numbering is converted to the Java day-of-week before it is used as
        	   		// an index into dayDesc.
        	   		int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
        	   		dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
        	   		uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
        	   	}
        	   	
        	   	uisi.setRemarkForPackingInstructions(ui.getRemarkForRepairPointer());
        	   	// Clears the batch number on the item only after everything needed from it has
        	   	// been copied.
        	   	ui.setBatchNumber(null);
        	}
        	
        	// The stay is reloaded from its ID into a new object, and its description is empty
        	// when none exists for the current language.
        	Stay stay = new Stay(ui.getStay().getID());
        	uisi.setStayID(stay.getID());
        	pdStay.load(stay);
        	uisi.setStayNr(stay.getStayNr());
        	DescriptionObject dObj = stay.getDescription(getSession().getCurrentLanguage());
        	uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
           	
            return uisi;
		} catch (ScanException se) {
			throw se;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}
	
}
