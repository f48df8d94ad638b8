package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDBackOrderWOL;
import obvatia.dal.garment.IPDBackOrderWOLE;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDPurchaseRequisition;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPurchaseRequisitionPriceFinder;
import obvatia.dal.garment.PurchaseOrderProcessing;
import obvatia.dal.garment.PurchaseRequisitionPriceFinderFactory;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.product.IPDAggSupplierOrderingTerms;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
public class GarmentService extends GenericService
{
	private IPDLocker				pdLocker;				
	private IPDWearerEmployment		pdWearerEmployment;
	private IPDWorkOrder			pdWorkOrder;
	private IPDWorkOrderLine		pdWorkOrderLine;
	private IPDWorkOrderLineEmblem	pdWorkOrderLineEmblem;	
	private IPDPurchaseOrderHeader	pdPurchaseOrderHeader;
	private IPDPurchaseOrderLine	pdPurchaseOrderLine;
	private IPDUniqueItem			pdUniqueItem;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
	private IPDBackOrderWOL			pdBackOrderWOL;
	private IPDBackOrderWOLE		pdBackOrderWOLE;
	private IPDDepot				pdDepot;	
	private IPDAggSupplierOrderingTerms	pdAggSupplierOrderingTerms;
	private IPDAggSupplierPriceTerms 	pdAggSupplierPriceTerms;	
	private IPDPurchaseRequisition 		pdPurchaseRequisition;
	
	public void putWOLReservationsInBackOrder(WorkOrderLine wol) throws ServerArchipelException
	{		
		ReserveProductSizeGradeOnStock reserve = (ReserveProductSizeGradeOnStock) Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
		
		WorkOrderGenerator workOrderGenerator = (WorkOrderGenerator)Main.getBean(WorkOrderGenerator.class);
		WorkOrder wo = wol.getWorkOrder();
		pdWorkOrder.loadInfo(wo);
		
		// Existing reservations and back-order records for the line are removed before it is
		// processed again as a back order for direct purchase. Skipping this would leave the old
		// records next to the new ones.
		pdWorkOrderLine.removeWorkOrderlineReservationsForWOL(wol.getID());
		pdBackOrderWOL.deleteBackOrderWOLForWOL(wol.getID());
		workOrderGenerator.processBackOrderWOlForDirectPO(wo, wol, reserve);
	}

	public void putWOLEmblemReservationsInBackOrder(WorkOrderLineEmblem wole) throws ServerArchipelException
	{
		ReserveProductSizeGradeOnStock reserve = (ReserveProductSizeGradeOnStock) Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
		
		BackOrderProcessing backOrderProcessing = (BackOrderProcessing)Main.getBean(BackOrderProcessing.class);
		
		// The old reservation and back-order record are removed before a new back order is
		// synchronized. If no product or size can be found, the method returns with both already
		// deleted.
		reserve.deleteWorkOrderLineEmblemReservation(wole.getID());
		pdBackOrderWOLE.deleteBackOrderWOLEmblemForWOLE(wole.getID());
		
		WorkOrder workorder = pdWorkOrderLineEmblem.getWorkOrderOriginAndStockRoom(wole.getID());
		ArrayList stockrooms = reserve.getStockroomsForEmblemProcessing(workorder);
		
		StockRoom purchaseStockroom = reserve.getPurchaseStockroomForEmblemProcessing(stockrooms);			
		
		Product product = reserve.getProductForEmblemProcessing(wole);
		if (product==null) return;
			
		SizeDefinition size = reserve.getSizeForEmblemProcessing(wole);
		if (size==null) return;
			
		QualityGrade qg = reserve.getQualityGradeForEmblemProcessing();
		StockReservationPerGrade srpg = reserve.getSRGForReservation(purchaseStockroom.getID(), product.getID(), size.getID(), false, 0, qg.getID());
		backOrderProcessing.synchronizeBackOrderWOLE(false, wole.getID(), srpg, wole.getQtyRequested(), qg);
	}	
	
	public void processWearerBudget(WorkOrderLine prevWol, WorkOrderLine wol) throws ServerArchipelException
	{
		boolean hasWearerGarmentBudgetModule = false;
		try
		{
			hasWearerGarmentBudgetModule = AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET");
			
		}catch (Exception e) 
		{	
			ExceptionHandlerServer.handle(e);
		}
		
		if (hasWearerGarmentBudgetModule && wol.getWorkOrder().getCustomer() != null && wol.getWorkOrder().getCustomer().isWearerGarmentsBudget())
		{																												
			pdWorkOrder.load(wol.getWorkOrder());
			if (wol.getWorkOrder().getCustomer().isWearerGarmentsBudget() && wol.getWorkOrder().getWearerEmployment() != null)
			{
				if (prevWol.getQuantityCancelled() != wol.getQuantityCancelled())
				{	
					Date currentDate = new java.sql.Date(System.currentTimeMillis());
					
					// Index 1 of the returned array is read as the actual budget and index 2 as
					// the reserved budget. If the call returns null, both are treated as 0.
					long [] wearerActBudget = new long[4];
					wearerActBudget = pdWearerEmployment.getWearerActualBudget(wol.getWorkOrder().getWearerEmployment().getID(), currentDate, currentDate);
				
					WearerBudgetTransaction wbt = new WearerBudgetTransaction();
					wbt.setWearerEmployment(wol.getWorkOrder().getWearerEmployment());
					wbt.setTransactionDate(currentDate);
					wbt.setActualBudget((wearerActBudget != null) ? (int)wearerActBudget[1] : 0);
					// Cancelling more garments gives a negative adjustment that releases reserved
					// budget, scaled by each garment's budget value. Example: cancelled goes from
					// 1 to 3 with value 5, giving -10.
					wbt.setReservedAdjustment(-1 * (wol.getQuantityCancelled() - prevWol.getQuantityCancelled()) * wol.getWearerGarmentBudgetValue());
					
					wbt.setActualReserved((wearerActBudget != null)?((int)wearerActBudget[2] + wbt.getReservedAdjustment()):(wbt.getReservedAdjustment()));				
					// Reserved budget is floored at zero, so the adjustment can never make it
					// negative.
					if (wbt.getActualReserved() < 0)
						wbt.setActualReserved(0);
					
					wbt.setOrigin((byte) 7);
					wbt.setWorkWorderNumber(wol.getWorkOrder().getWorkOrderNumber());
					wbt.setProduct(wol.getProduct());
					// A transaction is written only when there is a nonzero budget effect, for
					// example when the garment budget value is not zero.
					if (wbt.getReservedAdjustment() != 0)
						pdWearerBudgetTransaction.create(wbt);
				}
			}
		}
	}
	
	public void updateEmblemsWhenChangingWorkOrderLine(WorkOrderLine previuosWol, WorkOrderLine wol) 
	{
		ReserveProductSizeGradeOnStock reserve = (ReserveProductSizeGradeOnStock) Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
		int qtyCancelled;
		try
		{
			// Net change in the open quantity (ordered minus cancelled) between the previous and
			// the current line. A positive value means the open quantity went down and a negative
			// value means it went up. Example: previous 10 ordered and 2 cancelled, now 10 ordered
			// and 5 cancelled, gives 8 - 5 = 3.
			qtyCancelled = previuosWol.getQuantityOrdered() - previuosWol.getQuantityCancelled()
							- wol.getQuantityOrdered() +  wol.getQuantityCancelled();
		
			ArrayList<WorkOrderLineEmblem> workOrderLineEmblems = pdWorkOrderLineEmblem.loadAll(wol.getID());
			
			for(Iterator<WorkOrderLineEmblem> iterator = workOrderLineEmblems.iterator();iterator.hasNext();)
			{
				WorkOrderLineEmblem workOrderLineEmblem = iterator.next();
			   
				if(hasModuleAdvancedPurchasing())
				{
					BackOrderProcessing backOrderProcessing = (BackOrderProcessing)Main.getBean(BackOrderProcessing.class);
					int emblemProcessedLevel = backOrderProcessing.getBackOrderExecutionProcessingLevelForWorkOrderLineEmbl(workOrderLineEmblem.getID());
					
					// Emblems at processing level 1 or 3 are left alone. Level 2 is left alone
					// only when the open quantity grew (qtyCancelled < 0).
					if(emblemProcessedLevel == 1
							|| emblemProcessedLevel == 3
							|| (emblemProcessedLevel == 2 &&  qtyCancelled < 0))
						
						continue;
				}
			   
				if(qtyCancelled != 0)
				{
					int qtyToCancel = qtyCancelled;
					
					int qtyRequested = workOrderLineEmblem.getQtyRequested();
					// If the previous open quantity is zero, this modulo throws
					// ArithmeticException. The catch below then only logs it, and no emblem after
					// that point is changed.
					int rest = qtyRequested % (previuosWol.getQuantityOrdered() - previuosWol.getQuantityCancelled());
               
					// When the emblem quantity is an exact multiple of the line's open quantity,
					// the change is scaled by emblems per garment. Example: 16 emblems on 8 open
					// garments gives 2 per garment, so cancelling 3 garments removes 6 emblems.
					// Otherwise the raw garment count is subtracted.
					if(rest == 0)
					{
						int result = qtyRequested / (previuosWol.getQuantityOrdered() - previuosWol.getQuantityCancelled());
                 
						qtyToCancel = (qtyCancelled) * result; 
					}
				
					workOrderLineEmblem.setQtyRequested(qtyRequested - qtyToCancel);
					pdWorkOrderLineEmblem.store(workOrderLineEmblem);
				}
            
				// Reservations are resynced for every emblem that was not skipped, even when the
				// quantity did not change.
				reserve.syncronizeEmblemReservations(workOrderLineEmblem);
			}			
		}
		catch (Exception exception)
		{
			ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + exception.getMessage());
		}		
	}
	
	public void cancelPurchaseOrderLine(QualityGrade gradeNew, PurchaseOrderHeader po, PurchaseOrderLine line) throws ServerArchipelException
	{
		// Update the SRPGs ordered quantities
		int cancelledQty = line.getQuantityOrdered() - line.getQuantityCancelled();
		int cancelledDirectIssueQty = Math.min(cancelledQty, line.getQuantityOrderedDirrectIssue());

		long gradeID = gradeNew.getID();
		// For purchase order type 1 the line's own grade selects the SRPG, and the given grade is
		// used only when the line has none.
		if (po.getPurchaseorderType() == 1 && line.getQualityGrade()!= null)
			gradeID = line.getQualityGrade().getID();

		// Without a customer on the order, the lookup passes false with customer id -1.
		StockReservationPerGrade srg = (StockReservationPerGrade)pdStockReservationPerGrade.getStockReservationPerGrade(po.getStockRoom().getID(), line.getProduct().getID(), line.getSizeDefinition().getID(), (po.getCustomer() != null), po.getCustomer() == null? -1 : po.getCustomer().getID(), gradeID);
		if (srg != null)
		{
			if (line.isUniqueitem())
			{
				// Ordered totals are floored at zero, so cancelling more than was recorded cannot
				// make them negative.
				srg.setQtyUniqueOrdered(Math.max(srg.getQtyUniqueOrdered() - cancelledQty, 0));
				srg.setQtyUniqueOrderedDirectIssue(Math.max(srg.getQtyUniqueOrderedDirectIssue() - cancelledDirectIssueQty, 0));
			}
			else
			{
				srg.setQtyNonUniqueOrdered(Math.max(srg.getQtyNonUniqueOrdered() - cancelledQty, 0));
				srg.setQtyNonUniqueOrderedDirectIssue(Math.max(srg.getQtyNonUniqueOrderedDirectIssue() - cancelledDirectIssueQty, 0));
			}
			pdStockReservationPerGrade.store(srg);
		}
			
		// The line is marked fully cancelled. This happens after the SRPG update, because that
		// update reads the quantity that was still open before this point.
		line.setQuantityCancelled(line.getQuantityOrdered());
		pdPurchaseOrderLine.store(line);
		
		if(hasModuleAdvancedPurchasing())
		{
			PurchaseOrderProcessing purchaseOrderProcessing = (PurchaseOrderProcessing) Main.getBean(PurchaseOrderProcessing.class);
			purchaseOrderProcessing.cancelAllPurchaseOrderLineDetails(line);
		}
		
		
	}	
	
	public WorkOrder getWorkOrderByNrForShipping(long workOrderNumber) throws ServerArchipelException
	{
		WorkOrder  workOrder = pdWorkOrder.getWorkOrderByNumber(workOrderNumber);
		if (workOrder == null)
			return null;
		
		if (workOrder.getRoute() != null && workOrder.getRoute().getDepot() != null)
			pdDepot.loadInfo(workOrder.getRoute().getDepot());
		
		// Except for origin 6, each line's ordered quantity is replaced by the unique-item count
		// for outscan shipping, and its cancelled quantity is reset to 0. This changes only the
		// returned object and does not store anything.
		if (workOrder.getOrigin() != 6)
			for (WorkOrderLine wol : workOrder.getAllWorkOrderLines())
			{
				wol.setQuantityOrdered(pdUniqueItem.getNumberOfUiForOutscanStockroomShippingPerWOL(workOrder.getID(), wol.getID()));
				wol.setQuantityCancelled(0);				
			}
		
		return workOrder;
	}
	
	public boolean hasAdvancedPurchasing()
	{
		boolean hasADVANCEDPURCHASING= false;
		try
		{
			hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(),"ADVANCEDPURCHASING");
		}
		catch (Exception ex)
		{
			// Any failure while checking the module is logged and treated as not licensed.
			hasADVANCEDPURCHASING = false;			
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}		
		return hasADVANCEDPURCHASING;
	}
	
	public void updateEDIPurchasingOrderHeaderAndLines(ArrayList<PurchaseOrderHeader> ordersByEDI, boolean isResend) throws ServerArchipelException{
		
		for(PurchaseOrderHeader poh: ordersByEDI){
			pdPurchaseOrderHeader.updateEDIPurchasingOrderHeaderAndLines(poh.getID());
		}
		
		
	}
	
	public void updatePurchaseOrdersHeaderStatus(CallbackObject pl, ArrayList<PurchaseOrderHeader> ordersToUpdateStatus, boolean isResend) throws ServerArchipelException{
		updatePurchaseOrdersHeaderStatus(ordersToUpdateStatus, isResend, new ProxyCallbackProgressListener(pl));
	}	

	public ArrayList<DTOSupplierOrderingTerm> getSupplierOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID, int termsLevel) throws ServerArchipelException
	{
		IPurchaseRequisitionPriceFinder priceFinder = PurchaseRequisitionPriceFinderFactory.getPriceFinder();
		ArrayList<DTOSupplierOrderingTerm> dtoOrderingTerms = null;
		
		// terms level: 1 = supplier model, 2 = supplier product, 3 = supplier product size
		switch (termsLevel)
		{
			case 1:		
				dtoOrderingTerms = pdAggSupplierOrderingTerms.getSupplierModelOrderingTermsForPurchaseRequisition(stockroomID, supplierID);		
				break;
			case 2:
				dtoOrderingTerms = pdAggSupplierOrderingTerms.getSupplierProductOrderingTermsForPurchaseRequisition(stockroomID, supplierID);
				break;
			case 3:
				dtoOrderingTerms = pdAggSupplierOrderingTerms.getSupplierProductSizeOrderingTermsForPurchaseRequisition(stockroomID, supplierID);
				break;
		}
		
		// An unknown terms level leaves the list null, and iterating over it throws
		// NullPointerException.
		for (DTOSupplierOrderingTerm dto : dtoOrderingTerms)
		{	
			dto.setLaundryProductCodes(pdPurchaseRequisition.getLaundryProductCodesForAggregatePREQ(stockroomID, dto.getAggSupplierOrderingTermsID()));
			
			long id = -1;
			switch (termsLevel)
			{
				case 1:
					id = dto.getSupplierModelID();		
					break;
				case 2:
					id = dto.getSupplierProductID();		
					break;
				case 3:
					id = dto.getSupplierProductSizeID();		
					break;
		}
			priceFinder.fillDefaultPrice(dto, termsLevel, id);
			dto.setVolumePriceDefined(pdAggSupplierPriceTerms.isVolumePriceDefinedForPurchaseRequisition(dto.getAggSupplierPriceTermLevel(), id));
			
			// The volume price is filled only when the setting is nonzero. Recalculation is
			// flagged 0 at price-term level 3 and 2 at any other level.
			boolean fillAggDeliveryTermPrice = AppServer.getIntSettingValue("ADVPURCHPRICETERMSPRIO") != 0;
			if (dto.isVolumePriceDefined() && fillAggDeliveryTermPrice)
			{
				dto.setRecalcNeeded(dto.getAggSupplierPriceTermLevel() == 3 ? 0 : 2);
				
				// The price is filled using the total quantity aggregated across purchase
				// requisitions.
				int aggregateQtySum = pdPurchaseRequisition.getAggregatedPurchaseRequisitionQty(dto, false);
				priceFinder.fillPrice(dto, aggregateQtySum);
			}
		}
		return dtoOrderingTerms;
	}

	private int setLockerFieldsAndCreate (Locker locker, Object t, int paddingLength, int lockerCode, 
					long customerID, long deliveryPointID, int numberOfLockersCreated)
	{		
		locker.setBank((String.valueOf(t)));
		String padding = "";
		// The locker code is left-padded with zeros up to paddingLength. Example: padding length 4
		// and code 7 gives "0007". Codes that are already longer than paddingLength are not padded
		// or cut.
		if (paddingLength >= String.valueOf(lockerCode).length()) {
		   int paddingLengthForCurrentLocker = paddingLength - String.valueOf(lockerCode).length();
		   padding = paddingLength > 0 ? new String(new char[paddingLengthForCurrentLocker]).replace('\0', '0') : "";		    	 
		}
		locker.setLocker(String.valueOf(padding + lockerCode));
		locker.setCustomer(new Customer(customerID));
		locker.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
		// A failed create, such as a locker that already exists, is logged and not counted. The
		// returned count therefore covers only lockers that were really created.
		try {
			pdLocker.create(locker);
			numberOfLockersCreated++;
		} catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Locker is not created again, already exists");	
		}
		return numberOfLockersCreated;
	}
	
	public int addMultipleLockers(long customerID, long deliveryPointID,
			String bankStartCode, 
			long numberOfBanks,
			String lockerStartCode, 
			long numberOfLockers, 
			boolean skipIOU, 
			int paddingLength)
	throws ServerArchipelException
	{		
		List bankLists = new ArrayList();
		int numberOfLockersCreated = 0;
		try {
			// Numeric bank codes produce numberOfBanks consecutive integers. Example: start 3 with
			// 2 banks gives 3 and 4. Any other code is expanded by the utility, and skipIOU is
			// passed along to it.
			int bankStart = Integer.parseInt(bankStartCode);
			bankLists.addAll(IntStream
					.range(bankStart, (int) (bankStart + numberOfBanks))
					.mapToObj(bankNumber -> bankNumber)
					.collect(Collectors.toList()));
		} catch (NumberFormatException ne)
		{  
			int i = 1;			
			ABSUtil.constructListOfConsecutiveString(bankStartCode,numberOfBanks,skipIOU,bankLists, i);			
		}		
		
		// The locker start code must be numeric. Otherwise NumberFormatException reaches the
		// caller.
		int lockerStart = Integer.parseInt(lockerStartCode);
		
		if (bankLists.size() > 0) {
			for (Object t: bankLists) {
				for (int lockerCode = lockerStart; lockerCode < (lockerStart + numberOfLockers); lockerCode++) 
				{
					Locker locker  = new Locker();
					numberOfLockersCreated = setLockerFieldsAndCreate (locker, t, paddingLength, lockerCode, customerID, deliveryPointID, numberOfLockersCreated);
				}
			}
			
		} else {
			for (int lockerCode = lockerStart; lockerCode < (lockerStart + numberOfLockers); lockerCode++) 
			{
				Locker locker  = new Locker();
				numberOfLockersCreated = setLockerFieldsAndCreate (locker, "", paddingLength, lockerCode, customerID, deliveryPointID, numberOfLockersCreated);
			}
		}
		return numberOfLockersCreated;
	}

	public boolean existBankLockers(long customerID, long deliveryPointID, List<String> bankAndLockerList) throws ServerArchipelException{

		boolean existBankLockersRecords=false;
	    ArrayList<Locker> banksLockersList = new ArrayList<Locker>();
		try {
			try {
				// If loading fails, the exception is handled and the check continues against an
				// empty list, which gives false.
				banksLockersList = pdLocker.getAllLockersForDeliveryPointAndCustomer(customerID, deliveryPointID);
			}catch(ServerArchipelException ex) {
				ExceptionHandlerServer.handle(ex);		
			}			

		}finally {
		}	
		
		// Each stored locker is matched as its bank followed by its locker code, or by the locker
		// code alone when it has no bank. The result is true when any entry in bankAndLockerList
		// matches one of these keys.
		List<String> retrievedList = banksLockersList.stream()
	            .flatMap(bankLocker -> Stream.of(bankLocker.getBank()==null?bankLocker.getLocker():bankLocker.getBank()+bankLocker.getLocker()))
	            .collect(Collectors.toList());	
		
		existBankLockersRecords = !Collections.disjoint(bankAndLockerList, retrievedList);

		
		return existBankLockersRecords;		
	}	
}
