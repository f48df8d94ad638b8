package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.session.AppServer;
import obvatia.cache.UniqueItemScanInfoMultiReadCache;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResValSchemePerPLPCReasonCode;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SessionCache;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {

	private IPDUniqueItem pdUniqueItem;

	private IPDUniqueItemNonPool pdUniqueItemNonPool;

	private IPDWearerInventory pdWearerInventory;

    private IPDCustomer pdCustomer;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    private IPDRepairHistory pdRepairHistory;

    private IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;

    private IPDRepairType pdRepairType;

    private IPDProduct pdProduct;

    private IPDWorkOrder pdWorkOrder;
    
    private IPDResidualValueScheme pdResidualValueScheme;

    private IPDModification pdModification;


	public UniqueItem getUniqueItemForReplace(long itemID) throws ServerArchipelException {
		// Only items that have a non-pool record can be replaced; anything else is treated as a
		// pool item and rejected.
		if(!pdUniqueItem.uniqueItemNonPoolExists(itemID)) {
			throw new ServerArchipelException("Cannot replace a pool item!", "Cannot replace a pool item!");
		}
		UniqueItemNonPool uniqueItemNonPool = new UniqueItemNonPool(itemID);
		pdUniqueItem.load(uniqueItemNonPool);
		Timestamp timeStamp = uniqueItemNonPool.getTimestamp();
		// The non-pool load overwrites the timestamp read from the base unique item load, so it is
		// saved first and restored after; the returned item keeps the base record's timestamp.
		pdUniqueItemNonPool.load(uniqueItemNonPool);
		uniqueItemNonPool.setTimestamp(timeStamp);
		
		return uniqueItemNonPool;
	}
	
	public WorkOrder checkPushOrder(long uiID, long workOrderID) throws ServerArchipelException{
		try{
			WorkOrder wo = pdWorkOrder.checkPushOrder(uiID);
			if (wo == null){
				return null;
			}
		
			// A workOrderID of -1 means no work order is expected, so any push order found for the
			// item is returned; otherwise the item must belong to that exact work order.
			if (workOrderID != -1 && wo.getID() != workOrderID){
				throw new ServerArchipelException(getResourceBundle().getString("msgItemsBelongsToDifferentWO1") + wo.getWorkOrderNumber() + getResourceBundle().getString("msgItemsBelongsToDifferentWO2"), getResourceBundle().getString("msgItemsBelongsToDifferentWO1") + wo.getWorkOrderNumber() + getResourceBundle().getString("msgItemsBelongsToDifferentWO2"));
			}
		
			return wo;
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		
		return null;
	}
	
	/**
	 * <p>
	 * Method to process multiple read scans, each item in its own transaction.
	 * @param uniqueItemIDs
	 * @param scanType
	 * @param scanFlags
	 * @param accept
	 * @param scanDateL
	 * @return
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	public UniqueItemScanInfoMultiRead[] processMultiReadScansWithinTrans(long[] uniqueItemIDs, int scanType, ArrayList scanFlags, boolean accept, long scanDateL)
	throws ServerArchipelException, ScanException {
		UniqueItemScanInfoMultiRead[] itemsToReturn = null;
		// A null or empty ID array returns null rather than an empty array.
		if(uniqueItemIDs != null && uniqueItemIDs.length != 0) {
			itemsToReturn = new UniqueItemScanInfoMultiRead[uniqueItemIDs.length];
		}
		else {
			return itemsToReturn;
		}
		Date scanDate = ABSUtil.fromLongToDate(scanDateL);
        UniqueItemScanInfoMultiRead item = null;
        // The cache is kept per session under ScanMgr's key, so it is shared with whatever filled
        // it there; a fresh empty cache is the default.
        UniqueItemScanInfoMultiReadCache uismrCache = (UniqueItemScanInfoMultiReadCache)(SessionCache.getSessionVariable(ScanMgr.class, "uismrCache", new UniqueItemScanInfoMultiReadCache()));
		for(int i = 0; i < uniqueItemIDs.length; i ++) {
            // Get the item from the session cache
            item = (UniqueItemScanInfoMultiRead)(uismrCache.get(new UniqueItemScanInfoMultiRead(uniqueItemIDs[i])));
			((Object[])itemsToReturn)[i] = processOneItemMultiRead(item, scanType, scanFlags, accept, scanDate);
		}
		return itemsToReturn;
	}

    /**
     * Method that processes
     * a unique item scan
     * for a scan item passed in.
     *
     */
    public UniqueItemScanInfoMultiReadProcessed processOneItemMultiRead(UniqueItemScanInfoMultiRead item, int scanType, ArrayList scanFlags,
     boolean accept, Date scanDate) throws ServerArchipelException {
        // Items not found in the session cache come back as null entries in the result array
        // rather than stopping the batch.
        if(item == null) return null;
        UniqueItemScanInfoMultiReadProcessed uisim = null;
        String processingMessage = null;
        try {
            // Each item is committed or rolled back on its own, so one failing scan does not undo
            // the items processed before it in the same batch.
            getScanProcedures().processScan(item.getId(), scanFlags, scanType, accept, null, 
                scanDate, -1L, -1L, -1, -1L, null, -1L, null, -1L, null, null, 0, -1, -1, -1);
            Transaction.commit();
            //this says no message
            //that the scan has been
            //executed without errors
            processingMessage = null;
        }
        catch(Exception e) {
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            //return possible errormessage if present
            processingMessage = 
                (e.getMessage() == null || e.getMessage().trim().equals( "") ? "Error" : e.getMessage());
        }
        uisim = UniqueItemScanInfoMultiReadProcessed.createNewUniqueItemScanInfoMultiReadProcessed(item, processingMessage);
        return uisim;
    }

    
    public void updateUniqueItemAndStockInfo(UniqueItem uniqueItem) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		UniqueItem oldUniqueItem = null;
		// Check if residual value history is used
		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");
	    // The modification count is read before the item is stored, so it reflects the database
	    // state prior to this update.
	    long noOfExistingModifications = pdUniqueItem.getNoOfExistingModifications(uniqueItem.getID());
		if (uniqueItem instanceof UniqueItemNonPool) {
			oldUniqueItem = new UniqueItemNonPool(uniqueItem.getID());
		}
		else if (uniqueItem instanceof UniqueItemPool) {
			oldUniqueItem = new UniqueItemPool(uniqueItem.getID());
		}
		else {
			return;
		}
		try {
			// The old state is reloaded from the database to compare ownership, the free-extra
			// flag and modifications against the incoming item.
			pdUniqueItem.load(oldUniqueItem);
			if (oldUniqueItem instanceof UniqueItemNonPool) {
				pdUniqueItemNonPool.load((UniqueItemNonPool)oldUniqueItem);
			}
		}
		catch(NoDataFoundException ndfe) {
			throw new ServerArchipelException(getResourceBundle().getString("msgUniqueItemNotFound"));
		}

		ResidualValueScheme rvs = null;

		// Becoming customer owned ends full rent today; returning from customer owned reopens it,
		// using the customer's end date when one is found and the maximum date otherwise.
		if (uniqueItem.isCustomerOwned() && !oldUniqueItem.isCustomerOwned()) {
			uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(today);
		}
		else if (!uniqueItem.isCustomerOwned() && oldUniqueItem.isCustomerOwned()) {
			Date endDateFullRent = ABSUtil.getABSMaxDate();
            if (uniqueItem.getCustomer() != null) {
                ArrayList returned = getEndDateFullRent(uniqueItem.getCustomer().getID(), today, uniqueItem);
                // The helper must return exactly [end date, residual value scheme]; any other
                // result falls back to the maximum date and no scheme.
                if (returned != null && returned.size() == 2) {
                    endDateFullRent = (Date) returned.get(0);
                    rvs = (ResidualValueScheme) returned.get(1);
                }
                else {
                    endDateFullRent = ABSUtil.getABSMaxDate();
                    rvs = null;
                }
            }
			uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(endDateFullRent);
		}

		boolean wasFreeExtra = false;
		boolean isFreeExtra = false;
		if (uniqueItem instanceof UniqueItemNonPool) {
			wasFreeExtra = ((UniqueItemNonPool)oldUniqueItem).isFreeExtraGarment();
			isFreeExtra = ((UniqueItemNonPool)uniqueItem).isFreeExtraGarment();
			// Check whether the free of charge flag should be removed
			if (uniqueItem.getAllUniqueItemFlags() != null && wasFreeExtra && !isFreeExtra) {
				// Plant -1 is used when the session has no business unit or plant.
				Flag flagFreeOfCharge = AppServer.getInstance().getAutoFlag(5, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
				if (flagFreeOfCharge != null) {
					// Get free of charge flag
					UniqueItemFlag uif = null;
					boolean found = false;
					Iterator it = uniqueItem.getAllUniqueItemFlags().iterator();
					while (it.hasNext() && !found) {
						uif = (UniqueItemFlag)it.next();
						if (uif.getID() == flagFreeOfCharge.getID()) {
							found = true;
							// Set status changed to deleted
							uif.setDbFlag('D');
						}
					}
				}
			}
		}
		
		pdUniqueItem.store(uniqueItem);
		pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1L);
		long stockQuantityID = updateStockWhenChangingUniqueItem(uniqueItem, oldUniqueItem);
		// Modifications and stock are stored here only when the stock update returned -1.
		if(stockQuantityID == -1) {
			pdUniqueItem.storeAllModificationsUpdateStock(uniqueItem, uniqueItem.getAllUniqueItemModifications(), noOfExistingModifications);
		}
		
		if (!uniqueItem.isCustomerOwned() && oldUniqueItem.isCustomerOwned()
			&& uniqueItem.getUniqueItemFixedInfo().getReasonCode().isChargeResidualValue() && uniqueItem.getCustomer() != null) {
			ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue
				(new Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
				 uniqueItem.getFinishingMethod() == null ? -1 : uniqueItem.getFinishingMethod().getID());
			if(plpc != null) {
				// A scheme found while computing the end date takes precedence over the product
				// list's own scheme.
				if(rvs == null) {
					rvs = plpc.getResidualValueScheme();
				}
				pdResidualValueScheme.load(rvs);
			}
			IPricesPDHelper pdPrices = (IPricesPDHelper)Main.getBean(PricesPDHelper.class);
			ArrayList prices = pdPrices.getAllActivePriceLists(uniqueItem.getCustomer(), 3, today, true);
			ProductListPerCustomer dummyPlpc = new ProductListPerCustomer();
			dummyPlpc.setCustomerID(uniqueItem.getCustomer().getID());
			dummyPlpc.setProduct(uniqueItem.getProduct());
			dummyPlpc.setSizeDefinition(uniqueItem.getSizeDefinition());
			GenericPrice price = pdPrices.findPrice(3, prices, dummyPlpc, today);
			// Also calculate the residual value
			uniqueItem.getCustomer().setCurrency(pdCustomer.getCustomerCurrency(uniqueItem.getCustomer().getID()));
			int normLifeTime = 0;
			double calculatedPercentage = 0;
			ArrayList normValueAndResValue = null;
			// Without a scheme the norm lifetime and percentage stay 0.
			if(rvs != null) {
				normValueAndResValue = rvs.determineResidualValue(today, uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue(),
					uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), uniqueItem.getWashesTotal());
				normLifeTime = ((Integer)normValueAndResValue.get(0)).intValue();
				calculatedPercentage = ((Double)normValueAndResValue.get(1)).doubleValue();
			}
			OutOfCirculationHistory history = getScanProcedures().makeOutOfCirculationHistory(getSession(), uniqueItem, null, calculatedPercentage, calculatedPercentage,
				normLifeTime, price, uniqueItem.getSizeDefinition(), false, uniqueItem.getPoolItem()==1, 0, null, null);
			// For calculation basis 3 with the residual value history module, the amount and
			// theoretical percentage are recomputed from actual weeks in use; without the module
			// the amount is always zeroed.
			if (hasResidualValueHistory && rvs != null && rvs.getCalculationBasis() == 3) {
				normValueAndResValue = getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem, price != null ? price.getPrice() : 0, null, true);
				history.setTheoreticalPercentage(((Double)normValueAndResValue.get(1)).doubleValue());
				history.setAmount(((Double)normValueAndResValue.get(0)).doubleValue());
			}
			if (!hasResidualValueHistory) {
				history.setAmount(0d);
			}
			history.setStatus(0);
			createResidualValueHistory(uniqueItem, today, rvs, calculatedPercentage, history, 6);
		}

		if (uniqueItem.isCustomerOwned() && !oldUniqueItem.isCustomerOwned() 
			&& uniqueItem.getUniqueItemFixedInfo().getReasonCode().isChargeResidualValue() && uniqueItem.getCustomer() != null) {
			ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue
				(new Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
				 uniqueItem.getFinishingMethod() == null ? -1 : uniqueItem.getFinishingMethod().getID());
			if(plpc != null) {
				rvs = null;
				boolean isBNLCustomer = false;
				try {
					isBNLCustomer = (CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()));
				}
				catch(Exception e) {
					ExceptionHandlerServer.addToLog(e.getMessage());
				}
				// Only for the BNL company is a scheme looked up per product-list entry and reason
				// code; otherwise, or if none is configured, the product list's scheme is used.
				if(isBNLCustomer) {
					rvs = pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpc.getID(), uniqueItem.getUniqueItemFixedInfo().getReasonCode().getID());
				}
				if(rvs == null) {
					rvs = plpc.getResidualValueScheme();
				}
				// Load residual value scheme
				pdResidualValueScheme.load(rvs);
			}
			// Make residual value history
			makeOutOfCircHistoryForCustOwned(uniqueItem, today, rvs);
		}
		if (uniqueItem instanceof UniqueItemNonPool) {
			// Update wearer inventory
			WearerInventory wearerInventory = ((UniqueItemNonPool)uniqueItem).getWearerInventory();
			// The wearer inventory changes only when the free-extra state flipped in either
			// direction.
			if (wearerInventory != null && ((!wasFreeExtra && isFreeExtra) || (wasFreeExtra && !isFreeExtra))) {
				pdWearerInventory.loadInfo(wearerInventory);
				pdWearerInventory.lockAndGetUpdateInfo(wearerInventory);
				// Check whether free of charge should be decreased or increased
				int adjustMaxInventAndMaxFree = 0;
				try {
					// If the setting cannot be read it counts as 0, so the maximum inventory and
					// maximum free quantities are left unchanged.
					adjustMaxInventAndMaxFree = AppServer.getIntSettingValue("ADJUSTMAXINVENTANDMAXFREE");
				}
				catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
				// Moving an item out of free-extra shifts one unit from free of charge to
				// circulation, and the reverse otherwise; decrements are clamped at 0, so for
				// example a free quantity of 0 stays 0 while circulation still rises by 1.
				if (wasFreeExtra && !isFreeExtra) {
					// Decrease free of charge quantity
					wearerInventory.setFreeOfChargerQty(Math.max((wearerInventory.getFreeOfChargerQty() - 1), 0));
					wearerInventory.setCircInventory((wearerInventory.getCircInventory() + 1));
					if (adjustMaxInventAndMaxFree == 1) {
						wearerInventory.setMaxFreeOfCharge(Math.max((wearerInventory.getMaxFreeOfCharge() - 1), 0));
						wearerInventory.setMaxInventory((wearerInventory.getMaxInventory() + 1));
					}
				}
				else {
					// Increase free of charge quantity
					wearerInventory.setFreeOfChargerQty(wearerInventory.getFreeOfChargerQty() + 1);
					wearerInventory.setCircInventory(Math.max((wearerInventory.getCircInventory() - 1), 0));
					if (adjustMaxInventAndMaxFree == 1) {
						wearerInventory.setMaxFreeOfCharge(wearerInventory.getMaxFreeOfCharge() + 1);
						wearerInventory.setMaxInventory(Math.max((wearerInventory.getMaxInventory() - 1), 0));
					}
				}
				// Store changes
				pdWearerInventory.storeInfo(wearerInventory);
			}
		}
		
		// Check if repair history must be created for the modifications that are added to the uniqueItem
		if(uniqueItem instanceof UniqueItemNonPool) {
			// Get the old modifications
			UniqueItemNonPool oldUinp = (UniqueItemNonPool)oldUniqueItem;
			ArrayList oldModif = (oldUinp.getAllUniqueItemModifications() != null ? oldUinp.getAllUniqueItemModifications() : new ArrayList());

			UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueItem;
			ArrayList modif = (uinp.getAllUniqueItemModifications() != null ? uinp.getAllUniqueItemModifications() : new ArrayList());
			ArrayList addedModif = new ArrayList();
			if(modif != null && modif.size() > 0) {
				Iterator it = modif.iterator();
				while(it.hasNext()) {
					Modification mod = (Modification)it.next();
					// Added modifications are those in the new list that the old list does not
					// contain, as judged by their equals method.
					if(!oldModif.contains(mod)) {
						addedModif.add(mod);
					}
				}
			}
			
			// For the added modifications
			if(addedModif.size() > 0) {
				// By the configuration it has been determined if repair history must be created or not
				long varServ = HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "VARIABLESERVICES", Long.valueOf(uinp.getWearerEmployment().getWearer().getCustomer().getID()));
				// A VARIABLESERVICES value of 0 means no repair history; 1 gives status 1 and any
				// other nonzero value status 0.
				if(varServ != 0) {
					// For each modification a repair history must be created
					Iterator it = addedModif.iterator();
					while(it.hasNext()) {
						UniqueItemModification mod = (UniqueItemModification)it.next();
						RepairHistory repairHistory = new RepairHistory();
						repairHistory.setCustomer(uinp.getWearerEmployment().getWearer().getCustomer());
						repairHistory.setDistributionPoint(uinp.getWearerEmployment().getDistributionPoint());
						repairHistory.setWearerEmployment(uinp.getWearerEmployment());
						repairHistory.setProduct(uinp.getProduct());
						repairHistory.setUniqueItem(uniqueItem);
						Timestamp now = new Timestamp(System.currentTimeMillis());
						repairHistory.setRepairDate(now);
						repairHistory.setYear(ABSUtil.getYearNumber(now));
						repairHistory.setWeek(ABSUtil.getWeekNumber(now));
						repairHistory.setDay(ABSUtil.getABSDayOfWeek(now));
						repairHistory.setBusinessUnit(getSession().getCurrentBusinessUnit());
						repairHistory.setPool(false);
						// -999 is kept as the unit price and price per minute exactly as set here;
						// the amount is 0 for one unit.
						repairHistory.setUnitPrice(-999);
						repairHistory.setPricePerMinute(-999);
						// The status depends on the variable services setting
						repairHistory.setStatus(varServ == 1 ? 1 : 0);
						repairHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(repairHistory.getCustomer().getID(), uinp.getProduct().getID(), true, false));
						repairHistory.setPrimaryID(uinp.getPrimaryID());
						repairHistory.setAmount(0);
						repairHistory.setQuantity(1);
						repairHistory.setCustomerOwned(uniqueItem.isCustomerOwned());
						// Now determine the repair type
						pdModification.loadInfo(mod);
						// Customer-owned items use the COG repair type, both on the modification
						// and on its group.
						if(!uniqueItem.isCustomerOwned()) {
							repairHistory.setRepairType(mod.getRepairType());
						}
						else {
							repairHistory.setRepairType(mod.getRepairTypeCOG());
						}
						// If repair type is null it can still be kept on the modificationgroup
						if(repairHistory.getRepairType() == null) {
							ModificationGroup modGroup = pdModification.getGroupByProductAndSeq(uinp.getProduct().getID(), (mod.getSequenceNumber()));
							if(modGroup != null) {
								if(!uniqueItem.isCustomerOwned()) {
									repairHistory.setRepairType(modGroup.getRepairType());
								}
								else {
									repairHistory.setRepairType(modGroup.getRepairTypeCOG());
								}
							}
						}
						// A repair history is only created when a repair type was found on the
						// modification or its group; otherwise that modification is skipped.
						if(repairHistory.getRepairType() != null) {
							pdRepairType.loadInfo(repairHistory.getRepairType());
							repairHistory.setMinutes(repairHistory.getRepairType().getDefaultTime());
							// Time to store the repair history
							pdRepairHistory.create(repairHistory);
						}
					}
				}
			}
			
		}
	}
	
}
