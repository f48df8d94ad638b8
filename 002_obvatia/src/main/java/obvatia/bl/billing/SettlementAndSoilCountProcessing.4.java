package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilHistory;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Processes completed soil headers (settlements and soil counts): soil history, product list
 * per customer, delivery variations and route control, cleanroom batch records and on-site
 * inventory for each soil line.
 */
@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

	private Session session = AppServer.getCurrentSession();	 
	
	//data access objects
	IPDRouteControl pdRouteControl;	
	IPDRoute pdRoute;
	IPDInvoiceHeader pdInvoiceHeader;
	IPDCustomer pdCustomer;
	IPDDistributionPoint pdDistributionPoint;
	IPDSoilHistory pdSoilHistory;
	IPDSizeDefinition pdSizeDefinition;
	IPDUnrelatedLoan pdUnrelatedLoan;

	IPDStop pdStop;
	IPDRouteStop pdRouteStop;
	IPDProductListPerCustomer pdProductListPerCustomer;
	IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	IPDCustomerActivities pdCustomerActivities;
	IPDEmployee pdEmployee;
	IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;
	IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;

	
	/**
	 * Complete soil header settlement/soilcount
	 * 
	 * @param recordOnSiteInventory if this is true, on-site inventory adjustments are recorded for each soil line
	 * @return the delivery date of the last delivery variation written, or null
	 */
	public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory, boolean futureDeliveryDate, 
			long cleanroomBatchID, String customerContainer, boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {
		return processCompleteSoilHeader(routeID,soilHeader,recordOnSiteInventory,
				futureDeliveryDate, false,cleanroomBatchID, customerContainer, setNotExitForNotVistingDate, requiredSterilizationDate);
	}

	/**
	 * Complete soil header settlement/soilcount
	 * 
	 * @param recordOnSiteInventory if this is true, on-site inventory adjustments are recorded for each soil line
	 * @param isFromRouteAssistant use the plant of the given route instead of the plant of the actual business unit
	 * @return the delivery date of the last delivery variation written, or null
	 */
	public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory, boolean futureDeliveryDate,
			boolean isFromRouteAssistant, long cleanroomBatchID, String customerContainer, boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {
		Date date=null;
		long sizeStarID=0;
		int qtyAbused=0;
		int qtyCounted=0;
		long bkrouteID=routeID;
		long plantIdOfRoute =0;
		if(routeID>0) {
			plantIdOfRoute = HelperService.getIDByCode("ROUTE","ROUTE_ID","PLANT_ID", Long.valueOf(routeID));
		}

		String referenceNumberUnrelatedLoan=null;
		String referenceNumber=null;
		long customerID=-1;
		long dipID=-1;
		long deptID=-1;
		long currencyID=-1;
		Currency currency=null;

		sizeStarID=pdSizeDefinition.getSizeStarID();

		int ssDelVarDateDetermination = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "DELVARDATEDETERMINATION");

		if(soilHeader instanceof SoilTicket) {
			InvoiceHeader ih=pdInvoiceHeader.getInvoiceHeaderByNumber(((SoilTicket)soilHeader).getInvoiceNumber());
			referenceNumberUnrelatedLoan=ih!=null?ih.getSplitUpDesc():null;
			referenceNumber=String.valueOf(((SoilTicket)soilHeader).getSoilTicketNumber());
			customerID=((SoilTicket)soilHeader).getCustomer().getID();  

			// A soil ticket carries only a customer, so the distribution point is taken as the
			// last one of the customer's last department.
			dipID=pdCustomer.getLastDistibutionOfLastDepartment(customerID);
		}
		if(soilHeader instanceof SoilCount) {
			dipID=((SoilCount)soilHeader).getDistributionPoint().getID();
			customerID=pdDistributionPoint.getCustomerOfDistributionPoint(dipID);
		}

		ArrayList al=soilHeader.getAllSoilLines();
		if(al!=null&&al.size()>0) {
			Iterator itl=al.iterator();
			while(itl.hasNext()) {
				SoilLine soilLine=(SoilLine)itl.next();

				// A value of -999 is treated as "not entered" and counts as zero, so it never
				// reaches the quantity sums below.
				qtyCounted=soilLine.getCounted()==-999?0:soilLine.getCounted();
				qtyAbused=soilLine.getAbused()==-999?0:soilLine.getAbused();

				// Lines with nothing counted, abused, rejected or short are skipped entirely: no
				// history, product list, loan or inventory records are written for them.
				if(qtyCounted != 0 || qtyAbused != 0 || soilLine.getRejectedTyped() != 0 || soilLine.getShortageTyped() != 0) {
					// qtySoil includes the abused pieces; the unrelated loan call below adds
					// qtyAbused again, so abused pieces count twice there.
					int qtySoil=qtyCounted+qtyAbused;

					try {
						//soil history
						writeUpdateSoilHistory(soilHeader, soilLine, customerID, dipID, qtySoil, qtyAbused, 0, 0, 0);
					} catch (Exception e) {
						ExceptionHandlerServer.handle(e);
					}

					//product list per customer
					if(!soilLine.isUnrelatedLoan()) {
						long plpcID=pdProductListPerCustomer.getMostRecentInactivePLPC(customerID,soilLine.getProduct().getID(),soilLine.getSizeDefinition().getID(),
								soilLine.getFinishingMethod().getID(),soilHeader.getCountDate());
						// An inactive product list entry found for the count date only has its
						// returned quantity raised by the counted pieces (not abused); no delivery
						// variation, route control or cleanroom record is written in that case.
						if(plpcID>-1) {
							ProductListPerCustomer plpc=new ProductListPerCustomer(plpcID);
							pdProductListPerCustomer.loadInfo(plpc);
							plpc.setQuantityReturned(plpc.getQuantityReturned()+qtyCounted);
							pdProductListPerCustomer.storeInfo(plpc);
						} else {
							Date date2=new Date(System.currentTimeMillis());
							if(soilHeader instanceof SoilTicket) {
								RouteControl routedata = ((SoilTicket)soilHeader).getRouteControl();
								pdRouteControl.loadInfo(routedata);
								date2=routedata.getDrivingDate();
							}

							try {							
								// routeID is reassigned inside the loop from the route found for
								// the stop, so it is reset to the caller's value before each
								// delivery variation is written.
								routeID=bkrouteID;
								DeliveryVariations dvSoilCount=writeDeliveryVariationsSoilCount(soilHeader, soilLine, routeID,
										sizeStarID,qtySoil,qtyAbused,date2, futureDeliveryDate, isFromRouteAssistant, 0,
										ssDelVarDateDetermination, cleanroomBatchID, setNotExitForNotVistingDate);

								// The returned date is the delivery date of the last variation
								// written in this loop; it also drives the route stop and route
								// control lookups below.
								date=dvSoilCount.getDeliveryDate();

								Route route = null;
								int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "ROUTECONTROLCREATION");

								// Route lookup runs for route control settings 3 or 4, or whenever
								// a cleanroom batch is given, since the cleanroom batch customer
								// needs the delivery route.
								if(settingRouteControl==3||settingRouteControl==4 || cleanroomBatchID > 0){
									RouteStop routeStop = null;

									if(routeID>0) {
										route=new Route(routeID);
										// With a known route the stop is searched in the route's
										// plant when called from the route assistant, otherwise in
										// the plant of the current business unit.
										routeStop = pdRouteStop.getRouteStopForCustomerForDate(customerID,date,-1,(isFromRouteAssistant?plantIdOfRoute:getActualBusinessUnit().getPlant().getID()));
									}
									else {
										DeliverySchemeProcedures deliverySchemesProcedures =  Main.getBean(DeliverySchemeProcedures.class);
										routeStop = deliverySchemesProcedures.getRouteStopForCustomer(date,customerID,-1,getActualBusinessUnit().getPlant(),0);
									}

									if(routeStop!=null) {									
										route=routeStop.getRoute();
									}
		
									if(route!=null) {											
										pdRoute.loadInfo(route);
				
										if(route.getDriver()!=null) {													
											pdEmployee.loadInfo(route.getDriver());
										}
										
										routeID=route.getID();
		
										if(settingRouteControl==3||settingRouteControl==4) {
											RouteControl rc=null;
											if(routeID>0) {
												rc=pdRouteControl.getRouteControlForRouteAndDate(routeID,date);
											}
											// A route control is created only when none exists yet
											// for this route and delivery date, so repeated lines
											// reuse the same one.
											if(routeID>0&&rc==null) {
												rc = PackingNoteGenerator.createNewRouteControl(session, pdRouteControl, route, date, (isFromRouteAssistant?new Plant(plantIdOfRoute):route.getPlant()),1,true);
											}
										}
									}
								}

								// Cleanroom records are only written for soil counts whose line
								// carries a product list entry; the cast to SoilCountLine relies
								// on soil counts holding only such lines.
								if(cleanroomBatchID > 0 && soilHeader instanceof SoilCount && ((SoilCountLine)soilLine).getPlpc() != null) {
									processingForCleanroomBatch(soilHeader, cleanroomBatchID, customerContainer, 
											(SoilCountLine)soilLine, qtySoil, dvSoilCount, route, requiredSterilizationDate, customerID);
								}
							}
							catch(Exception e) {
								// Errors in the delivery variation, route and cleanroom steps are
								// handled per line, so the remaining lines and the stop update
								// still run.
								ExceptionHandlerServer.handle(e);
							}
						}

					}

					//Unrelated loan
					if(soilLine.isUnrelatedLoan()) {
						try {
							pdUnrelatedLoan.processUnrelatedLoan(customerID,soilLine.getProduct().getID(),soilLine.getSizeDefinition().getID(),
									(qtySoil+qtyAbused),referenceNumberUnrelatedLoan,"returnedqty",true, soilHeader.getCountDate());
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}

					//On-site inventory
					if(recordOnSiteInventory&&(qtyCounted+qtyAbused)!=0) {
						try {
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(soilHeader.getCountDate(), customerID, dipID,
									soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
									soilLine.getFinishingMethod().getID(), 4, referenceNumber, -(qtyCounted+qtyAbused));
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}

					if(recordOnSiteInventory&&soilLine.getShortageTyped()!=0) {
						try {
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(soilHeader.getCountDate(), customerID, dipID,
									soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
									soilLine.getFinishingMethod().getID(),
									10, referenceNumber, -soilLine.getShortageTyped());
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}

					if(recordOnSiteInventory&&soilLine.getRejectedTyped()!=0) {
						try {
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(soilHeader.getCountDate(), customerID, dipID,
									soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
									soilLine.getFinishingMethod().getID(),
									11, referenceNumber, -soilLine.getRejectedTyped());
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}

					//look up department and currency for shortages and rejects
					if(soilLine.getShortageTyped()+soilLine.getRejectedTyped()>0) {

						if(deptID==-1) {
							deptID=HelperService.getIDByCode("DISTRIBUTIONPOINT","DISTRIBUTIONPOINT_ID","DEPARTMENT_ID", Long.valueOf(dipID));
						}
						if(currencyID==-1) {
							currency = pdCustomer.getCustomerCurrency(customerID);
							currencyID=currency!=null?currency.getID():-1;
						}
					}
				}
			}
		}

		//update stops --
		if(soilHeader instanceof SoilCount) {
			// Stops are updated once per completed soil count, after all lines, using the
			// distribution point of the count.
			pdStop.updateStopsForCompleteSoilCount(dipID);
		}
		//-- End update stops

		return date;
	}
	
	public void processingForCleanroomBatch(SoilHeader soilHeader, long cleanroomBatchID, String customerContainer,
			SoilCountLine soilLine, int qtySoil, DeliveryVariations dvSoilCount, Route route, Date requiredSterilizationDate, long customerID) throws ServerArchipelException {
		// The batch customer is resolved first because the count content is keyed on it.
		CleanroomBatchCustomer cleanroomBatchCustomer = createOrUpdateCleanroomBatchCustomer(soilHeader, cleanroomBatchID, dvSoilCount, route, requiredSterilizationDate);
		createOrUpdateCleanroomBatchCountContent(soilHeader, customerContainer, soilLine, qtySoil, dvSoilCount, requiredSterilizationDate, customerID, cleanroomBatchCustomer);
	}
	
	public void createOrUpdateCleanroomBatchCountContent(SoilHeader soilHeader, String customerContainer, SoilCountLine soilLine, int qtySoil, DeliveryVariations dvSoilCount, Date requiredSterilizationDate, long customerID, CleanroomBatchCustomer cleanroomBatchCustomer) throws ServerArchipelException {
		CleanroomBatchCountContent cleanroomBatchCountContent = new CleanroomBatchCountContent();
		cleanroomBatchCountContent.setProductLink(new ProductLink(soilLine.getProduct().getID()));
		cleanroomBatchCountContent.setSizeDefinitionLink(new SizeDefinitionLink(soilLine.getSizeDefinition().getID()));
		cleanroomBatchCountContent.setFinishingMethod(soilLine.getFinishingMethod());
		cleanroomBatchCountContent.setCleanroomBatchCustomer(cleanroomBatchCustomer);
		cleanroomBatchCountContent.setCustomerContainer(customerContainer);
		// getUnique returns an ID of zero or less when no content exists for product, size,
		// finishing method, batch customer and container; then a new row is created, otherwise the
		// quantity is added to the existing row.
		cleanroomBatchCountContent.setID(pdCleanroomBatchCountContent.getUnique(cleanroomBatchCountContent));
		// A sterilization date passed in is dropped when the product list does not require
		// sterilization for this customer and article.
		requiredSterilizationDate = verifyIfSterilizationDateIsRequired(soilLine, requiredSterilizationDate, customerID);
		if(cleanroomBatchCountContent.getID()<=0) {
			cleanroomBatchCountContent.setQuantity(qtySoil);
			// The delivery variation is only linked when it has been stored with a positive ID.
			cleanroomBatchCountContent.setDeliveryVariations(dvSoilCount.getID() > 0 ? dvSoilCount : null);
			cleanroomBatchCountContent.setEntryWorkstation(session.getWorkstation());
			cleanroomBatchCountContent.setProductWeight(soilLine.getPlpc().getSoilWeight());
			cleanroomBatchCountContent.setSoilCount((SoilCount)soilHeader);
			if(requiredSterilizationDate != null) {
				cleanroomBatchCountContent.setRequiredSterilizationDate(requiredSterilizationDate);
			}
			pdCleanroomBatchCountContent.create(cleanroomBatchCountContent);
		}
		else {
			// Existing contents keep their first delivery variation, weight and workstation; only
			// the quantity grows and, if required, the sterilization date is overwritten.
			pdCleanroomBatchCountContent.updateByAddingToColumn("CLEANROOMBATCHCOUNTCONTENT", "CLEANROOMBATCHCOUNTCONTENT_ID", cleanroomBatchCountContent.getID(), "QUANTITY", qtySoil);
			if(requiredSterilizationDate != null) {
				pdCleanroomBatchCountContent.updateColumn("CLEANROOMBATCHCOUNTCONTENT", "REQUIREDSTERILIZATIONDATE", cleanroomBatchCountContent.getID(), requiredSterilizationDate);
			}
		}
	}
	
	public Date verifyIfSterilizationDateIsRequired(SoilCountLine soilLine, Date requiredSterilizationDate, long customerID) throws ServerArchipelException {
		// A null date is returned as is without querying the product list.
		if(requiredSterilizationDate != null) {
			boolean sterilizationDateRequired = pdProductListPerCustomer.isSterilizationRequired(customerID, soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(), 
					soilLine.getFinishingMethod().getID(), false);
			if(sterilizationDateRequired == false) {
				return null;
			}
		} 
		return requiredSterilizationDate;
	}
	
	public CleanroomBatchCustomer createOrUpdateCleanroomBatchCustomer(SoilHeader soilHeader, long cleanroomBatchID, DeliveryVariations dvSoilCount, Route route, Date requiredSterilizationDate) throws ServerArchipelException {
		CleanroomBatchCustomer cleanroomBatchCustomer = new CleanroomBatchCustomer();
		cleanroomBatchCustomer.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
		cleanroomBatchCustomer.setDistributionPoint(((SoilCount)soilHeader).getDistributionPoint());
		cleanroomBatchCustomer.setDeliveryDate(dvSoilCount.getDeliveryDate());
		cleanroomBatchCustomer.setDeliveryRoute(route);
		// The batch customer is matched on batch, distribution point, delivery date and route; an
		// existing one is returned without updating its sterilization date.
		cleanroomBatchCustomer.setID(pdCleanroomBatchCustomer.getUnique(cleanroomBatchCustomer));
		if(requiredSterilizationDate != null) {
			cleanroomBatchCustomer.setRequiredSterilizationDate(requiredSterilizationDate);
		}
		if(cleanroomBatchCustomer.getID()<=0) {
			pdCleanroomBatchCustomer.create(cleanroomBatchCustomer);
		}
		return cleanroomBatchCustomer;
	}

	//history
	protected void writeUpdateSoilHistory(SoilHeader soilHeader, SoilLine soilLine, long customerID, long dipID, int qtySoil, int qtyAbused, int qtyHeavySoil, int qtyCleanReturn, int qtyLoss) throws Exception {
		SoilHistory soilHistory = new SoilHistory();
		Date receivingDate=null;
		if(soilHeader instanceof SoilTicket)
			receivingDate=((SoilTicket)soilHeader).getInvoiceDate();
		if(soilHeader instanceof SoilCount)
			receivingDate=soilHeader.getCountDate();
		// Day, week and year are derived from the invoice date for tickets and the count date for
		// counts; the year is the year of the week, which can differ from the calendar year around
		// the new year.
		int dayNumber=ABSUtil.getABSDayOfWeek(receivingDate);
		int weekNumber=ABSUtil.getWeekNumber(receivingDate);
		int yearNumber=ABSUtil.getYearNumberOfWeek(receivingDate);

		soilHistory.setCustomerLink(new CustomerLink(customerID));
		soilHistory.setDistributionPoint(new DistributionPoint(dipID));
		soilHistory.setProductLink(new ProductLink(soilLine.getProduct().getID()));
		soilHistory.setSizeDefinitionLink(new SizeDefinitionLink(soilLine.getSizeDefinition().getID()));
		soilHistory.setProcessBusinessUnit(new BusinessUnit(soilHeader.getProcessBusinessUnit().getID()));
		soilHistory.setReceivingDate(receivingDate);
		soilHistory.setYear(yearNumber);
		soilHistory.setWeek(weekNumber);
		soilHistory.setDayNumber(dayNumber);

		soilHistory.setInvoiceHeader(null);
		if(soilHeader instanceof SoilCount) {
			if(((SoilCount)soilHeader).getBagTag() != null) {
				soilHistory.setBagTag(((SoilCount)soilHeader).getBagTag());
			}
		}

		// Soil history is booked on the invoicing business unit set for this customer and product,
		// falling back to the processing business unit when none is set.
		long invoiceBusinessUnitID = pdCustomerActivities.getInvoiceBUForCustProduct(soilHistory.getCustomerLink().getID(),soilHistory.getProductLink().getID(),soilHistory.getProcessBusinessUnit().getID());
		if(invoiceBusinessUnitID > 0){				
			soilHistory.setInvoiceBusinessUnit(new BusinessUnit(invoiceBusinessUnitID));
		}
		else{				
			soilHistory.setInvoiceBusinessUnit(soilHistory.getProcessBusinessUnit());
		}

		SoilHistory soilHistoryOLD = null;
		soilHistoryOLD=pdSoilHistory.getUnique(soilHistory, true);

		// getUnique is expected to return a record whose ID is -1 when no soil history row matches
		// the unique fields; the quantities are then set as given, otherwise they are added to the
		// stored totals, so repeated processing of lines with the same customer, product, size and
		// week keys accumulates.
		if(soilHistoryOLD.getID()==-1) {
			soilHistory.setQuantitySoil(qtySoil);
			soilHistory.setQuantityAbused(qtyAbused);
			soilHistory.setQuantityHeavySoil(qtyHeavySoil);
			soilHistory.setQuantityCleanReturn(qtyCleanReturn);
			soilHistory.setQuantityLoss(qtyLoss);			
		} else {
			soilHistory.setID(soilHistoryOLD.getID());
			soilHistory.setQuantityAbused(soilHistoryOLD.getQuantityAbused() + qtyAbused);
			soilHistory.setQuantitySoil(soilHistoryOLD.getQuantitySoil() + qtySoil);
			soilHistory.setQuantityHeavySoil(soilHistoryOLD.getQuantityHeavySoil() + qtyHeavySoil);
			soilHistory.setQuantityCleanReturn(soilHistoryOLD.getQuantityCleanReturn() + qtyCleanReturn);
			soilHistory.setQuantityLoss(soilHistoryOLD.getQuantityLoss() + qtyLoss);
		}

		try {
			if(soilHistoryOLD.getID()==-1)
				pdSoilHistory.create(soilHistory, false);
			else
				pdSoilHistory.store(soilHistory);
		} catch (UniqueConstrainedException ex) {
			// a record with the same unique fields already exists, so store instead of create
			if(soilHistoryOLD.getID()==-1) {												
				// When create hits the unique constraint because another row appeared since the
				// lookup, the new object is stored instead; it still carries ID -1 and only the
				// quantities of this call, not the summed totals.
				pdSoilHistory.store(soilHistory);					
			}
		}
	}

}
