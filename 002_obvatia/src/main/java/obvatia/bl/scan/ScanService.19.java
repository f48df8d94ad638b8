package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferHelper;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Modification;
import obvatia.bl.product.SortingColor;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService{

	private IPDUniqueItem pdUniqueItem;
	private IPDScan pdScan;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDResidualValueScheme pdResidualValueScheme;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDStockTransaction pdStockTransaction;
	private IPDStockTransferHeader pdStockTransferHeader;
	private IPDStockTransferLine pdStockTransferLine;
	private IPDStockTransferUniqueItem pdStockTransferUniqueItem;

	public String generateIdCodeBU(int packageType, long buID, String codeBU) throws ServerArchipelException {

		// The sequence name is built from the business unit code and package type, so each pair
		// has its own counter, e.g. code "AB" and type 3 give SEQ_UNIQUEITEM_AB_3.
		String seqName =  "SEQ_UNIQUEITEM_"+ codeBU + "_"  + String.valueOf(packageType);
		
		UniqueIdConfiguration configuration = pdUniqueIdConfiguration.getGenerateConfigurationBU(packageType, buID);

		try {
			// A missing configuration surfaces as a NullPointerException on
			// configuration.getLength() and is reported with the same message as a missing
			// sequence. The sequence value is left-padded with '0' up to the configured length.
			return ABSUtil.LeftPad(pdUniqueItem.getStringSequenceNextVal(seqName), configuration.getLength(), '0');
		}
		catch (SequenceNotFound snf){
			ExceptionHandlerServer.handle(snf, getResourceBundle().getString("msgConfigurationNotExist"));
		}
		catch (NullPointerException e){
			ExceptionHandlerServer.handle(e, getResourceBundle().getString("msgConfigurationNotExist"));
		}
		catch (SeqNextValFailure snvf){
			ExceptionHandlerServer.handle(snvf, getResourceBundle().getString("msgMaxCodeReached"));
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		// Reached only when a handler returns instead of throwing; callers then get an empty code,
		// not null.
		return "";
	}
	
	public void updateStockTranferObjectsIssuePO(boolean forUnique, boolean isGenerate, String primaryID, long productID, long sizeDefinitionID, long qualityGradeID, long customerRelatedID,int quantity, long purchaseOrderID)throws ServerArchipelException{
		try
		{
			PurchaseOrderHeader po = new PurchaseOrderHeader(purchaseOrderID);
			pdPurchaseOrderHeader.loadInfo(po);
			
			boolean isBillToCustomerRelated = false;
			StockTransferHelper sth = Main.getBean(StockTransferHelper.class);
			String sqlSTH = " select STOCKTRANSFERHEADER_ID  from STOCKTRANSFERHEADER STH where STH.INTERNALPURCHASEORDERHEADER_ID = "+purchaseOrderID+" and STH.ACCEPTED='N' ";
			// Only the unaccepted transfer header of this purchase order is used; 0 means none was
			// found, and then nothing is updated and only a log line is written.
			long stockTransferHeaderID = ABSUtil.toInt(pdStockTransferHeader.selectOneColumnGeneric(sqlSTH),0);
			if(stockTransferHeaderID != 0l)
			{
				// The final argument is true only when a non-empty primary ID is given.
				boolean result = sth.updateTransferStock(quantity, customerRelatedID, productID, sizeDefinitionID, qualityGradeID, stockTransferHeaderID, primaryID, forUnique, true, isBillToCustomerRelated, isGenerate, (primaryID != null && primaryID.length() > 0));
				if(!result){
					ABSResourceBundle res2 = null;
					res2 = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res", getSession().getLocale());
					throw new ServerArchipelException(res2.getString("msgSelectedItem") + res2.getString("msgSelectedGradeBelongsWO2") + " " + po.getPurchaseOrderNumber());					
				}
			}
			else
			{
				ExceptionHandlerServer.addToLog("TransferHeader not found, for purchaseOrderID : "+purchaseOrderID);
			}
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	public long issuePushOrderProcessing(ArrayList scannedItems, WorkOrder workOrder,StockTransferHeader sth , boolean complete) throws ServerArchipelException {
		
		// An empty or null list returns -1 with nothing written. Every path returns -1, so the
		// return value carries no result.
		if(scannedItems == null || scannedItems.size() == 0) return -1;

		WorkOrderLine wol;
		
		Scan scan;
		StockTransferLine stl;
		StockTransferUniqueItem stui;
		
		
		// One timestamp is taken for the whole batch so every item, scan and stock transaction of
		// this call carries the same time.
		long time = System.currentTimeMillis();
		long stockRoomLocationID = -1;
		long prevFinishingMethodID = -1;

		for(Iterator it = scannedItems.iterator();it.hasNext();){
			UniqueItem ui = (UniqueItem) it.next();
			// Reset per item; it stays -1 when the item has no fixed info, and then the stock
			// quantity and stock transaction steps below are skipped.
			stockRoomLocationID = -1;

			long productID = ui.getProduct().getID();
			long sizeDefinitionID = ui.getSizeDefinition().getID();
			long finishingMethodID = (ui.getFinishingMethod()!=null?ui.getFinishingMethod().getID():-1);
			long qualityGradeID = (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getQualityGrade() != null ? ui.getUniqueItemFixedInfo().getQualityGrade().getID() : -1);
			
			// Each scanned item adds a quantity of 1 to the matching work order line and stock
			// transfer line, so duplicates of the same product, size and grade accumulate on one
			// line.
			wol = pdWorkOrderLine.createOrUpdateWOLForPushOrder(workOrder,1,productID,sizeDefinitionID,finishingMethodID,qualityGradeID,true, -1);

			stl = pdStockTransferLine.createOrUpdateStockTransferlineForPushOrder(sth.getID(), 1, productID, sizeDefinitionID, qualityGradeID);

			stui = new StockTransferUniqueItem();
			stui.setStockTransferHeader(new StockTransferHeader(sth.getID()));
			stui.setStockTransferLine(new StockTransferLine(stl.getID()));
			stui.setUniqueItemLink(new UniqueItemPool(ui.getID()));
			stui.setPrimaryId(ui.getPrimaryID());
			
			pdStockTransferUniqueItem.create(stui);

			// The previous status and stay are saved before being overwritten, so the values
			// before the issue stay recorded on the item.
			ui.setPrevStatus(ui.getStatus());
			ui.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "35", getSession().getLocale())));
			ui.setStatusChangeDate(new Timestamp(time));
			
			ui.setPrevStay(ui.getStay());
			ui.setStay(new Stay(AppServer.getInstance().getStayID(1, 26, getSession().getLocale())));
			ui.setStayChangeDate(new Timestamp(time));
			ui.setPoolItem(0);
			ui.setStartRentFrom(0);
			ui.setLastScanDate(new Timestamp(time));
			ui.setItemInfoUpdateDate(new Date(time));
			
			if(ui.getUniqueItemFixedInfo() != null){
				
				ui.getUniqueItemFixedInfo().setIssuedByWorkOrder(workOrder);
	
				// The location is read before it is cleared on the next line; it is needed later
				// to decrease stock in that location.
				stockRoomLocationID = ui.getUniqueItemFixedInfo().getStockRoomLocation().getID();
				
				ui.getUniqueItemFixedInfo().setStockRoomLocation(null);
				ui.getUniqueItemFixedInfo().setReasonCode(wol.getReasonCode());
				
				// Days since the last on-stock date are added to the running total, e.g. 10
				// previous days plus 4 more gives 14.
				ui.getUniqueItemFixedInfo().setDaysInStockPrevious(ui.getUniqueItemFixedInfo().getDaysInStockPrevious() + ABSUtil.getDaysBetween(ui.getUniqueItemFixedInfo().getLastOnStockDate(), new Date(time)));
			}
			else{
				ExceptionHandlerServer.addToLog("Unique item with code "+ui.getPrimaryID() +" has no uniqueitemfixedinfo linked. Stock will not decrease!");
			}
			// The item is stored before the scan is made so the scan reflects the new status and
			// stay.
			pdUniqueItem.store(ui);


			long transactionTypeID = 409; //issued to push order
			
			scan = ui.makeScan(getSession().toUserSession(), transactionTypeID);
			scan.setSecondaryID(null);
			scan.setCustomerLink(new CustomerLink(workOrder.getCustomer().getID()));
			scan.setCustomerOwned(ui.isCustomerOwned());
			pdScan.create(scan);

			boolean onlyCustomerOwnedStock = "Y".equals(helperService.getObjectByCode("product", "recordpassivestock", 1, new String[]{"product_id"}, new Object[]{productID}));
			long sdiID = stockRoomService.createOrGetStockDefinitionPerItem(workOrder.getProcessingStockRoom().getID(), productID, sizeDefinitionID, -1, false, true);
			long srgID = stockRoomService.createOrGetStockReservationPerGrade(sdiID, qualityGradeID, true);
			boolean fromModifiedStock = false;
			ArrayList modificatons = pdUniqueItem.loadAllModifications(ui.getID());
			// Stops at the first modification that is not stocked with standard size; the result
			// chooses between modified and standard stock when the quantity is updated.
			if(modificatons != null && modificatons.size() != 0)
				for(Iterator itModif = modificatons.iterator(); itModif.hasNext() && !fromModifiedStock; ){
					Modification m = (Modification)itModif.next();
					if(m != null && !m.isStockWithStandardSize()){
						fromModifiedStock = true;
					}
				}


			if(stockRoomLocationID != -1){
				long stockTransactionID = -1;
				// Without a location from fixed info no stock is decreased, as the log message
				// above warns.
				stockRoomService.createOrStoreStockQuantity(srgID, stockRoomLocationID, -1, !fromModifiedStock);
				stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgID, workOrder.getReasonCode().getID(), -1, true, transactionTypeID, false, new Date(time), new Timestamp(time), stockRoomLocationID, -1, 0, 0, null, 0, 0.0, ui.getID(), -1, "");
				int documentType=9;
				pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, srgID, workOrder.getWorkOrderNumber(), documentType);
				stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, wol.getID(), -1);
			}

			// Work order status is re-read on every item, so only the first item moves a new order
			// to in progress; later items see it already changed.
			Status statusNew = new Status(AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
			pdWorkOrder.loadInfo(workOrder);
			if(!complete){
				if(workOrder.getStatus().getID() == statusNew.getID()){
					Status statusInProgress = new Status(AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));
					workOrder.setStatus(statusInProgress);
					pdWorkOrder.storeInfo(workOrder);
				}
			}
			else pdWorkOrder.updateWorkOrderStatusToCompleted(workOrder.getID());
		}

		return -1;
	}

	/**
	 * Returns null when flags is null. Every flag must be present in showFlagsOptions, since an
	 * index of -1 makes get fail. Only flags whose options are confirmed become scan flags with
	 * value "Y".
	 */
	private ArrayList makeScanFlags(ArrayList showFlagsOptions, ArrayList flags){
		ArrayList list = null;
		if(flags == null)	return list;

		list = new ArrayList();
		for(int i=0;i<flags.size();i++){
			Flag flag = (Flag) flags.get(i);
			int foIndex = showFlagsOptions.indexOf(flag);
			FlagOptions options = (FlagOptions) showFlagsOptions.get(foIndex);

			if(options.isConfirm()){
				ScanFlag sf = new ScanFlag(flag,"Y");
				list.add(sf.createVO());
			}
		}
		return list;
	}

	public void removeUniqueItemFlagForPLPC(long customer_ID,long prodID,long fmID,long sdID) throws ServerArchipelException
	{
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		//the size star is passed on as no size (-1)
		if(sizeStarID==sdID)
		{
			sdID=-1;
		}
		pdUniqueItemFlag.removeUniqueItemFlagForPLPC(customer_ID, prodID, fmID, sdID);
	}

	public void createOrUpdateUniqueItemFlagForPLPC(long customer_ID,long prodID,long fmID,long sdID,Date flagStartDate) throws ServerArchipelException
	{
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		//the size star is passed on as no size (-1)
		if(sizeStarID==sdID)
		{
			sdID=-1;
		}
		pdUniqueItemFlag.createOrUpdateUniqueItemFlagForPLPC(customer_ID, prodID, fmID, sdID, flagStartDate);
	}

	public SortingColor createBatchJobContentAndCpl(Department dep, Date date) throws ServerArchipelException{
		// Sorting colours are synchronized first so the batch job content is built with current
		// colours; the colour returned is read afterwards.
		getScanProcedures().synchronizeSortingColorsForBatchJob();
		getScanProcedures().createBatchJobContentAndCpl(dep,date);
		return getScanProcedures().getLastSortingColor();
	}

	public void createNewTransactionWithStatusCancelled(UniqueItem uniqueItem, String batchNumber)throws ServerArchipelException{

		try {
			// Transaction type 0 is used for the cancelled transaction; the batch number is set
			// only when given, otherwise the scan keeps its default.
			Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0);
			if(batchNumber != null){
				scan.setBatchnumber(batchNumber);
			}
			pdScan.create(scan);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

	}
	
	/**
	 * The list holds two values in fixed order: charged washings in the active season, then
	 * charged washings for customer-owned goods. If the first lookup fails, the list comes back
	 * empty; if the second fails, it holds only the first value.
	 */
	public ArrayList<Boolean> validateDeliveryNote(UniqueItemScanInfo uisi, Customer cust, PackingNote pn, boolean useFM) throws ServerArchipelException{
		ArrayList<Boolean> listBool = new ArrayList<Boolean>();
		try{
			// The finishing method is matched only when useFM is set; otherwise -1 is passed. The
			// COG lookup below always passes it.
			boolean addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(pn.getDeliveryDate(), cust.getID(), uisi.getProductID(), uisi.getSizeID(), (useFM?uisi.getFinishingMethodID():-1), ABSUtil.getWeekNumber(pn.getDeliveryDate()));
			listBool.add(addAll);
			boolean addCog = false;
			if(uisi.isCustomerOwned()){
				addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(pn.getDeliveryDate(), cust.getID(), uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());
			}
			listBool.add(addCog);
		}
		catch(ServerArchipelException ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return listBool;
	}
	
	public boolean uniqueItemExists(String idCode, long businessUnitID, boolean considerOverAllDBSetting)throws ServerArchipelException{
		return pdUniqueItem.uniqueItemExists(idCode, businessUnitID, considerOverAllDBSetting);
	}
	
	public boolean isValidForStockTransfer(long purchaseOrderId, String idCode)throws ServerArchipelException 
	{
		return pdUniqueItem.isValidForStockTransfer(purchaseOrderId, idCode);
	}
	
	public ProductListPerCustomer getProductListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException{
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID);		
		if(plpc!=null)
		{	
			if(plpc.getResidualValueScheme()!=null)
			{
				pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
			}
			// The size definition is loaded unconditionally, so a found record is expected to have
			// one.
			pdSizeDefinition.loadInfo(plpc.getSizeDefinition());
		}
		return plpc;
	}	

	public ProductListPerCustomer getProductListPerCustomerForResidualValueScheme(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException{
		Date date = ABSUtil.fromLongToDate(ldate);
		// Unlike getProductListPerCustomer, this passes false as the extra flag and does not load
		// the size definition.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID, false);
		if(plpc!=null && plpc.getResidualValueScheme() != null)
		{
			pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
		}
		return plpc;
	}	
}
