package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDWeightOverride;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The manager for the scan procedures
 *  
 */

@org.springframework.stereotype.Service
@org.springframework.context.annotation.Scope(proxyMode=org.springframework.context.annotation.ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr{


	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDDistributionPoint pdDistributionPoint;
	private transient IPDWorkOrder pdWorkOrder;
	private transient IPDWorkOrderLine pdWorkOrderLine;
	private transient IPDDepartment pdDepartment;
	private transient IPDPackingNoteLine pdPackingNoteLine;
	private transient IPDPackingNote pdPackingNote;
	private transient IPDStop pdStop;
	private transient IPDWeightOverride pdWeightOverride;
	private transient IPDPackingNoteContainer pdPackingNoteContainer;
	private transient IPDStockTransferHeader pdStockTransferHeader;
	private transient IPDCustomerActivities pdCustomerActivities;
	
	/**
	 * Issuing stock at Outscan
	 */
	@AbsTransactional(doCommit=true)
	public java.util.ArrayList<MultiReadDirectIssuePoolBatchContents> processIDCodesIssueFromStock(java.util.ArrayList<String> idCodesList,long workOrderLineID, long workOrderID, long processBusinessUnitID, long reasonCodeID, long reqQualityGradeID, long qualityGradeID,
                                                       boolean customerRelated, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct,
                                                       java.util.ArrayList reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId, PickListLine pll, int reference, 
                                                       Customer customer, int workOrderOrigin, boolean validate, boolean process) throws ServerArchipelException{
		
		ArrayList<MultiReadDirectIssuePoolBatchContents> validated = new ArrayList<MultiReadDirectIssuePoolBatchContents>();
		MultiReadDirectIssuePoolBatchContents validatedItem = null;
		UniqueItemNonPool uin = null;
		for (String IDCode : idCodesList) {
			// -1 marks a code with no unique item; in that case the item is not loaded and stays
			// null.
			long uniqueItemID = -1;
			uniqueItemID = pdUniqueItem.getUniqueItemID(IDCode);
			UniqueItem uniqueItem = null;
			// load the unique item as non pool or pool item
			if (uniqueItemID != -1) {
				if (pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
					uniqueItem = new UniqueItemNonPool(uniqueItemID);
				} else {
					uniqueItem = new UniqueItemPool(uniqueItemID);
				}
				pdUniqueItem.loadInfo(uniqueItem);
				pdUniqueItem.loadInfoForIssue(uniqueItem);
			}
			if (validate) {
				validatedItem = new MultiReadDirectIssuePoolBatchContents();
				WorkOrderLine workOrderLine = null;
				WorkOrder workOrder = null;
				try {
					// Customer, debtor, master account and common customer IDs fall back to -1
					// when no customer is given; the common customer ID is passed twice.
					uin = getUniqueItemFromUniqueStock(IDCode, customer != null ? customer.getID() : -1, customer != null ? customer.getDebtor().getID() : -1, 
							customer != null ? customer.getMasterAccount().getID() : -1, 
							customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1) : -1, 
									customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1) : -1, true, false, workOrderOrigin);
					workOrderLine = new WorkOrderLine(workOrderLineID);
					workOrder = new WorkOrder(workOrderID);
					pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
					pdWorkOrderLine.loadInfo(workOrderLine);
					pdWorkOrder.load(workOrder);
					workOrderLine.setWorkOrder(workOrder);
					
					// A size mismatch is a rejection only when both sides carry a size definition;
					// a missing size on either side passes.
					if ((uniqueItem.getSizeDefinition() != null) && (workOrderLine.getSizeDefinition() != null) && (uniqueItem.getSizeDefinition().getID() != workOrderLine.getSizeDefinition().getID())){
						validatedItem.setValidatedOK(false);
						validatedItem.setErrorMessage("ItemNotAcceptedDifferentSize");
					} else{
						validatedItem.setValidatedOK(true);
					}
				} catch(ServerArchipelException | ScanException se){
					validatedItem.setValidatedOK(false);
				}
				validatedItem.setIDCode(IDCode);
				validated.add(validatedItem);
			}
			// Without validation every code is issued; with validation only codes that passed are
			// issued.
			if (process && (!validate || (validatedItem != null && validatedItem.isValidatedOK()))){
				scanService.issueStockDelivery(workOrderLineID, workOrderID, reasonCodeID, qualityGradeID, IDCode, quantity, calledFromReceiveItemsFromPO,
						substProduct, reservations, isGeneratedQty, pickListId, pickListLineOriginId, pll, reference, null);
			}
		}
		// Empty when validate is false, because results are collected only in the validation
		// branch.
		return validated;
	}
	
	/**
	 * Issues the given ID codes as pool items on the work order line
	 */
	public ArrayList processIDCodes(CallbackObject pl, long customerID, long workOrderID, long workorderLineID, long productID, long sizeID, long finishingMethodID, 
			long reasoncodeID, long wolrGradeID, long issuedGradeID, LabelLayout codeLabelLayout, long endDateRent, boolean isCustomerOwnedStock, boolean isCustomerRelatedStock,
			boolean itemWillBeSold, java.util.ArrayList idCodesList) throws ServerArchipelException {
		
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		Iterator it;
		ArrayList valueToReturn = new ArrayList();

		try {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(idCodesList.size());

			WorkOrderLine workOrderLine = new WorkOrderLine(workorderLineID);
			WorkOrder workOrder = new WorkOrder(workOrderID);
			pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
			pdWorkOrderLine.loadInfo(workOrderLine);
			pdWorkOrder.loadInfo(workOrder);
			workOrderLine.setWorkOrder(workOrder);
			if (workOrder.getDistributionPoint() != null){
				pdDistributionPoint.loadInfo(workOrder.getDistributionPoint());
				pdDepartment.loadInfo(workOrder.getDistributionPoint().getDepartment());
			}

			it = idCodesList.iterator();
			int nrRec = 0;
			long statusID = -1;
			
			while (it.hasNext()) {
				String IDCode = (String) it.next();
				ArrayList ar = null;
				String st = null;
				ArrayList statusIDAndPrintQueue = scanService.issuePoolItem(false, true,
						true, false, 1, workOrderID, workorderLineID, customerID, productID, 
						sizeID, finishingMethodID, reasoncodeID, wolrGradeID, issuedGradeID, 
						IDCode, codeLabelLayout!= null? codeLabelLayout.getID():-1, -1, ar, endDateRent, isCustomerOwnedStock,
						isCustomerRelatedStock,-1,false,false,0,false,-1,st,itemWillBeSold,ar,0,false,workOrder, workOrderLine,-1,-1,false,null,0,-1,null,null,-999,null); 
			
				proxyPL.setMessage("idcode " + IDCode);
				proxyPL.incrementBar();
				// Commits every batch of scanned codes so one long run does not hold a single
				// transaction; the counter is compared before it is incremented, so the first
				// commit comes after the 501st code and each later one after another 501.
				if (nrRec++ == 500) {
					Transaction.commit();
					nrRec = 0;
				}
				if(statusIDAndPrintQueue!=null) {
					// The first element returned by issuePoolItem is the status ID; it is removed
					// so only the print queue entries that follow are added to the result.
					statusID=(Long)statusIDAndPrintQueue.get(0);
					statusIDAndPrintQueue.remove(0);
					if(statusIDAndPrintQueue.size()>0)
						valueToReturn.addAll(statusIDAndPrintQueue);

				}
			}
		    // Only the status of the last code that returned a result ends up at index 0; it stays
		    // -1 when the list is empty or every call returned null.
		    valueToReturn.add(0, statusID);
			Transaction.commit();
		} catch (ProcessCancelledException pce) {
			throw pce;
		} catch (Exception ex) {
			proxyPL.setMessage("error " + ex.getMessage());
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Ends the progress display on every path, including cancellation and errors.
			proxyPL.endProcess(getSession());
			// the collected values are returned in every case
			return valueToReturn;
		}
	}

	public boolean uniqueItemExists(String idCode, long businessUnitID) throws ServerArchipelException {
		return uniqueItemExists(idCode, businessUnitID, true);
	}
	
	public boolean uniqueItemExists(String idCode, long businessUnitID, boolean considerOverAllDBSetting) throws ServerArchipelException {
		return scanService.uniqueItemExists(idCode, businessUnitID, considerOverAllDBSetting);
	}

	@AbsTransactional(doCommit=true)
	public void processContainerForContainerShippingScan(ContainerScanInfo containerInfo, ArrayList packingNotes, 
			long delivdate, double realweight, double totalCalculatedWeight,
			long weightOverrideUserID ) throws ServerArchipelException {
		long lastPN_Number=-1, lastDistribPointID=-1;
		Date date = ABSUtil.fromLongToDate(delivdate);
		try {
			// The first packing note supplies the note number and distribution point for the
			// container scan, so the list must hold at least one note.
			PackingNote pn = (PackingNote) packingNotes.get(0);
			lastPN_Number = pn.getNoteNumber();
			lastDistribPointID = pn.getDistributionPoint().getID();
			// transmite info for container
			getContainerInfoForScan(containerInfo.getContainerIDCode());
			getScanProcedures().processContainerScanForOutscan(545,
						lastPN_Number,
						lastDistribPointID);
			for (int i=0; i<packingNotes.size(); i++){
				pn = (PackingNote) packingNotes.get(i);
				// if one of the pn has changed its delrout need update the pn and reset the route info for container
				if (ABSUtil.compareSQLDates(date, pn.getDeliveryDate()) != 0){
					Stop stop = pdStop.getStopForContainerShippingScan(pn.getCustomer().getID(), pn.getDeliveryPoint().getID(), date);
					pdPackingNote.updateDeliveryDateAndRouteInfo(pn.getID(), date, (stop!=null?stop.getID():-1), 
							(stop!=null?stop.getStopNumber():-1), (stop!=null&&stop.getRouteControl()!=null?stop.getRouteControl().getID():-1), 
									(stop!=null&&stop.getRouteControl()!=null&&stop.getRouteControl().getRoute()!=null?stop.getRouteControl().getRoute().getID():-1));
				}
			}
			int noOfDecimals = AppServer.getIntSettingValue("WEIGHTDECIMALSMANUALINPUT");
			WeightOverride weightOverride = null;
			
			// create the WeightOverride when an override user is given
			if (weightOverrideUserID > 0){
				weightOverride = new WeightOverride();
				weightOverride.setCalculatedWeight(totalCalculatedWeight);
				weightOverride.setRealWeight(realweight);
				// pn at this point is the last note of the loop above, so the override is tied to
				// that note's customer.
				weightOverride.setCustomer(pn.getCustomer());
				weightOverride.setContainer(getScanProcedures().getCurrentContainer());
				weightOverride.setOverrideTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
				weightOverride.setOverrideUser(new SysUserProfile(weightOverrideUserID));
				weightOverride.setWorkstation(new Workstation(getSession().getWorkstationID()));
				
				long weightOvveride_ID = pdWeightOverride.create(weightOverride);
				weightOverride.setID(weightOvveride_ID);
			}
			// Scale factor from calculated to real weight, e.g. a real weight of 90 against a
			// calculated 100 gives 0.9.
			double factor = (double)realweight/(double)totalCalculatedWeight;
			 
			DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
			dnp.initialize(false,null);
			double totalSUM = 0 ;
			// create the PackingNoteContainers for all pn's for each weighing category separated
			PackingNoteContainer pnContainerMax = null;
			ArrayList<PackingNoteContainer> pnContainerList = new ArrayList<PackingNoteContainer>();
			for (int i=0; i<packingNotes.size(); i++){
				PackingNote note = (PackingNote) packingNotes.get(i);	
					
				ArrayList noteLines = pdPackingNoteLine.loadLinesForContainerShipping(note.getID());
				if (noteLines != null){
				
					HashMap grossWeightPerCategory = new HashMap();
					for (int j=0; j<noteLines.size(); j++){
						PackingNoteLine line = (PackingNoteLine) noteLines.get(j);
						Long weingCategID = new Long(line.getProduct().getWeighingCategory().getID());
						// Gross weight of a line is delivered amount times amount, summed per
						// weighing category of the note.
						double sum = line.getDeliveredAmount() * line.getAmount();
						
						if (grossWeightPerCategory.containsKey(weingCategID)){
							sum += (Double)grossWeightPerCategory.get(weingCategID);
							grossWeightPerCategory.put(weingCategID, Double.valueOf(sum));
						} else {
							grossWeightPerCategory.put(weingCategID, Double.valueOf(sum));
						}
					}
					Long categoryMax = null;
					
					Iterator it = grossWeightPerCategory.keySet().iterator();
					while (it.hasNext()) {
						Long category = (Long)it.next();
						double sum = (Double)grossWeightPerCategory.get(category);
						sum *= factor;	
						totalSUM += sum;
						grossWeightPerCategory.put(category, Double.valueOf(sum));
					}
					// one PackingNoteContainer per weighing category, with the weight scaled by realweight/totalCalculatedWeight
					it = grossWeightPerCategory.keySet().iterator();
					// Sequence numbers restart at 1 for each packing note, one per weighing
					// category.
					short seqNo =0;
					while (it.hasNext()) {
						seqNo++;
						Long categoryID = (Long)it.next();
						double sum = (Double)grossWeightPerCategory.get(categoryID);
						PackingNoteContainer pnContainer = new PackingNoteContainer();
						pnContainer.setContainer(getScanProcedures().getCurrentContainer());
						pnContainer.setContainerType(getScanProcedures().getCurrentContainer().getContainerType());
						pnContainer.setGrossWeight(sum);
						// Tracks the heaviest container across all notes so rounding surplus can
						// be taken from it.
						if (pnContainerMax == null || sum > pnContainerMax.getGrossWeight())
							pnContainerMax = pnContainer;
						pnContainer.setPackingNoteID(note.getID());
						pnContainer.setSequenceNumber(seqNo);
						pnContainer.setTareWeight(0);
						pnContainer.setWeighingCategory(new WeighingCategory(categoryID));
						pnContainer.setWeighingTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
						pnContainer.setSoilPortion(0);
						pnContainer.setWeightDecimals(noOfDecimals);
						pnContainer.setWeightOverride(weightOverride);
						pnContainerList.add(pnContainer);
					}
				}				
			}
			// When the scaled sums exceed the real weight, the surplus is subtracted from the
			// heaviest container, e.g. totals of 90.02 against 90 take 0.02 off it. A shortfall is
			// left as it is.
			if ( totalSUM > realweight  &&  pnContainerMax != null) {
				double sum = pnContainerMax.getGrossWeight();
				sum -= (totalSUM - realweight);
				pnContainerMax.setGrossWeight(sum);
			}
			PackingNoteContainer packingNoteContainer=null;
			for (int i =0 ; i< pnContainerList.size() ; i++){
				try {
					packingNoteContainer = (PackingNoteContainer)pnContainerList.get(i);
					pdPackingNoteContainer.onlyCreate(packingNoteContainer);
				} catch (UniqueConstrainedException uce){
					long id = HelperService.getIDByCode("PACKINGNOTECONTAINER", "PACKINGNOTECONTAINER_ID", 
							"PACKINGNOTE_ID", String.valueOf(packingNoteContainer.getPackingNoteID()), "SEQUENCENUMBER", 
							String.valueOf(packingNoteContainer.getSequenceNumber()));
					
					double grossWeight = packingNoteContainer.getGrossWeight();
					short sequenceNumber = packingNoteContainer.getSequenceNumber();
					WeightOverride wghtOverride =packingNoteContainer.getWeightOverride();
					
					packingNoteContainer.setID(id);
					ContainerType containerType = packingNoteContainer.getContainerType();
					WeighingCategory wCategory = packingNoteContainer.getWeighingCategory();
					Timestamp wTimestamp = packingNoteContainer.getWeighingTimestamp();
					int wDecimals = packingNoteContainer.getWeightDecimals();
					pdPackingNoteContainer.loadInfo(packingNoteContainer);
					
					packingNoteContainer.setGrossWeight(grossWeight);
					packingNoteContainer.setSequenceNumber(sequenceNumber);
					packingNoteContainer.setWeightOverride(wghtOverride);
					packingNoteContainer.setContainerType(containerType);
					packingNoteContainer.setWeighingCategory(wCategory);
					packingNoteContainer.setWeighingTimestamp(wTimestamp);
					packingNoteContainer.setWeightDecimals(wDecimals);
					
					pdPackingNoteContainer.store(packingNoteContainer);
				}
			}
			
			// process the delivery note of each PN when the workstation is set to do so
			for (int i=0; i<packingNotes.size(); i++){
				PackingNote note = (PackingNote) packingNotes.get(i);
				// Delivery notes are processed only for workstation settings 1 and 2; origin 3 is
				// passed as a flag to the processing.
				if (getSession().getWorkstation().getDelNotePrintAndProcessing() == 1 || 
						getSession().getWorkstation().getDelNotePrintAndProcessing() == 2) {
					dnp.processDeliveryNote(note.getID(), 
							getSession().getCurrentBusinessUnit().getPlant(), note.getOrigin() == 3, true);
				}
			}
		} catch(Exception ex){
			// Any failure in the shipping scan goes to the server exception handler instead of
			// propagating directly.
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Issuing stock at Push Order
	 */
	@AbsTransactional(doCommit=true)
	public long issuePushOrder(ArrayList scannedItems, long workOrderID, boolean complete) throws ServerArchipelException {
		// 1. get the work order for the ID received from client
		WorkOrder workOrder = pdWorkOrder.getWorkOrderForPushOrder(workOrderID);
		
		// 2. create or update the stock transfer header
		StockTransferHeader sth = pdStockTransferHeader.createOrUpdateStockTransferHeaderForPushOrder(workOrder);
		
		// 3. process the scanned items
		scanService.issuePushOrderProcessing(scannedItems, workOrder, sth, complete);
		
		// Always returns -1; the result carries no ID.
		return -1;
	}

	/********************************************************************************
	 * Returns the internal business unit for the given customer and product
	 * ********************************************************************************/
	public BusinessUnit getInternalBUForProduct(
			long customerID,
			long productID,
			long processBUID) throws ServerArchipelException {
			return pdCustomerActivities.getInternalBUForProduct(customerID, productID, processBUID);
		}
}
