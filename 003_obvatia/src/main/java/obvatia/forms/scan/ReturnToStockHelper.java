package obvatia.forms.scan;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Helper class for return to stock functionality in batch mode.
 */
public class ReturnToStockHelper {

    public static final int RETURN_AVAILABLE = 0;

    public static final int RETURN_NO_NO_SIZE = -3;

    public static final int RETURN_NO_CHARGE_MBYO = -6;

    public static final int RETURN_NO_LEASE_CUSTOWNED_BMLEASE_NOALLOWRETURN = -1;

    public static final int RETURN_NO_EXCLUDE_SPECIALSIZE = -2;

    public static final int RETURN_NO_NORECORDPASSIVE = -4;

    public static final int ACTION_NO_ACTION = 1;

    public static final int ACTION_DECREASE_MAX_INVENTORY = 2;

    public static final int ACTION_CREATE_WO_REPLACEMENT = 3;

    private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();

    private static transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");

    /**
     * Determine whether garment should be loss charged
     * @param ui UniqueItem
     * @return true if should be loss charged
     */
    public static boolean determineLossCharge(UniqueItem ui) {
        return (ui instanceof UniqueItemNonPool)
                && ((((UniqueItemNonPool) ui).getWearerInventory().getLossChargeDate() != null) || (ui
                        .getUniqueItemFixedInfo().getLossChargeDate() != null));
    }

    /**
     * Determine whether garment is customer related
     * @param ui UniqueItem
     * @return true if garment is customer related
     */
    public static boolean determineCustomerRelated(UniqueItem ui) {
        boolean lossCharge = determineLossCharge(ui);

        if (lossCharge) {
            ui.setRelatedCustomer(null);
            ui.setCustomerOwned(false);
        }

        return (!lossCharge) && ((ui.getRelatedCustomer() != null)
                || ((ui.getLeaseWeeks() != null) && (ui.getLeaseWeeks().intValue() > 0)));
    }

    /**
     * Returns Selection Criteria for combo box in Batch screen on the basic of Orver all unique id settings
     * @return SelectionCriteria
     */
    public static SelectionCriteria getSelectionCriteriaForStockRoomCombo() {
        SelectionCriteria sc = new SelectionCriteria();

        if ((returnToStockSettings.getSsRECEIVESTOCKROOMSELECTION() == 0)
                && returnToStockSettings.isOverAllUniqueGarmentId()) {
            // show stockrooms that servicing of managing business units
            sc.addCondition("MANAGEDBYBUorSERVICINGBU", 1, Long.valueOf(ABSSettings
                    .getCurrentBusinessUnit().getID()), 9);
        } else if ((returnToStockSettings.getSsRECEIVESTOCKROOMSELECTION() == 1)
                || !returnToStockSettings.isOverAllUniqueGarmentId()) {
            // show stockrooms that managing bu is
            sc.addCondition("managedByBU", 1, Long.valueOf(ABSSettings
                    .getCurrentBusinessUnit().getID()), 9);
        }

        return sc;
    }

    /**
     * Returns the quality grade for the garment being returned, using the system settings.
     * @param ui UniqueItem
     * @return QualityGrade
     */
    public static QualityGrade determineReturnGrade(UniqueItem ui) {
        return determineReturnGrade(ui, true);
    }

    /**
     * Returns the quality grade for the garment being returned.
     * @param ui UniqueItem
     * @param useSystemSetting whether the system settings decide the grade
     * @return QualityGrade
     */
    public static QualityGrade determineReturnGrade(UniqueItem ui, boolean useSystemSetting) {
        QualityGrade result = null;

        if (useSystemSetting) {
            if (returnToStockSettings.getSsSHOWDEFAULTRETURNGRADE() == 0) {
                result = determineNextGrade(ui);
            } else if (returnToStockSettings.getSsSHOWDEFAULTRETURNGRADE() == 1) {
                result = null;
            }

            if (ui.getStatus().getCode().equals("25")
                    || ((ui.getStatus().getCode().equals("10")) && (returnToStockSettings
                            .getSsCONFIRMPICKNOSCAN() == 1))) {
                result = ui.getUniqueItemFixedInfo().getQualityGrade();
            }
        } else {
            result = ui.getUniqueItemFixedInfo().getQualityGrade();
        }
        return result;
    }

    /**
     * The next quality grade looking at all quality grades.
     * The product default quality grade is used if present, otherwise the grade whose
     * priority is the current priority + 1.
     * If priority cannot be found then the current will be returned.
     * @param ui UniqueItem
     * @return QualityGrade
     */
    public static QualityGrade determineNextGrade(UniqueItem ui) {
        if (ui == null) {
            return null;
        }

        if (ui.getProduct().getDefaultQualityGrade() != null) {
            // return the product default quality grade
            return ui.getProduct().getDefaultQualityGrade();
        }

        QualityGrade currentGrade = ui.getUniqueItemFixedInfo().getQualityGrade();

        if (currentGrade == null) {
            return null;
        }

        QualityGrade grade = null;
        QualityGrade qg;

        for (Iterator<QualityGrade> it = returnToStockSettings.getQualityGrades().iterator(); it.hasNext();) {
            qg = (QualityGrade) it.next();
            if (qg.getPriority() == (currentGrade.getPriority() + 1)) {
                grade = qg;
            }
        }

        if (grade == null) {
            grade = currentGrade; // no other possibility
        }

        return grade;

    }

    /**
     * Check the current status of garment before the return to stock occures.
     * @param ui UniqueItem
     */
    public static void statusValidation(UniqueItem ui) throws ScanException {
        if ((ui != null) && (ui.getStatus() != null) && (ui.getStatus().getCode() != null)
                && (ui.getStatus().getCode().equals("20")
                        || ui.getStatus().getCode().equals("30")
                        || ui.getStatus().getCode().equals("25")
                        || ui.getStatus().getCode().equals("70")
                        || ui.getStatus().getCode().equals("80") || (ui
                        .getStatus().getCode().equals("10") 
                        && returnToStockSettings.hasADVANCEDPICKING() && returnToStockSettings
                        .getSsCONFIRMPICKNOSCAN() == 1))) {
            return;
        }

        // determine the description in proper language.
        String status_descr = "";

        if (ui != null) {
            status_descr = (ui.getStatus().getDescription(ABSSettings.getCurrentLanguage()) == null) ? ui.getStatus()
                    .getFactoryDescription()
                    : ui.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        }
        throw new ScanException(res.getString("msgGarment_not_accepted") + " " + status_descr + " !");
    }

    /**
     * Checks the settings for the disposed garments from the PLPC settings.
     * It's about configuration "AllowReturnToStock" which can have the following values:
     * 1="Exclude special sizes", 2="No" or 3="Yes"
     * @param ui UniqueItem
     * @param plpc ProductListPerCustomer
     * @return int RETURN_AVAILABLE:0, RETURN_NO_NO_SIZE:-3, RETURN_NO_LEASE_CUSTOWNED_BMLEASE_NOALLOWRETURN: -1,
     * RETURN_NO_EXCLUDE_SPECIALSIZE: -2, RETURN_NO_CHARGE_MBYO: -6
     */
    public static int checkPLPC(UniqueItem ui, ProductListPerCustomer plpc) {
        if (plpc == null) {
            if (ui.getSubstituteProduct() != null) {
                return RETURN_AVAILABLE;
            }
            return RETURN_NO_LEASE_CUSTOWNED_BMLEASE_NOALLOWRETURN;
        } else {
            // check if lease items are about to return to stock
            if (((ui.getLeaseWeeks() != null) || ui.isCustomerOwned()) //
                    && (plpc.getBillingMethod() == 5) //
                    && !plpc.isReturnStockAllowed()) {
                return RETURN_NO_LEASE_CUSTOWNED_BMLEASE_NOALLOWRETURN;
            }

            // check if product size should be excluded of return to stock
            if (plpc.getAllowReturnToStock() == 2) { // "No"
                return RETURN_NO_NO_SIZE;
            }

            // check if product size should be excluded of return to stock
            if (plpc.getAllowReturnToStock() == 4) { // "Do not charge MBYO"
                return RETURN_NO_CHARGE_MBYO;
            }

            if (plpc.getAllowReturnToStock() == 1) { // "Exclude special sizes"
                ProductSize ps = (ProductSize) plpc.getSizeDefinition();

                if (ps.isSpecialSize()) {
                    return RETURN_NO_EXCLUDE_SPECIALSIZE;
                }
            }
        }
        return RETURN_AVAILABLE;
    }

    /**
     * Get the PLPC for the UniqueItem.
     * @param ui UniqueItem
     * @return PLPC
     * @throws ServerArchipelException
     */
    public static ProductListPerCustomer getPLPC(UniqueItem ui) throws ServerArchipelException {
        ProductListPerCustomer plpc = null;
        long productID = ui.getProduct().getID();

        // get pack content of this ARpack
        UniqueORPack uniqueORPack = ProxyAppServer.getInstance().getOrsMgr()
                .isORPackContents(true, ui.getID(), true);
        if ((uniqueORPack != null) && (uniqueORPack.getProduct() != null)) {
            productID = uniqueORPack.getProduct().getID();
        }

        if (ui.getFinishingMethod() != null) {
            plpc = ProxyAppServer.getInstance()
                    .getContractMgr()
                    .getProductListPerCustomerAndProductSize(ui.getCustomer().getID(), productID,
                            ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID(),
                            ABSUtil.fromDateToLong(null));
        }

        if (plpc == null) {
            plpc = ProxyAppServer
                    .getInstance()
                    .getContractMgr()
                    .getProductListPerCustomerAndProductSize(ui.getCustomer().getID(), productID,
                            ui.getSizeDefinition().getID(), -1L, ABSUtil.fromDateToLong(null));
        }

        return plpc;
    }

    /**
     * Check out of service for the item, depending on the stockroom restriction for receiving items on stock.
     * Item will not be returned if restriction is 2, if restriction is 3 and the
     * StandardLocation.LocationType!=11, or if restriction is 4 and
     * StandardLocation.LocationType!=11 && StandardLocation.LocationType!=4
     * @param dtoUI DTOUniqueItemReturnToStock
     * @param stockroomId the receiving stockroom
     * @throws ScanException
     */
    public static void checkOOS(DTOUniqueItemReturnToStock dtoUI, long stockroomId) throws ScanException {
        if (!returnToStockSettings.hasPSPOOS()) { // no OOS check
            return;
        }

        UniqueItem ui = dtoUI.getUniqueItem();
        
        QualityGrade returnGrade = ReturnToStockHelper.determineReturnGrade(ui);
        long qualityGradeId = (returnGrade != null) ? returnGrade.getID() : -1L;
        int defaultLocationType = (int)((dtoUI.getStandardLocation() != null) ?
        		dtoUI.getStandardLocation().getLocationType().getID() : -1L);

        boolean isOOS = isOutOfService(ui, stockroomId, qualityGradeId, -1L);

        if (isOOS) {
        	
        	OOSRestriction oosRestriction = getStockRoomOOSRestriction(stockroomId, OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
        	int restriction = (oosRestriction != null) ? (int)oosRestriction.getID() : -1;

            switch (restriction) {
	            case 3:
	
	                if (defaultLocationType != 11) {
	                    throw new ScanException(
	                            res.getString("msgOOSProductsMayBeReturnedToStockInBlockLocation"));
	                }
	                break;
	
	            case 2:
	                throw new ScanException(res.getString("msgOOSProductsMayNotBeReturnedToStock"));
	            case 4:
	
	                if ((defaultLocationType != 11)
	                	&& (defaultLocationType != 4)) {	
	                    throw new ScanException(
	                            res.getString("msgOOSProductsMayNotBeReturnedToStockInBlockOrPickLocation"));
	                }
	                break;
	            default:
	                break;
	        }
        }
    }

    /**
     * Validate the uniqueItem for OOS
     * @param ui
     * @param stockroomId
     * @param qualityGradeId
     * @param sizeId size to check, or the item's own size if not positive
     * @return true if the item is out of service, false otherwise or on error
     */
    public static boolean isOutOfService(UniqueItem ui, long stockroomId, long qualityGradeId, long sizeId) {

    	boolean isOOS = false;

    	try {
            isOOS = ProxyAppServer
                    .getInstance()
                    .getStockRoomMgr()
                    .checkOutOfService(stockroomId, ui.getProduct().getID(),
                    		(sizeId > 0) ? sizeId : ui.getSizeDefinition().getID(),
                            qualityGradeId, null, -1);

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        	isOOS = false;
        }

    	return isOOS;
    }

    /**
     * Retrieve OOS restrictions for OOS action for stockroom.
     * @param stockroomID
     * @param oosActionID
     * @return restriction if stockroom has restrictions, otherwise null
     */
    public static OOSRestriction getStockRoomOOSRestriction(long stockroomID, long oosActionID) {

    	try {
	    	ArrayList<StockroomOOSActions> list = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockroomOOSActions(stockroomID);
	        for (final Iterator<StockroomOOSActions> iterator = list.iterator(); iterator.hasNext();) {
	            final StockroomOOSActions sooa = (StockroomOOSActions) iterator.next();
	
	           if (sooa.getOOSAction().getID() == oosActionID) {
	            	return sooa.getOOSRestriction();
	            }
	        }
    	} catch (Exception ex) {
    		ExceptionHandler.handle(ex);
    	}

    	return null;
    }

    
    /**
     * Validate the plpc settings for the uniqueItem
     * @param ui
     * @throws ScanException
     */
    public static void validatePLPC(UniqueItem ui) throws ScanException {
        if (ui.getCustomer() == null) {
            return; // no plpc for account
        }

        if (ui.getStatus().getCode().equals("25")
                || ((ui.getStatus().getCode().equals("10")) && returnToStockSettings.hasADVANCEDPICKING()
                        && (returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1))) {
            return;
        }

        // check for PLPC configuration "Return to stock allowed"
        ProductListPerCustomer plpc = null;

        try {
            plpc = ReturnToStockHelper.getPLPC(ui);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            throw new ScanException(e.getMessage());
        }

        int result = ReturnToStockHelper.checkPLPC(ui, plpc);

        if (result == RETURN_NO_LEASE_CUSTOWNED_BMLEASE_NOALLOWRETURN) {
            throw new ScanException(res.getString("msgNotAllowToreturnToStockReturnToCustomerAfterIsRag"));
        } else if (result == RETURN_NO_NO_SIZE) {
            throw new ScanException(res.getString("msgCannotBeReturnedToStock"));
        } else if (result == RETURN_NO_CHARGE_MBYO) {
            throw new ScanException(res.getString("msgMBYOCannotBeReturnedToStock"));
        } else if (result == RETURN_NO_EXCLUDE_SPECIALSIZE) {
            throw new ScanException(res.getString("msgProductHasSpecialSizeCannotBeReturnedToStock"));
        }
    }
    
    public static boolean validateUIForReturnToStock(DTOUniqueItemReturnToStock dtoUI, long stockroomId) throws ScanException {
    
        final UniqueItem ui = dtoUI.getUniqueItem();

        //this throws an exception if valid status is not found
        ReturnToStockHelper.statusValidation(ui);

    	validatePLPC(ui);

        if (!ui.getProduct().isRecordPassiveStock()) {
            throw new ScanException(res.getString("msgProductNotStockProduct"));
        }
        
        ReturnToStockHelper.checkOOS(dtoUI, stockroomId);
        
        if (ui.getPoolItem() == 3) {
            throw new ScanException(res.getString("msgProductisAnORPack"));
        }
        boolean itemIsPicked = checkIfItemIsPicked(ui);
        if ((ui.getPoolItem() == 0) && !itemIsPicked) {
                throw new ScanException(res.getString("msgItemNotAcceptedStatusIsStock"));
        }
        
        return true;
        
    }
    
    /**
     * Returns the modifications sorted in the same order as in the combo with modifications for UI
     * @param uniqueitem
     * @return list of modifications
     */
    public static List<UniqueItemModification> getModifications(UniqueItem uniqueitem) {
	     UniqueItemModification modif1 = null;
	     UniqueItemModification modif2 = null;
	     UniqueItemModification modif3 = null;
	     	     
		if ((uniqueitem != null) && (uniqueitem.getAllUniqueItemModifications() != null)
				&& (uniqueitem.getAllUniqueItemModifications().size() > 0)) {

			UniqueItemModification modif = 
				(UniqueItemModification) uniqueitem.getAllUniqueItemModifications().get(0);

			if (modif != null) {

				if (modif.getSequenceNumber() == 1) {
					modif1 = modif;
				}
				if (modif.getSequenceNumber() == 2) {
					modif2 = modif;
				}
				if (modif.getSequenceNumber() == 3) {
					modif3 = modif;
				}
			}

			if (uniqueitem.getAllUniqueItemModifications().size() > 1) {
				modif = (UniqueItemModification) uniqueitem.getAllUniqueItemModifications()
						.get(1);
				if (modif != null) {
					if (modif.getSequenceNumber() == 1) {
						modif1 = modif;
					}
					if (modif.getSequenceNumber() == 2) {
						modif2 = modif;
					}
					if (modif.getSequenceNumber() == 3) {
						modif3 = modif;
					}
				}
			}

			if (uniqueitem.getAllUniqueItemModifications().size() > 2) {
				modif = (UniqueItemModification) uniqueitem.getAllUniqueItemModifications()
						.get(2);
				if (modif != null) {
					if (modif.getSequenceNumber() == 1) {
						modif1 = modif;
					}
					if (modif.getSequenceNumber() == 2) {
						modif2 = modif;
					}
					if (modif.getSequenceNumber() == 3) {
						modif3 = modif;
					}
				}
			}
		}

	    List<UniqueItemModification> modifications = new ArrayList<UniqueItemModification>();
			    
		if (modif1 == null  &&  modif2 == null  &&  modif3 == null)
			return modifications;
		
	    modifications.add(modif1);
	    modifications.add(modif2);
	    modifications.add(modif3);
	    
	    return modifications;
    }

    public static boolean hasUniqueItemEmblems(UniqueItem uniqueitem)
    {
		try
		{		
		    long id = ProxyAppServer.getInstance().getHelperMgr()
					.getIDByCode("UNIQUEITEMEMBLEM", "UNIQUEITEM_LINK_ID", "UNIQUEITEMEMBLEM_ID", 
					Long.valueOf(uniqueitem.getID()));
					
			return (id > 0);
		}
		catch (Exception e)
		{
			return false;
		}
    }

    public static boolean checkEmblems (UniqueItem ui, Frame parentFrame) {

		if (ReturnToStockHelper.hasUniqueItemEmblems(ui)) {
			
			JTextArea textArea = 
					new JTextArea(res.getString("msgDetachEmblems"));
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			textArea.setBackground(null);
			textArea.setSize(300, 300);
			
			int returnVal = JOptionPane.showConfirmDialog(parentFrame, textArea,
					res.getString("msgWarning"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.ERROR_MESSAGE);
			
			return (returnVal == 0);
		}
		
		return true;
		
    }


    /**
     * validate for Rag items
     * @param ui
     * @return if valid
     * @throws ScanException
     */
    public static boolean validateUIForRag(UniqueItem ui) throws ScanException, ServerArchipelException {
    	
    	//this throws an exception if valid status is not found
        ReturnToStockHelper.statusValidation(ui);


        if (ui.getPoolItem() == 3) {
            throw new ScanException(res.getString("msgProductisAnORPack"));
        }
        
        if (checkIfItemIsPicked(ui)) {
            throw new ScanException(res.getString("msgPrductIsPicked"));
        }
        return true;
   }

    
    public static boolean checkIfItemIsPicked(UniqueItem ui) {
    	boolean isStayInStock = 
    		ui.getStay() != null &&
    		ui.getStay().getStayType() == 1 &&
    		ui.getStay().getStayNr() == 10;
    	boolean itemIsPicked =
    		isStayInStock && ("25".equals(ui.getStatus().getCode()) ||
    			("10".equals(ui.getStatus().getCode()) &&
    					returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1  ));
		return itemIsPicked;
    }
    
    /**
     * Check uniqueItem already scanned or if it does not fit the current batch of unique item return to stock
     * @param ui the UI to be scanned
     * @param rows the ui's in the current batch
     * @return true if the uniqueItem may be added to the current batch of unique items return to stock
     */
    public static boolean checkAlreadyScannedItems(UniqueItem ui, List<DTOUniqueItemReturnToStock> rows) {

    	if (rows.isEmpty()) {
			return true;
		}
		
		if (existsInCurrentBatch(ui, rows)) {
			return false;
		}
		
		// first pool=1, nonpool=2, none picked=0
		UniqueItem firstScannedItem = ((DTOUniqueItemReturnToStock)rows.get(0)).getUniqueItem();

		// check other items except the first if picked yes or no!!
		if (firstScannedItem.getPoolItem() == 0 && ui.getPoolItem() != 0) {
			JOptionPane.showMessageDialog(null, res.getString("msgErrorAcceptOnlyPickedItems"), res.getString("msgError"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (firstScannedItem.getPoolItem() == 1 && ui.getPoolItem() != 1) {
			JOptionPane.showMessageDialog(null, res.getString("msgErrorAcceptOnlyPoolItems"), res.getString("msgError"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (firstScannedItem.getPoolItem() == 2 && ui.getPoolItem() != 2) {
			JOptionPane.showMessageDialog(null, res.getString("msgErrorAcceptOnlyGarments"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
    	
    }
    
    /**
     * Check scanned item exists in current batch of return to stock
     * @param ui uninqueItem toBeScanned
     * @param rows the uniqueItems within the current batch
     * @return true if exists in current batch
     */
    public static boolean existsInCurrentBatch(UniqueItem ui, List<DTOUniqueItemReturnToStock> rows) {
    	
		for (final DTOUniqueItemReturnToStock row : rows) {
			if (row.getUniqueItem().getID() == ui.getID()) {
				JOptionPane.showMessageDialog(null, res.getString("msgAlreadyScanned"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
				return true;
			}
		}
		
		return false;
    	
    }

    /**
     * Returns the stockroom id of the batch screen
     * @param parentPresentationObject the parent screen
     * @return the stockroom id, or -1 if the parent is not a batch screen
     */
    public static long getStockroomId(JABSPresentationObject parentPresentationObject) {
    	
    	if (parentPresentationObject instanceof JReturnToStockOrRagInBatch) {
			return ((JReturnToStockOrRagInBatch)parentPresentationObject)
					.getStockroomId();
    	}

    	return -1;
    }
    
    // radio button model for the actions to take on return to stock
    public static class ActionModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");

        public ActionModel() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = ReturnToStockHelper.ACTION_NO_ACTION;
            optionText[0] = res.getString("lblNo_action");
            optionValues[1] = ReturnToStockHelper.ACTION_DECREASE_MAX_INVENTORY;
            optionText[1] = res.getString("lblDecrease_max");
            optionValues[2] = ReturnToStockHelper.ACTION_CREATE_WO_REPLACEMENT;
            optionText[2] = res.getString("lblGenerate_wo");

        }
    }
}
