package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject  {
    
    ABSResourceBundle res;
    private Session session = AppServer.getCurrentSession();
    private Status genPackingNoteStatus;
    private Status prePackingNoteStatus;

    private DeliveryService deliveryService;
    private BillingService billingService; 
    private IPDCustomer pdCustomer;
    private IPDPackingNote pdPackingNote;
    private IPDRoute pdRoute;
    private IPDRouteStop pdRouteStop;
    private IPDStop pdStop;
    private IPDRouteControl pdRouteControl;
    private IPDDeliveryPoint pdDeliveryPoint;
    private IPDLanguage pdLanguage;


	// To create route control based on the plant setting
	private boolean createRouteControl;

	// To indicate if the bag tags are asked to create for this process
	private boolean hasBagTags;

	// To indicate if dynamic bag tags (the bag tags that are
	// not assigned to any customer already)will be created
	private boolean hasExtraBags;

	private boolean generatePrePackingNotes;

	// To keep track of all the delivery dates that are needed to be updated after
	// process finishes
	private ArrayList<String> dvToBeUpdated;

	/**
	 * Creates the extra bag tags for the packing notes of every customer
	 * that got bag tags in this process.
	 */
	private void processExtraBagTags(BusinessUnit processBU, Hashtable <Long,ArrayList<BagTag>> hs) throws ServerArchipelException {
		// A null or empty table means no bag tags were created, so nothing is done.
		if(hs!=null && hs.size()>0) {
		//getting packingNotePerCust
			ArrayList<BagTag> bagTagsPerCustomer = new ArrayList<BagTag>();
			Iterator it1 = hs.keySet().iterator();
			while (it1.hasNext()) {
				Long i = (Long)it1.next();
				bagTagsPerCustomer = (ArrayList<BagTag>) hs.get(i);
				ArrayList<PackingNote> packingNotePerCustomer = new ArrayList<PackingNote>();
				for (int j=0 ; j<bagTagsPerCustomer.size(); j++) { 
					PackingNote pn= (PackingNote) bagTagsPerCustomer.get(j).getPackingNote();
					// Each bag tag's packing note is reloaded before use, and one list of notes
					// per customer key is passed on.
					pdPackingNote.load(pn);
					packingNotePerCustomer.add(pn);
				}
				createExtraBagsBT(packingNotePerCustomer, processBU.getID());
			}
		}
	}


	/**
	 * generate packingNotes: selects the route stops for the given criteria
	 * and generates the packing notes for every customer found.
	 */
	public void generatePackingNotes(CallbackObject pl,
									 int selectionType,
									 int sortingType,
									 long plantID,
									 long businessUnitID,
									 Date deliveryDate,
									 boolean skipDepartments,
									 boolean stdDelOnly,
									 String minDepotCode,
									 String maxDepotCode,
									 int minRouteNumber,
									 int maxRouteNumber,
									 long minCustomerNumber,
									 long maxCustomerNumber,
									 long minDepartmentCode,
									 long maxDepartmentCode,
									 long minDistributionPointNo,
									 long maxDistributionPointNo,
									 String minPackingDepartmentCode,
									 String maxPackingDepartmentCode,
									 Date productionDate,
									 Time packDeadlineDate,
									 boolean includeHolidayUsageFactor,
					 	 			 String dialogCode,
									 int ssRestrictGeneratePN,
									 boolean fromExchangeCart,
									 boolean isSplitByReference
									 ) throws ServerArchipelException {
		// Plant Setting for Creation Of Route Control
		createRouteControl = false;
		int val = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
		// Route controls are created automatically only when the plant setting
		// ROUTECONTROLCREATION is 2 or 4; any other value leaves routes without a control for the
		// date unprocessed through the route-control branch.
		createRouteControl = (val == 2 || val == 4) ? true : false;
		this.dvToBeUpdated = new ArrayList<String>();
	    List <RouteStop> routeStops = null;
	    BusinessUnit processBU = new BusinessUnit(businessUnitID);
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "GeneratePackingNotes",session , true);
	    // Bag tags created during this run are collected per customer here and used afterwards by
	    // processExtraBagTags.
	    pdPackingNote.setBtCreatedPerCust (new Hashtable<Long, ArrayList<BagTag>>());
		try {
			// avoid double creation of sequence --------------------------------------
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
			proxyPL.startProcess();
			writePNSelections(proxyPL, selectionType, sortingType, deliveryDate,
				skipDepartments, stdDelOnly, minDepotCode, maxDepotCode, minRouteNumber,
                maxRouteNumber, minCustomerNumber, maxCustomerNumber,
                minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minPackingDepartmentCode, maxPackingDepartmentCode,
                productionDate, packDeadlineDate);
			// Status "10" is the status for generated packing notes; status "60" is loaded only
			// when pre-packing notes are requested.
			genPackingNoteStatus = deliveryService.getStatus("PN", "10");
			if (generatePrePackingNotes) {
			    prePackingNoteStatus = deliveryService.getStatus("PN", "60");	
			}

			routeStops = buildCustomerRouteStopMap(proxyPL, selectionType, deliveryDate,
													plantID,businessUnitID,minDepotCode,
													maxDepotCode,minRouteNumber,maxRouteNumber,minCustomerNumber,
													maxCustomerNumber,minDistributionPointNo,
													maxDistributionPointNo,minDepartmentCode,
													maxDepartmentCode);

	    if (routeStops != null && !routeStops.isEmpty()) {
			// Sort ArrayList and Iterate groups of all CustomerCounters
			Collections.sort(routeStops, new MyCustomerComparatorOnRoute(sortingType));
			proxyPL.setNoOfUnitsBar(routeStops.size());
			Iterator itRouteStops = routeStops.iterator();
			long prevCustomerNumber = -1;
			while(itRouteStops.hasNext()){
				RouteStop rs = (RouteStop)itRouteStops.next();
				Customer cust = rs.getCustomer();
				// A route stop whose ID is the negated customer ID marks a customer with no route;
				// it is cleared so the stop lookup below falls back to searching by customer and
				// date.
				if (rs.getID() == -cust.getID()) {
					// No Route and Stops associated to this customer
					rs = null;
				}
                Route route = rs == null ? null : rs.getRoute();
				
				// sorting type 3: by customer
				if ( sortingType == 3) {
				    // For sorting type 3 the message changes only when the customer number
				    // changes, so several stops of one customer produce a single message.
				    if (prevCustomerNumber != cust.getNumber()) {
					    proxyPL.setMessage(res.getString("Processing_Customer") + " " + cust.getNumber());
					    prevCustomerNumber = cust.getNumber();			        
				    }
				} else {
				    proxyPL.setMessage(res.getString("Processing_Route")+ " "
				        + ((route == null) ? "" : String.valueOf(route.getRouteNumber())) 
				        + " " + res.getString("Route_Stop1") + " "
				        + ((rs == null) ? "" : String.valueOf(rs.getStopNumber())) + " " 
				        + res.getString("Customer") + " " + cust.getNumber() );    				    
				}
			
				
				RouteControl routeControl = null;
				
				//Select Control for Route
				if(route != null){                       
                    routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
				}
				
				// the program will create route control as per plant setting if no route control
				// exists yet for the route and date.
				if (route != null && routeControl == null && createRouteControl) {
				    routeControl = createNewRouteControl(route, deliveryDate);
				}
				// If the route control is not found, that might have been a move in route that the user has to process 
				
				Stop stop = null;
				
				// Select Stop for the customer on the route
				if(routeControl != null) {                     
                    stop = billingService.getStopForRouteControlAndCustomer(cust, routeControl, rs);   
				}
				else {        
                    // With no route control, the customer's stop for the date is looked up
                    // directly, and its route control and route replace the ones from the route
                    // stop. rs is cleared because it no longer matches that route.
                    stop = pdStop.getStopForCustomerForDate(cust.getID(), deliveryDate);
                    //route control
                    if (stop != null) {
                        pdRouteControl.loadInfo(stop.getRouteControl());
                        pdRoute.loadInfo(stop.getRouteControl().getRoute());
                        routeControl = stop.getRouteControl();
                        route = routeControl.getRoute();
                        rs = null;
                    }
				}

				if(isDistributionPointSelected(cust.getID(), minDepartmentCode, maxDepartmentCode, minDistributionPointNo, 
                    maxDistributionPointNo, rs, stop)) {
                    
                    // Remove the default stop if also a move in stop and set as not processed move in stop
                    ArrayList<Stop> movedInStops = pdStop.getAllMoveInStops(cust.getID(), deliveryDate);
                    // A stop that is both the default stop and a move-in stop is removed from the
                    // move-in list so the customer is not processed twice for it.
                    if (movedInStops != null && stop != null && movedInStops.contains(stop)) {
                        movedInStops.remove(stop);                   
                    }
                    
					try {
						// Status 0 is a normal stop. Statuses 1 and 4 only log a warning and
						// produce no packing note. Status 2 reports the route and driving date the
						// stop was moved to. Status 3 is processed with the move-out stop's
						// driving date instead of the delivery date.
						if (stop != null && stop.getStatus() != 0) {

							if (stop.getStatus() == 1) {
								proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_2"));
							} else if (stop.getStatus() == 4) {
								proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_3"));
							} else if (stop.getStatus() == 2) {
								pdStop.loadInfo(stop.getMoveToStop());
								pdRouteStop.loadInfo(stop.getMoveToStop().getRouteStop());
								pdRoute.loadInfo(stop.getMoveToStop().getRouteStop().getRoute());
                                Date rcDrivingDate = this.loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
								proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_4") + " "
														  + stop.getMoveToStop().getRouteStop().getRoute().getRouteNumber() + " " + stop.getMoveToStop().getRouteStop().getRoute().getDescription() + " "
														  + res.getString("Generate_Packing_5") + " "
														  + ABSUtil.getDefaultDateFormat().format(rcDrivingDate));
							} else if (stop.getStatus() == 3) {
								// The move-out stop is loaded before its route control is read;
								// the driving date is then loaded and set on that route control so
								// processCustomer receives it.
								stop.setMoveOutStop ( pdStop.getMoveOutStop(stop.getID()));
								// Load Driving Date for move out stop
                                Date rcDrivingDate = this.loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
								pdCustomer.loadInfo(cust);
                                pdLanguage.loadInfo(cust.getLanguage());
								processCustomer(proxyPL, cust, routeControl, route, rs,
												stop,
												processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), packDeadlineDate,
												productionDate, stdDelOnly, skipDepartments, (sortingType == 3),
												minPackingDepartmentCode,maxPackingDepartmentCode,
												minDepartmentCode, maxDepartmentCode,
												minDistributionPointNo, maxDistributionPointNo, true, deliveryDate, includeHolidayUsageFactor,
												ssRestrictGeneratePN, fromExchangeCart, isSplitByReference);
							}
						} else if (movedInStops != null && movedInStops.size() > 0) {
							Iterator<Stop> itStops = movedInStops.iterator();
							while (itStops.hasNext()) {
								stop = itStops.next();

								pdRouteControl.loadInfo(stop.getRouteControl());
								stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
								// Load Driving Date for move out stop
                                Date rcDrivingDate = this.loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
								pdCustomer.loadInfo(cust);
			                    pdLanguage.loadInfo(cust.getLanguage());

								processCustomer(proxyPL, cust, stop.getRouteControl(), stop.getRouteControl().getRoute(),
												stop.getRouteStop(), stop,
												processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), packDeadlineDate,
												productionDate, stdDelOnly, skipDepartments,
												(sortingType == 3), minPackingDepartmentCode,
												maxPackingDepartmentCode, minDepartmentCode, maxDepartmentCode,  minDistributionPointNo,
												maxDistributionPointNo, true, deliveryDate, includeHolidayUsageFactor, ssRestrictGeneratePN, 
										  		fromExchangeCart, isSplitByReference);
							}
						} else {
							pdCustomer.loadInfo(cust);
			                pdLanguage.loadInfo(cust.getLanguage());

							processCustomer(proxyPL, cust, routeControl, route, rs,
											stop, processBU,
											deliveryDate, packDeadlineDate,
											productionDate, stdDelOnly, skipDepartments,
											(sortingType == 3),
											minPackingDepartmentCode,
											maxPackingDepartmentCode,
											minDepartmentCode,maxDepartmentCode,
											minDistributionPointNo,
											maxDistributionPointNo, true, deliveryDate, includeHolidayUsageFactor,ssRestrictGeneratePN, fromExchangeCart, isSplitByReference);
						}
                        // Runs after every branch with the last stop used, which is the final
                        // move-in stop when several were processed.
                        this.checkAndDeleteStopIfNoPN(stop);
					} catch (ProcessCancelledException pce) {
						// relay it - the process is cancelled
						throw pce;
                    } catch (SeqNextValFailure snvfe) {
                        // throw it
                        throw snvfe;
					} catch (Exception ex) {
						//  proceed with processing another customer
						proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
						ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
					}
				}
				// The bar advances once per route stop, including skipped ones, to match
				// setNoOfUnitsBar(routeStops.size()).
				proxyPL.incrementBar();
			}
			// Extra bag tags are created only after all customers are done, so that each
			// customer's packing notes are known first.
			if (hasBagTags && hasExtraBags ) {

				processExtraBagTags(processBU, pdPackingNote.getBtCreatedPerCust());

			}
		
		} else {
	    		proxyPL.setWarningMessage(res.getString("No_data_found"));
	    	}
		} catch (ProcessCancelledException pce) {
			// Cancelling rolls back the whole transaction; the finally block still ends the
			// progress listener, updates the collected delivery periods and releases the sequence
			// lock.
			Transaction.rollback();
		} catch (SeqNextValFailure snvfe) {
            // do not processed further
        } catch (Exception ex) {
	    //  abort process
	     proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
		 ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
		} finally {
			proxyPL.endProcess(session);
			// Update all Delivery Period which has any null PackingNotes to Processed
			updateProcessedDVNotOnPN(dvToBeUpdated);
			// release the lock
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
		}
	}

	/**
	 * Returns true unless a delivery point is known and both distribution point bounds are
	 * positive; only then is the range checked against the data layer. The stop's delivery point
	 * takes precedence over the route stop's.
	 */
	protected boolean isDistributionPointSelected(long customerID, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo,
            long maxDistributionPointNo, RouteStop rs, Stop stop) throws ServerArchipelException {
        
        boolean result = true;
        long deliveryPointID = -1;
        if (stop != null && stop.getDeliveryPoint() != null ) {
            deliveryPointID = stop.getDeliveryPoint().getID();
        } else if(rs != null && rs.getDeliveryPoint() != null ) {
            deliveryPointID = rs.getDeliveryPoint().getID();
        }
	    if (deliveryPointID != -1 && minDistributionPointNo > 0 && maxDistributionPointNo > 0) {
            result = pdDeliveryPoint.existsDeliveryPointForDistributionPoints(deliveryPointID, customerID, minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo);
        }
	    return result;
	}

	/**
	 * static method to add the new Route Control in table, with packing status 2,
	 * the current plant, and committing afterwards.
	 */
	public static RouteControl createNewRouteControl(final Session session, IPDRouteControl pdRouteControl, Route route, Date deliveryDate) throws ServerArchipelException {
        return createNewRouteControl(session, pdRouteControl, route, deliveryDate, null, 2, true);
	}

    /**
     * static method to add the new Route Control in table.
     */
    public static RouteControl createNewRouteControl(final Session session, IPDRouteControl pdRouteControl, Route route, Date deliveryDate, Plant plant, int packingstatus, boolean shouldCommit)
            throws ServerArchipelException {
        // -1 marks a route control not yet stored; pdRouteControl.create is expected to store it.
        RouteControl routeControl = new RouteControl(-1L);
        if (plant != null) {
            routeControl.setPlant(plant);
        } else {
            routeControl.setPlant(session.getCurrentBusinessUnit().getPlant());
        }

        routeControl.setDrivingDate(deliveryDate);
        routeControl.setRoute(route);
        // The original driving date starts equal to the driving date, so a later move of the route
        // control can be compared against it.
        routeControl.setOriginalDrivingDate(deliveryDate);
        routeControl.setPackingstatus(packingstatus);
        routeControl.setSettlementstatus(1);
        routeControl.setSoilcountstatus(1);
        routeControl.setInvoicesGenStatus(1);
        routeControl.setSoilTicketPrinted(false);
        routeControl.setRouteListPrinted(false);
        routeControl.setDriver(route.getDriver());
        routeControl.setPackingDay(route.getPackingDay());
        routeControl.setPackingDeadline(route.getPackingDeadLine());
        routeControl.setLoadingDock(route.getLoadingDock());
        routeControl.setStartTime(null);
        routeControl.setReturnDate(null);
        routeControl.setReturnTime(null);
        routeControl.setTotalChargePreBilled(0.0);
        routeControl.setTotalChargeMinusAdj(0.0);
        routeControl.setTotalChargePlusAdj(0.0);
        routeControl.setTotalChargeUndelivered(0.0);
        routeControl.setTotalChargePayThisAmnt(0.0);
        routeControl.setTotalCodPreBilled(0.0);
        routeControl.setTotalCodMinusAdj(0.0);
        routeControl.setTotalCodPlusAdj(0.0);
        routeControl.setTotalCodUndelivered(0.0);
        routeControl.setTotalCodPayThisAmnt(0.0);
        routeControl.setTotalCodDelayed(0.0);
        routeControl.setTotalCashCollected(0.0);
        routeControl.setVoucherAmount(0.0);
        routeControl.setOverageAmount(0.0);
        routeControl.setTotalChargeCollections(0.0);
        routeControl.setTruck(route.getTruck());
        routeControl.setScrutinyStatus(10);
        routeControl.setPackingNoteGeneration(1);
        
        pdRouteControl.create(routeControl);
        // With shouldCommit false the caller must commit; otherwise the new route control stays in
        // the open transaction.
        if (shouldCommit) {
            Transaction.commit();
        }
        
        return routeControl;
    }

    private RouteControl createNewRouteControl(Route route, Date deliveryDate) throws ServerArchipelException {
        return createNewRouteControl(this.session, this.pdRouteControl, route, deliveryDate);
    }

}
