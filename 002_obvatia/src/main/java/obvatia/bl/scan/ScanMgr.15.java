package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.session.AppServer;
import obvatia.cache.UniqueItemScanInfoMultiReadCache;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDRepairTypesPerBU;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SessionCache;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDUniqueItemNonPool pdUniqueItemNonPool;
	private transient IPDCustomer pdCustomer;
	private transient IPDScan pdScan;
	private transient IPDUniqueItemFlag pdUniqueItemFlag;
	private transient IPDAutomaticFlag pdAutomaticFlag;
	private transient IPDRepairTypesPerBU pdRepairTypesPerBU;
	private transient IPDWorkOrder pdWorkOrder;
	private transient IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private transient IPDRoute pdRoute;
	private transient IPDStockTransferUniqueItem pdStockTransferUniqueItem;
	private transient IPDMultiReadScanBatch pdMultiReadScanBatch;

	@AbsTransactional(doCommit = true)
	public void deleteRepairTypesPerBU(long businessUnitID, long repairTypeID)
		throws ServerArchipelException {
		pdRepairTypesPerBU.removeRepairTypesPerBU(businessUnitID, repairTypeID);
	}

    public boolean hasUniqueItemNonPoolForReplacementWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
	    boolean b = false;
	    // The item counts as present when the lookup returns an ID greater than 0. A result of 0
	    // or below means no item.
	    long id = pdUniqueItemNonPool.getOneUniqueItemNonPoolForReplacementWorkOrderLine(workOrderLineID);
	    b = id > 0;

	    return b;
    }

	//cust = null if Customer is unknown
	@AbsTransactional(doCommit = true)
	public UniqueItemScanInfo validateDeliveryNote_UniqueItem(
		String IDCode,
		Customer cust,
		PackingNote pn,
		int type)
		throws ServerArchipelException {

		long customerID = (cust != null) ? cust.getID() : -1;
		long debtorID =
			(cust != null)
				? cust.getDebtor().getID()
				: -1;
		long masterAccountID = (cust != null)
				? cust.getMasterAccount().getID()
				: -1;
		int customerRelatedTo = (cust != null) ? cust.getCustomerRelated() : 0;
		
		UniqueItemScanInfo uisi = scanService.validateDeliveryNote_UniqueItemWithinTrans(IDCode,customerID,debtorID,masterAccountID,customerRelatedTo,pn.getID(),type);
		
		int settingUseTreatmentCheck = 0; 
		// When the setting cannot be read, the failure is only logged and the value stays 0. The
		// scan then goes on without the treatment check instead of failing.
		try
		{
			settingUseTreatmentCheck = AppServer.getIntSettingValue("USETREATMENTCHECK");
		} catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// Both the treatment check and the flags are skipped when the scan returned no item.
		if (settingUseTreatmentCheck == 1 && uisi != null)
		{
			uisi.setTreatmentCheckNeeded(treatmentCheckNeeded(type, uisi));
			uisi.setFlags(getAllUniqueItemFlags(uisi.getId(), false));		
		}
		return uisi;
	}

	/**
	 * Unpacks the DTO and passes its fields to the list-based overload. The reader configuration
	 * ID is taken from the DTO.
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public int registerScannedTagsForMultiRead(
		int screenType,
		int operationOnIDCodes,
		MultiReadDTO params)
		throws ServerArchipelException {
		// The ID codes are copied into a new list before the overload that takes a list is called.
		List<String> idCodes = (List) params.getIdcodes().stream().collect(Collectors.toList());
		long multiReadScanBatchID = params.getBatch().getID();
		int subatch = params.getBatch().getSubatch();
		boolean isContainer = params.isContainer();
		boolean useVirtualBundles = params.isVirtualBundles();
		long uhfConfigurationID = params.getUhfReaderConfigurationID();
		return registerScannedTagsForMultiRead(screenType, idCodes, multiReadScanBatchID, subatch, operationOnIDCodes, params.getParams(), isContainer, useVirtualBundles, uhfConfigurationID);
	}

	/**
	 * Registers the ID codes read in one multi read and processes the batch.
	 *
	 * @param screenType .int
	 * @param IDCodes. List of idcodes
	 * @param multiReadScanBatchID. long
	 * @param subBatchNumber. int
	 * @param operationOnIDCodes. int
	 * @param params. Map
	 * @param isContainer. boolean
	 * @param uhfReaderConfigurationID long
	 * @return int
	 * @throws ServerArchipelException
	 */
	
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public int registerScannedTagsForMultiRead(
		int screenType,
		List<String> IDCodes,
		long multiReadScanBatchID,
		int subBatchNumber,
		int operationOnIDCodes,
		Map<String, String> params,
		boolean isContainer,
		long uhfReaderConfigurationID)
		throws ServerArchipelException {
		// This overload is fixed to non-virtual bundles.
		return registerScannedTagsForMultiRead(screenType, IDCodes, multiReadScanBatchID,subBatchNumber,operationOnIDCodes,params,isContainer,false,uhfReaderConfigurationID);
	}
	
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public int registerScannedTagsForMultiRead(
		int screenType,
		List<String> IDCodes,
		long multiReadScanBatchID,
		int subBatchNumber,
		int operationOnIDCodes,
		Map<String, String> params,
		boolean isContainer,
		boolean useVirtualBundles,
		long uhfReaderConfigurationID)
		throws ServerArchipelException {
		int result = 0;
		// Each step is called through self(this), so its own transaction annotation applies.
		// Bundle creation therefore commits before the reader status is changed and before the
		// procedure runs. A failure in a later step does not roll back the rows an earlier step
		// already committed.
		try
		{
			// each step is called through the proxy so it commits on its own
			boolean batchHasContent = ((ScanMgr)self(this)).createMultiReadScanBatchBundles(
						IDCodes,
						multiReadScanBatchID,
						subBatchNumber,
						isContainer,
						useVirtualBundles, params);
			// The reader status update and the multi-read procedure only run when at least one ID
			// code added batch content. In every other case the method returns 0.
			if (batchHasContent)
			{
                ((ScanMgr)self(this)).updateStatusForAttendedUhfReaderConfiguration(uhfReaderConfigurationID,1);				
				result = ((ScanMgr)self(this)).doMultiReadProcedure(screenType,multiReadScanBatchID,subBatchNumber, operationOnIDCodes,params);
			}
		}
		catch (Exception thr)
		{
			// Integrity-constraint-parent SQL errors get an extra log line with the batch keys.
			// Every exception is then passed to the handler, and the caller receives -1 instead of
			// an exception.
			if (thr instanceof SQLException)
			{
				int sqlErrorCode = ((SQLException) thr).getErrorCode();
				if (sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT)
				{
					ExceptionHandlerServer.addToLog(
						"INTEGRITY_CONSTRAINT_PARENT - SCREEN TYPE: "
							+ screenType
							+ " MULTIREADSCANBATCH_ID: "
							+ multiReadScanBatchID
							+ " SUBBATCHNUMBER: "
							+ subBatchNumber
							+ " OPERATION_ON_ID_CODES: "
                        + operationOnIDCodes);
                }
            }
            ExceptionHandlerServer.handle(thr);
            return -1;
        }
        return result;
    }


	@AbsTransactional(doCommit = true)
    public int doMultiReadProcedure(
        int screenType,
        long multiReadScanBatchID,
        int subBatchNumber,
        int operationOnIDCodes,
        Map<String, String> params)
        throws ServerArchipelException {
        return scanService.doMultiReadProcedure(screenType,multiReadScanBatchID,subBatchNumber, operationOnIDCodes,params);
    }

    
	@AbsTransactional(doCommit = true)
	public boolean createMultiReadScanBatchBundles(
		List<String> IDCodes,
		long multiReadScanBatchID,
		int subBatchNumber,
		boolean isContainer,
		boolean useVirtualBundles,
		Map<String, String> params)
		throws ServerArchipelException {
		boolean batchHasContent = false;
		// Non-container reads add each ID code as virtual or non-virtual bundle content. Container
		// reads always use the Knt variant, whatever the virtual-bundle flag says.
		if (!isContainer)
		{
		    // The container primary id comes from the "PRIMARYID" entry in params. It stays null
		    // when params is null or has no such key.
		    String containerPrimaryId = null;
		    if (params != null)
		        containerPrimaryId = (String)params.get("PRIMARYID");
			for (String IDCode : IDCodes) {
			    if (useVirtualBundles)    {
			        // The service call is on the left of ||, so it runs for every ID code even
			        // after content has been found. The result is true when any single code added
			        // content. An empty IDCodes list gives false.
			        batchHasContent = scanService.createMultiReadScanBatchContentsForVirtualBundles(
			            multiReadScanBatchID,
			            subBatchNumber,
			            IDCode) ||
			            batchHasContent;
			    }
			    else    {
			        batchHasContent = scanService.createMultiReadScanBatchContentsForNonVirtualBundles(
			            multiReadScanBatchID,
			            subBatchNumber,
			            IDCode,
			            containerPrimaryId) ||
				        batchHasContent;
			    }
			}
		}
		else
		{
			for (String IDCode : IDCodes) {
     	    // Same pattern as above: each code is always processed, and the results are OR-ed
     	    // together.
     	    batchHasContent = 
   	    	    scanService.createMultiReadScanBatchContentKnt(
 					multiReadScanBatchID,
					subBatchNumber,
					IDCode) ||
		    	    	    batchHasContent;
	       			}
		}
		return batchHasContent;
	}
	
	@AbsTransactional(doCommit = true)
	public long doStackCheckProcessing(long multiReadScanBatchID, int stackSize,int result) throws ServerArchipelException {
		return pdMultiReadScanBatch.doStackCheckProcessing(multiReadScanBatchID,stackSize,result);
	}

	public int doCompleteBundleOutscan(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatch.doCompleteBundleOutscan(multiReadScanBatchID);
	}

	public int doCompleteBundleReceiveScan(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatch.doCompleteBundleReceiveScan(multiReadScanBatchID);
	}

	public int doUpPhaseProcessing(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatch.doUpPhaseProcessing(multiReadScanBatchID);
	}


	@AbsTransactional(doCommit = true)
	public int doMultiReadProcedure(
		int screenType,
		long multiReadScanBatchID,
		int operationOnIDCodes,
		Map<String, String> params)
		throws ServerArchipelException {
		// This overload is fixed to sub-batch 0.
		return scanService.doMultiReadProcedure(screenType,multiReadScanBatchID,0, operationOnIDCodes,params);
	}
    
	//Clears the multi read scan info kept in the session cache.
	public void clearUniqueItemScanInfoMultiReadCache() {
		// Uses the same session key as the lookups in processDeliveryNote_UniqueItemMultiRead, so
		// clearing here empties the cache they read from.
		UniqueItemScanInfoMultiReadCache uismrCache =  SessionCache.getSessionVariable(ScanMgr.class, "uismrCache", new UniqueItemScanInfoMultiReadCache());
		uismrCache.clear();
	}
	
	//Looks up the given items in the session cache and processes them for the packing note.
	public UniqueItemScanInfoMultiRead[] processDeliveryNote_UniqueItemMultiRead(
		long[] itemIDsToBeProcessed,
		long customerID,
		long packingNoteID)
		throws ServerArchipelException {
		// result stays null, so the method returns null when itemIDsToBeProcessed is null or
		// empty. In that case the service is not called.
		UniqueItemScanInfoMultiRead[] result = null;
		// The cache lives in the session under the key "uismrCache". If no cache is stored there
		// yet, the new instance given here is what is used.
		UniqueItemScanInfoMultiReadCache uismrCache =  SessionCache.getSessionVariable(ScanMgr.class, "uismrCache", new UniqueItemScanInfoMultiReadCache());
		if (itemIDsToBeProcessed != null && itemIDsToBeProcessed.length != 0) {
			UniqueItemScanInfoMultiRead[] itemsToBeProcessed = new UniqueItemScanInfoMultiRead[itemIDsToBeProcessed.length];
			for (int i = 0; i < itemIDsToBeProcessed.length; i++) {
				// Lookup works by building a probe object from the ID alone. Each array slot holds
				// whatever the cache returns for that ID.
				itemsToBeProcessed[i] = uismrCache.get(new UniqueItemScanInfoMultiRead(itemIDsToBeProcessed[i]));		
			}
			return  scanService.processDeliveryNote_UniqueItemMultiRead(itemsToBeProcessed, customerID, packingNoteID);
		}
		return result;
	}
	
	
	public ArrayList<Boolean> validateDeliveryNote(
		UniqueItemScanInfo uisi,
		Customer cust,
		PackingNote pn,
		boolean useFM)
		throws ServerArchipelException {
		
		return scanService.validateDeliveryNote(uisi,cust,pn, useFM);
	}
	
	public long getFlagID_LinkedToAutomaticFlag(long automatFlagID)
		throws ServerArchipelException {
		return pdAutomaticFlag.getFlagID_LinkedToAutomaticFlag(automatFlagID);
	}

	@AbsTransactional(doCommit = true)
	public void unlinkFlag_idFromAutomaticFlags(long flagID) throws ServerArchipelException {
		pdAutomaticFlag.unlinkFlag_idFromAutomaticFlags(flagID);
	}



	/**
	 * flagStartDate is a long and is turned into a Date before it reaches the data object.
	 */
	public void createOrUpdateUniqueItemFlag(long customer_ID, long flagStartDate) throws ServerArchipelException {
		pdUniqueItemFlag.createOrUpdateUniqueItemFlag(customer_ID,ABSUtil.fromLongToDate(flagStartDate));
	}


	@AbsTransactional(doCommit = true)
	public void removeUniqueItemFlag(
		long customer_ID
		) throws ServerArchipelException {
		pdUniqueItemFlag.removeUniqueItemFlag(customer_ID);
	}
	
	@AbsTransactional(doCommit = true)
    public long issueStockDelivery(
        long workOrderLineID,
        long workOrderID,
        long reasonCodeID,
        long qualityGradeID,
        String IDCode,
        int quantity,
        boolean calledFromReceiveItemsFromPO,
        SubstituteProduct substProduct,
        ArrayList<StockReservationPerGrade> reservations,
        boolean isGeneratedQty,
		long pickListId,
		long pickListLineOriginId,
		PickListLine pll,
		int reference,
		String referenceImmediateIssue)
        throws ServerArchipelException {
        return scanService.issueStockDelivery(
            workOrderLineID,
            workOrderID,
            reasonCodeID,
            qualityGradeID,
            IDCode,
            quantity,
            calledFromReceiveItemsFromPO,
            substProduct,
            reservations,
            isGeneratedQty,
				pickListId,
				pickListLineOriginId,
				pll,
				reference,
				referenceImmediateIssue );
	}
    
    /**
     * Same as the overload above, with two more flags for issuing from back orders and from
     * reservations.
     */
    @AbsTransactional(doCommit = true)
public long issueStockDelivery(
    long workOrderLineID,
    long workOrderID,
    long reasonCodeID,
    long qualityGradeID,
    String IDCode,
    int quantity,
    boolean calledFromReceiveItemsFromPO,
    SubstituteProduct substProduct,
    ArrayList<StockReservationPerGrade> reservations,
    boolean isGeneratedQty,
	long pickListId,
	long pickListLineOriginId,
	PickListLine pll,
	int reference,
	String referenceImmediateIssue,
	boolean issueFromBackOrders,
	boolean issueFromReservations)
    	throws ServerArchipelException {
    return scanService.issueStockDelivery(
        workOrderLineID,
        workOrderID,
        reasonCodeID,
        qualityGradeID,
        IDCode,
        quantity,
        calledFromReceiveItemsFromPO,
        substProduct,
        reservations,
        isGeneratedQty,
			pickListId,
			pickListLineOriginId,
			pll,
			reference,
			referenceImmediateIssue,
			issueFromBackOrders,
			issueFromReservations);
}
    
    
/**
 * A ScanException is passed on to the caller instead of being handled here.
 */
@AbsTransactional(doCommit=true,throwToCaller = ScanException.class)
public UniqueItem getUniqueItemForPickingScan(long businessUnitID,String IDCode, long pickListID) throws ServerArchipelException, ScanException {
	return getScanProcedures().getUniqueItemForPickingScan(businessUnitID,IDCode,pickListID);
}


/**
 * A ScanException is passed on to the caller instead of being handled here.
 */
@AbsTransactional(throwToCaller = ScanException.class)
public boolean isCreatedStockTransferUniqueItem(
	long stockTransferHeaderId,
	String IDCode,
	boolean accepted) throws ServerArchipelException, ScanException {
	return scanService.isCreatedStockTransferUniqueItem(stockTransferHeaderId,IDCode,accepted);
}

@AbsTransactional(doCommit = true)
public String getWOFromStockTransferUniqueItem(String IDCode)
		throws ServerArchipelException {
	return pdStockTransferUniqueItem.getWOFromStockTransferUniqueItem(IDCode);
}

	@AbsTransactional(doCommit = true)
	public PersistentObject getCustomerForDistributionPoint(long id)
		throws ServerArchipelException {
		return pdCustomer.getCustomerForDistributionPoint(id);
	}



	@AbsTransactional(doCommit = true)
	public ArrayList parseAndProcessShuttleImportLine(long businessUnitID, String importLine)
		throws ServerArchipelException {
		return Main.getBean(ImportShuttleProcessServer.class).parseAndProcessShuttleImportLine(businessUnitID,importLine);
	}

	public void recalculateEndDateForRent(
		CallbackObject pl,
		long minCustomer,
		long maxCustomer,
		String minProduct,
		String maxProduct,
		String minSize,
		String maxSize,
		long minDate,
		long maxDate,
		boolean isTestRun)
		throws ServerArchipelException {
		Date minimumDate = ABSUtil.fromLongToDate(minDate);
		Date maximumDate = ABSUtil.fromLongToDate(maxDate);
		// Nothing is committed on a test run. A cancelled process is only logged, while every
		// other exception goes to the handler. In neither case is anything thrown to the caller.
		try {
			RecalculateEndDateForRentProcedures r = Main.getBean(RecalculateEndDateForRentProcedures.class);
			r.doRecalculate(pl,minCustomer,maxCustomer,minProduct,maxProduct,minSize,maxSize,minimumDate,maximumDate,isTestRun,-1);
			// The commit happens only after doRecalculate returns normally.
			if (!isTestRun)
				Transaction.commit();
		} catch (ProcessCancelledException pce)
		{
			ExceptionHandlerServer.handleWithLogOnly(pce, "");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}


	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void receiveItemsFromDismountingOrderUnique(
		UniqueItem uniqueitem,
		int normLifeTime,
		WorkOrder workOrder,
		long wolID,
		long qualityGradeID,
			boolean isCustomerRelated)
		throws ServerArchipelException {
		// The workstation issue is marked with false before the inner receive runs. The finally
		// block sets it to true again, even when the receive fails. Each step is called through
		// the proxy so that it commits by itself.
		try
		{
			
			((ScanMgr)self(this)).updateIssueAtWorkstation(workOrder);
			((ScanMgr)self(this)).receiveItemsFromDismountingOrderUniqueInner(uniqueitem,normLifeTime,workOrder,wolID,qualityGradeID,isCustomerRelated);
        }
        catch (Exception ex)
        {
			ExceptionHandlerServer.handle(ex);
			return;
		}
		finally {
			((ScanMgr)self(this)).updateIssueAtWkst(workOrder);
		}
	}

	@AbsTransactional(doCommit = true)
	public void updateIssueAtWkst(WorkOrder workOrder)
		throws ServerArchipelException {
		pdWorkOrder.updateIssueAtWorkstation(workOrder, true);
	}
	
	@AbsTransactional(doCommit = true)
	public void receiveItemsFromDismountingOrderUniqueInner(
			UniqueItem uniqueitem,
			int normLifeTime,
			WorkOrder workOrder,
			long wolID,
			long qualityGradeID,
				boolean isCustomerRelated) throws ServerArchipelException,
				ScanException {
		getScanProcedures().receiveItemsFromDismountingOrderUnique(uniqueitem,normLifeTime,workOrder,wolID,qualityGradeID,isCustomerRelated);
	}
	@AbsTransactional(doCommit = true)
	public void updateIssueAtWorkstation(WorkOrder workOrder) throws ServerArchipelException {
		pdWorkOrder.updateIssueAtWorkstation(workOrder,false);
	}



	@AbsTransactional(doCommit = true)
	public void receiveItemsFromDismountingOrderNonUnique(
		WorkOrder workOrder,
		WorkOrderLine workOrderLine,
		int normLifeTime,
			boolean customerRelated,
		ReasonCode reasonCode,
		long qualityGradeID,
		ArrayList stockRoomLocations,
		int quantity)
		throws ServerArchipelException {
		// Same sequence as the unique-item variant: flag false, receive, then flag true.
		try
		{
			((ScanMgr)self(this)).updateIssueAtWorkstation(workOrder);
			((ScanMgr)self(this)).receiveItemsFromDismpountingOrderNonUniqueInner(workOrder,workOrderLine,normLifeTime,customerRelated,reasonCode,qualityGradeID,stockRoomLocations,quantity);
        }
        catch (Exception ex)
        {
			ExceptionHandlerServer.handle(ex);
			return;
        }finally {
        	// Unlike the unique-item variant, this reset calls the data object directly instead of
        	// going through the proxy.
        	pdWorkOrder.updateIssueAtWorkstation(workOrder,true);
        }
	}
	@AbsTransactional(doCommit = true)
	public void receiveItemsFromDismpountingOrderNonUniqueInner(
			WorkOrder workOrder,
			WorkOrderLine workOrderLine,
			int normLifeTime,
				boolean customerRelated,
			ReasonCode reasonCode,
			long qualityGradeID,
			ArrayList stockRoomLocations,
			int quantity
				) throws ServerArchipelException, ScanException {
		getScanProcedures().receiveItemsFromDismountingOrderNonUnique(workOrder,workOrderLine,normLifeTime,customerRelated,reasonCode,qualityGradeID,stockRoomLocations,quantity);
	}

	/**
	 * This methode return the number of unique items for wich the chip has to
	 * be assigned
	 *
	 */
	public long getNumberOfChipsToBeAssignedForWorkOrder(long workOrderID)
		throws ServerArchipelException {

		return pdUniqueItem.getNumberOfChipsToBeAssignedForWorkOrder(workOrderID);

	}

	@AbsTransactional(doCommit = true)
	public void assignChipCodeToUniqueItem(
		long uniqueItemID,
		String newChipCode,
		int mode) throws ServerArchipelException {
		// A failed assignment is handed to the exception handler and not rethrown by this method.
		try {
			getScanProcedures().assignChipCodeToUniqueItem(uniqueItemID,newChipCode,mode);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	 }
	public boolean validateChipCodeForAssignChipCodeScan(String IDCode)
	 throws ServerArchipelException {
		// The chip code is validated against the business unit of the current session.
		return pdUniqueItem.validateChipCodeForAssignChipCodeScan(getSession().getCurrentBusinessUnit().getID(), IDCode);
	}
	public String getSortAdressForUniqueItem(long uniqueItemId) throws ServerArchipelException {
		return pdUniqueItem.getSortAdressForUniqueItem(uniqueItemId);
	}

	public ArrayList getAllDrivenDaysForRouteNoAndPlant(int routeNumber, long plantID) throws ServerArchipelException {
		return pdRoute.getAllDrivenDaysForRouteNoAndPlant(routeNumber, plantID);
	}

	public int getNoOfUniqueItemNonPoolForFlag(long wiID, int automaticFlag, Boolean free) throws ServerArchipelException {
		return pdScan.getNoOfUniqueItemNonPoolForFlag(wiID, automaticFlag, free);
	}

	public ArrayList getWorkOrderlineReservationsGrade(long workOrderLineID) throws ServerArchipelException {
		return pdWorkOrderLineReservation.getWorkOrderlineReservationsGrade(workOrderLineID);
	}

	public ArrayList getUniqueGarmentsFlagsPerWearer(long wearer_id, short emplSeqNr,	WearerInventory wi, long id)
		throws ServerArchipelException {
	
		return pdUniqueItem.getUniqueGarmentsFlagsPerWearer(wearer_id,emplSeqNr,wi,id);
	}


	public PersistentObject getAutomaticFlagForFlagID(long flagID) throws ServerArchipelException {
		return pdAutomaticFlag.getAutomaticFlagForFlagID(flagID);
	}


	@AbsTransactional(doCommit = true)
	public void deleteUniqueItemFlag(long parentId, long flagID)
		throws ServerArchipelException {
		pdUniqueItemFlag.removeUniqueItemFlagForFlag(parentId,flagID);
}


}
