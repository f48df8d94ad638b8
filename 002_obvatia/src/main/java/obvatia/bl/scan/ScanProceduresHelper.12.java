package obvatia.bl.scan;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentBatchSort;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures{

	/**
	 * Loads and validates a unique item for in-scan and returns it prepared with price list entry,
	 * washing process, route or delivery date, flag list and, in scan mode 2, its garment batch
	 * box. Every rejection is thrown as a ScanException. When plantProcess is set, the passed item
	 * is used as is and no lookup happens.
	 */
	public UniqueItem getUniqueItemForInScan(long businessUnitID, String IDCode, UniqueItem ui, ScheduledProcessLogFile log, boolean importPoolInscan, Date scanDate, long dpForPool, long cleanroomBatchId) throws ServerArchipelException, ScanException {
		final int inscanAllowHourInterval = getInscanAllowHourInterval();
		final boolean reissueragged = isReissueRaggedItem();
		UniqueItem uniqueItem = null;
		UniqueORPack uniqueORPack = null;
		
		DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss.SSS");
		
		int deliveryDetermination = getDeliveryDetermination();
	
		if (plantProcess==null) {
		try {
			if (AppServer.getInstance().isScansExtraloggingEnabled()) {
				ExceptionHandlerServer.addToLog("=====================================================================");
				ExceptionHandlerServer.addToLog(" BEFORE getUniqueItemByIDCodeCheckForORBU:  TIME: "+LocalDateTime.now().format(dateFormat));
			}
			uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, true, false, false);
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER getUniqueItemByIDCodeCheckForORBU: " + uniqueItem.getPrimaryID()+" TIME: "+LocalDateTime.now().format(dateFormat));
			}
			catch (ServerArchipelException e) {
				// On a connected-plant error, a pool item is still given a status-98 scan,
				// committed, and then the original exception is rethrown. The caller sees a
				// failure although the scan was stored.
				if (!importPoolInscan) {
					// logic for set connected plant (for pool items)
					if (e.getMessage().indexOf(this.res.getString("msgConnectedBU"))>=0) {
						long id = pdUniqueItem.getUniqueItemID(IDCode, false);
						uniqueItem = new UniqueItemPool(id);
						pdUniqueItem.loadInfo(uniqueItem);
						UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
						pdUniqueItemFixedInfo.loadInfo(uif);
						uniqueItem.setUniqueItemFixedInfo(uif);
						UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
						// A failing route load is swallowed. The scan is then created without a
						// route.
						try {
							pdUniqueItemRoute.loadInfo(uir, false);
							uniqueItem.setUniqueItemRoute(uir);
							if (uir.getLastInRoute()!=null)
								pdRoute.loadInfo(uir.getLastInRoute());
						}
						catch (Exception exc) {
							uniqueItem.setUniqueItemRoute(null);
						}
						uniqueItem.setLastScanDate(new Timestamp(System.currentTimeMillis()));
						pdUniqueItem.storeInfo(uniqueItem);
						// The web service transaction exists before the scan does, so its scan ID
						// is filled in afterwards by updateScanID.
						long webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);
						// hardcoded scan status
						Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 98);
						scan.setIssueDate(new java.sql.Date(System.currentTimeMillis()));
						scan.setDaysLate(0);
						if (uniqueItem.getUniqueItemRoute()!=null) {
							scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
						}
						pdScan.create(scan);
						pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());					
						Transaction.commit();
					}
					// currentRaggedItem is set whenever the rag record exists. "reissue" is
					// appended only when the rag reason allows reissue, which marks the rethrown
					// message for the caller.
					if (reissueragged && (e.getMessage().indexOf(this.res.getString("msgItemIsRag"))>=0)) {
						RaggedItem rag = (RaggedItem) pdRaggedItem.getRaggedItem(IDCode, businessUnitID);
						if (rag!=null) {
							currentRaggedItem = rag;
							if (rag.getRagReason().isAllowReIssue()) {
							e.setOriginalMessage(e.getOriginalMessage().concat("reissue"));
							}
						}
					}
				}				
				throw e;
			}
		}
		else {
			uniqueItem = ui;
		}
		
		if (scanMode==5) {
			// A cleanroomBatchId of zero or less skips the duplicate check for the current batch.
			if (cleanroomBatchId > 0) {
				if (this.pdCleanroomBatchContent.existsInscanRecordForCurrentBatch(cleanroomBatchId, uniqueItem.getID())) {
					throw new ScanException(this.res.getString("msgInCurrentBatch"));	
				}				
			}

		}
			

		if (uniqueItem instanceof UniqueItemNonPool) {
			String freeExtra = null;
			try {
				freeExtra = (String) HelperService.getObjectByCode("UNIQUEITEMNONPOOL", "FREEEXTRAGARMENT", 1, new String[] {"UNIQUEITEM_ID"}, new Object[]{uniqueItem.getID()});				 
			}
			catch (ExhaustedResultSetException e) {
				// A missing row counts as "N". Only an exact "Y" marks a free extra garment.
				freeExtra = "N";
			}
			((UniqueItemNonPool)uniqueItem).setFreeExtraGarment("Y".equals(freeExtra));
		}
		if (importPoolInscan && uniqueItem.getPoolItem()!=1) {
			throw new ScanException(this.res.getString("msgScan_not_accepted2"));
		}

		if (uniqueItem instanceof UniqueItemPool && scanMode==5 && dpForPool <= 0) {
			throw new ScanException(this.res.getString("msgNoConsPointDefined"));
		}

		this.pdStatus.loadInfo(uniqueItem.getStatus());
		// Status must be 20, 30 or 70, except for poolItem 3. Those are checked separately below
		// against 40 and 50.
		if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30")) && !uniqueItem.getStatus().equals(getStatus("70")) && uniqueItem.getPoolItem()!=3) { 
			throw new ScanException(this.res.getString("msgItem_is_not_in"));
		}

		this.pdStay.loadInfo(uniqueItem.getStay());
		//logic for re-issuing ragged items
		long ragStatusID = AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale());
		// Uses the reissue field, not the local reissueragged. A reissued rag skips both the
		// too-recent check and the "already scanned in" check.
		boolean reissueRag = (uniqueItem.getPrevStatus()!=null && uniqueItem.getPrevStatus().getID() == ragStatusID && reissue); 
		if (!reissueRag)  {
			// check if the item was scanned in too recently
			if (uniqueItem.getStay().getStayNr() == 30 && uniqueItem.getLastInScanDate()!=null) {
				// A null scanDate means now. scanDate only matters here, because it is overwritten
				// before route determination.
				if (scanDate == null)
					scanDate = new Date();				
				// For example, with an interval of 4 and getNoHoursInBetween returning 2, the scan
				// is rejected.
				if (ABSUtil.getNoHoursInBetween(uniqueItem.getLastInScanDate(), scanDate) < inscanAllowHourInterval) {
					throw new ScanException(this.res.getString("msgID_Code_was_scanned")+inscanAllowHourInterval+this.res.getString("msghours_before_"));
				}
			}
		}

		// validate scan for pool items
		if (uniqueItem.getPoolItem()==3) {
			if (uniqueItem.getStatus().getCode().equals("50") && ((UniqueItemPool)uniqueItem).getDistributionPoint()==null) {
				throw new ScanException(this.res.getString("msgPackIsUsedButNotDelivered"));
			}
			if (uniqueItem.getStatus().getCode().equals("30")) {
				ScanException se = new ScanException(this.res.getString("msgPack")+" "+uniqueItem.getPrimaryID()+" "+this.res.getString("msgHasStatus")+ " "+
						(uniqueItem.getStatus().getDescription(this.getSession().getCurrentLanguage())!=null?uniqueItem.getStatus().getDescription(this.getSession().getCurrentLanguage()).getDescription():""));
				// -999 is set only on this status-30 rejection, which sets it apart from the
				// generic status rejection below.
				se.setBoxNumber(-999);
				throw se;
			}
			if (!uniqueItem.getStatus().getCode().equals("40") && !uniqueItem.getStatus().getCode().equals("50")) {
				ScanException se = new ScanException(this.res.getString("msgPack")+" "+uniqueItem.getPrimaryID()+" "+this.res.getString("msgHasStatus")+" "+
						(uniqueItem.getStatus().getDescription(this.getSession().getCurrentLanguage())!=null?uniqueItem.getStatus().getDescription(this.getSession().getCurrentLanguage()).getDescription():""));
				throw se;
			}
			if (uniqueItem.getStay().getStayNr() == 50) {
				throw new ScanException(this.res.getString("msgPackAlreadyScannedIn"));
			}
		}
		if (uniqueItem instanceof UniqueItemPool) {
			if (uniqueItem.getPrevStay()!=null)
				this.pdStay.loadInfo(uniqueItem.getPrevStay());

			if (!reissueRag) {
				// Reads the distribution point before scan mode 5 replaces it below.
				if (((UniqueItemPool)uniqueItem).getDistributionPoint()==null && uniqueItem.getStay().getStayNr() == 30 &&
					(uniqueItem.getPrevStay()==null || uniqueItem.getPrevStay().getStayNr() != 35) && scanMode!=5) {
					throw new ScanException(this.res.getString("msgAlreadyScanIn"));
				}
			}
			
			// In scan mode 5, the chosen point replaces the item's distribution point. The old one
			// is kept as the last link, or null if there was none.
			if (scanMode == 5 && dpForPool > 0) {
				DistributionPoint selectedDP = new DistributionPoint(dpForPool);
				DistributionPointLink lastDPLink = (((UniqueItemPool)uniqueItem).getDistributionPoint()==null)?null:new DistributionPointLink(((UniqueItemPool)uniqueItem).getDistributionPoint().getID());
				((UniqueItemPool)uniqueItem).setLastDistributionPointLink(lastDPLink);
				((UniqueItemPool)uniqueItem).setDistributionPoint(selectedDP);				
			}
			
			if (((UniqueItemPool)uniqueItem).getDistributionPoint()!=null) {
				this.pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
			}
		}
		else if (uniqueItem instanceof UniqueItemNonPool) {
			this.pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
		}
		

		
		if (useBatchJob && useWsp) {
			if (uniqueItem instanceof UniqueItemNonPool) {
			// A free batch job not tied to a workstation (-1) replaces any job already on the
			// session. The workstation's own job is tried only when the session has none.
			BatchJob bj = this.pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), -1);
			if (bj!=null) {
				getSession().setCurrentBatchJob(bj);				
			}
			if (bj==null && getSession().getCurrentBatchJob()==null) {				
				bj = this.pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), getSession().getWorkstation().getID());
				getSession().setCurrentBatchJob(bj);
			}
			if (getSession().getCurrentBatchJob()==null) {
				throw new ScanException(this.res.getString("msgNoBatchFound"));
			}
		}}
		
		// The department's plant department wins over the customer's. Either must match the batch
		// job's plant department, and if neither is set the item is rejected.
		if (useBatchJob && uniqueItem instanceof UniqueItemNonPool && getSession().getCurrentBatchJob()!=null) {
			PlantDepartment pd = getSession().getCurrentBatchJob().getPlantDepartment();
			Department dep = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();
			if (dep.getPlantDepartment()!=null && dep.getPlantDepartment().getID()!=pd.getID()) {
				this.pdPlantDepartment.loadInfo(dep.getPlantDepartment());
				throw new ScanException(this.res.getString("msgItemPlantDepartmentProcess")+" "+dep.getPlantDepartment().getCode()+" "+dep.getPlantDepartment().getDescription());
			}
			else if (dep.getPlantDepartment()==null && dep.getCustomer().getPlantDepartment()!=null &&
					 dep.getCustomer().getPlantDepartment().getID()!=pd.getID()) {
				this.pdPlantDepartment.loadInfo(dep.getCustomer().getPlantDepartment());
				throw new ScanException(this.res.getString("msgItemPlantDepartmentProcess")+" "+dep.getCustomer().getPlantDepartment().getCode()+" "+dep.getCustomer().getPlantDepartment().getDescription());
			}
			else if (dep.getPlantDepartment()==null && dep.getCustomer().getPlantDepartment()==null) {
				throw new ScanException(this.res.getString("msgPlantDepartmentNotSet"));
			}			
		}			
		
		WearerInventory wi = null;
		if (uniqueItem instanceof UniqueItemNonPool) {
			// A missing finishing method is passed as 0.
			wi = this.pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod()==null?0:uniqueItem.getFinishingMethod().getID());
		}
		checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, log);
		if (AppServer.getInstance().isScansExtraloggingEnabled())
		ExceptionHandlerServer.addToLog(" BEFORE GET CUSTOMER DELIVERY DAYS:  TIME: "+LocalDateTime.now().format(dateFormat));		
		if (uniqueItem.getCustomer()!=null) {			
			// The garment batch sorting loaded here is what the sorting checks further down read.
			uniqueItem.getCustomer().setDefaultBU(new BusinessUnit(HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "DEFAULTBUSINESSUNIT_ID", uniqueItem.getCustomer().getID())));
			uniqueItem.getCustomer().setGarmentDeliveryDays(this.pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 2));
			uniqueItem.getCustomer().setLinenDeliveryDays(this.pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
			uniqueItem.getCustomer().setGarmentBatchSorting((int)HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "GARMENTBATCHSORTING", uniqueItem.getCustomer().getID()));
			
		}
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" AFTER GET CUSTOMER DELIVERY DAYS:  TIME: "+LocalDateTime.now().format(dateFormat));
		this.pdProduct.loadInfo(uniqueItem.getProduct());
		this.pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());

		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" BEFORE DETERMINE PLPC:  TIME: "+LocalDateTime.now().format(dateFormat));
		Product p = new Product();
		// The parent product is replaced by its minimal info. Its full info is reloaded below only
		// when the image is needed.
		p = pdProduct.getProductMinimalInfo(uniqueItem.getProduct().getParentProduct().getID());
		uniqueItem.getProduct().setParentProduct(p);
		ProductListPerCustomer plpc=null;

		// Without a customer and without dpForPool, plpc stays null and the washing process falls
		// back to plant or product settings.
		if (uniqueItem.getCustomer()!=null || dpForPool > 0) {
			// PoolScan in Cleanroombatch for pool washed by cleanroom
			if (uniqueItem instanceof UniqueItemPool && scanMode==5) {
				plpc = getPLPCForPoolInscanInCleanroombatch(uniqueItem, m_inscanDate!=null?m_inscanDate:new java.sql.Date(System.currentTimeMillis()), uniqueItem.getCustomer());
			}
			else {
				// Contents of an OR pack are priced by the pack's product, size and finishing
				// method, not the item's.
				uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID());
				if(uniqueORPack!=null)
				{
					pdUniqueORPack.load(uniqueORPack);
					plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(), uniqueORPack.getFinishingMethod().getID());
				}
				else if (uniqueItem.getPoolItem()==3)
				{
					plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
				}
				else 
				{
				plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(m_inscanDate!=null?m_inscanDate:new java.sql.Date(System.currentTimeMillis()), uniqueItem, -1, false, true);
				}
			}
			uniqueItem.setPlpc(plpc);
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER DETERMINE PLPC:  TIME: "+LocalDateTime.now().format(dateFormat));				
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" BEFORE getProcessingBUByProductGroup+LOAD:  TIME: "+LocalDateTime.now().format(dateFormat));		
			if (uniqueItem.getPoolItem()==3) {
				// The business unit is replaced here before the plant product settings lookup
				// reads its plant.
				BusinessUnit bu = this.pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(),uniqueItem.getCustomer().getID());
				this.pdBusinessUnit.load(bu);
				uniqueItem.setBusinessUnit(bu);
			}
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER getProcessingBUByProductGroup+LOAD:  TIME: "+LocalDateTime.now().format(dateFormat));
		}

		// Precedence is the plpc wash process, then plant product settings (only with
		// useMultiPlantSetting), then the product default.
		if (plpc!=null && plpc.getWashProcess()!=null) {
			uniqueItem.setWashingProcess(plpc.getWashProcess());
		}
		else{
			// multi-plant washing settings
			PlantProductSettings pps = this.pdPlantProductSettings.findPlantProductSettingsForProduct(uniqueItem.getProduct().getID(), uniqueItem.getBusinessUnit().getPlant().getID());
			if (useMultiPlantSetting && pps!=null && pps.getWashProcess()!=null) {
				uniqueItem.setWashingProcess(pps.getWashProcess());
			}
			else {
				uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());
			}
		}		
		// A nonzero delayed even exchange overrides the customer's return garments.
		if (plpc!=null && plpc.getDelayedEvenExchange()!=0) {
			uniqueItem.getCustomer().setReturnGarments(plpc.getDelayedEvenExchange());
		}

		this.pdWashingProcess.loadInfo(uniqueItem.getWashingProcess());
		// A model product without its own image shows the parent's image.
		if (plantProcess==null && uniqueItem.getProduct().getImage()==null && uniqueItem.getProduct().isModel()) {

			this.pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
			uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());

		}
		//determine today's date
		scanDate = m_inscanDate!=null?m_inscanDate:new java.sql.Date(System.currentTimeMillis());
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" BEFORE determineAndFillRoute/determineDeliveryDateInscan:  TIME: "+LocalDateTime.now().format(dateFormat));
		
		// OR pack contents with status 20 or 30 get no route or delivery date. A
		// deliveryDetermination other than 0 or 1 also determines neither.
		if ((uniqueORPack==null || (!uniqueItem.getStatus().getCode().equals("20") && !uniqueItem.getStatus().getCode().equals("30")))){
			if(deliveryDetermination == 0){
				determineAndFillRoute(uniqueItem, importPoolInscan, scanDate, plpc);
			}
			else if(deliveryDetermination == 1){
				determineDeliveryDateInscan(uniqueItem, scanDate, plpc, true);
			}
		}
		
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" AFTER determineAndFillRoute/determineDeliveryDateInscan:  TIME: "+LocalDateTime.now().format(dateFormat));		
		//get ready the flag list (options)
		if (plantProcess==null && !importPoolInscan) {

			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" BEFORE buildFlagsList:  TIME: "+LocalDateTime.now().format(dateFormat));
			// Must run before flagOptionsPerDialog is read.
			getFlagsForMultipleDialogs();
			buildFlagsList(uniqueItem, this.flagOptionsPerDialog.get("InScan"));
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER buildFlagsList:  TIME: "+LocalDateTime.now().format(dateFormat));
		}
		//Sorting
		if (scanMode!=2 && uniqueItem.getCustomer()!=null && uniqueItem.getCustomer().getGarmentBatchSorting()!=0 && uniqueItem instanceof UniqueItemNonPool) {
			throw new ScanException(this.res.getString("msgCustomerSetForGarmentBatchSorting"));
		}
		
		if (scanMode==2) {
			if (uniqueItem instanceof UniqueItemNonPool && ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint()!=null) {
				this.pdDeliveryPoint.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint());
			}
			// A positive result is the box the item already sits in within this batch, and it is
			// passed on in the exception.
			int box = this.pdGarmentBatchScan.isUniqueItemScannedIn(currentGarmentBatch.getID(), uniqueItem.getID(), 0);
			if (box>0) {
				ScanException se = new ScanException(this.res.getString("msgGarmentAlreadyScanIn"));
				se.setBoxNumber(box);
				throw se;				
			}
			int batchNum = this.pdGarmentBatchScan.isUniqueItemScannedInAnotherBatch(currentGarmentBatch.getID(), uniqueItem.getID());
			if (batchNum>0) {
				throw new ScanException(this.res.getString("msgGarmentScannedInOtherBatch1")+" "+batchNum+" "+this.res.getString("msgGarmentScannedInOtherBatch3"));
			} 
			if (uniqueItem.getCustomer()!=null && uniqueItem.getCustomer().getGarmentBatchSorting()==0) {
				throw new ScanException(this.res.getString("msgCustomerNotSetForGarmentBatchSorting"));
			} 
			// Rejecting poolItem 1 here comes before the cast to UniqueItemNonPool below.
			if (uniqueItem.getPoolItem()==1) {
				throw new ScanException(this.res.getString("msgUniqueItemPool"));
			} 
			String sortingString = getSortStringForUI((UniqueItemNonPool) uniqueItem);
			if (sortingString==null) {
				throw new ScanException("SortingString for item can not be determined!");
			}
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("garmentbatch", Integer.valueOf(1), Long.valueOf(currentGarmentBatch.getID()), Integer.valueOf (9));
			sc.addCondition("customer", Integer.valueOf(1), Long.valueOf(uniqueItem.getCustomer().getID()), Integer.valueOf (9));
			sc.addCondition("sortString", Integer.valueOf(1), sortingString, Integer.valueOf (9));
			ArrayList<GarmentBatchSort> boxes = this.pdGarmentBatchSort.getCollection(sc); 
			// With no box yet for this batch, customer and sort string, a new one is prepared but
			// only set as current, not stored. If the setting cannot be read, the maximum becomes
			// 0 and every new box is refused. With a maximum of 10, the eleventh distinct box is
			// refused.
			if (boxes.size()==0) {
				int noOfBoxes = this.pdGarmentBatch.getNumberOfBoxesInBatch(currentGarmentBatch.getID());
				int maxGarmentBatchSort = 0;
				try {
					maxGarmentBatchSort = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "MAXGARMENTBATCHSORT");
				}
				catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "Error SystemSetting MAXGARMENTBATCHSORT");
					maxGarmentBatchSort = 0;
				}
				if (noOfBoxes>=maxGarmentBatchSort) {
					throw new ScanException(this.res.getString("msgMaxNumberOfBoxesReached"));
				}
				GarmentBatchSort gbs = new GarmentBatchSort(-1);
				gbs.setGarmentBatch(currentGarmentBatch);
				gbs.setCustomerLink(new CustomerLink(((UniqueItemNonPool)uniqueItem).getCustomer().getID()));
				gbs.setSortString(sortingString);
				gbs.setGarmentBatchSorting(((UniqueItemNonPool)uniqueItem).getCustomer().getGarmentBatchSorting());
				currentGarmentBatch.setCurrentGarmentBatchSort(gbs);
			}
			else {
				// When several boxes match, the first one returned is used.
				currentGarmentBatch.setCurrentGarmentBatchSort(boxes.get(0));
			}
		} 		
		return uniqueItem;
	}
	
	
}
