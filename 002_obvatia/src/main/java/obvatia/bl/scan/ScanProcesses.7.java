package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.SortBatch;
import obvatia.bl.delivery.SortBatchContents;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentBatchScan;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every requester its own instance. This matters because the inscan reads
 * and resets instance state such as reissue and m_inscanDate.
 */
@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

	/**
	 * Defaults to no delivery business unit, no import timestamp, no pool import, no outscan sort
	 * batch, and -1 for sterilization date and distribution point.
	 */
	public void processInScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, CleanroomBatch cleanroomBatch, String container, double productWeight) throws ServerArchipelException {
		processInScan(uniqueItem, scanFlags, accept, null, null, cleanroomBatch, container, productWeight);
	}
	
	private void processInScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, BusinessUnit delBU, Timestamp importedTimestamp, CleanroomBatch cleanroomBatch, String container, double productWeight) throws ServerArchipelException {
		processInScan(uniqueItem, scanFlags, accept, delBU, importedTimestamp, false, cleanroomBatch, container, productWeight);
	}
	
	/**
	 * This method executes the inscan for green-scan and for import pool garment
	 */
	public void processInScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, BusinessUnit delBU, Timestamp importedTimestamp, boolean importPoolInscan, CleanroomBatch cleanroomBatch,  String container, double productWeight) throws ServerArchipelException {
		processInScan(uniqueItem, scanFlags, accept, delBU, importedTimestamp, importPoolInscan, false, cleanroomBatch, container, productWeight, -1, -1);
	}
	
	/**
	 * This method executes the inscan for green-scan and for import pool garment
	 * 
	 * @param uniqueItem
	 * @param scanFlags
	 * @param accept
	 * @param delBU
	 * @param importedTimestamp
	 * @param importPoolInscan
	 * @param fromOutscanSortBatch
	 * @param cleanroomBatch
	 * @param productWeight 
	 * @param container 
	 * @throws ServerArchipelException 
	 */
	public void processInScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, BusinessUnit delBU, Timestamp importedTimestamp, boolean importPoolInscan, boolean fromOutscanSortBatch, CleanroomBatch cleanroomBatch, String container, double productWeight, long sterilizationDate, long dpForPool) throws ServerArchipelException {
		// added variables to avoid db updates directly after another
		HashMap uniqueItemUpdatableFields = new HashMap();
		
		// Only items whose pool marker is not 3 and which are not OR pack contents take the full
		// inscan. The others only register the OR pack inscan and write the collected fields.
		if (uniqueItem.getPoolItem() != 3 && pdProductORPack.isORPackContents(uniqueItem.getID())  == null) {
			Scan scan = null;

			long webServiceTransactionID = -1;
			
			boolean scanByRoute = isScanByRoute();
			
			char countWashesAt = getCountWashesAt();
			
			int inscanAllowHourInterval = getInscanAllowHourInterval();
			
			long ragStatusID = AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale());
			// True only when the previous status matches the ("UI","40") status and the reissue
			// field is set. The field is reset to false at the end of every full inscan.
			boolean reissueRag = ((uniqueItem.getPrevStatus() != null) && (uniqueItem.getPrevStatus().getID() == ragStatusID) && reissue);
			
			// For pool imports, both the timestamp and the date used for price list lookups follow
			// the imported moment instead of now.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			Date today = new Date(timestamp.getTime());
			
			if (importPoolInscan) {	
				timestamp = importedTimestamp;
				today = new Date(importedTimestamp.getTime());
			}
			
			Flag flagMaxWashes = getAutomaticFlag(1);
			
			
			
			//load UniqueItemFixedInfo
			UniqueItemFixedInfo uifi = new UniqueItemFixedInfo(uniqueItem.getID());
			// Fixed info must be loaded before the wash-count check, which reads the first issue
			// date, and before the scan copies the last issue date.
			pdUniqueItemFixedInfo.loadInfo(uifi);
			uniqueItem.setUniqueItemFixedInfo(uifi);


		
			Customer customer = uniqueItem.getCustomer();
			DistributionPoint initialdip = null;
			if (uniqueItem instanceof UniqueItemPool){
				initialdip = ((UniqueItemPool)uniqueItem).getDistributionPoint();
			}
			
			// The -1 default skips this. A positive dpForPool moves the pool item to that
			// distribution point. The customer then switches to that point's customer, so the
			// price list and sort batch use it. initialdip still holds the point from before the
			// change.
			if (uniqueItem instanceof UniqueItemPool && dpForPool > 0){
				setDistributionPointForPoolInCleanroomBatch(uniqueItem, dpForPool);
				if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null)
					customer = ((UniqueItemPool)uniqueItem).getDistributionPoint().getDepartment().getCustomer();
				
				// added to avoid update later
				uniqueItemUpdatableFields.put("LASTDISTRIBUTIONPOINT_LINK_ID", ((UniqueItemPool)uniqueItem).getLastDistributionPoint() == null ? null : ((UniqueItemPool)uniqueItem).getLastDistributionPoint().getID());
				uniqueItemUpdatableFields.put("DISTRIBUTIONPOINT_ID", dpForPool);				
			}

			ProductListPerCustomer plpc = null;

			if (customer != null) {
				if (uniqueItem instanceof UniqueItemPool && scanMode == 5) {
					plpc = getPLPCForPoolInscanInCleanroombatch(uniqueItem, today, customer);
				} else {
					plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(today, uniqueItem, -1, false, true);
				}
								
				// The customer is replaced by its minimal info only after the price list lookup.
				// The sort batch section below uses this reloaded object.
				customer  = 	pdCustomer.getCustomerMinimalInfo(customer.getID());
			}



			// scanflags incl noflag to message if plant process without importing the pool items
			boolean completeCheckConfirm = false; //used to see if the unique item is confirmed by user incl check
			if(plantProcess == null && !importPoolInscan && scanFlags!=null){
				for (Iterator it = scanFlags.iterator(); it.hasNext();) {
					ScanFlagVO sf = ScanFlagVO.extractVO(it.next());
					if (!sf.isIncludeInCompletnessCheck() && "Y".equals(sf.getFlagResponse())) {
						completeCheckConfirm = true;
					}
				}
			}


			uniqueItem.setLastInScanDate(timestamp);
			uniqueItemUpdatableFields.put("LastInScanDate", timestamp);

			uniqueItem.setLastScanDate(timestamp);
			uniqueItemUpdatableFields.put("LastScanDate", timestamp);

			// An inscan date set earlier is kept; otherwise it is taken from the clock. Even for
			// imported scans it is not derived from importedTimestamp.
			if (m_inscanDate == null){
				m_inscanDate = new Date(Calendar.getInstance().getTime().getTime());
			}

			long stayID = AppServer.getInstance().getStayID(1, 30, getSession().getLocale());
			if (!reissueRag) {
				// The previous stay must be copied before the stay is overwritten. The wash-count
				// check below compares the previous stay with stayID. For a rag reissue, the stay
				// fields stay as loaded.
				uniqueItem.setPrevStay(uniqueItem.getStay());
				uniqueItemUpdatableFields.put("PrevStay_ID", uniqueItem.getPrevStay().getID());
				
				uniqueItem.setStayChangeDate(new Timestamp(m_inscanDate.getTime()));
				uniqueItemUpdatableFields.put("StayChangeDate", new Timestamp(m_inscanDate.getTime()));
				
				uniqueItem.setStay(new Stay(stayID));
				uniqueItemUpdatableFields.put("Stay_ID", stayID);
			}
				// With 'I', every inscan counts a wash. With 'O', a wash counts only when the hour
				// interval is positive, the item was already in the inscan stay, and the first
				// issue date is not the inscan date. The same condition is repeated for
				// WashesThisIssue at 256, so keep both in step.
				if (countWashesAt == 'I' 
						||  (countWashesAt == 'O' && inscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate(),
								m_inscanDate) != 0)) {
					uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
					uniqueItemUpdatableFields.put("WashesTotal", (long) uniqueItem.getWashesTotal());

					int maxWashes = getMaxWashes(uniqueItem, plpc);

					// A maxWashes of 0 means no limit. For example, with a maximum of 50, the flag
					// is added on the inscan that takes the total from 49 to 50, and on every
					// later one. The contains check skips adding an equal flag twice. The flag is
					// persisted by storeAll at 415.
					if ((maxWashes <= uniqueItem.getWashesTotal()) && (maxWashes != 0) && (flagMaxWashes != null)) {
						UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes, new Date(System.currentTimeMillis()), "");
						uif.setDbFlag('I');
						if(uniqueItem.getAllUniqueItemFlags()==null)
							uniqueItem.setAllUniqueItemFlags(new ArrayList());
						if(!uniqueItem.getAllUniqueItemFlags().contains(uif)){
							uniqueItem.getAllUniqueItemFlags().add(uif);
						}
					}
				}
			

			int bringInCircAtInscan = AppServer.getInstance().getIntSettingValue((plantProcess == null) ? (getSession()
					.getCurrentBusinessUnit().getPlant()) : plantProcess.getPlant(), "BRINGINCIRCATINSCAN");
			boolean putInCircForAssignedDelivered = false;
			if (bringInCircAtInscan == 1 && uniqueItem.getStatus().equals(getStatus("30")) && uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null && uniqueItem.getStartRentFrom() == 3 && uniqueItem instanceof UniqueItemNonPool  && ((UniqueItemNonPool)uniqueItem).getWearerEmployment() != null){ 
				putInCircForAssignedDelivered = pdDeliveryScan.isUniqueItemDelivered(uniqueItem.getID(), ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID());
			}
			// Status "30" moves to "20" when the setting is 0. With setting 1, it moves only when
			// a delivery scan was found above. Any other setting value leaves the status
			// unchanged. The previous status is taken before the status is replaced.
			if (uniqueItem.getStatus().equals(getStatus("30")) && (bringInCircAtInscan == 0 //if only assigned goes to circulation
					|| putInCircForAssignedDelivered)) { // or if a delivery scan for this uniqueitem is realised

				uniqueItem.setPrevStatus((uniqueItem.getStatus()));
				uniqueItemUpdatableFields.put("PrevStatus_id", uniqueItem.getPrevStatus().getID());
				
				uniqueItem.setStatus(getStatus("20"));
				uniqueItemUpdatableFields.put("Status_ID", uniqueItem.getStatus().getID());
				
				uniqueItem.setStatusChangeDate(new Timestamp(m_inscanDate.getTime()));
				uniqueItemUpdatableFields.put("StatusChangeDate", uniqueItem.getStatusChangeDate());
				
				if(accept) {
					putAssignedInCirculation(uniqueItem, today, (plantProcess == null) ? timestamp : importedTimestamp, 26L,  m_inscanDate);
				}
				
				uniqueItem.setStartRentFrom(1);
				uniqueItemUpdatableFields.put("StartRentFrom", uniqueItem.getStartRentFrom());
				
				if((uniqueItem.getUniqueItemFixedInfo() != null) && (uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder() != null) && isReplacementWorkOrder(uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID())){
					pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(-1, uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID(), -1, true);
				}
				// free text replacement flags done if (future) replacement item is in circ
				if(uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder() != null){
					pdUniqueItemFlag.removeUniqueItemFlagWhenReplaced(uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID(), -1, -1, false);
				}
			}

			//show flag on replacement?
			try{
				Flag flagShowOnRepl = AppServer.getInstance().getAutoFlag(20, getSession() == null || getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null ? -1 : getSession().getCurrentBusinessUnit().getPlant().getID());
				String freeText = pdUniqueItemFlag.getFreeTextReplacementFlagFutureDate(uniqueItem.getID());
				if(flagShowOnRepl != null && freeText != null){
					ArrayList allflags = new ArrayList();
					UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagShowOnRepl.getID());
					uniqueItemFlag.setCode(flagShowOnRepl.getCode());
					uniqueItemFlag.setAllDescriptions(flagShowOnRepl.getAllDescriptions());
					uniqueItemFlag.setStartDate(new Date(System.currentTimeMillis()));
					uniqueItemFlag.setSystemUserID(getSession().getSysUserProfile().getID());
					uniqueItemFlag.setTimestamp(new Timestamp( System.currentTimeMillis())); 
					uniqueItemFlag.setUniqueItemID(uniqueItem.getID());
					uniqueItemFlag.setDbFlag('I');
					uniqueItemFlag.setFreeText(freeText);
					allflags.add(uniqueItemFlag);
					pdUniqueItemFlag.storeAll(uniqueItem.getID(), allflags);
				}
			}
			catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}

			if (uniqueItem instanceof UniqueItemNonPool) {

				UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;

				if (countWashesAt == 'I' 
						|| (countWashesAt == 'O'  && inscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate(),
								m_inscanDate) != 0))
					uinp.setWashesThisIssue(uinp.getWashesThisIssue() + 1);

				// reset deposit stock location
				
				uinp.setDepositStockLocation("");
			}


			//unrelated loan
			if (uniqueItem.getUnrelatedLoan() != null){
				UnrelatedLoan unrelatedLoan = uniqueItem.getUnrelatedLoan();
				pdUnrelatedLoan.loadInfo(unrelatedLoan);
				unrelatedLoan.setReturnedQty(1 + unrelatedLoan.getReturnedQty());	
				unrelatedLoan.setReturnDate(today);
				pdUnrelatedLoan.storeInfo(unrelatedLoan);	
				uniqueItem.setUnrelatedLoan(null);
				uniqueItemUpdatableFields.put("UnrelatedLoan_ID", null);
			}

			//make scan
			long transactionTypeID = (accept) ? ((reissueRag) ? 27L : 1L) : 0L;
			
			if (plantProcess == null) {
				scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
				scan.setIssueDate(uifi.getLastIssueDate());
				
				// clear reason code
				scan.setReasonCode(null);
			} else {
				scan = uniqueItem.makeScan(null, transactionTypeID);
				scan.setBusinessUnit(delBU);
				// Plant-process scans are stamped 2000 ms after the import time. When
				// importPoolInscan is set, the line at 311 overwrites this with the plain import
				// time, so the 2 second shift only survives for plant processes without a pool
				// import.
				scan.setScanTimestamp(new Timestamp(importedTimestamp.getTime() + 2000));
				scan.setIssueDate(uifi.getLastIssueDate());
				// clear reason code
				scan.setReasonCode(null);
				if(scanMode == 3)
					scan.setQualityGrade(null);
			}

			if (m_bIsSetInscanDate) { // inscan date override
				scan.setScanDateOffset(ABSUtil.getNegDaysBetween(m_inscanDate, new Date(timestamp.getTime())));
			} else {
				scan.setScanDateOffset(0);
			}
			if (reissueRag) {
				scan.setReasonCode(null);
			}
			scan.setDaysLate(0);
			if (uniqueItem.getUniqueItemRoute() != null) {
				scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
			}
			if (importPoolInscan) {
				scan.setScanTimestamp(timestamp);
			}
			// This runs after the other timestamp assignments, so it wins over both the import
			// time and the plant shift. 7080000 ms is 118 minutes.
			if (fromOutscanSortBatch) {
				scan.setScanTimestamp(new Timestamp(timestamp.getTime() - 7080000L));//minus 1 hour 58 minutes
			}
			if ((scanMode == 1 //normal scan
							|| scanMode == 3 ) || scanMode == 5) { //given batchnumber 
				scan.setBatchnumber(batchnumber);
			}
				
			if (scanMode == 2) {
				scan.setBatchnumber(currentGarmentBatch.getGarmentBatchNumber() + "");
			}

           if (scanMode == 4 && cleanroomBatch != null) {
                scan.setBatchnumber(cleanroomBatch.getCleanRoomBatchNumber()+"");
            }

			if (uniqueItem instanceof UniqueItemPool) {
				UniqueItemPool uip = (UniqueItemPool) uniqueItem;
				if (uip.getDistributionPoint() != null) {
					// The current distribution point is kept as the last one before it is cleared.
					// Mode 5 keeps the point set at 119. On-site inventory at 429 reads this link.
					uip.setLastDistributionPointLink(new DistributionPointLink(uip
							.getDistributionPoint().getID()));
				}
				
				if (scanMode != 5)
					uip.setDistributionPoint(null);
				
				pdUniqueItemLoss.updateReturnedDateForInscan(uip.getID(), new Date(System.currentTimeMillis()));
				
			}
										
			if(accept){
				if(plantProcess == null && scanMode != 5 && ! skipDVCreation(uniqueItem)){
					createDeliveryVariation(uniqueItem, plpc, initialdip, false, null);
				}
				
				//determine route or delivery date
				if (scanMode == 5 && uniqueItem instanceof UniqueItemPool) {
					// Route or delivery date errors are logged, not thrown. In this branch
					// PlannedDeliveryDate is not queued for the column update.
					try {
						int deliveryDetermination = getDeliveryDetermination();

						if (deliveryDetermination == 0) {
							determineAndFillRoute(uniqueItem, importPoolInscan, m_inscanDate, plpc);
						} else if (deliveryDetermination == 1) {
            				determineDeliveryDateInscan(uniqueItem, m_inscanDate, plpc, false);
						}
						uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
					} catch (Exception e) {
						ExceptionHandlerServer.handle(e);
					}
				} else{
					updateUniqueItemRouteInfoForInscan(uniqueItem, scanByRoute);
					uniqueItemUpdatableFields.put("PlannedDeliveryDate", uniqueItem.getPlannedDeliveryDate());
				}
				uniqueItem.setUniqueBundle(null);
				uniqueItemUpdatableFields.put("CURRENTUNIQUEBUNDLE_ID", null);
				// The item's batch number is set differently from the scan's. Mode 4 and mode 5
				// leave an empty string here, even though their scan carried a batch number. Mode
				// 5 writes its numeric batch number separately at 669.
				if (scanMode == 1 ||  scanMode == 3 ) {
					uniqueItem.setBatchNumber(batchnumber);
				}else if (scanMode == 2) {
					uniqueItem.setBatchNumber(currentGarmentBatch.getGarmentBatchNumber() + "");
				}else{
					uniqueItem.setBatchNumber("");
				}
				uniqueItemUpdatableFields.put("BATCHNUMBER", uniqueItem.getBatchNumber());

				//set correct bu in case of ORS
				if(uniqueItem.getBusinessUnit() != null && uniqueItem.getBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID()
						&&  getSession().getCurrentBusinessUnit().isOrServicingBU()){
									
					// The business unit is switched to the OR servicing unit only when the plant
					// lacks INTERNALCALC or the product allows OR pack contents.
					if(!AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC")
							|| uniqueItem.getProduct().getOrPackContentsAllowed() != 0){
					uniqueItem.setBusinessUnit(getSession().getCurrentBusinessUnit());
					uniqueItemUpdatableFields.put("BUSINESSUNIT_ID", uniqueItem.getBusinessUnit().getID());

					}
				}
				
				// do actions upon store of uniqueItem
				try {
					// The collected fields reach the database only here, inside the accept branch.
					// A failure is logged and the scan, web service transaction and flags are
					// still created afterwards.
					helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), uniqueItemUpdatableFields);
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
				
				// Stays -1 when accept is false, and updateScanID at 421 is then called with -1.
				webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);
				
				
				// do actions upon store of uniqueItem
				if (uniqueItem instanceof UniqueItemNonPool){
					pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
				}
				
				// create delivery scan in green scan (if flag on workstation)
				if (useBatchInscan && getSession().getWorkstation() != null && getSession().getWorkstation().isCreateDelScanAtInscan() && uniqueItem instanceof UniqueItemNonPool) {
					UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;
					createDeliveryScanAtInscan(uniqueItem, fromOutscanSortBatch, scanByRoute, timestamp, scan, uinp);
				}
			}// end if(accept)
 			if (plantProcess == null && !importPoolInscan) {
 				getFlagsForMultipleDialogs();
				updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("InScan"));
			}			
//				do action upon store of uniqueItemFlag, to be called at end of uniqueItem store actions
				pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

			if (plantProcess == null) {
				scan.setAllFlags(scanFlags);
			}
			pdScan.create(scan);
			pdWebServiceTransaction.updateScanID(webServiceTransactionID,scan.getID());
			
			boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue((plantProcess == null) ? getSession()
					.getCurrentBusinessUnit().getPlant() : plantProcess.getPlant(), "RECORDONSITEINVENTORY");
			if (recOnSiteInv) {
				DistributionPoint dip = null;
				Customer cust = null;
				if (uniqueItem instanceof UniqueItemPool) {
					if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
						dip = new DistributionPoint(((UniqueItemPool) uniqueItem)
								.getLastDistributionPointLink().getID());
						pdDistributionPoint.loadRelatedInfo(dip);
						cust = dip.getDepartment().getCustomer();
					}
				} else if (uniqueItem instanceof UniqueItemNonPool) {
					dip = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint();
					cust = uniqueItem.getCustomer();
				}
				if (dip != null) {
					pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(m_inscanDate, cust.getID(), dip
							.getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem
							.getFinishingMethod().getID(), 5, null, -1, true, uniqueItem);
				}
			}

			//inscan at temp rent stop date
			contractService.setTemporaryRentStopEndDate(uniqueItem, m_inscanDate);
			
			
			procedureQuitMat(uniqueItem);
			
			//to be written to SortBatchContent
			if ((useSortingSystem || hasSortingSupport) && isScanByRoute() && 
				(customer != null && customer.isInscanBasedForecast() || hasSortingSupport)) {

				if (outgoingRouteStop != null) {
					long sortBatchDefinitionID = 0;
					
					if (outgoingRouteStop.getSpecificSortBatchDefinition() != null) {
						sortBatchDefinitionID = outgoingRouteStop.getSpecificSortBatchDefinition().getID();
					}
					
					// The route's definition is used only when the route stop has no specific one.
					if (outgoingRouteStop.getRoute() != null && sortBatchDefinitionID <= 0) {
						if (outgoingRouteStop.getRoute().getSortBatchDefinition() != null) {
							sortBatchDefinitionID = outgoingRouteStop.getRoute().getSortBatchDefinition().getID();
						}
					}
			
					if (sortBatchDefinitionID > 0) {//has to exist 
						SortBatchDefinition sortBatchDefinition = new SortBatchDefinition(sortBatchDefinitionID);
						pdSortBatchDefinition.loadInfo(sortBatchDefinition);
						
						Date sortBatchDate = (uniqueItem.getUniqueItemRoute() != null ? uniqueItem.getUniqueItemRoute().getPlannedOutDate() : null);
												
						SortBatch sortBatch = pdSortBatch.getSortBatchForInscan(sortBatchDefinitionID, sortBatchDate); 
						
						// Reusing an open batch clears its closing and outscan times, so a batch
						// closed earlier is reopened by this inscan.
						if (sortBatch != null) {
							//increment numberofgarmentsinscan
							
							sortBatch.setNumberOfGarmentsInscan(sortBatch.getNumberOfGarmentsInscan() + 1);
							
							sortBatch.setClosingTime(null);
							sortBatch.setOutscanTime(null);
							pdSortBatch.store(sortBatch);
						} else { //create sortbatch
							sortBatch = new SortBatch();
							sortBatch.setPlant(getSession().getCurrentBusinessUnit().getPlant());
							sortBatch.setStatus(0);
							sortBatch.setDay(sortBatchDefinition.getDay());
							sortBatch.setBatchNumber(sortBatchDefinition.getBatchNumber());
							sortBatch.setDescription(sortBatchDefinition.getDescription());
							sortBatch.setSharedBufferRail(sortBatchDefinition.isSharedBufferRail());
							sortBatch.setByPasssorting(sortBatchDefinition.isByPasssorting());
							sortBatch.setBatchDate(sortBatchDate); //from uniqueitemroute
							
							sortBatch.setNumberOfGarmentsInscan(1);
							
							sortBatch.setClosingTime(null);
														
							sortBatch.setOutscanTime(null);
							
							sortBatch.setColor(sortBatchDefinition.getColor());
							sortBatch.setSortBatchDefinition(sortBatchDefinition);
							
							sortBatch.setID(pdSortBatch.create(sortBatch));
						}
						
						//create or update sortbatchcontent
						SortBatchContents sortBatchContents = pdSortBatchContents.getSortBatchContentsForInscan(sortBatch.getID(), uniqueItem.getID());
						if (sortBatchContents != null) { //update
							sortBatchContents.setRouteStop(outgoingRouteStop);
							
							sortBatchContents.setExpectationLevel(2);
							sortBatchContents.setLastScanTime(timestamp);
							sortBatchContents.setAltSortPackingSequence(uniqueItem.getProduct().getPackingSequence());
							pdSortBatchContents.store(sortBatchContents);
						} else {
							//create
							sortBatchContents = new SortBatchContents();
							sortBatchContents.setSortBatch(sortBatch);
							sortBatchContents.setIdCode(uniqueItem.getPrimaryID());
							sortBatchContents.setRouteStop(outgoingRouteStop);
							sortBatchContents.setCustomer(customer);
							sortBatchContents.setSortString(determineSortString(customer, uniqueItem, outgoingRouteStop));
							sortBatchContents.setSequenceNumber(pdSortBatchContents.getNextSequenceNumber(sortBatch.getID()));
							sortBatchContents.setAltSortPackingSequence(uniqueItem.getProduct().getPackingSequence());
							sortBatchContents.setExpectationLevel(2);
							sortBatchContents.setLastScanTime(timestamp);
							sortBatchContents.setUniqueItemID(uniqueItem.getID());
							sortBatchContents.setWearer(uniqueItem instanceof UniqueItemNonPool ? ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer(): null);
							//while scanning the tag, position can be unknown unless there is a locator
							sortBatchContents.setPosition(0);//no location info
							pdSortBatchContents.create(sortBatchContents);
						}
					}
				}
			}
			//update batchjobcontents
			if (useBatchJob && uniqueItem instanceof UniqueItemNonPool && getSession().getCurrentBatchJob() != null && !AppServer.getInstance().isBatchJobLockedByAnotherSession(getSession().getCurrentBatchJob(), getSession())){				pdBatchJob.load(getSession().getCurrentBatchJob());//reload (be sure status is up to date)
				if(getSession().getCurrentBatchJob().getStatus() != 3){
					Department dep = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();
					long id = 0;
					try {
						id = HelperService.getIDByCode("BATCHJOBCONTENT", 
								"BATCHJOBCONTENT_ID", "BATCHJOB_ID", new Long(getSession().getCurrentBatchJob().getID()),
								"DEPARTMENT_LINK_ID",	new Long(dep.getID()));
					} catch(ExhaustedResultSetException e){}
					BatchJobContent bjc = new BatchJobContent();
					// add new batchjobcontent if no was yet created
					if(id <= 0){
						bjc.setBatchJob(getSession().getCurrentBatchJob());
						bjc.setDepartment(dep);
						bjc.setBulk(false); // not in BulkMode
												
						Date currentDate = new Date(System.currentTimeMillis());
						Date delDate = uniqueItem.getPlannedDeliveryDate(); //first determine from uniqueitem
						Date startDate = m_inscanDate;
						// Coming from an outscan sort batch, planning starts tomorrow and ignores
						// the item's own planned delivery date.
						if(fromOutscanSortBatch){
							startDate = ABSUtil.getDatePlusDays(currentDate, 1);
							delDate = null;
						}
						
						if (delDate == null) {
							delDate = contractService.getNextDeliveryDateWithRouteStop(startDate, dep.getCustomer().getID(), dep.getID(), 0, true, ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID());
						} 
						bjc.setPlannedDeliveryDate(delDate);
						bjc.setStatus(1);
						id = pdBatchJobContent.create(bjc);
					}
					dep.setBatchJobContentID(id);
					//update workstation+update
					if (useWsp && getSession().getCurrentBatchJob() != null && getSession().getCurrentBatchJob().getWorkstation() == null){
						if (getSession().getWorkstation() != null){
							// set workstation
							getSession().getCurrentBatchJob().setWorkstation(getSession().getWorkstation());
						}
						pdBatchJob.store(getSession().getCurrentBatchJob());
					}
				}else{
					ExceptionHandlerServer.addToLog("current batch job "+getSession().getCurrentBatchJob().getBatchnumber()+" has status closed, please check it ! ", 2);
				}
			}
			
			//GB
			if (scanMode == 2) {
				// An ID of -1 means the current sort is not stored yet. It must be created before
				// the GarmentBatchScan refers to it.
				if (currentGarmentBatch.getCurrentGarmentBatchSort().getID() == -1) {
					pdGarmentBatchSort.create(currentGarmentBatch.getCurrentGarmentBatchSort());
				}

				// create GarmentBatchScan
				GarmentBatchScan gbsc = new GarmentBatchScan(-1);
				gbsc.setGarmentBatch(currentGarmentBatch);
				gbsc.setGarmentBatchSort(currentGarmentBatch.getCurrentGarmentBatchSort());
				gbsc.setUniqueItem(uniqueItem);
				gbsc.setDeliveryDate(uniqueItem.getPlannedDeliveryDate());
				gbsc.setScanType(0);
				pdGarmentBatchScan.create(gbsc);
				
				// The batch delivery date is moved to the item's planned date when compareSQLDates
				// reports the batch date as later.
				if (ABSUtil.compareSQLDates(currentGarmentBatch.getDeliveryDate(), uniqueItem.getPlannedDeliveryDate()) > 0) {
					pdGarmentBatch.load(currentGarmentBatch);
					currentGarmentBatch.setDeliveryDate(uniqueItem.getPlannedDeliveryDate());
					pdGarmentBatch.store(currentGarmentBatch);
				}
			}
			// set OR/PACK status
			pdUniqueItem.updateORPackStatus(uniqueItem);
			
			//removing from temprary rent assignment
			if ((uniqueItem.getPoolItem() == 1) ||
				pdUniqueItem.existsDummyForPoolWearer(uniqueItem.getID())) {
			
				pdWearerTempAssignment.disconnectPoolGarmentFromTemporaryAssignment(uniqueItem.getID());
			}
			
					
			
			if(uniqueItem instanceof UniqueItemPool && scanMode != 5 && uniqueItem.getLastDistributionPoint() != null){
				
				pdUniqueItem.updateDistributionPointForPoolItems(uniqueItem.getID(),uniqueItem.getLastDistributionPoint().getID());
								
				if(uniqueItem.getRelatedCustomer() == null){
					DistributionPoint dp = uniqueItem.getLastDistributionPoint();
					pdDistributionPoint.loadRelatedInfo(dp);
					
					GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(dp.getDepartment().getCustomer().getID(), dp.getDeliveryPoint().getID());
					if(gd != null && pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(dp.getDepartment().getCustomer().getID())){
						CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(dp.getDepartment().getCustomer().getID());
						pdCustomerGarmentDispenser.loadInfo(cgd);
						
						if(cgd.getInterfaceI() != 6){
							//create gdtransaction creation
							long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());
							Timestamp now = new Timestamp(System.currentTimeMillis());
							
							GDTransaction gdTransaction = new GDTransaction();
							gdTransaction.setCustomer(dp.getDepartment().getCustomer());
							gdTransaction.setGdTransactionType(21);
							gdTransaction.setCreationDate(now);
							gdTransaction.setStatus(new Status(gdTransactionStatusID));
							gdTransaction.setGarmentDispenserCode(gd.getCode());
							gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
							// Falls back to today when the item has never been out-scanned.
							gdTransaction.setLastIssueDate((uniqueItem.getLastOutScanDate() == null ? ABSUtil.fromTimestampToDate(now) : ABSUtil.fromTimestampToDate(uniqueItem.getLastOutScanDate())));
							gdTransaction.setProductCode(uniqueItem.getProduct().getCode());
							gdTransaction.setSizeCode(uniqueItem.getSizeDefinition().getCode());
							gdTransaction.setNumberOfWashings(0);
							gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
							gdTransaction.setChangesPerWeek(0);
							gdTransaction.setPersonalizedItem(false);
							gdTransaction.setCredit(0);
							gdTransaction.setCustomerOwned(false);
							pdGDTransaction.create(gdTransaction);
						}//end CustomerGarmentDispenser
					}//end GarmentDispenser
				}		
			}
			
			//CLEANROOM WITH SCANMODE ->InScan SubProcess
			if (cleanroomBatch != null){
				
				CleanroomBatchContent cleanroomBatchContent = new CleanroomBatchContent();
				cleanroomBatchContent.setCleanroomBatch(cleanroomBatch);
				cleanroomBatchContent.setUniqueItem(uniqueItem);
				cleanroomBatchContent.setScanningWorkstation(getSession().getWorkstation());
				pdCleanroomBatchContent.create(cleanroomBatchContent);
				
			}
			
			if(scanMode == 5) {
				// Mode 5 requires batchnumber to be numeric; otherwise Long.parseLong throws
				// NumberFormatException.
				pdUniqueItem.updateBatchNumber(uniqueItem.getID(), Long.parseLong(batchnumber)) ;
				long cleanroomBatchId = pdCleanroomBatch.getCleanroomBatchID(Long.parseLong(batchnumber), getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1);
				CleanroomBatchCustomer crbcust = createOrUpdateCleanroomBatchCustomer(uniqueItem, sterilizationDate, cleanroomBatchId);
				createCleanroomBatchContent(uniqueItem, container, productWeight, sterilizationDate, scan, cleanroomBatchId, crbcust);
			}
			
			//inscan at wearer dispense
			if (hasItemDispense){
				//just upgrade the last left possession transaction for the given item
				Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
				WearerTempAssignment wearerTempAssignment = pdWearerTempAssignment.getHighestCleanedLowerThanSoiled(uniqueItem.getID(), currentTimestamp);
				if (wearerTempAssignment != null){
					pdWearerTempAssignment.updateWearerTempAssignment(wearerTempAssignment.getID(), transactionTypeID, currentTimestamp );
				}
			}
			
			
 			// Resetting here keeps the next item scanned by this instance from inheriting the
 			// reissue. The OR pack branch does not reset it.
 			reissue = false;
			

		} else { // isORPack
			registerInscanORPack(uniqueItem, 1);
			
			
			// added to avoid separate db update direct after except from washestotal (needed for other methods because of + 1)
			uniqueItemUpdatableFields.put("WashesTotal", (long) (uniqueItem.getWashesTotal()+1));

			helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), uniqueItemUpdatableFields);
			
		}
	}
}
