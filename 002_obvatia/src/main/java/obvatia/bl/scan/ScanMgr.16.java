package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDModification;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDRepairTypesPerBU;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@Service @AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr
{
    private transient IPDUniqueItem pdUniqueItem;
    private transient IPDDistributionPoint pdDistributionPoint;
    private transient IPDCustomer pdCustomer;
    private transient IPDScan pdScan;
    private transient IPDUniqueItemFlag pdUniqueItemFlag;
    private transient IPDAutomaticFlag pdAutomaticFlag;
    private transient IPDRepairHistory pdRepairHistory;
    private transient IPDRepairType pdRepairType;
    private transient IPDRepairTypesPerBU pdRepairTypesPerBU;
    private transient IPDWorkOrder pdWorkOrder;
    private transient IPDWorkOrderLine pdWorkOrderLine;
    private transient IPDLabelLayout pdLabelLayout;
    private transient IPDStockRoomLocation pdStockRoomLocation;
    private transient IPDDepartment pdDepartment;
    private transient IPDCurrency pdCurrency;
    private transient IPDUniqueBundle pdUniqueBundle;
    private transient IPDModification pdModification;

	
	@AbsTransactional(doCommit=true)
	public List<AutomaticFlag> getGeneralOrPlantSpecificAutomaticFlags(SelectionCriteria sc) throws ServerArchipelException 
	{
		return this.pdAutomaticFlag.getGeneralOrPlantSpecificAutomaticFlags(sc);
	}

	@AbsTransactional(doCommit=true)
	public int treatmentCheckNeeded(int dialogType, UniqueItemScanInfo uisi) throws ServerArchipelException
	{
        return this.getScanProcedures().treatmentCheckNeeded(dialogType, uisi);
	}
	
    public TreatmentScan getTreatmentScanInfo(long scanID) throws ServerArchipelException
    {
        return this.pdScan.getTreatmentScanInfo(scanID);
    }

    public ArrayList getTreatmentScanCharacteristics(long treatmentScanID) throws ServerArchipelException
    {
        return this.pdScan.getTreatmentScanCharacteristics(treatmentScanID);
    }
    
    
    public Flag getAutoFlag(int type) throws ServerArchipelException
    {
    	int ret = -1;
    	// Falls back to plant -1 when there is no session, business unit or plant.
    	return AppServer.getInstance().getAutoFlag(type, (this.getSession() == null || this.getSession().getCurrentBusinessUnit() == null || this.getSession().getCurrentBusinessUnit().getPlant() == null ? -1L : this.getSession().getCurrentBusinessUnit().getPlant().getID()));
    }

    public ArrayList getScanHistory(long uniqueItemID, int rowCount) throws ServerArchipelException
    {
        return this.pdScan.getScanHistory(uniqueItemID, rowCount);
    }   

    public ArrayList getAllTreatmentTypesForUniqueItem(long uniqueItemID) throws ServerArchipelException
    {
        return this.pdUniqueItemFlag.getAllTreatmentTypesForUniqueItem(uniqueItemID);
    }
    
	@AbsTransactional(throwToCaller=ScanException.class)
	public UniqueItemScanInfo getUniqueItemInfoForScanQuickAssembleORS(String IDCode, UniqueItemScanInfo uniqueItemScanInfoFirst, int scanType, boolean sameIDCode) throws ServerArchipelException, ScanException 
	{ 
		return this.getScanProcedures().getUniqueItemInfoForScanQuickAssembleORS(IDCode,uniqueItemScanInfoFirst,scanType,sameIDCode);
	}
	   
	public ArrayList getRepairTypesForCombo(int categ) throws ServerArchipelException
	{
		return this.pdRepairType.getCollectionForCombo(categ);
	}
	
	public ArrayList getModChargesForCombo(int selection) throws ServerArchipelException
	{
		// Category 3 is the modification charge category passed to the combo lookup.
		return this.pdRepairType.getCollectionForCombo(3,selection);
	}

	public ArrayList getAllVarServHistoryForUniqueItem(long uID) throws ServerArchipelException
	{
		return this.pdRepairHistory.getAllVarServHistoryForUniqueItem(uID);
	}
	
	/**
	 * loads the full contents of non-pool item or data for pool-item for a pool-pack
	 */
	public PersistentObject getUniqueItemORPackContents(String idCodeStr) throws ServerArchipelException
    {
    	long itemID = -1;

    	// -1 means no item matched the code. In that case a localized "not found" exception is
    	// thrown instead of returning null.
    	itemID = this.pdUniqueItem.getUniqueItemID(idCodeStr, false, false, true, true, -1L, true); 
    	
        if(itemID != -1)	
		{
        	UniqueItem uniqueItem = scanService.getUniqueItem(itemID);
			// Fills in the stock room location, filtered by the item's product when one is known,
			// plus the currency and bundle, so the caller receives a fully loaded item.
			if(uniqueItem.getUniqueItemFixedInfo() != null)
			{
				if(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null)
				{
					SelectionCriteria sc = new SelectionCriteria();
			        sc.addCondition("stockRoomLocation", 1, uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(), 9);
			        if(uniqueItem.getProduct() != null) sc.addCondition("product", 1, uniqueItem.getProduct().getID(), 9);
			        pdStockRoomLocation.loadStockRoomLocation(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation(), sc);
				}
				if(uniqueItem.getUniqueItemFixedInfo().getCurrency() != null)
				{
					pdCurrency.loadInfo(uniqueItem.getUniqueItemFixedInfo().getCurrency());
				}
			}
			if(uniqueItem.getUniqueBundle() != null)
			{
				this.pdUniqueBundle.loadInfo(uniqueItem.getUniqueBundle());
			}
			return uniqueItem;
		}
		throw new ServerArchipelException(getResourceBundle().getString("ID_Code")+ " "+idCodeStr + " "+ getResourceBundle().getString("msghas_not_been_found_"), "");
    }

	public ArrayList loadRepairTypes(boolean customerOwned, long customerID) throws ServerArchipelException
	{
		return this.pdRepairTypesPerBU.loadRepairTypes(customerOwned,customerID);
	}
	
	@AbsTransactional(doCommit=true)
	public int withdrawalFromOutscanSortBatch(String idCode) throws ServerArchipelException
	{
		// 5 is the undo mode passed for a withdrawal.
		return this.getScanProcedures().undoOutscanSortBatch(idCode, 5);
	}
	
	public ArrayList getModificationFlag(ArrayList modifications) throws ServerArchipelException
	{
		return this.pdModification.getModificationFlag(modifications);
	}
	
	@AbsTransactional(doCommit=true)	
	public void updateNoChargeLoss(long wearerInventoryID ) throws ServerArchipelException
	{
		this.pdUniqueItem.updateNoChargeLoss(wearerInventoryID);
	}

	public long validateChipCodeForIssuebagContentsScan(String IDCode) throws ServerArchipelException
	{
		// Requires a session with a current business unit.
		return this.pdUniqueItem.validateChipCodeForIssuebagContentsScan(getSession().getCurrentBusinessUnit().getID(), IDCode);
	}
	
	@AbsTransactional(doCommit=true)	
	public void processChipCodeForIssuebagContentsScan(long uniqueItemID, String idCode, WearerInventory wi) throws ServerArchipelException
	{
		this.getScanProcedures().processChipCodeForIssuebagContentsScan(uniqueItemID, idCode, wi);
	}	

	public ArrayList getGarmentsPerWearer(SelectionCriteria sc, boolean inCircGarments, boolean unique, boolean nonUnique) throws ServerArchipelException
	{
		ArrayList garmentsPerWearer = new ArrayList();
		
		// A null selection yields an empty list rather than an error.
		if(sc == null)
		{
			return garmentsPerWearer;
		}
		
		// In-circulation mode drops the product and size filters before querying. The remaining
		// conditions are copied to sc1 so they can be added back to sc after the unique-item
		// query, which may consume or alter sc, and before the non-unique query.
		if(inCircGarments)
		{
			SelectionCriteria.ConditionObject co = sc.getConditionForField("productID");
			if(sc != null && co != null)
			{
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("sizeID");
			if(sc != null && co != null)
			{
				sc.removeCondition(co);
			}
			// copy of the conditions, added again to sc after the unique item selection
			SelectionCriteria sc1 = new SelectionCriteria();
			Iterator it = sc.getConditions().iterator();
			while(it.hasNext())
			    sc1.addCondition((SelectionCriteria.ConditionObject)it.next());
			if(unique)
			{
				//select for unique items
				ArrayList uniqueItems = dynamicGetCollectionUnique(sc);
				if(uniqueItems != null)
				{
					garmentsPerWearer.addAll(uniqueItems);
				}
				it = sc1.getConditions().iterator();
				while(it.hasNext())
			    sc.addCondition((SelectionCriteria.ConditionObject)it.next());
			}
			if (nonUnique)
			{
				//select for nonUnique items
				ArrayList nonUniqueItems = dynamicGetCollectionNonUnique(sc);
				if(nonUniqueItems != null)
				{
					garmentsPerWearer.addAll(nonUniqueItems);
				}
			}
		}
		else
		{		
			// Rag items are selected without the wearer inventory filter.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("wearerInventoryID");
			if(sc != null && co != null)
			{
				sc.removeCondition(co);
			}
			//ragitems
			ArrayList ragItems = dynamicGetCollectionRags(sc);
			if(ragItems != null)
			{
				garmentsPerWearer.addAll(ragItems);
			}
		}
						
		return garmentsPerWearer;
	}
	
	   public ArrayList dynamicGetCollectionUnique(SelectionCriteria sc) throws ServerArchipelException
	    {

	        return this.pdUniqueItem.dynamicGetCollectionUnique(sc);
	    }
	    
	    public ArrayList dynamicGetCollectionNonUnique(SelectionCriteria sc) throws ServerArchipelException
	    {
	        
	        return this.pdUniqueItem.dynamicGetCollectionNonUnique(sc);
	    }
	   
	    public ArrayList dynamicGetCollectionRags(SelectionCriteria sc) throws ServerArchipelException
	    {
	        
	        return this.pdUniqueItem.dynamicGetCollectionRags(sc);
	    }
	    
	    public ArrayList<FinalInspectionScannedItem> getMissingUniqueItemsForFinalInspection(
	    		ArrayList<Long> scannedIds, long wearerId, long outRouteId, long outRouteDateL) throws ServerArchipelException
	    {
			Date outRouteDate = ABSUtil.fromLongToDate(outRouteDateL);
	    	return this.pdUniqueItem.getMissingUniqueItemsForFinalInspection(scannedIds, wearerId, outRouteId, outRouteDate);
	    }
	    
	    public FinalInspectionScannedItem getUniqueItemInfoForFinalInspection(String IDCode, long businessUnitId) throws ServerArchipelException
	    {
	    	return this.pdUniqueItem.getUniqueItemInfoForFinalInspection(IDCode, businessUnitId);
	    }
	    
	    public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wiID, boolean selectionOnDate, Boolean free) throws ServerArchipelException
	    {
	    	return this.pdScan.getNoOfUniqueItemNonPoolForBothReplacementFlag(wiID, selectionOnDate,free);
	    }
    
	    /**
	     * Processes list of ids for issuing
	     * @return ArrayList<MultiReadDirectIssuePoolBatchContents>
	     * @throws ServerArchipelException
	     */
	    @AbsTransactional(doCommit=true)
	    public ArrayList<MultiReadDirectIssuePoolBatchContents> processIDCodes(long customerID, long workOrderID, long workorderLineID, 
				long productID, long sizeID, long finishingMethodID, long reasoncodeID,
				long wolrGradeID, long issuedGradeID, LabelLayout codeLabelLayout,
				long endDateRent, boolean isCustomerOwnedStock, boolean isCustomerRelatedStock,
				boolean itemWillBeSold, ArrayList<String> idCodesList, boolean isDirectIssue, boolean isUniqueStock, boolean validate,
				boolean process, PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException
	    {
	    	ArrayList<MultiReadDirectIssuePoolBatchContents> validated = new ArrayList<MultiReadDirectIssuePoolBatchContents>();

	    	// Reused across iterations. It stays null when validate is false, and the process
	    	// condition relies on that.
	    	MultiReadDirectIssuePoolBatchContents validatedItem = null;
	    	
			LabelLayout theCodeLabelLayout = codeLabelLayout;
			LabelLayout theNameLabelLayout = pdLabelLayout.getDefaultLabelLayout(2);

	    	WorkOrderLine workOrderLine = null;
			WorkOrder workOrder = null;
			
			workOrderLine = new WorkOrderLine(workorderLineID);
			workOrder = new WorkOrder(workOrderID);
			
			// The work order line is locked before it is loaded. This serialises concurrent issues
			// against the same line within this committing transaction.
			pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
			
			pdWorkOrderLine.loadInfo(workOrderLine);
			pdWorkOrder.load(workOrder);
			workOrderLine.setWorkOrder(workOrder);
			

			if (workOrder.getDistributionPoint() != null)
			{
				pdDistributionPoint.loadInfo(workOrder.getDistributionPoint());
				pdDepartment.loadInfo(workOrder.getDistributionPoint().getDepartment());

			}

			// Code label layout precedence: the argument, then the work order customer's layout,
			// then default layout type 1.
			if (theCodeLabelLayout == null && workOrder.getCustomer() != null)
			{
				pdCustomer.load(workOrder.getCustomer());
				if (workOrder.getCustomer().getCodeLabelLayout() != null)
				{
					theCodeLabelLayout = workOrder.getCustomer().getCodeLabelLayout();
				}
			}
			
			if (theCodeLabelLayout == null)
			{
				theCodeLabelLayout = pdLabelLayout.getDefaultLabelLayout(1);
			}

			// no code label layout when labels for multi-read issue are set
			if(theCodeLabelLayout != null)
			{
				int labelsForMultiRead = 0;
				try 
				{
					labelsForMultiRead = AppServer.getIntSettingValue("LABELSFORMULTIREADISSUE");
				} 
				catch (Exception e) 
				{
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
				if (labelsForMultiRead > 0)
				{
					theCodeLabelLayout = null;
				}
			}

			for (String IDCode : idCodesList)
			{
				long uniqueItemID = -1;
				uniqueItemID = this.pdUniqueItem.getUniqueItemID(IDCode);
				
				UniqueItem uniqueItem = null;
				if (uniqueItemID != -1)
				{
					// A unique item found without a non-pool record is treated as a pool item.
					if (this.pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID))
					{
						uniqueItem = new UniqueItemNonPool(uniqueItemID);
					}
					else
					{
						uniqueItem = new UniqueItemPool(uniqueItemID);
					}

					pdUniqueItem.loadInfo(uniqueItem);
					pdUniqueItem.loadInfoForIssue(uniqueItem);
				}
				if (validate)
				{
					validatedItem = new MultiReadDirectIssuePoolBatchContents();
					
					validatedItem.setIDCode(IDCode);
					// Direct issue and non-unique stock look the code up across all business units
					// (-1). Unique stock restricts the lookup to the session's current business
					// unit.
					boolean uniqueItemExists = uniqueItemExists(IDCode, (isDirectIssue || !isUniqueStock) ? -1L : this.getSession().getCurrentBusinessUnit().getID());
					// The meaning of "exists" flips with the stock type. Unique stock needs the
					// code to exist already. Direct issue and pool stock need it to be new, so an
					// existing code fails with IDCodeAlreadyExists.
					validatedItem.setValidatedOK(isUniqueStock ? uniqueItemExists : !uniqueItemExists);
					if (!validatedItem.isValidatedOK())
					{
						if(isDirectIssue || !isUniqueStock)
						{
							validatedItem.setErrorMessage("IDCodeAlreadyExists");
						}
						else //for unique stock items
						{
							validatedItem.setErrorMessage("IDCodeDoesNotExist");
						}
					}
					// The detailed checks run only for an existing code that is still valid, so
					// uniqueItem was loaded above. Each check after the status test runs only
					// while the item is still valid, so the first failure's message is the one
					// reported. The size and product checks are the exception: they overwrite any
					// earlier message.
					if (uniqueItemExists && validatedItem.isValidatedOK())
					{
						long statusIDStock = AppServer.getInstance().getStatusID("UI", "10", this.getSession().getLocale());

						String statusDescription = null;
						try
						{
							// The status text is looked up in the current language first. If that
							// lookup fails or returns nothing, the language-neutral factory
							// description is used instead. Both lookups swallow their errors, so
							// the description may end up null.
							statusDescription = (String)HelperService.getObjectByCode("status_desc",
									"description", 2,new String[]{"status_id","language_id"},new Object[]{uniqueItem.getStatus().getID(),this.getSession().getCurrentLanguage().getID()});		
						}
						catch (ServerArchipelException e)
						{
							//status_desc has not been filled 
						}

						if(statusDescription == null) //take description from status table
						{
							try
							{
								statusDescription = (String)HelperService.getObjectByCode("status",
										"factorydescription", 1,new String[]{"status_id"},new Object[]{uniqueItem.getStatus().getID()});		
							}
							catch (ServerArchipelException e)
							{
							}
						}

						// Only items whose status matches the stock status code "10" for the "UI"
						// type can be issued. The status text is attached so the caller can show
						// the item's actual status.
						if (uniqueItem.getStatus().getID() !=  statusIDStock)
						{
							validatedItem.setValidatedOK(false);
							validatedItem.setErrorMessage("GarmentNOTAcceptedStatusIs");
							validatedItem.setStatusDescription(statusDescription);

						}
						// work order no customer 
						if (workOrder.getCustomer() == null && uniqueItem.isCustomerOwned() && validatedItem.isValidatedOK())
						{
							validatedItem.setValidatedOK(false);
							validatedItem.setErrorMessage("NotAllowedCustOwnedAsGeneralPool");
						}
						// work order customer
						if (workOrder.getCustomer() != null && validatedItem.isValidatedOK())
						{
							//Checking for Customer Ownership

							long woCustomerID = workOrder.getCustomer().getID();
							long billToCustomerID = workOrder.getCustomer().getDebtor().getID();
							long masterAccountID = workOrder.getCustomer().getMasterAccount().getID();
							// A customer-owned item is accepted only when its owner is the work
							// order's customer, that customer's debtor, or its master account. An
							// owned item with no customer set passes this check.
							if(uniqueItem.isCustomerOwned() && (uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getID() != woCustomerID  && uniqueItem.getCustomer().getID() != billToCustomerID
									&& uniqueItem.getCustomer().getID() != masterAccountID ))
							{
								validatedItem.setValidatedOK(false);
								validatedItem.setErrorMessage("GarmentNOTAcceptedIsOwnedByOtherCust");

							}

							if (uniqueItem.getRelatedCustomer() != null && uniqueItem.getRelatedCustomer().getID() != woCustomerID
									&& uniqueItem.getRelatedCustomer().getID() != billToCustomerID
									&& uniqueItem.getRelatedCustomer().getID() != masterAccountID && validatedItem.isValidatedOK())
							{
								validatedItem.setValidatedOK(false);
								validatedItem.setErrorMessage("GarmentNOTRelatedToAnotherCust");

							}

						}else if (validatedItem.isValidatedOK())
						{
							if (uniqueItem.getRelatedCustomer() != null)
							{
								validatedItem.setValidatedOK(false);
								validatedItem.setErrorMessage("GarmentCustRelatedAndWOGeneralPool");

							}
							if(uniqueItem.getLeaseWeeks() != null && validatedItem.isValidatedOK()){
								validatedItem.setValidatedOK(false);
								validatedItem.setErrorMessage("ItemIsLeaseIssueToCustRelatedWO");
							}
						}				

						if(uniqueItem.getSizeDefinition() != null && workOrderLine.getSizeDefinition() != null && uniqueItem.getSizeDefinition().getID() != workOrderLine.getSizeDefinition().getID())
						{
							validatedItem.setValidatedOK(false);
							validatedItem.setErrorMessage("GarmentNotAcceptedDifferentSize");					
						}

						if(uniqueItem.getProduct() != null && workOrderLine.getProduct() != null && uniqueItem.getProduct().getID() != workOrderLine.getProduct().getID())
						{
							validatedItem.setValidatedOK(false);
							validatedItem.setErrorMessage("GarmentNotAcceptedDifferentProduct");
						}
					}
					validated.add(validatedItem);
				}
				
				// Items run through issuePoolItem when process is set and either validation is off
				// or this item passed it. With validate off, every code in the list is issued,
				// whether or not a unique item was found for it.
				if (process && (!validate || validatedItem != null && validatedItem.isValidatedOK()))
				{
					scanService.issuePoolItem(false, true, isDirectIssue, false, 1, 
							workOrderID, workorderLineID, customerID, 
							productID, sizeID, finishingMethodID, reasoncodeID,
							wolrGradeID,  issuedGradeID, 
							IDCode, (theCodeLabelLayout != null ? theCodeLabelLayout.getID() : -1),
							(theNameLabelLayout != null ? theNameLabelLayout.getID() : -1), null,
							endDateRent, isCustomerOwnedStock, isCustomerRelatedStock, 
							uniqueItemID, 
							purchaseOrderLine != null && purchaseOrderLine.getID() > 0,
							false, 0,false,
							-1, null, itemWillBeSold,null, 0, isUniqueStock, 
							workOrder, workOrderLine,-1L, -1, false,
							null, 0, 
							(purchaseOrderLine != null && purchaseOrderLine.getID() > 0 ? purchaseOrderLine.getID() : -1),
							null, null, -999, null
							);
				}
			}
			return validated;
	    }
}
