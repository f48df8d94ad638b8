package obvatia.bl.scan;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection or lookup a new instance, so fields are not shared between
 * callers.
 */
@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

	//Out-scan on delivery note
	public HashMap<Long,ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept,						
			long customerID, PackingNoteLine pnl, boolean statusChanged, long transactionTypeID, 
			boolean updatePackingNoteLine, Timestamp timestamp, Date currentDate,
			DistributionPoint importDP, FinishingMethod importFM, PackingNote pn,boolean setPutUpType) throws ServerArchipelException, ScanException {
		
		// Out-scans a pool item on a delivery note. Returns one entry: the packing note line ID
		// written (-1 if none) mapped to the labels queued for printing. When accept is false,
		// only a type-0 scan is recorded.
		HashMap<Long, ArrayList<PrintQueue>> hm = new HashMap();
		long webServiceTransactionID = -1;
		
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		ArrayList<PrintQueue> labelsList = new ArrayList<PrintQueue>();
			
		// After a reconnect the item is not loaded, so the user is asked to scan again. Any other
		// missing or non-pool item falls through to the exception at the end.
		if(currentUniqueItem==null && getSession().isReconnected()) {
			throw new ScanException(res.getString("msgReconnectedTo")+" "+AppServer.getInstance().getHostName()+":"
					+ AppServer.getInstance().getPortNumber()+". "+res.getString("msgScanAgain"));
		}
		DeliverySchemeProcedures deliverySchemeProcedures= Main.getBean(DeliverySchemeProcedures.class);
		//main procedure starts here
		if ((currentUniqueItem instanceof UniqueItemPool)) {
			// Route control applies only when no plant process is set.
			boolean scanByRoute =  plantProcess==null? isScanByRoute():false;
			
			char countWashesAt = getCountWashesAt();
			int outscanAllowHourInterval = getOutscanAllowHourInterval();			
																		
			// automatic flag for reaching the maximum number of washes
			Flag flagMaxWashes = getAutomaticFlag(1);
	
			UniqueItemPool uniqueItem = (UniqueItemPool) currentUniqueItem;		
			pdUniqueItem.loadInfo(uniqueItem);
										
			if (accept) {
				DistributionPoint dp = uniqueItem.getDistributionPoint();	
				//create garment dispenser transactions unless the dispenser uses interface 6						
				int m_GeneralPoolOrdering = 0;
				// General pool ordering stays 0 unless the item has no related customer and its
				// distribution point's customer has a general pool dispenser. The value later
				// decides whether a delivery variation is skipped.
				if (uniqueItem.getRelatedCustomer() == null && dp != null) {
					pdDistributionPoint.loadRelatedInfo(dp);
					//get gar. disp. of dp
					GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(
							dp.getDepartment().getCustomer().getID(), dp.getDeliveryPoint().getID());
					if (gd != null && pdCustomerGarmentDispenser.
							isGeneralPoolCustomerGarmentDispenser(dp.getDepartment().getCustomer().getID())) {
						CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(
								dp.getDepartment().getCustomer().getID());
						pdCustomerGarmentDispenser.loadInfo(cgd);
						m_GeneralPoolOrdering = cgd.getGeneralPoolOrdering();
						if (cgd.getInterfaceI() != 6) {
							createGDTransaction(uniqueItem, dp, gd);
						}
					}
				}
				
				// Missing times default to now, so every date field set below shares one value.
				if (timestamp == null) {
					timestamp = new Timestamp(System.currentTimeMillis());
				}
				if (currentDate == null) {
					currentDate = new Date(System.currentTimeMillis());
				}				
					
				// This is read before it is cleared below, because the wash count and the delivery
				// scan still need the old value.
				boolean fromStock = uniqueItem.isDeliveryFromStock();
				boolean status_change = false;
				boolean updateuniqueitemnonpool = false;
				uniqueItem.setLastOutScanDate(timestamp);
				uniqueItem.setLastScanDate(timestamp);
										
				uniqueItem.setActiveStockLocation(null);
				// The previous stay is kept for the wash count and on-site inventory checks below.
				uniqueItem.setPrevStay(uniqueItem.getStay());
				uniqueItem.setStayChangeDate(timestamp);
				long stayID = 0;
				// Pool item type 3 looks up its stay with 3 instead of 1. The same type also gets
				// status OR/40 below, and it is the only type handled as a pack later on.
				if (uniqueItem.getPoolItem() == 3) {
					stayID = AppServer.getInstance().getStayID(3, 20, getSession().getLocale());
				} else {
					stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
				}										
				uniqueItem.setStay(new Stay(stayID));		
				
				if(uniqueItem.getPoolItem() == 3) {
					uniqueItem.setPrevStatus(uniqueItem.getStatus());
					long statusID = AppServer.getInstance().getStatusID("OR", "40", 
							getSession().getLocale());
					Status status = new Status(statusID);
					status.setStatusType("OR");
					status.setCode("40");
					uniqueItem.setStatus(status);
					uniqueItem.setStatusChangeDate(timestamp);
				}
				
				// && binds tighter than ||. Washes therefore count in two cases. With 'O', they
				// count when the item is not from stock or has more than one issue. With 'I', they
				// count when the hour interval is positive and the item was already in the new
				// stay.
				if ((countWashesAt == 'O')
						&& (!fromStock || (uniqueItem.getUniqueItemFixedInfo() != null && 
						uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))
						|| (countWashesAt == 'I'
						&& outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) {
					uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
					// A maximum of 0 means no limit. The flag is added only when the total reaches
					// the maximum exactly. With the treatment check on and the BUNDLESORT module
					// present, the treatment check runs instead.
					int maxWashes = getMaxWashes(uniqueItem, null);
					
					if(getUseTreatmentCheck() == 1 && 
							AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().
									getPlant().getCode(), "BUNDLESORT")) {
						UniqueItemScanInfo uisi = new UniqueItemScanInfo();
						fromUniqueItemToUniqueBundleScanInfo(uniqueItem,uisi);
						treatmentCheckNeeded(uisi);
					} else if (maxWashes != 0 && maxWashes == uniqueItem.getWashesTotal() && 
							flagMaxWashes != null) {						
						UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
						uif.setFlagType((short) 1);
						uif.setStartDate(currentDate);
						uif.setDbFlag('I');
						if (uniqueItem.getAllUniqueItemFlags() == null) {											
							uniqueItem.setAllUniqueItemFlags(new ArrayList());
						}
						
						// Avoids a second max-washes flag when the list already holds an equal
						// one.
						if (!uniqueItem.getAllUniqueItemFlags().contains(uif)) {
							uniqueItem.getAllUniqueItemFlags().add(uif);
						}
					}
				}
				uniqueItem.setDeliveryFromStock(false);
				uniqueItem.setPlannedDeliveryDate(null);
				
				// This runs before the distribution point is replaced below, so the last link
				// holds where the item was before this scan. The on-site inventory block relies on
				// that.
				if (uniqueItem.getDistributionPoint() != null) {
					uniqueItem.setLastDistributionPointLink(
							new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
				}				

												
				long finishingMethodPLPC = pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),(uniqueItem.getFinishingMethod()!=null?uniqueItem.getFinishingMethod().getID():-1L));
				int ssAllowChangeFMForPool = AppServer.getInstance().getIntSettingValue(getSession().
						getCurrentBusinessUnit().getPlant(),"ALLOWCHANGEFMFORPOOL");
				
				// With ALLOWCHANGEFMFORPOOL at 0, the product list finishing method wins. The
				// line's method is only a fallback when none is found (a negative ID). Otherwise
				// the line's method wins and is filled from the product list when missing. Without
				// a line, the import distribution point is used.
				if(ssAllowChangeFMForPool==0) {
					if (finishingMethodPLPC < 0 && pnl!=null && pnl.getFinishingMethod()!=null) {
						finishingMethodPLPC = pnl.getFinishingMethod().getID();
					}
					
					if(pnl!=null) {
						uniqueItem.setDistributionPoint(new DistributionPoint(pnl.getPackingNote().getDistributionPoint().getID()));
						pdDistributionPoint.loadInfo(uniqueItem.getDistributionPoint());
						pdDepartment.loadInfo(uniqueItem.getDistributionPoint().getDepartment());
						uniqueItem.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
					}else {
						uniqueItem.setDistributionPoint(importDP);
						uniqueItem.setFinishingMethod(importFM);
					}		
				}else {
					
					if(pnl!=null) {
						if(pnl.getFinishingMethod()==null) {
							pnl.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
						}
						uniqueItem.setFinishingMethod(pnl.getFinishingMethod());
						uniqueItem.setDistributionPoint(new DistributionPoint(pnl.getPackingNote().getDistributionPoint().getID()));
						pdDistributionPoint.loadInfo(uniqueItem.getDistributionPoint());
						pdDepartment.loadInfo(uniqueItem.getDistributionPoint().getDepartment());
						
					}else {
						finishingMethodPLPC = pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),(uniqueItem.getFinishingMethod()!=null?uniqueItem.getFinishingMethod().getID():-1L));
						uniqueItem.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
						uniqueItem.setDistributionPoint(importDP);
					}
				}
				// Closes the loan the item was on: one more is returned, dated today, and the loan
				// is detached. A loan for an origin-5 packing note line may be attached next.
				if (uniqueItem.getUnrelatedLoan() != null) {
					UnrelatedLoan unrelatedLoan = uniqueItem.getUnrelatedLoan();
					pdUnrelatedLoan.loadInfo(unrelatedLoan);
					unrelatedLoan.setReturnedQty(1 + unrelatedLoan.getReturnedQty());
					unrelatedLoan.setReturnDate(currentDate);
					pdUnrelatedLoan.storeInfo(unrelatedLoan);
					uniqueItem.setUnrelatedLoan(null);
				}
				
				//----------------------------UnrelatedLoan set In uniqueItem------------------ 
				if(pnl !=null && pnl.getPackingNote().getOrigin() == 5) {
					UnrelatedLoan unrelatedLoan = (UnrelatedLoan) pdUnrelatedLoan.getUnrelatedLoanForPackingNoteLine(pnl.getID());
					if(unrelatedLoan!=null) {
						uniqueItem.setUnrelatedLoan(unrelatedLoan);
					}
				}
				DeliveryScan deliveryScan = fillDeliveryScan(uniqueItem, pnl, timestamp, customerID, 
						importDP, fromStock);
				
				//check and fix distribution point from delivery scan based on packing note
				if(deliveryScan.getDistributionPointLink().getID() != pn.getDistributionPoint().getID()) {
					ExceptionHandlerServer.addToLogOnly("--processOutScanOnDeliveryNote, find ds.distrpoint!=pn.distrpoint. Fixed by updating ds with pn.distributionpoint: "+
							pn.getDistributionPoint().getID());
					deliveryScan.setDistributionPointLink(new DistributionPointLink(pn.getDistributionPoint().getID()));
				}
				
				
				
				// set route control
				if (importDP!= null && scanByRoute) {
					Route outgoingRoute = null;
					Date routeDate = currentDate;
													
					try {					
						DeliveryPoint delPoint = new DeliveryPoint(deliveryScan.getDeliveryPointLink().getID());
						// The plant comes from the plant process when set, otherwise from the
						// session's business unit.
						boolean hasStops = pdRouteStop.getNoOfRouteStopsForCustomer(customerID, delPoint.getID(), (plantProcess==null?getSession().getCurrentBusinessUnit().getPlant().getID():plantProcess.getPlant().getID())) != 0; 
						for (int count = 0; hasStops && count < 365 && outgoingRoute == null; count++) {
							routeDate = deliverySchemeProcedures.getNextDeliveryDate(routeDate, customerID, -1, 
									2, false);
							RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(routeDate, 
									customerID, delPoint.getID(), plantProcess==null?null:plantProcess.getPlant(), 0);
							if (routeStop != null) {
								outgoingRoute = routeStop.getRoute();
								ArrayList rs = new ArrayList();
								rs.add(routeStop);
								outgoingRoute.setAllRouteStops(rs);
							} else {
								routeDate = ABSUtil.getDatePlusDays(routeDate, 1);	
							}
						}
					} catch (Exception e) {
						ExceptionHandlerServer.handle(e);
					}				
					if (outgoingRoute != null) {
						deliveryScan.setRouteControl(pdRouteControl.getRouteControlForRouteAndDate(outgoingRoute.getID(), routeDate));
					}
				}		
								
				// Order matters here. The item is stored and its web service transaction created
				// first, and that transaction is linked to the scan only once the scan has been
				// created.
				Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 
						transactionTypeID);
				fillScan(scan, uniqueItem, pnl, timestamp, customerID, importDP);	
	            pdUniqueItem.storeInfo(uniqueItem);									
	            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);
	            
	            // This uses the server's current date, not currentDate.
	            pdUniqueItemLoss.updateReturnedDateForInscan(uniqueItem.getID(),
	            		new Date(System.currentTimeMillis()));
			
				//create flags
				 getFlagsForMultipleDialogs();
		         updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
					
				 pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
				 
				 //create scan
				 pdDeliveryScan.create(deliveryScan);
				 scan.setAllFlags(scanFlags);
				
				 pdScan.create(scan);
				 pdWebServiceTransaction.updateScanID(webServiceTransactionID,scan.getID());
												
				if (uniqueItem.getPoolItem() == 3) {
					updatePackContentsForOutscanDeliveyNotes(uniqueItem.getID(), finishingMethodPLPC, customerID, 
							pnl, pn, currentDate, timestamp, importDP, transactionTypeID, webServiceTransactionID);
				}
				// A failure reading the setting counts as off.
				int settingPackLabelPrinting = 0;
				try {
					settingPackLabelPrinting = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "PACKLABELPRINTING");
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
					settingPackLabelPrinting = 0;
				}
				UniqueORPack up = null;
				// A pack assembled on another packing note line is moved to this one. If this line
				// already has its full amount assembled, an undelivered pack of this line is
				// swapped to the other line, so both counts stay unchanged. Otherwise one is taken
				// from the other line's count, never below zero, and added to this line's.
				if (settingPackLabelPrinting > 0 && uniqueItem.getPoolItem() == 3) {					
					up = new UniqueORPack(uniqueItem.getID());						
					pdUniqueORPack.load(up);
					if (up.getAssemblePackingNoteLine() != null) {
						PackingNoteLine pnlAssembled = up.getAssemblePackingNoteLine();
						pdPackingNoteLine.load(pnlAssembled);						
						if (pnl.getID() != pnlAssembled.getID()) {
							if (pnl.getAssembledQuantity() >= pnl.getToBeDeliveredAmount()) {
								long m_SwapPACK_ID = pdUniqueORPack.findNotDeliveredUniqueORPackIdForPackingNoteLine(pnl.getID()); 
								if (m_SwapPACK_ID > 0) {   	    			
				    	    		// change the assemble pnl for the unique_or_packs that exist
				    	    		pdUniqueORPack.updateColumn("UNIQUEORPACK", 
				    	    				"UNIQUEITEM_ID", m_SwapPACK_ID, 
				    	    				"ASSEMBLYPACKINGNOTELINE_ID", pnlAssembled.getID(), 
				    	    				2);
				    	    	} else {	    	    		
				    	    		if (pnlAssembled.getAssembledQuantity() > 0) {
				    	    			pnlAssembled.setAssembledQuantity(pnlAssembled.getAssembledQuantity() - 1);
				    	    			pdPackingNoteLine.store(pnlAssembled);
				    	    		}
				    	    		pnl.setAssembledQuantity(pnl.getAssembledQuantity() + 1);
				    	    	}
							} else {
								if (pnlAssembled.getAssembledQuantity() > 0) {
									pnlAssembled.setAssembledQuantity(pnlAssembled.getAssembledQuantity() - 1);
									pdPackingNoteLine.store(pnlAssembled);
								}
								pnl.setAssembledQuantity(pnl.getAssembledQuantity() + 1);
							}
							up.setAssemblePackingNoteLine(pnl);
						}
					}
				}					
				
				// Looked up with the packing note's customer and the finishing method settled
				// above.
				ProductListPerCustomer plpc=pdProductListPerCustomer.getProductListPerCustomer(currentDate, 
						pn.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.
						getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(),
						-1, false, true);
				
				// record pack contents
				long id=-1;
				// id stays -1 unless the packing note line is written here. It becomes the key of
				// the returned map.
				if (updatePackingNoteLine) {					
					if(setPutUpType) {
						pnl.setPutUpType( pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(pn.getDeliveryDate(),pn.getCustomer().getID(),
								pnl.getProduct().getID(),pnl.getSizeDefinition().getID(),pnl.getFinishingMethod().getID()));	
					}

					if(plpc!=null) {
						fillPNLNoChargeGDPool(pnl,uniqueItem,deliveryScan.isChargeWashing(),plpc.getBillingMethod(),plpc.getChargeWashesOnlyForCOG());
					}
					
					// A line with a positive ID already exists and is updated. A new line first
					// gets its delivery scheme values and then takes its ID from create.
					if(pnl.getID()>0){
						pdPackingNoteLine.store(pnl);
						id=pnl.getID();
					} else {						
						deliveryService.createPackingNoteLinePerDeliveryScheme(pnl, pnl.getPackingNote());
						id=pdPackingNoteLine.create(pnl);
					}
					
					pdPackContents.createPNLContentForORPack(pnl, uniqueItem);
					
					if (statusChanged) {
						//update pn status
						pdPackingNote.updatePackingNoteStatus(pnl.getPackingNote().getID(), pnl.getPackingNote().getStatus().getID());
						}
														
				}
				// This is stored before the same pack is loaded again as up2 below.
				if(up!=null) {
					pdUniqueORPack.storeInfo(up);
				}
				// Stamps the delivery on the pack. With pack label printing on and a stored line,
				// the pack is tied to that line.
				if (uniqueItem.getPoolItem() == 3) {
					UniqueORPack up2 = new UniqueORPack(uniqueItem.getID());
					pdUniqueORPack.loadInfo(up2);

					up2.setDeliveryTimestamp(new Timestamp(System.currentTimeMillis()));
					up2.setDeliveryEmployee(pn.getEmployee());
					if(settingPackLabelPrinting > 0 && id>0) {
						up2.setAssemblePackingNoteLine(new PackingNoteLine(id));
					}
					pdUniqueORPack.storeInfo(up2);
				}
				
				boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(),
						"RECORDONSITEINVENTORY");
				// Delivery labels print only for type 3 pool items whose product list entry has a
				// delivery label layout, and only on a workstation with label printers. A failure
				// is logged and the out-scan still completes.
				if((uniqueItem.getPoolItem() == 3) && 
						plpc != null &&
						plpc.getDeliveryLabelLayout() != null && getSession().getWorkstation().getWorkstationLabelPrinters() != null &&
						getSession().getWorkstation().getWorkstationLabelPrinters().size() > 0) {
					try {
						long labelLayoutID = -1;
						if (plpc.getDeliveryLabelLayout() != null) {
							labelLayoutID = plpc.getDeliveryLabelLayout().getID();
						}
						long labelPrinterID = scanService.getConfiguredLabelPrinterID(labelLayoutID);
						if (labelPrinterID != -1 && labelLayoutID != -1) {
						uniqueItem.setRelatedCustomer(new Customer(customerID));
						pdCustomer.loadInfo(uniqueItem.getRelatedCustomer());
						pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
						pdDeliveryPoint.loadInfo(uniqueItem.getDistributionPoint().getDeliveryPoint());
						pdProduct.load(uniqueItem.getProduct());
						
						if (uniqueItem.getBusinessUnit().getPlant() != null) {
							pdPlant.loadInfo(uniqueItem.getBusinessUnit().getPlant());
						} else {
							pdBusinessUnit.load(uniqueItem.getBusinessUnit());
							pdPlant.loadInfo(uniqueItem.getBusinessUnit().getPlant());
						}	
						labelsList.add(applicationAccessService.createPrinterQueueRecord(uniqueItem, 7, labelPrinterID, 
								labelLayoutID, 1, null, 0, null,false, false));
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}

			// CREATE ON SITE INVENTORY
			if (uniqueItem.getPrevStay().getID() == uniqueItem.getStay().getID() && 
					uniqueItem.getLastDistributionPointLink() != null) {
				DistributionPoint dip = new DistributionPoint(uniqueItem.getLastDistributionPointLink().getID());
				Customer cust = new Customer(pdDistributionPoint.getCustomerOfDistributionPoint(dip.getID()));
				if(recOnSiteInv) {
					pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
							currentDate, 							
							cust.getID(), 
							dip.getID(), 
							uniqueItem.getProduct().getID(), 
							uniqueItem.getSizeDefinition().getID(), 
							uniqueItem.getFinishingMethod().getID(), 
							5, null, -1);
				}
				plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, cust.getID(), 
						uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.
						getFinishingMethod().getID(), -1, false, true);
				
				DistributionPoint packingNoteDistributionPoint = pnl.getPackingNote().getDistributionPoint();
				// A delivery variation of one is booked only when delayed even exchange is on and
				// the item moves to a different distribution point. It is skipped when general
				// pool ordering is 1 and the item already has an issue scan.
				if (plpc != null && plpc.getDelayedEvenExchange() > 0 && packingNoteDistributionPoint != null &&
						packingNoteDistributionPoint.getID() != uniqueItem.getLastDistributionPointLink().getID() 
						&& !(m_GeneralPoolOrdering == 1 && 
						pdScan.ExistsIssueScanPool(uniqueItem.getID()))) {
					DeliveryVariations delVars = new DeliveryVariations(-1);
					delVars.setDistributionPoint(dip);
					delVars.setProduct(uniqueItem.getProduct());

					delVars.setSizeDefinition(uniqueItem.getSizeDefinition());
					delVars.setFinishingMethod(uniqueItem.getFinishingMethod());
					delVars.setDeliveryDate(pnl.getPackingNote().getDeliveryDate());
					delVars.setAmount(1);
					delVars.setFixedAmount(false);
					delVars.setProcessed(false);
					delVars.setCauseNote(pnl.getPackingNote());
					delVars.setOrigin(1);
					delVars.setUpdateRentQty(false);
					try {
						pdDeliveryVariations.create(delVars);
					} catch (Exception e) {
						// if items exists, update quantity
						if ((e instanceof UniqueConstrainedException) || (e instanceof SQLException && 
								(((SQLException)e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || 
										((SQLException)e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
							DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(
									delVars.getDistributionPoint().getID(), 
									delVars.getProduct().getID(),
				    				delVars.getSizeDefinition().getID(), 
				    				delVars.getFinishingMethod().getID(),
				    				-1, 
				    				false, 
				    				delVars.getDeliveryDate(), 
				    				delVars.getOrigin(), 
				    				delVars.getCauseNote().getID(), 
				    				delVars.isUpdateRentQty(),
				    				delVars.getSoilCountSubType(),
				    				delVars.getReference(),
				    				delVars.getWebOrderLine()==null?-1:delVars.getWebOrderLine().getID(),
				    				-1,
				    				-1,
				    				-1);
							if (delVar != null) {
								delVar.setAmount(delVar.getAmount() + 1);
								pdDeliveryVariations.store(delVar);
							} else {
								ExceptionHandlerServer.handle(e);
							}
						} else {
							ExceptionHandlerServer.handle(e);
						}
					}					
				}
			}
			//use batch job for Optima
			if (useBatchJob) {
				pdProduct.loadInfo(uniqueItem.getProduct());				
				PlantDepartment plantDepartment = new PlantDepartment(getSession().getWorkstation().
						getPlantDepartment().getID());
				pdPlantDepartment.load(plantDepartment);
				createOptimaHistory(uniqueItem.getProduct(), 1, true, plantDepartment);
			}
			hm.put(id,labelsList);
			return hm;
		} 
		
		//case accept==false
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0);
		scan.setQualityGrade(null);
		scan.setReasonCode(null);
		updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
	    
	    scan.setAllFlags(scanFlags);
	    pdScan.create(scan);	    
	    long id = -1;
	    hm.put(id,labelsList);
	    
    	return hm;  
	} else
			throw new ScanException(res.getString("msgUnique_item_is_not"));
	}
	
}
