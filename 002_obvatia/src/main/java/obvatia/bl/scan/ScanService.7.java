package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {	

	private IPDWorkOrder pdWorkOrder;

	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;

	private IPDStockReservationPerGrade pdStockReservationPerGrade;

	private IPDStockRoomLocation pdStockRoomLocation;

	private IPDQualityGrade pdQualityGrade;

	private IPDPurchaseOrderLine pdPurchaseOrderLine;

	private IPDStockTransaction pdStockTransaction;

	private IPDPickListLineOrigin pdPickListLineOrigin;

	/**
	 * Issues one unique item without a work order. Returns the grade record that was charged, or
	 * null as described below.
	 */
	public StockReservationPerGrade updateUniqueStockNoWO (UniqueItem uniqueItem,
            SizeDefinition sdef, boolean fromModifiedStock, long oldQualityGradeID, boolean customerOwned, Customer customerRelated,
            long reasonCodeID, Product oldProduct, boolean isSales, long transactionTypeID) throws ServerArchipelException
	    {
	    	boolean bIsUseWorkOrderPicking=AppServer.getBooleanSettingValue("USEWORKORDERPICKING");
	    	
	        if(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() == null)
	            throw new ServerArchipelException(getResourceBundle().getString("msgScanMgr4"), getResourceBundle().getString("msgScanMgr4"));

	        StockRoomLocation srl = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
	        pdStockRoomLocation.loadInfo (srl);
	        StockReservationPerGrade srg 
	        	= (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade (
	            srl.getStockRoom().getID(), oldProduct.getID(),
	            sdef.getID(), customerOwned,
	            customerRelated == null ? -1 : customerRelated.getID(), oldQualityGradeID);

	        // A missing grade record is an error unless work order picking is on. In that case the
	        // caller gets null and no stock is touched.
	        if(srg == null)
	        {
	        	if (!bIsUseWorkOrderPicking)	{
	        		throw new ServerArchipelException(getResourceBundle().getString("msgScanMgr5"), getResourceBundle().getString("msgScanMgr5"));
	        	}
	        	return null;
	        }
	        long time = System.currentTimeMillis();
	        // Sales always use type 0X32, which is 50. Otherwise, a negative type defaults to 23.
	        if(isSales)
	            transactionTypeID = 0X32;
	        else
	        if(transactionTypeID < 0L)
	            transactionTypeID = 23;
	        long stockTransactionID = stockRoomService.createOrStoreStockTransaction (srg.getID(), reasonCodeID, -1L,
	            true, transactionTypeID, false, new Date(time), new Timestamp(time), -1L, -1L, 0,
	            0L, null, 0, 0.0D, uniqueItem.getID(), -1L, "");
	        // Sales transactions are re-typed to 100050 after creation. Every other type is stored
	        // unchanged.
	        pdStockTransaction.updateStockTransaction (stockTransactionID,
	            transactionTypeID != (long) 0X32 ? transactionTypeID : 100050L, srg.getID());
	        // The new size is recorded when the item's size differs from the one booked, or when
	        // its length is unfinished.
	        if(uniqueItem.getSizeDefinition().getID() != sdef.getID() || uniqueItem.getSizeDefinition().isUnfinishedLength())
	            pdStockTransaction.updateColumn ("STOCKTRANSACTION", "NEWSIZEDEFINITION_ID", stockTransactionID,
	                new Long(uniqueItem.getSizeDefinition().getID()));
	        // A quantity of -1 removes one unit from the location. The last argument is the
	        // negation of fromModifiedStock.
	        stockRoomService.createOrStoreStockQuantity (srg.getID(), srl.getID(), -1, !fromModifiedStock);
	        if(AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned)
	        {
	            QualityGrade qualityGrade = new QualityGrade(oldQualityGradeID);
	            pdQualityGrade.loadInfo (qualityGrade);
	            if(qualityGrade.isNewGarment())
	                stockRoomService.decreaseStockValueFifo (srg, 1, 2, null, null, null);
	        }
	        return srg;
	    }

	    public void updateUniqueStockWO (UniqueItem uniqueItem, SizeDefinition sdef, boolean fromModifiedStock,
	            long oldQualityGradeID, long workOrderLineID, boolean customerOwned, Customer customerRelated,
	            long newQualityGradeID, long workOrderID, boolean calledFromReceiveItemsFromPO,
	            SubstituteProduct substProduct, long reasonCodeID, long purchaseOrderLineID, boolean nuReservation,
	            Product oldProduct, boolean isStockUpdate, boolean fromPLBasedIssue, String referenceImmediateIssue) throws ServerArchipelException
	    {
	        // Delegates with moveItemsIntoTransit set to -1, so the stock transaction is always
	        // written.
	        updateUniqueStockWO(uniqueItem, sdef, fromModifiedStock, oldQualityGradeID,  workOrderLineID, customerOwned, customerRelated, newQualityGradeID, 
	        		 workOrderID,  calledFromReceiveItemsFromPO,  substProduct, reasonCodeID,  purchaseOrderLineID,  nuReservation,  oldProduct,  isStockUpdate,  fromPLBasedIssue, -1, referenceImmediateIssue);
	    }
	    public void updateUniqueStockWO (UniqueItem uniqueItem, SizeDefinition sdef, boolean fromModifiedStock,
	            long oldQualityGradeID, long workOrderLineID, boolean customerOwned, Customer customerRelated,
	            long newQualityGradeID, long workOrderID, boolean calledFromReceiveItemsFromPO,
	            SubstituteProduct substProduct, long reasonCodeID, long purchaseOrderLineID, boolean nuReservation,
	            Product oldProduct, boolean isStockUpdate, boolean fromPLBasedIssue, int moveItemsIntoTransit, String referenceImmediateIssue) throws ServerArchipelException
	    {
	    	boolean bIsUseWorkOrderPicking=AppServer.getBooleanSettingValue("USEWORKORDERPICKING");
	    	boolean isRegisterPickingWO=false;
	    
	        StockRoomLocation srl = null;
	        StockReservationPerGrade srgRequested = null;
	        StockReservationPerGrade srg = null;
	        WorkOrder wo = null;
	        int originWo = 0;
	        int optionSelected=0;
	        boolean optionSelectedFixed=true;
	        // If reading the setting fails, the error is only logged. The defaults (0, fixed) then
	        // leave the grade update option off.
	        try {
	        	optionSelected = AppServer.getIntSettingValue("UPDATEGRADEUPONISSUE");
	            optionSelectedFixed = !AppServer.getInstance().isSettingUsedAsDefault(getSession().getCurrentBusinessUnit().getPlant(), "UPDATEGRADEUPONISSUE");
	        }catch(Exception e){
	        	ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
	        }
	        
	        if(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
	            srl = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
	            pdStockRoomLocation.loadInfo (((StockRoomLocation) (srl)));	            
	            srgRequested = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade (srl.getStockRoom().getID(), 
	            		oldProduct.getID(), sdef.getID(), customerOwned, customerRelated == null ? -1 : customerRelated.getID(), newQualityGradeID);
	            srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade (srl.getStockRoom().getID(), 
	            		oldProduct.getID(), sdef.getID(), customerOwned, customerRelated == null ? -1 : customerRelated.getID(), oldQualityGradeID);
	            // If either grade lookup finds no record, the other stands in for it. Both stay
	            // null only when neither grade has a record.
	            if(srgRequested == null)
                    srgRequested = srg;
                if(srg == null)
                    srg = srgRequested;
	        }
	        // originWo stays 0 without a work order, so the pick list updates tied to origins 6, 8
	        // and 9 only happen through the register-picking flag.
	        if(workOrderID > -1) 
	        {
	            wo = new WorkOrder(workOrderID);
	            pdWorkOrder.loadInfo (wo);
	            originWo = wo.getOrigin();
	            isRegisterPickingWO = pdWorkOrder.isStockroomRegisterPickingFlag(workOrderID, "REGISTERPICKINGFORWORKORDER");
	        }
	        
	        long srgID = srg!=null ? srg.getID() : -1;
	        
	        // A value of 1 for moveItemsIntoTransit skips the stock transaction for this issue.
	        if(srg != null && (moveItemsIntoTransit != 1))
	        	updateStockTransactionsWO( calledFromReceiveItemsFromPO,  workOrderLineID,  purchaseOrderLineID,
	 	        		srgID,  reasonCodeID,  1,  1, true,
	 	        		srl != null ? srl.getID() : -1,  -1L,  -1,  uniqueItem.getID(), referenceImmediateIssue);	        

	        if(isStockUpdate)
	        {
	        	if((!calledFromReceiveItemsFromPO) && (srg!=null)) {
	        		stockRoomService.createOrStoreStockQuantity (srg.getID(), srl.getID(), -1, !fromModifiedStock);
	        	}
	            if(AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned && (srg!=null))
	            {
	                QualityGrade qualityGrade = new QualityGrade(oldQualityGradeID);
	                pdQualityGrade.loadInfo (qualityGrade);
	                if(qualityGrade.isNewGarment())
	                {
	                    if(workOrderID > -1)
	                    {
	                        long poNumber = uniqueItem.getUniqueItemFixedInfo().getPurchaseOrderLine() != null ? 
	                        		pdPurchaseOrderLine.getPurchaseOrderNumber(uniqueItem.getUniqueItemFixedInfo().getPurchaseOrderLine().getID()) : -1;
	                        stockRoomService.decreaseStockValueFifo (srg, 1, 1, Long.valueOf(wo.getWorkOrderNumber()),
	                            poNumber <= 0L ? null : Long.valueOf(poNumber), null);
	                    } else
	                    {
	                        stockRoomService.decreaseStockValueFifo (srg, 1, 2, null, null, null);
	                    }
	                }
	            }
	        }
	        // Reservations are consumed here only when work order picking is off and no substitute
	        // product is issued.
	        if(!bIsUseWorkOrderPicking && substProduct==null) {
		        boolean oneReservationDecreased = false;
		        // Stock type rules: 1 means non-unique reservation, 2 means unique stock that is
		        // not modified, and 3 means unique stock from modified stock.
		        int stockType = 3;
		        if(nuReservation)
		            stockType = 1;
		        else
		        if(!fromModifiedStock)
		            stockType = 2;
		        // Option values 2 and 4 allow issuing against a reservation of any grade. They
		        // take effect only when the setting is explicitly set for the plant rather than
		        // taken from the default.
		        boolean updateGradeUponIssue1_4Fixed = ((optionSelected == 2) || (optionSelected == 4)) && (optionSelectedFixed);
		        ArrayList woReservations = pdWorkOrderLineReservation.lockAllWorkOrderlineReservation(workOrderLineID, updateGradeUponIssue1_4Fixed);
		        if(woReservations != null && woReservations.size() != 0) {
		        	// The iterator is obtained before Collections.swap reorders the list. A swap
		        	// does not change the list's structure, so the iterator stays valid and
		        	// follows the new order.
		        	Iterator it = woReservations.iterator();
		        	
		        	// move the reservation matching the item's own grade to the front
		        	int positionSrgOld=0;
		        	int counter=0;
		        	// Find the index of the reservation whose stock reservation per grade matches
		        	// srg. If none matches, or srg is null, positionSrgOld stays 0 and no swap
		        	// happens. The list is reordered in place before iteration starts, so the
		        	// while loop below sees the matching reservation first.
		        	for(WorkOrderLineReservation wolr : (ArrayList<WorkOrderLineReservation>)woReservations) {
		        		if((srg!=null) && (wolr.getStockReservationPerGrade().getID()==srg.getID())) {
		        			positionSrgOld=counter;
		        			break;
		        		}
		        		counter++;
		        	}
		        	if(positionSrgOld>0) {
		        		Collections.swap(woReservations, positionSrgOld, 0);		        		
		        	}
		            // At most one reservation is decreased per call, because a unique item
		            // accounts for exactly one unit. The loop stops on the first reservation that
		            // matches the requested grade, or any grade when updateGradeUponIssue1_4Fixed
		            // is set, with the expected stock type.
		            while(it.hasNext() && !oneReservationDecreased) {
		                WorkOrderLineReservation wolr = (WorkOrderLineReservation)it.next();
		                
		                // If the item had no stock room location, srgRequested is still null here.
		                // The first reservation's grade record is then loaded and used as the
		                // requested one.
		                if(srgRequested==null) {
		                	srgRequested=wolr.getStockReservationPerGrade();
		                	pdStockReservationPerGrade.loadInfo (wolr.getStockReservationPerGrade());
		                }
		                
		                if((wolr.getStockReservationPerGrade().getID() == srgRequested.getID() || updateGradeUponIssue1_4Fixed) && wolr.getStocktype() == stockType)
		                {		                		
		                    oneReservationDecreased = true;
		                    wolr.setQuantity(wolr.getQuantity() - 1L);
		                    // With the fixed "update grade upon issue" option, the grade of the
		                    // reservation actually consumed becomes the requested grade. Later
		                    // reserved-quantity updates and pick list updates then apply to that
		                    // grade.
		                    if (updateGradeUponIssue1_4Fixed) {		                    
			                    srgRequested=wolr.getStockReservationPerGrade();
		                    }
		                    if (wolr.getQuantity() > 0L) {
		                        pdWorkOrderLineReservation.storeInfo (wolr);
		                    } else {
		                        pdWorkOrderLineReservation.removeWorkOrderLineReservation (wolr.getWorkOrderLineID(),
		                            wolr.getStocktype(), wolr.getStockReservationPerGrade().getID(),
		                            wolr.getSequenceNumber());
		                        // The reservation was deleted from the database, so it is also
		                        // dropped from the in-memory list through the iterator. Removing
		                        // it directly from the list would fail the next call to it.next().
		                        it.remove();
		                    }
		                    if(!fromPLBasedIssue && (isRegisterPickingWO || originWo == 6 || originWo == 8 || originWo == 9))
		                        pdPickListLineOrigin.updatePickListIssuedQuantity (1, wolr.getWorkOrderLineID(), originWo,
		                            srgRequested.getID(), stockType, workOrderID);
		                }
		                // This block also runs on iterations after the one that set
		                // oneReservationDecreased. It is only reached in that same iteration,
		                // though, because the loop condition stops right after.
		                if((isStockUpdate || calledFromReceiveItemsFromPO) && oneReservationDecreased)
		                {
		                    if(wolr.getStocktype() == 1) {		                    	
		                        // Each reserved counter is decremented by one and clamped at 0, so
		                        // a reserved quantity never goes negative. For example, 0 reserved
		                        // stays 0, not -1.
		                        srgRequested.setQtyNonUniqueReserved(srgRequested.getQtyNonUniqueReserved() - 1);
		                        if(srgRequested.getQtyNonUniqueReserved() < 0L)
		                        	srgRequested.setQtyNonUniqueReserved(0);
		                    }else
		                    if(fromModifiedStock && (wolr == null || wolr.getStocktype() != 2)) {
		                        srgRequested.setQtyUniqueWithModifReserved(srgRequested.getQtyUniqueWithModifReserved() - 1);
		                        if(srgRequested.getQtyUniqueWithModifReserved() < 0L)
		                        	srgRequested.setQtyUniqueWithModifReserved(0);
		                    } else {
		                        srgRequested.setQtyUniqueReserved(srgRequested.getQtyUniqueReserved() - 1);
		                        if(srgRequested.getQtyUniqueReserved() < 0L)
		                        	srgRequested.setQtyUniqueReserved(0);
		                    }
		                    // The non-unique quantity is zeroed before store, so storing this
		                    // grade record does not write back a non-unique quantity held in
		                    // memory.
		                    srgRequested.setQtyNonUnique(0L);
		                    pdStockReservationPerGrade.store (srgRequested);
		                }
		            }
		            WorkOrderLineReservation wolr = null;
		            // Fallback when no reservation matched the grade and stock type: the first
		            // reservation in the list is decreased instead. After the earlier swap, that
		            // is the one with the item's own grade if it exists. The removal below does
		            // not touch the in-memory list, because the list is not used again.
		            if(!oneReservationDecreased) {
		                    wolr = (WorkOrderLineReservation)woReservations.get(0);
		                wolr.setQuantity(wolr.getQuantity() - 1L);
		                if(wolr.getQuantity() > 0L) {
		                    pdWorkOrderLineReservation.storeInfo (wolr);
		                } else {
		                    pdWorkOrderLineReservation.removeWorkOrderLineReservation(wolr.getWorkOrderLineID(),
		                        wolr.getStocktype(), wolr.getStockReservationPerGrade().getID(),
		                        wolr.getSequenceNumber());
		                }
		                if(!fromPLBasedIssue && (isRegisterPickingWO || originWo == 6 || originWo == 8 || originWo == 9))
		                	pdPickListLineOrigin.updatePickListIssuedQuantity (1, wolr.getWorkOrderLineID(), originWo,
			                            wolr.getStockReservationPerGrade().getID(), stockType, workOrderID);
		                oneReservationDecreased = true;
		                srgRequested = wolr.getStockReservationPerGrade();
		                if(AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION"))
		                srgRequested.setQtyNonUnique(0);
		                if((isStockUpdate || calledFromReceiveItemsFromPO) && oneReservationDecreased)
		                {
		                    // The stock type of the fallback reservation overrides the caller's
		                    // nuReservation flag. This decides which reserved counter is
		                    // decremented.
		                    nuReservation = wolr.getStocktype() == 1;
		                    if(nuReservation) {
		                        srgRequested.setQtyNonUniqueReserved(srgRequested.getQtyNonUniqueReserved() - 1);
		                        if(srgRequested.getQtyNonUniqueReserved() < 0L)
		                        	srgRequested.setQtyNonUniqueReserved(0);
		                    }else
		                    if(fromModifiedStock && wolr.getStocktype() != 2) {
		                        srgRequested.setQtyUniqueWithModifReserved(srgRequested.getQtyUniqueWithModifReserved() - 1);
		                        if(srgRequested.getQtyUniqueWithModifReserved() < 0L)
		                        	srgRequested.setQtyUniqueWithModifReserved(0);
		                    } else {
		                        srgRequested.setQtyUniqueReserved(srgRequested.getQtyUniqueReserved() - 1);
		                        if(srgRequested.getQtyUniqueReserved() < 0L)
		                        	srgRequested.setQtyUniqueReserved(0);
		                    }		                    
		                    srgRequested.setQtyNonUnique(0L);
		                    pdStockReservationPerGrade.store (srgRequested);
		                }
		            }
		        }
	        }
	    }

	    public void updateNonUniqueStockNoWO (ArrayList stockReservations, boolean customerOwned, int qty, long reasonCodeID, boolean isSales) throws ServerArchipelException
	    {
	        updateNonUniqueStockNoWO(stockReservations, customerOwned, qty, reasonCodeID, isSales, null);
	    }

	    /**
	     * Issues each record's ordered non-unique quantity. A null or empty list does nothing.
	     */
	    public void updateNonUniqueStockNoWO(ArrayList stockReservations, boolean customerOwned, int qty, long reasonCodeID, boolean isSales, WearerInventory wearerInventory) throws ServerArchipelException 
	    {
	        try {
	        	 if(stockReservations == null || stockReservations.size() == 0) {
	                 return;
	             }
	        	 long transactionTypeIssueID = 23;
		       	 boolean storeNonUniquePerLocation=AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
	        	 final long transactionTypeCorrectionID = 84L;	       	    
	        	 
	        	 if(isSales) {
	                 transactionTypeIssueID = 50;   
	             }
	        	 
	        	 Iterator it = stockReservations.iterator();
	             while(it.hasNext()) {
	                 StockReservationPerGrade srg = (StockReservationPerGrade)it.next();
	                 // checkTimestamp detects a concurrent change. The resulting
	                 // RecordChangedException is rethrown below with a localized message.
	                 pdStockReservationPerGrade.checkTimestamp (srg);
	                 // The remaining quantity is clamped at 0. For example, 3 on hand with 5
	                 // ordered stores 0.
	                 int q = (int) (srg.getQtyNonUnique() - srg.getQtyNonUniqueOrdered());
	                 if (q < 0) {
	                	 q=0;
	                 }
	                 if(!storeNonUniquePerLocation) {
	                	 pdStockReservationPerGrade.updateQtyNONUnique (srg.getID(), q);
	                 }else {
	                	 stockRoomService.createOrStoreStockQuantityNonUnique (srg.getID(), srg.getFirstLocation().getID(), (int)-srg.getQtyNonUniqueOrdered(), true);
	                	 srg.setQtyNonUnique(q);
	                 } 
	                 
	                 // The full ordered quantity is booked as issued even when stock was short.
	                 // The shortfall is offset by the correction transaction that follows.
	                 int quantityIssued =  (int)srg.getQtyNonUniqueOrdered();

	                 long stockTransactionID = stockRoomService.createOrStoreStockTransaction(
	                     srg.getID(), reasonCodeID, -quantityIssued, false, transactionTypeIssueID);
	                 
	                 pdStockTransaction.updateStockTransaction (stockTransactionID,
	                         ABSUtil.toLong(Long.valueOf(100050L), -1L), srg.getID());
	                 
	                 if((wearerInventory != null)){
	                	 long wiSizeDefID=HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "SIZEDEFINITION_ID", Long.valueOf(wearerInventory.getID()));
	                	 SizeDefinition srgSize=pdStockReservationPerGrade.getSRGSize(srg.getID());
	                	 if((wiSizeDefID != srgSize.getID()) || srgSize.isUnfinishedLength()) {	                	
	                		 pdStockTransaction.updateColumn ("STOCKTRANSACTION", "NEWSIZEDEFINITION_ID", stockTransactionID,
	                				 new Long(srgSize.getID()));
	                	 }	                	 
	                 }

	                 // Because of the clamp above, this check triggers exactly when ordered
	                 // exceeds on hand. For example, 5 ordered with 3 on hand gives a +2
	                 // correction of type 84.
	                 if (quantityIssued > srg.getQtyNonUnique()) {
	                     stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(), reasonCodeID, quantityIssued - srg.getQtyNonUnique(), false, transactionTypeCorrectionID);
	                     pdStockTransaction.updateStockTransaction (stockTransactionID, transactionTypeCorrectionID, srg.getID());
	                 }

	                 if(AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned)
	                 {
	                     QualityGrade qualityGrade = srg.getQualityGrade();
	                     pdQualityGrade.loadInfo (qualityGrade);
	                     if(qualityGrade.isNewGarment())
	                         stockRoomService.decreaseStockValueFifo (srg, srg.getQtyNonUniqueOrdered(), 2, null, null, null);
	                 }
	                 
	             }
	        } catch(RecordChangedException rce) { 
	            throw new RecordChangedException(rce.getPOUpdateInfo(), getResourceBundle().getString("msgScanMgr6"));
	        } 
	    }

	    /**
	     * Delegates with 0 for the extra int argument, which sits before referenceImmediateIssue.
	     */
	    public Hashtable updateNonUniqueStockWOAndReservations( int quantity, long workOrderLineID, long workOrderID, 
	    		boolean customerOwned, boolean calledFromReceiveItemsFromPO, long reasonCodeID, long purchaseOrderLineID, 
	            ArrayList stockReservations, boolean isStockUpdate, int quantDirect, boolean fromPLBasedIssue, 
	            String referenceImmediateIssue) throws ServerArchipelException 
       {
	    	 return updateNonUniqueStockWOAndReservations( quantity,  workOrderLineID,  workOrderID,  customerOwned,
	    			 calledFromReceiveItemsFromPO,  reasonCodeID,  purchaseOrderLineID, 
	    	            stockReservations,  isStockUpdate,  quantDirect, fromPLBasedIssue, 0, referenceImmediateIssue); 	    	
	    }
	    
	}
