/*
 * Spring service for the delivery side: stops for packing notes and client delivery notes,
 * delivery note generation, weighing tickets, consignment notes, bulk notes, sort batch moves and
 * outscan undo. It works through the pd* data-access fields, a few other services and the session
 * inherited from GenericService. For stops, determineStop picks or creates a Stop from route
 * stops, then fillRouteAndStopInfo copies stop, stop number, route and route control onto the
 * note, following cancelled and moved stops. Generation from scans, work orders and cleanroom
 * batches is handed to a DeliveryNoteProcessing bean, which is initialized before each use. Many
 * steps depend on AppServer system settings and module flags.
 */
package obvatia.bl.delivery;

import obvatia.bl.billing.BillingService;
import obvatia.bl.scan.ScanService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDOptimaHistory;
import obvatia.dal.applicationaccess.IPDWorkstationPLCConfig;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.dal.customer.IPDCommunicationMethod;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDContainerType;
import obvatia.dal.delivery.IPDExchangeCart;
import obvatia.dal.delivery.IPDExchangeCartCycle;
import obvatia.dal.delivery.IPDExchangeCartReplacement;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteBox;
import obvatia.dal.delivery.IPDPackingNoteBoxQuantity;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDPickedUpContainers;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDSortBatchContents;
import obvatia.dal.delivery.IPDSortBatchDefinition;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDWeighingHistory;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.OptimaHistory;
import obvatia.bl.billing.RouteControlsArray;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SortingColor;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.Session;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;
import java.sql.SQLException;
import java.sql.Timestamp;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dto.ors.DTOCleanCountsForPackingNote;
import obvatia.dto.ors.DTOPackingNoteForCleanroomBatch;
import java.text.SimpleDateFormat;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dto.DTODouble;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOCustomerPerExchangeCarts;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Service: Deliveries
 */
@SuppressWarnings("deprecation")
@Service 
public class DeliveryService extends GenericService {
	
	/**
	 * Data-access objects for each entity this service reads or writes. The methods below call
	 * them directly and never create them, so each must be set before any method that uses it
	 * runs.
	 */
	private IPDStatus pdStatus;
	private IPDConsignmentNote pdConsignmentNote;
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private IPDWeighingTicket pdWeighingTicket;
	private IPDWeighingTicketLine pdWeighingTicketLine;
	private IPDWeighingHistory pdWeighingHistory;
	private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
	private IPDProduct pdProduct;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDPlant pdPlant;
	private IPDWeighingCategory pdWeighingCategory;
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	private IPDRoute pdRoute;
	private IPDRouteStop pdRouteStop;
	private IPDStop pdStop;
	private IPDNonBusinessDay pdNonBusinessDay;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDRouteControl pdRouteControl;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDDepot pdDepot;
	private IPDContainer pdContainer;
	private IPDPackingNoteContainer pdPackingNoteContainer;
	private IPDDeliveryScan pdDeliveryScan;
	private IPDTransportArticle pdTransportArticle;
	private IPDSortBatchDefinition pdSortBatchDefinition;
	private IPDSortBatch pdSortBatch;
	private IPDSortBatchContents pdSortBatchContents;
	private IPDOptimaHistory pdOptimaHistory;
	private IPDCommunicationMethod pdCommunicationMethod;
	private IPDAutoSoilQuantity pdAutoSoilQuantity;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDContainerScan pdContainerScan;
	private IPDPickedUpContainers pdPickedUpContainers;
	private IPDContainerType pdContainerType;
	private IPDUniqueItem pdUniqueItem;
	private IPDReasonCode pdReasonCode;
	private IPDUniqueORPack pdUniqueORPack;
	private IPDCleanroomBatch pdCleanroomBatch;
	private IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;
	private IPDCleanCountDelivery pdCleanCountDelivery;
	private IPDPackingNoteBoxQuantity pdPackingNoteBoxQuantity;
	private IPDPackingNoteBox pdPackingNoteBox;
	private IPDWorkstationPLCConfig pdWorkstationPLCConfig;
	private IPDExchangeCartCycle pdExchangeCartCycle;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDExchangeCart pdExchangeCart;
	private IPDExchangeCartReplacement pdExchangeCartReplacement;
	private IPDUniqueItemRoute pdUniqueItemRoute;
	/**
	 * Other services: contractService gives next delivery dates, scanService handles unique items,
	 * batch job content and cancelled transactions, and billingService finds the stop for a route
	 * control and customer.
	 */
	private ContractService contractService;
	/**
	 * Field of this class's own type. processCustomerDeliveryNote,
	 * processPackingNotesLinkedToBulkDeliveryNote and checkForNegativeCircInventory call
	 * processDeliveryNote, getStatus and getRentAmountPerPLPDip through it instead of through
	 * this.
	 */
	private DeliveryService deliveryService;
	private ScanService scanService;
	private BillingService billingService;
	
	/**
	 * Overload that passes a null RouteStop, so determineStop searches the route stop itself.
	 */
	public void determineAndFillStop(ProxyCallbackProgressListener proxyPL, PersistentObject po, RouteControl rc, boolean createStopIfMissing) throws ServerArchipelException{
		determineAndFillStop(proxyPL, po, rc, createStopIfMissing, null);
	}
	/**
	 * Two steps. determineStop may persist a new Stop when createStopIfMissing holds, then
	 * fillRouteAndStopInfo writes the effective stop onto po. A null stop or a null po makes the
	 * second step do nothing.
	 */
	public void determineAndFillStop(ProxyCallbackProgressListener proxyPL, PersistentObject po, RouteControl rc, boolean createStopIfMissing, RouteStop routeStop) throws ServerArchipelException{
		Stop stop = determineStop(proxyPL, po, rc, createStopIfMissing, routeStop);	// Ophalen stop
		fillRouteAndStopInfo(proxyPL, po, rc, stop);									// Route en stop gegevens toekennen aan het object die naar stop verwijst
	}
	/**
	 * Overload that passes a null RouteStop, so the route stop is looked up from the note's
	 * customer, delivery point and date.
	 */
	public Stop determineStop(ProxyCallbackProgressListener proxyPL, PersistentObject po, RouteControl rc, boolean createStopIfMissing) throws ServerArchipelException {
		return determineStop(proxyPL, po, rc, createStopIfMissing, null);
	}
	/**
	 * Returns the Stop that a PackingNote or ClientDeliveryNote belongs to on route control rc.
	 * The result is an existing stop if one is found, else a newly persisted stop when creation is
	 * allowed, else an unsaved Stop(-1) carrying only the route stop's number, else null. Any
	 * other PersistentObject type returns null at once. A routeStop argument skips the route stop
	 * search and is used as given.
	 */
	public Stop determineStop(ProxyCallbackProgressListener proxyPL, PersistentObject po, RouteControl rc, boolean createStopIfMissing, RouteStop routeStop) throws ServerArchipelException {
		ArrayList allStops = null;
		RouteStop rs = null;
		RouteStop rs2 = null;
		// Bean fetched on each call. It finds the route stop for customer, delivery point and date
		// on rc's route.
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		BusinessUnit	processBU = null;
		Customer		customer = null;
		DeliveryPoint	deliveryPoint = null;
		Date			deliveryDate = null;

		// Verzamel informatie
		if (po != null) {
			// Both note types expose the same four values. Apart from rc, they are the only inputs
			// used below.
			if (po instanceof PackingNote) {
				PackingNote pn = (PackingNote)po;
				processBU = pn.getProcessBU();
				customer = pn.getCustomer();
				deliveryPoint = pn.getDeliveryPoint();
				deliveryDate = pn.getDeliveryDate();
			} else if (po instanceof ClientDeliveryNote) {
				ClientDeliveryNote cdn = (ClientDeliveryNote)po;
				processBU = cdn.getProcessBU();
				customer = cdn.getCustomer();
				deliveryPoint = cdn.getDeliveryPoint();
				deliveryDate = cdn.getDeliveryDate();
			} else {
				return null;
			}
		}
		// Zoeken naar de routestop
		if (routeStop == null) {
            // With module INTERNALCALC and a process business unit that has a plant, the
            // plant-aware lookup is used. A missing delivery point is passed as -1 in both
            // variants.
            if(AppServer.getInstance().hasModule("INTERNALCALC") && processBU != null && processBU.getPlant() != null) {
                rs = deliverySchemeProcedures.getRouteStopForCustomer(deliveryDate, customer.getID(), (deliveryPoint != null ? deliveryPoint.getID() : -1), processBU.getPlant(), rc.getRoute().getID());
            }
            else {
                rs = deliverySchemeProcedures.getRouteStopForCustomer(deliveryDate, customer.getID(), (deliveryPoint != null ? deliveryPoint.getID() : -1), rc.getRoute().getID());
            }
		}
		else {
			rs = routeStop;
		}
		// Zoeken naar stops die te koppelen zijn aan de packing notes
		allStops = pdStop.getStopsPerRouteStop(rs == null ? -1 : rs.getID(), rc.getID(), customer.getID(), deliveryPoint == null ? -1 : deliveryPoint.getID());
		// Stops were searched by route stop (-1 when none), rc, customer and delivery point. When
		// none turn up, a second route stop is looked up with -2 in place of the delivery point
		// and the stop search is repeated with it.
		if (allStops == null || allStops.size() == 0) {
			rs2 = deliverySchemeProcedures.getRouteStopForCustomer(deliveryDate, customer.getID(), -2, rc.getRoute().getID());
			allStops = pdStop.getStopsPerRouteStop(rs2 == null ? -1 : rs2.getID(), rc.getID(), customer.getID(), deliveryPoint == null ? -1 : deliveryPoint.getID());	// Ophalen stop ahv verplaatste routestop
            // The search widens to any normal or moved-in stop of the customer on rc only when the
            // second lookup found no route stop and still no stops.
            if(rs2 == null && (allStops == null || allStops.size() == 0)) {
                allStops = pdStop.getNormalOrMovedInStopsPerRouteControl(rc.getID(), customer.getID(), deliveryPoint == null ? -1 : deliveryPoint.getID());	// Ophalen stop wanneer er geen originele routestop was
            }
		}
				
		Stop stop = null;
		
		// Wanneer de route tot een andere plant behoort dan de process-BU, geen nieuwe stop aanmaken op deze route
		long routePlantID = -1;
		// Reads PLANT_ID of the route's ROUTE row. Any failure leaves -1, which keeps stop
		// creation as the caller asked.
		try {
			routePlantID = HelperService.getIDByCode("ROUTE", "ROUTE_ID", "PLANT_ID", rc.getRoute().getID());
		} catch (Exception e) {
			routePlantID = -1;
		}
		// A route owned by a plant other than the process business unit's plant never gets a new
		// stop here, though existing stops are still returned. Example: route plant 4 and process
		// plant 7 set createStopIfMissing to false.
		if (routePlantID != -1 && processBU != null && processBU.getPlant() != null && routePlantID != processBU.getPlant().getID()) {
			createStopIfMissing = false;
		}	
		
		if (allStops == null || allStops.size() == 0) {
			// A new stop needs a route stop to copy from. It starts with stop number 0 and takes
			// delivery point, contact person, stop type, delivery fee and route list instructions
			// from rs.
			if (createStopIfMissing == true && rs != null) {
				stop = new Stop();
				stop.setRouteControl(rc);
				stop.setRouteStop(rs);
				stop.setCustomer(customer);
				stop.setStopNumber(0);
				stop.setDeliveryPoint(rs.getDeliveryPoint());
				stop.setContactPerson(rs.getContactPerson());
				stop.setStopType(rs.getStopType());
				stop.setDeliveryFee(rs.getDeliveryFee());
				stop.setRouteListInstructions(rs.getRoutListInstructions());
				
				// Dubbele stopnummer opvangen
				try {
					// The lookup succeeds when rc already has a stop with rs's stop number, which
					// leaves the new stop at 0. Only ExhaustedResultSetException, meaning the
					// number is free, assigns rs's number. Any other exception leaves the method
					// before the stop is created.
					HelperService.getIDByCode("STOP", "STOP_ID", "ROUTECONTROL_ID", rc.getID(), "STOPNUMBER", rs.getStopNumber());
				}
				catch (ExhaustedResultSetException e) {
					stop.setStopNumber(rs.getStopNumber());
				}
				// The generated key becomes the stop's ID, so fillRouteAndStopInfo can later load
				// this stop as a persisted one.
				stop.setID(pdStop.create(stop, false)); 
			}
		} else {
			// With several candidate stops, the first one after sorting with Stop.MyStopComparator
			// is used.
			Collections.sort(allStops, new Stop.MyStopComparator());
			stop = (Stop)allStops.get(0);
		}
		// Unsaved placeholder with ID -1, used when no stop exists and none was created but the
		// route stop's number is known.
		if (stop == null && rs != null) {
			stop = new Stop(-1);
			stop.setStopNumber(rs.getStopNumber());
		}
		return stop;
	}
	/**
	 * Zoekt de route en stop op en vult de informatie (stop, stopnumber, route en routecontrol) in op het PersistantObject
	 * (levering uitstroom). Merk op dat sommige velden uitsluitend van toepassing zijn voor PackingNotes en niet voor CDN's.
	 */
	private void fillRouteAndStopInfo(ProxyCallbackProgressListener proxyPL, PersistentObject po, RouteControl rc, Stop stop) throws ServerArchipelException {
		if (stop == null || po == null) {	// Geen stop of geen object
			return;
		}
		// The locale comes from the session's current language. The bundle is only used for the
		// cancelled-stop message.
		ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSUtil.getLocale(getSession().getCurrentLanguage().getCode()));
		Stop	newStop = null; 				// De stop zoals bepaald
		int		newStopNumber = 0;				// De stopnumber zoals bepaald
		// Bepalen info te tonen in het gegenereerd document ahv de effectieve stop
		RouteControl	newRouteControl = null;
		Route			newRoute = null;
		
		// Only persisted stops, with ID above 0, are reloaded and evaluated.
		if (stop.getID() > 0) {
			pdStop.load(stop);	// Laad stop
			// For a PackingNote, a services value of 1 is reset to 0 and the stop is stored
			// immediately, before its status is evaluated. ClientDeliveryNotes leave the stop
			// untouched.
			if ((po instanceof PackingNote) && (stop.getServices() == 1)) {
				stop.setServices(0);
				pdStop.store(stop);
			}
			// Op basis van de status van de stop wordt de bijhorende stop, stopnumber, route en routecontrol ingesteld
			switch(stop.getStatus()) {
			// Statuses 0, 3 and 4 keep the stop as found, on rc and its route.
			case 0:
			case 3:
			case 4:
				newStop = stop;
				newStopNumber = stop.getStopNumber();
				// Bepalen info te tonen in het gegenereerd document ahv de effectieve stop
				newRoute = rc.getRoute();
				newRouteControl = rc;
				break;
			case 1:
				// Als stop geannuleerd is, blijf je effectieve stop null en wordt de stopnummer ook niet bepaald
				newStop = null;
				newStopNumber = 0;
				// Bepalen info te tonen in het gegenereerd document ahv de effectieve stop
				newRoute = null;
				newRouteControl = null;
				// Boodschap wegschrijven naar de progress listener
				if (proxyPL != null) { proxyPL.setMessage(res.getString("msgStopCancelled")); }
				break;
			case 2:
				// Als stop verplaatst is, moet de stop zelf met info aangevuld worden waar het effectief naar verwijst
				newRouteControl = stop.getMoveToStop().getRouteControl();
				newStop = stop.getMoveToStop();
				newStopNumber = stop.getMoveToStop().getStopNumber();
				// Loads the move target's route control in place so that getRoute on the next line
				// reads filled data. newRouteControl already refers to this same object, so the
				// note gets the loaded version.
				pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
				newRoute = stop.getMoveToStop().getRouteControl().getRoute();
				break;
			}
			// Zet de gevonden gegevens op in de PackingNote of ClientDeliveryNote
			if (po instanceof PackingNote) {
				PackingNote pn = (PackingNote)po;
				pn.setStop(newStop);
				pn.setStopNumber(newStopNumber);
				pn.setRoute(newRoute);
				pn.setRouteControl(newRouteControl);
			} else if (po instanceof ClientDeliveryNote) {
				ClientDeliveryNote cdn = (ClientDeliveryNote)po;
				cdn.setStop(newStop);
				cdn.setStopNumber(newStopNumber);
				cdn.setRoute(newRoute);
				cdn.setRouteControl(newRouteControl);
			}
		} else if (stop.getID() == -1) {
			if (po instanceof PackingNote) {
				((PackingNote)po).setStopNumber(newStopNumber);
			} else if (po instanceof ClientDeliveryNote) {
				((ClientDeliveryNote)po).setStopNumber(newStopNumber);
			}
		}
	}
			
	/**
	 * Genereren in scan, besparen van overhead van autobatch
	 */
	public boolean generateDeliveryNotesForPackingTS(DeliveryNoteProcessing dnp, Boolean finalize, DeliveryScan ds, ArrayList routeControls, ArrayList

            customers, ArrayList departments , ArrayList distributionPoints ,Date param_date) throws ServerArchipelException {
		
		// Generates delivery notes right after a single delivery scan ds. It returns false only
		// when the scan was flagged and that flag was committed. The product's type of merchandise
		// is read first, so a missing product row also leads to the flagging path.
		long tom = -1;
		ArrayList errors = new ArrayList();
	    try {
	    	tom = HelperService.getIDByCode("product", "typeofmerchandise", 1, new String[] {"product_id"}, new Object[] {ds.getProductLink().getID()});
		    // Plant department -1 is passed when the workstation generates for all plant
		    // departments (value 1). Otherwise the workstation's own plant department is passed.
		    // Most other arguments are fixed defaults.
		    errors = dnp.generateDeliveryNotesFromDeliveryScans(null, -1l, routeControls, customers, departments, distributionPoints, param_date, (getSession().getWorkstation().getDelNoteAllPlantDepartments() == 1?-1:getSession().getWorkstation().getPlantDepartment().getID()), null, false, -1, -1, -1, null, 1, finalize.booleanValue(), 0, null, null, -1, null, 1 , null);
		} catch (ExhaustedResultSetException erse) {
			// Both no-data and business exceptions mark the scan with flag 1 and commit. If that
			// update or commit fails, the error is handled and true is returned.
			if (ds != null) {
		        try {
			    	pdDeliveryScan.updateDS_Outscannodelivery(ds.getBusinessUnit().getID(), ds.getUniqueItemLink().getID(), ds.getScanTimeStamp(), 1);
					Transaction.commit();
		        } catch (Exception e) {
		        	ExceptionHandlerServer.handle(e);
		        	return true;
		        }
		        return false;
			}
		} catch (ServerArchipelException sae) {
			if (ds != null) {
		        try {
			    	pdDeliveryScan.updateDS_Outscannodelivery(ds.getBusinessUnit().getID(), ds.getUniqueItemLink().getID(), ds.getScanTimeStamp(), 1);
					Transaction.commit();
		        } catch (Exception e) {
		        	ExceptionHandlerServer.handle(e);
		        	return true;
		        }
		        return false;
			}
	    } catch (Exception e) {
	    	// Any other exception is logged and handled, and the method still ends with true.
	    	StringBuilder errorMessages = new StringBuilder("");
	    	Iterator iterator = errors.iterator();
	    	while(iterator.hasNext()) {
	    		ABSUtil.concatenateStringsToStringBuilder(errorMessages, new String[]{(String)iterator.next(), "\n"});;
	    	}
	    	ExceptionHandlerServer.addToLog(errorMessages.toString());     
        	ExceptionHandlerServer.handle(e);
	    }
		return true;
	}
	
	/**
	 * Resolves the product-list-per-distribution-point row for the four keys and asks for its rent
	 * amount at checkRQADate. A failed lookup is swallowed and ID 0 is passed on instead.
	 */
	public int getRentAmountPerPLPDip(long dipID, long productID, long sizeDefinitionID, long finishingMethodID,  Date checkRQADate) throws ServerArchipelException {
		long plpdpID = 0;
		try {
			plpdpID = ABSUtil.toLong(HelperService.getObjectByCode("PRODUCTLISTPERDISTRIBPOINT", "PRODUCTLISTPERDISTRIBPOINT_ID", 2, new String[]{"DISTRIBUTIONPOINT_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID"}, new Long[]{dipID, productID, sizeDefinitionID, finishingMethodID}), 0L);
		} catch (ServerArchipelException e) {
		}
		return pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdpID, checkRQADate);
	}
	
	/**
	 * Work-order entry point. It builds a progress proxy when progress is given, makes sure the
	 * work order's origin is known, and sends origins 6 and 7 to sales-order generation and all
	 * others to work-order generation. Any exception is reported to the listener, handled and
	 * turns into a null result. endProcess runs in every case when progress was given.
	 */
	public ArrayList generateDeliveryNotesFromWorkOrder(CallbackObject progress, long employeeID, Date deliveryDate, long plantDepartmentID, WorkOrder workOrder) throws ServerArchipelException {
		// Initialize variables 
		DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
		dnp.initialize(false, null);
		ProxyCallbackProgressListener proxyPL = null;
		if (progress != null) {
			proxyPL = new ProxyCallbackProgressListener(progress);
		}
		
		// Start
	    try {
	    	if (progress != null)
	    		proxyPL.startProcess();
	    	// Controle
	    	if (workOrder.getOrigin() == 0) {
	    		// An origin of 0 on the object is treated as not loaded, and the value is read
	    		// from the WORKORDER row as a BigDecimal.
	    		int origin = ((BigDecimal)HelperService.getObjectByCode("workorder", "origin", 1, new String[]{"workorder_id"}, new Object[]{workOrder.getID()})).intValue(); 
	    		workOrder.setOrigin(origin);
	    	}
	    	// The sales-order path also receives the work order's sales order number.
	    	if (workOrder.getOrigin() == 6 || workOrder.getOrigin() == 7) {
	    		return dnp.generateDeliveryNotesFromSalesOrder(proxyPL, employeeID, deliveryDate, plantDepartmentID, workOrder, workOrder.getAxaptaVKONr());
	    	}
	    	else {
	    		return dnp.generateDeliveryNotesFromWorkOrder(proxyPL, employeeID, deliveryDate, plantDepartmentID, workOrder);
	    	}
		} catch (Exception e) {
			if (proxyPL != null) { proxyPL.setMessage("Error: " + e.getMessage()); };
			ExceptionHandlerServer.handle(e);
			return null;
	    } finally {
			if (progress != null) {
				proxyPL.endProcess(getSession());
			}
	    }
	}

    /**
     * Roept scanService#createBatchJobContentAndCpl aan
     */
    public SortingColor createBatchJobContentAndCpl(CleanCountDelivery ccd, boolean manualDeliveryDate)
            throws ServerArchipelException {

        // Needs a current batch job on the session. Without one, nothing is created and null is
        // returned.
        if (getSession().getCurrentBatchJob() == null)
            return null;

        // Loads the distribution point and its department, so the department's customer and ID are
        // available for the content lookup and the delivery date search.
        pdDistributionPoint.loadInfo(ccd.getDistributionPoint());
        Department dep;
        dep = ccd.getDistributionPoint().getDepartment();
        pdDepartment.loadInfo(ccd.getDistributionPoint().getDepartment());

        // ID stays 0 when the batch job has no content row for this department yet, and the scan
        // service receives the department with that ID.
        long ID = 0;
        try {
            ID = HelperService.getIDByCode("BATCHJOBCONTENT", "BATCHJOBCONTENT_ID", "BATCHJOB_ID", Long.valueOf(getSession()
                .getCurrentBatchJob().getID()), "DEPARTMENT_LINK_ID", Long.valueOf(dep.getID()));
        }
        catch (ExhaustedResultSetException e) {
        }
        dep.setBatchJobContentID(ID);

        // A manual delivery date skips the date search and uses the clean count's own delivery
        // date.
        if (manualDeliveryDate)
            return scanService.createBatchJobContentAndCpl(dep, ccd.getDeliveryDate());

        // Searches the next delivery date from today for the department's customer and delivery
        // point. A null result falls back to the clean count's delivery date.
        Date date = contractService.getNextDeliveryDateWithRouteStop(
            new Date(System.currentTimeMillis()),
            dep.getCustomer().getID(),
            dep.getID(),
            0,
            true,
            ccd
                .getDistributionPoint().getDeliveryPoint().getID());
        return scanService.createBatchJobContentAndCpl(dep, date == null ? ccd.getDeliveryDate() : date);
    }

    /**
     * Verhoogt of verlaagt de optima-historiek van vandaag voor de huidige werkpost met het optimacijfer van product
     * 
     * @param product
     * @param quantity
     * @param increase
     * @throws ServerArchipelException
     */
    public void createOptimaHistory(final Product product, final double quantity, final boolean increase)
            throws ServerArchipelException {

        // The optima figure is quantity divided by the product's optima factor, rounded to three
        // decimals. A factor of 0 gives 0, so no division by zero happens. Example: quantity 10
        // with factor 3 gives 3.333.
        double optimaFigure = 0;
        if (product.getOptimaFactor() != 0) {

            // afronden op 3 cijfers na de komma
            optimaFigure = ABSUtil.round(quantity / product.getOptimaFactor(), 3);
        }
        // The history record is keyed by the current batch job's plant department, the workstation
        // and today's date, so the session must have a current batch job.
        OptimaHistory oh = new OptimaHistory();
        oh.setPlantDepartment(getSession().getCurrentBatchJob().getPlantDepartment());
        oh.setWorkstation(getSession().getWorkstation());
        oh.setDeliveryDate(new Date(System.currentTimeMillis()));

        try {
            // An existing record for today is raised or lowered by the figure and stored. Nothing
            // stops it from going below zero when lowering.
            pdOptimaHistory.loadInfo(oh, false);
            if (increase) {
                oh.setQuantity(oh.getQuantity() + optimaFigure);
            } else {
                oh.setQuantity(oh.getQuantity() - optimaFigure);
            }
            pdOptimaHistory.store(oh);
        }
        catch (NoDataFoundException e) {
            // When there is no record yet, an increase creates one holding just the figure, while
            // a decrease is dropped without error.
            if (increase) {
                oh.setQuantity(optimaFigure);
                pdOptimaHistory.create(oh);
            }
        }
    }

    /**
     * Controleert of het aantal ter plaatse samen met qty het aantal in omloop van de plpc niet overschrijdt<br>
     * Als er geen plpc wordt gevonden, wordt er geen uitzondering gegooid
     * 
     * @param customerID
     * @param productID
     * @param sizeID
     * @param finishingMethodID
     * @param qty
     * @param date
     * @throws ServerArchipelException
     */
    public void checkOnSiteInvLimitCircInventory(
            final long customerID,
            final long productID,
            final long sizeID,
            final long finishingMethodID,
            int qty,
            Date date)
            throws ServerArchipelException {
        // The product list entry is taken for today, not for date. date only selects the on-site
        // quantity.
        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System
            .currentTimeMillis()), customerID, productID, sizeID, finishingMethodID);

        // Only entries with billing method 3 and inventory billing type 0 are limited. A missing
        // entry, or any other combination, passes.
        if ((plpc == null)||(plpc.getBillingMethod()!=3))
            return;
        if (plpc.getInventoryBillingType()!=0)
            return;
        long qtyOnSite = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpc.getID(), date);
        // Example: 50 in circulation, 45 on site and qty 10 give 55, above 50, so it throws with
        // message "5", the quantity still allowed. qty 5 gives 50 and passes.
        if ((qtyOnSite + qty) <= plpc.getInventoryInCirc())
            return;
        // de melding bevat het aantal dat nog toegelaten is
        throw new ServerArchipelException(String.valueOf(plpc.getInventoryInCirc()-qtyOnSite), "");
    }

    /**
     * Controleert of het aantal ter plaatse samen met qty de vaste huurhoeveelheid van de plpc niet overschrijdt<br>
     * Als er geen plpc wordt gevonden, wordt er geen uitzondering gegooid
     * 
     * @param customerID
     * @param productID
     * @param sizeID
     * @param finishingMethodID
     * @param qty
     * @param date
     * @throws ServerArchipelException
     */
    public void checkOnSiteInvLimit(
            final long customerID,
            final long productID,
            final long sizeID,
            final long finishingMethodID,
            int qty,
            Date date)
            throws ServerArchipelException {

        // Only products whose type of merchandise is 1 are limited.
        if (!(pdProduct.getTypeOfMerchandise(productID) == 1))
            return;

        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System
            .currentTimeMillis()), customerID, productID, sizeID, finishingMethodID);

        // An entry whose billing method is not 1, a missing entry, or an entry with changes per
        // week skips the check.
        if ((plpc == null) || (plpc.getBillingMethod() != 1))
            return;

        if (plpc.isChangesPerWeek()) {
            return;
        }
        long qtyOnSite = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpc.getID(), date);
        // The fixed rent quantity is read for date, using the entry's own customer, product, size
        // and finishing method.
        long fixedRentQty =
            pdProductListPerCustomer.getFixedRentQuantity(date, plpc.getCustomer().getID(), plpc
                .getProduct()
                .getID(), plpc
                .getSizeDefinition()
                .getID(), plpc.getFinishingMethod().getID(), true);
        // Example: fixed rent 30, 28 on site and qty 3 give 31, above 30, so it throws with
        // message "2", the quantity still allowed.
        if ((qtyOnSite + qty) <= fixedRentQty)
            return;
        throw new ServerArchipelException(String.valueOf(fixedRentQty - qtyOnSite), "");
    }

    /**
     * Controleert als er soil/count fixed products zijn voor een bepaalde packingnote
     * 
     * @param packingNoteID
     * @param customerID
     * @param deliveryDate
     * @return boolean
     * @throws ServerArchipelException
     */
    public boolean hasPackingnoteSoilCountProducts(long packingNoteID, long customerID, Date deliveryDate)
            throws ServerArchipelException {

        // Loads every line of the packing note by its ID.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packingnote_id", 1, Long.valueOf(packingNoteID), 9);
        ArrayList lines = pdPackingNoteLine.getCollection(sc);

        if (lines != null) {
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                PackingNoteLine pnl = (PackingNoteLine) it.next();
                // Lines with nothing delivered are ignored. The first delivered line whose product
                // list entry at deliveryDate has a soil count method above 0 ends the search with
                // true.
                if (pnl.getDeliveredAmount() == 0)
                    continue;
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(deliveryDate, customerID, pnl
                    .getProduct()
                    .getID(), pnl
                    .getSizeDefinition()
                    .getID(), pnl.getFinishingMethod().getID());
                if (plpc != null) {
                    if (plpc.getSoilCountMethod() > 0)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Verwijdert een dag van een leveringsschema, rekening houdend met de bijhorende standaardleveringslijnen
     * 
     * @param customerID
     * @param deliverySchemeID
     * @param dayID
     * @param deliveryPointID
     * @param deleteStops
     * @throws ServerArchipelException
     */
    public void deleteDeliveryScheme(long customerID, long deliverySchemeID, long dayID, long deliveryPointID, boolean deleteStops)
            throws ServerArchipelException {

        // The number of days in the scheme decides how running lines are ended. With more than one
        // day a line is split; with only one it is closed.
        CustomerDeliverySchemePerWeek csdw = pdCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek(customerID,
                deliverySchemeID);
        boolean hasMoreDays = (csdw.getAllDays() != null) && (csdw.getAllDays().size() > 1);

        // Today and yesterday form the split point. The old line ends yesterday and the new one
        // starts today, so no date is covered twice.
        Date currentDate = new Date(System.currentTimeMillis());
        Date yesterday = obvatia.util.ABSUtil.getDatePlusDays(currentDate, -1);

        // Uitsplitsen van lijnen:
        ArrayList standardDeliveries = pdStandardDeliveryLine.getStandardDeliveriesForDeliverySchemeAndDay(customerID,
                deliverySchemeID, dayID, deliveryPointID);
        if ((standardDeliveries != null) && (standardDeliveries.size() != 0)) {

            Iterator it = standardDeliveries.iterator();
            StandardDeliveryLine sdl;
            while (it.hasNext()) {
                sdl = (StandardDeliveryLine) it.next();

                // A comparison result of 0 or less means the line becomes active today or later.
                // It can then be changed in place without keeping history.
                if (obvatia.util.ABSUtil.compareSQLDates(currentDate, sdl.getDateActive()) <= 0) {
                    // de lijn is nog niet actief, direct weggooien
                    if (sdl.getAllAmounts() != null) {
                        // The day is removed by equality with a new Day of the same ID. A line
                        // left with no days is deleted instead of stored.
                        sdl.getAllAmounts().remove(
                            new obvatia.bl.customer.Day(dayID));
                    }
                    if ((sdl.getAllAmounts() == null) || (sdl.getAllAmounts().size() == 0)) {
                        // geen dagen meer, verwijder de lijn
                        pdStandardDeliveryLine.remove(sdl.getID());
                    } else {
                        pdStandardDeliveryLine.store(sdl);
                    }
                } else if (hasMoreDays && (obvatia.util.ABSUtil.compareSQLDates(currentDate, sdl.getDateInactive()) < 0)) {
                    // Lijn is reeds actief, en er zijn nog andere dagen. Daarom splitsen we deze lijn
                    // in de tijd: de lopende lijn wordt afgesloten en een nieuwe lijn zonder deze dag
                    // wordt aangemaakt.

                    // eerst de huidige lijn afsluiten
                    Date savDateInactive = sdl.getDateInactive();
                    // The running line is closed before the same object is reused for the new one,
                    // so the stored line keeps all its days and only the new line loses dayID.
                    // Example: a line from the 1st to the 31st, with today the 10th, becomes the
                    // 1st to the 9th with all days plus the 10th to the 31st without this day.
                    sdl.setDateInactive(yesterday);
                    pdStandardDeliveryLine.store(sdl);
                    // nu de nieuwe aanmaken
                    sdl.setDateActive(currentDate);
                    sdl.setDateInactive(savDateInactive);
                    if (sdl.getAllAmounts() != null) {
                        sdl.getAllAmounts().remove(
                            new obvatia.bl.customer.Day(dayID));
                    }
                    pdStandardDeliveryLine.create(sdl);
                } else if (!hasMoreDays && (obvatia.util.ABSUtil.compareSQLDates(currentDate, sdl.getDateInactive()) < 0)) {
                    // Hier is voorzien voor de laatste dag die verwijderd wordt. Dan moet de lijn
                    // gewoon afgesloten worden. Tenzij deze al beëindigd was uiteraard.
                    sdl.setDateInactive(yesterday);
                    pdStandardDeliveryLine.store(sdl);
                }
            } // while standarddeliveries
        }

        // After the lines, the link between scheme and day is removed and the customer's delivery
        // days are deleted, with -1 as the second argument.
        pdCustomerDeliveryScheme.removeCustomerDeliveryScheme(customerID, dayID, deliverySchemeID);

        pdCustomerDeliveryScheme.deleteCustomerDeliveryDays(customerID, -1);

        // If setting AUTOSOIL cannot be read, it counts as 0. Only value 1 removes the auto soil
        // quantities for the day.
        int autoSoilsystemSetting = 0;
        try {
            autoSoilsystemSetting = AppServer.getIntSettingValue("AUTOSOIL");
        }
        catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            // dan staat het zeker niet aan
            autoSoilsystemSetting = 0;
        }
        if (autoSoilsystemSetting == 1) {
            pdAutoSoilQuantity.removeASQOnDeleteCustomerDeliveryDay(customerID, dayID);
        }
        
        // Route stops for the day are deleted only when the caller asks for it.
        if (deleteStops) {
            pdCustomerDeliveryScheme.deleteRouteStops(customerID, dayID, deliverySchemeID);
        }
    }

    /**
     * Verwerkt de leveringen en ophalingen van allDeliveriesAndPickUps voor routeControl
     * via {@link StraightEvenReturnProcessing}.
     * 
     * @param routeControl
     * @param allDeliveriesAndPickUps collectie van DeliveryOrPickUp
     * @throws ServerArchipelException
     */
    public void processDeliveriesAndPickUps(RouteControl routeControl, ArrayList allDeliveriesAndPickUps)
            throws ServerArchipelException {
        
        // Delegates to a StraightEvenReturnProcessing bean fetched per call, with false as the
        // third argument.
        StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class); 
        
        straightEvenReturnProcessing.processDeliveriesAndPickUps(routeControl, allDeliveriesAndPickUps, false);
    }

    /**
     * Verwerkt per routeControl van routeControls de bijhorende lijnen uit allDeliveriesAndPickUps
     * 
     * @param routeControls
     * @param allDeliveriesAndPickUps collectie van DeliveryOrPickUp
     * @throws ServerArchipelException
     */
    public void processDeliveriesAndPickUps(RouteControlsArray routeControls, ArrayList allDeliveriesAndPickUps)
            throws ServerArchipelException {

        // A null array, or one without route controls, does nothing.
        if ((routeControls == null) || (routeControls.getRouteControls() == null))
            return;

        boolean hasModuleROUTEASSISTANTPDS = false;
        try {
            // If module ROUTEASSISTANTPDS cannot be checked, it counts as absent. The error is
            // handled and processing continues.
            hasModuleROUTEASSISTANTPDS = AppServer.getInstance().hasModule("ROUTEASSISTANTPDS");
        }
        catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }
        try {
            Iterator it = routeControls.getRouteControls().iterator();
            RouteControl routeControl;
            ArrayList lines;
            // Each route control receives only its own lines from the full list. The first route
            // control is flagged as the first cycle; later ones are not.
            boolean firstCycle = true;
            while (it.hasNext()) {
                routeControl = (RouteControl) it.next();
                lines = StraightEvenReturnProcessing.getLinesForRouteControl(allDeliveriesAndPickUps,
                        routeControl.getID(), firstCycle, hasModuleROUTEASSISTANTPDS);
                processDeliveriesAndPickUps(routeControl, lines);
                firstCycle = false;
            }
        }
        catch (RecordChangedException ex) {
            // A record-changed error is rethrown with the locked packing note message. Any other
            // exception is handled and not rethrown, which also skips the remaining route
            // controls.
            throw new RecordChangedException(ex.getPOUpdateInfo(),
                    getResourceBundle().getString("Packingnote_is_locked"));
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Gathers the lines of every route control into one list and tags each kept line with its
     * route control. With onlySoilCounted, lines without a soil count line are removed. A null
     * array returns null, and any exception is handled and also returns null.
     */
    public ArrayList getAllDeliveriesAndPickUps(final RouteControlsArray routeControls, boolean onlySoilCounted, long stop_id,
            long distributionPoint_id) throws ServerArchipelException {

        if ((routeControls == null) || (routeControls.getRouteControls() == null))
            return null;
        try {
            ArrayList allDeliveriesAndPickUp = new ArrayList();
            Iterator it = routeControls.getRouteControls().iterator();
            RouteControl routeControl;
            ArrayList lines;
            while (it.hasNext()) {
                routeControl = (RouteControl) it.next();
                lines = getAllDeliveriesAndPickUps(routeControl, stop_id, distributionPoint_id);
                if (lines != null) {
                    Iterator itLines = lines.iterator();
                    while (itLines.hasNext()) {
                        DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) itLines.next();
                        if (onlySoilCounted && (deliveryOrPickUp.getSoilCountLine() == null))
                            // bij een lijn waarbij we niets tellen
                            itLines.remove();
                        else
                            deliveryOrPickUp.setRouteControl(routeControl);
                    }
                    allDeliveriesAndPickUp.addAll(lines);
                }
            }
            return allDeliveriesAndPickUp;
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    /**
     * Same as the overload without checkOnPLPCEndDate, except that each per-route-control lookup
     * forwards that flag.
     */
    public ArrayList getAllDeliveriesAndPickUps(RouteControlsArray routeControls, boolean onlySoilCounted, long stop_id,
            long distributionPoint_id, boolean checkOnPLPCEndDate) throws ServerArchipelException {

        if ((routeControls == null) || (routeControls.getRouteControls() == null))
            return null;
        try {
            ArrayList allDeliveriesAndPickUp = new ArrayList();
            Iterator it = routeControls.getRouteControls().iterator();
            RouteControl routeControl;
            ArrayList lines;
            while (it.hasNext()) {
                routeControl = (RouteControl) it.next();
                lines = getAllDeliveriesAndPickUps(routeControl, stop_id, distributionPoint_id, checkOnPLPCEndDate);
                if (lines != null) {
                    Iterator itLines = lines.iterator();
                    while (itLines.hasNext()) {
                        DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) itLines.next();
                        if (onlySoilCounted && (deliveryOrPickUp.getSoilCountLine() == null))
                            // bij een lijn waarbij we niets tellen
                            itLines.remove();
                        else
                            deliveryOrPickUp.setRouteControl(routeControl);
                    }
                    allDeliveriesAndPickUp.addAll(lines);
                }
            }
            return allDeliveriesAndPickUp;
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    /**
     * geeft alle DeliveryOrPickup voor een bepaald routeControlNummer<br>
     * maakt goed gebruik van {@link StraightEvenReturnProcessing}
     * 
     * @param routeControl
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl)
            throws ServerArchipelException {
        // Passes -1 for both stop and distribution point. Both are forwarded as given.
        StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);
        return straightEvenReturnProcessing.getAllDeliveriesAndPickUps(
            routeControl,
            -1L,
            -1L);
    }

    /**
     * Lijst van alle leveringen en ophalingen van routeControl <br>
     * maakt goed gebruik van {@link StraightEvenReturnProcessing}
     * 
     * @return ArrayList van DeliveryOrPickUp
     * @throws ServerArchipelException
     */
    public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id,
            boolean checkOnPLPCEndDate)
            throws ServerArchipelException {

        // Passes false as the fourth argument, where the three-argument overload passes true, and
        // forwards checkOnPLPCEndDate as the sixth.
        StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);

        return straightEvenReturnProcessing.getAllDeliveriesAndPickUps(
            routeControl,
            stop_id,
            distributionPoint_id,
            false,
            false,
            checkOnPLPCEndDate,
            null,
            false);
    }

    /**
     * Lijst van alle leveringen en ophalingen van routeControl, zonder controle op checkOnPLPCEndDate <br>
     * maakt goed gebruik van {@link StraightEvenReturnProcessing}
     * 
     * @return ArrayList van DeliveryOrPickUp
     * @throws ServerArchipelException
     */
    public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id)
            throws ServerArchipelException {

        // Passes true as the fourth argument and false as the sixth, the opposite of the overload
        // that takes checkOnPLPCEndDate.
        StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);

        return straightEvenReturnProcessing.getAllDeliveriesAndPickUps(
            routeControl,
            stop_id,
            distributionPoint_id,
            true,
            false,
            false,
            null,
            false);
    }

    /**
     * Zoekt vanaf vandaag de eerste dag waarop een route voor garments bij de klant stopt en de klant niet gesloten is.
     * 
     * @param customerID
     * @param deliveryPointID
     * @return ArrayList met de RouteStop en de datum, of null als er geen stops zijn
     * @throws ServerArchipelException
     */
    public ArrayList getFirstRouteForGarmentsFromToday(long customerID, long deliveryPointID)
            throws ServerArchipelException {

        ArrayList infoRoute = null;
        // Only the customer's garment route stops for the delivery point are considered. If there
        // are none, null is returned.
        ArrayList routeStops = pdRouteStop.getRouteStopForCustomerForGarments(customerID, deliveryPointID);
        if ((routeStops == null) || (routeStops.size() == 0))
            return null;
        // dag per dag verder zoeken tot er een geldige stop gevonden wordt
        Date date = new Date(System.currentTimeMillis());
        // Walks forward one day at a time from today and returns as soon as a day has a route stop
        // driving that day and the customer is open. The loop has no other exit.
        while (true) {
            // we bepalen de dag van de week van de datum
            int dayOfWeek = ABSUtil.getABSDayOfWeek(date);
            // we zoeken een stop waarvan de route op deze dag rijdt
            RouteStop rs = null;
            Iterator it = routeStops.iterator();
            // The first route stop in list order whose route drives on that day is taken, even if
            // a later one also does.
            while (it.hasNext()) {
                RouteStop rs1 = (RouteStop) it.next();
                if (rs1.getRoute().getDrivingDay().getID() == dayOfWeek) {
                    rs = rs1;
                    break;
                }
            }
            if (rs != null) {
                // stop gevonden, nagaan of de klant die dag gesloten is
                int closeStatus = pdNonBusinessDay.getCloseStatusForCustomer(customerID, date);
                // Close statuses 1, 2 and 4 reject the day; any other status accepts it. The
                // result holds the route stop first and the date second.
                if ((closeStatus != 1)
                        && (closeStatus != 2)
                        && (closeStatus != 4)) {
                    // geldige stop
                    infoRoute = new ArrayList();
                    infoRoute.add(rs);
                    infoRoute.add(date);
                    return infoRoute;
                }
            }
            date = ABSUtil.getDatePlusDays(date, 1);
        } // while
    }

    /**
     * Controleert als een stop een sorteerlijn heeft en controleert als de lijnen gesorteerd zijn
     * 
     * @param routeStop
     * @param msg
     * @throws ServerArchipelException
     */
    public void checkCanChangeRouteStopSortBatch(RouteStop routeStop, String msg)
            throws ServerArchipelException {

        // Without both module SORTINGSYSTEM and module SORTINGSUPPORT, nothing is checked.
        if (!AppServer.getInstance().hasModule("SORTINGSYSTEM") && !AppServer.getInstance().hasModule("SORTINGSUPPORT"))
            return;

        // A route stop's own sort batch definition overrides its route's definition. No definition
        // at all means there is nothing to check.
        SortBatchDefinition sbd = routeStop.getSpecificSortBatchDefinition();
        if (sbd == null) {
            sbd = routeStop.getRoute().getSortBatchDefinition();
        }
        if (sbd == null)
            return;
        // Throws, with the batch number and msg in the text, when the sort batch for this route
        // stop and definition is not sorted. The definition is loaded only in that case, to read
        // its batch number.
        if (!pdSortBatch.isSortBatchSorted(routeStop.getID(), sbd.getID())) {
            pdSortBatchDefinition.loadInfo(sbd);
            throw new ServerArchipelException(getResourceBundle().getString("msgSortBatch")
                    + " "
                    + sbd.getBatchNumber()
                    + " "
                    + getResourceBundle().getString("msgMustBeSorted")
                    + " "
                    + msg);
        }
    }


	/**
	 * Moves new sort batch contents from one route stop to another, choosing a destination batch
	 * per source batch and correcting forecast counts on both sides. Nothing happens when the
	 * source has no definition; a missing target definition throws. With moveStop, the destination
	 * batch is first taken from the target stop's own contents on the shifted date.
	 */
	public void moveSortBatchContents(RouteStop fromRouteStop, RouteStop toRouteStop, boolean moveStop) throws ServerArchipelException {
		SortBatchDefinition oldSortBatchDefinition = fromRouteStop.getSpecificSortBatchDefinition();
		SortBatchDefinition newSortBatchDefinition = toRouteStop.getSpecificSortBatchDefinition();
		if (oldSortBatchDefinition == null) {
			oldSortBatchDefinition = fromRouteStop.getRoute().getSortBatchDefinition();
		}
		if (newSortBatchDefinition == null) {
			newSortBatchDefinition = toRouteStop.getRoute().getSortBatchDefinition();
		}
		if (oldSortBatchDefinition == null) {
			return;
		}
		if (newSortBatchDefinition == null) {
			throw new ServerArchipelException(getResourceBundle().getString("msgSBnotDefinedForRouteStop"));
		}
		// The target definition is loaded because the destination batch search and creation read
		// its plant, day, batch number, description, color and flags.
		pdSortBatchDefinition.loadInfo(newSortBatchDefinition);

		// alle sortbatch contents tijdelijk tillen
		ArrayList sbcs = pdSortBatchContents.getNewSortBatchesForRouteStop(fromRouteStop.getID(), null);

		if (sbcs != null && sbcs.size() > 0) {
			// we gaan een sortbatch-perceel zoeken of construeren
			// 1. Als moveStop, dan gaan we per item de sortbatch zoeken in de laadlijst van het customer op de relevante datum
			// 2. Zo niet, dan zoeken we een open sortbatch volgens de nieuwe sortbatch-definitie
			Customer cust = toRouteStop.getCustomer();
			// The target customer decides whether counts are corrected: an inscan-based forecast
			// makes getNoMoved return 0.
			pdCustomer.loadInfo(cust);

			SortBatch sourceSB = null;
			SortBatch sb = null;
			SortBatch destSB = null;
			int noOfItems = 0;
			int noInscanMoved = 0;
			Iterator it = sbcs.iterator();
			while (it.hasNext()) {
				SortBatchContents sbc = (SortBatchContents) it.next();
				// Consecutive contents with the same source batch reuse the last destination
				// batch. A source batch that appears again later is loaded and resolved again.
				if (sourceSB == null || sourceSB.getID() != sbc.getSortBatch().getID()) {
					pdSortBatch.loadInfo(sbc.getSortBatch());
					Date destDate = determineDestDate(fromRouteStop, toRouteStop , sbc.getSortBatch());
					sb = determineDestSortBatch(moveStop, destDate, toRouteStop, newSortBatchDefinition);
				}
				// Each content row is moved to the destination batch and the target route stop
				// before any count is changed.
				pdSortBatchContents.updateSortBatchAndRS(sbc.getID(), sb.getID(), toRouteStop.getID());
				// When the source batch changes, the pending count is subtracted from the previous
				// source batch, added to that batch's destination, and the running count starts again.
				if (sourceSB != null && sourceSB.getID() != sbc.getSortBatch().getID()) {
					// sir opdateren
					int noCMoved = getNoMoved(sb, noOfItems, fromRouteStop.getExpectedSortPercentage(), cust.isInscanBasedForecast());
					pdSortBatch.updateSortBatchMoveStop(sourceSB.getID(), -noCMoved);
					pdSortBatch.updateSortBatchMoveStop(destSB.getID(), noCMoved);
					noOfItems = 0;
				}
				// noOfItems counts the rows of the current source batch. sourceSB and destSB hold
				// the pair whose counts are still to be settled.
				noOfItems++;
				sourceSB = sbc.getSortBatch();
				destSB = sb;
			}
			// laatste sir opdateren
			int noCMoved = getNoMoved(sb, noOfItems, fromRouteStop.getExpectedSortPercentage(), cust.isInscanBasedForecast());
			// Settles the last group after the loop. Because sbcs has entries in this block,
			// sourceSB and sb are set by then.
			pdSortBatch.updateSortBatchMoveStop(sourceSB.getID(), -noCMoved);
			noInscanMoved += noCMoved;
			// The destination batch of the last group receives what was subtracted from its source batch.
			pdSortBatch.updateSortBatchMoveStop(sb.getID(), noInscanMoved);

		}
	}

	/**
	 * Shifts the source batch date by the difference between the driving days. Same day: date
	 * unchanged. Earlier to later, e.g. day 2 to day 5: plus 3 days. Later to earlier with the
	 * target day after today, e.g. 5 to 3 with today 2: minus 2. Otherwise, e.g. 5 to 2: 2 + 7 - 5
	 * = plus 4 days.
	 */
	private Date determineDestDate(RouteStop fromRS, RouteStop toRS, SortBatch sourceSB) {
		Date destDate = null;
		if (fromRS.getRoute().getDrivingDay().getID() == toRS.getRoute().getDrivingDay().getID()) {
			return sourceSB.getBatchDate();
		}
		if (fromRS.getRoute().getDrivingDay().getID() < toRS.getRoute().getDrivingDay().getID()) {
			destDate = ABSUtil.getDatePlusDays(sourceSB.getBatchDate(), (int) toRS.getRoute().getDrivingDay().getID() - (int) fromRS.getRoute().getDrivingDay().getID());
		} else {
			// Today's day number, in the same numbering as driving days. It is used only when
			// moving to an earlier driving day.
			int today = ABSUtil.getABSDayOfWeek(new Date(System.currentTimeMillis()));
			// valt to-driving day na vandaag?
			if (toRS.getRoute().getDrivingDay().getID() > today) {
				destDate = ABSUtil.getDatePlusDays(sourceSB.getBatchDate(), (int) toRS.getRoute().getDrivingDay().getID() - (int) fromRS.getRoute().getDrivingDay().getID());
			} else {
				destDate = ABSUtil.getDatePlusDays(sourceSB.getBatchDate(), (int) toRS.getRoute().getDrivingDay().getID() + 7 - (int) fromRS.getRoute().getDrivingDay().getID());
			}
		}
		return destDate;
	}

	/**
	 * Share of moved items counted in the forecast: noOfItems times expectedSortPercentage times
	 * setting FORECASTCORRECTION, divided by 10000 and rounded. Example: 20 items, 80 percent and
	 * correction 100 give 20*80*100/10000 = 16.
	 */
	private int getNoMoved(SortBatch sb, int noOfItems, double expectedSortPercentage, boolean inscanBasedForecast) throws ServerArchipelException {

		// return 0 if inscanbasedforecast
		if (inscanBasedForecast) {
			return 0;
		}

		double forecastCorrection;
		forecastCorrection =  AppServer.getFloatSettingValue("FORECASTCORRECTION").doubleValue();

		return (int) Math.round(noOfItems * expectedSortPercentage * forecastCorrection / 10000.0);

	}

	/**
	 * Finds or creates the destination sort batch for destDate.
	 */
	private SortBatch determineDestSortBatch( boolean moveStop, Date destDate, RouteStop toRouteStop, SortBatchDefinition newSBD) throws ServerArchipelException {
		// kijk of deze afleverpunt thuis hoort in een ander sortperceel op toDriving day
		if (moveStop) {
			// With moveStop, the batch of the first new content already on the target route stop
			// for destDate is reused.
			ArrayList sbcsTo = pdSortBatchContents.getNewSortBatchesForRouteStop(toRouteStop.getID(), destDate);
			if (sbcsTo != null && sbcsTo.size() > 0) {
				// get first sbc
				return ((SortBatchContents) sbcsTo.get(0)).getSortBatch();
			}
		}

		// Otherwise the first existing batch with status 0 for the definition's plant, day and
		// batch number on destDate is taken.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("PLANT", newSBD.getPlant().getID());
		sc.addEqualCondition("STATUS", 0L);
		sc.addEqualCondition("DAY", newSBD.getDay().getID());
		sc.addEqualCondition("BATCHNUMBER", newSBD.getBatchNumber());
		sc.addEqualCondition("BATCHDATE", destDate);
		ArrayList sbs = pdSortBatch.getCollection(sc);
		if (sbs != null && sbs.size() > 0) {
			return (SortBatch) sbs.get(0);
		} else {
			// aanmaken
			SortBatch sb = new SortBatch();
			// When no batch matches, a new one is created with status 0 and zero counts from the
			// definition. Its plant comes from the session's business unit, and its date is the
			// next occurrence of the definition's day after today.
			sb.setStatus(0);
			sb.setPlant(getSession().getCurrentBusinessUnit().getPlant());
			sb.setDay(newSBD.getDay());
			sb.setBatchNumber(newSBD.getBatchNumber());
			sb.setDescription(newSBD.getDescription());
			sb.setSharedBufferRail(newSBD.isSharedBufferRail());
			sb.setByPasssorting(newSBD.isByPasssorting());
			sb.setBatchDate(ABSUtil.getNextDayAfterDate(new Date(System.currentTimeMillis()), ABSUtil.fromABSToJavaDayOfWeek( (int) newSBD.getDay().getID())));
			sb.setNumberOfGarments(0);
			sb.setNumberOfGarmentsInscan(0);
			sb.setNumberOfGarmentsNoInscan(0);
			sb.setNumberOfGarmentsTotal(0);
			sb.setColor(newSBD.getColor());
			sb.setSortBatchDefinition(newSBD);
			pdSortBatch.create(sb);
			return  sb;
		}
	}

	/**
	 * Returns the route stop for a customer on a date, with its route and depot loaded. The first
	 * try uses the delivery point and process business unit. If that finds nothing, a second try
	 * passes -2 and -1 in their place. Returns null when both find nothing.
	 */
	public RouteStop getRouteStopForCustomerForDate(long customerID, Date date, long deliveryPointID, long processBuID) throws ServerArchipelException {
		RouteStop rs = pdRouteStop.getRouteStopForCustomerForDate(customerID, date, deliveryPointID, processBuID);
		if (rs != null) {
			// load route
			pdRoute.loadInfo(rs.getRoute());
			// load depot
			if (rs.getRoute().getDepot() != null) {
				pdDepot.loadInfo(rs.getRoute().getDepot());
			}
			return rs;
		}
		rs = pdRouteStop.getRouteStopForCustomerForDate(customerID, date, -2L, -1);
		if (rs != null) {
		// load route
		pdRoute.loadInfo(rs.getRoute());
			// load depot
			if (rs.getRoute().getDepot() != null) {
				pdDepot.loadInfo(rs.getRoute().getDepot());
			}
		}
		return rs;
	}

	public void processWeighingTicketWithinTrans(WeighingTicket wt) throws ServerArchipelException {
		// Reloads the ticket with its lines. A ticket without lines is rejected before anything is
		// written.
		pdWeighingTicket.load(wt);
		if (wt.getWeighingTicketLines() == null || wt.getWeighingTicketLines().size() == 0) {
			throw new ServerArchipelException(getResourceBundle().getString("Ticket_has_no_lines"));
		}
		// Statuses are looked up as type WN with codes 30 and 40. A ticket already holding either
		// one is rejected.
		Status statusProcessed = getStatusWithinTrans("WN", "30");
		if (statusProcessed.equals(wt.getStatus())) {
			throw new ServerArchipelException(getResourceBundle().getString("msgErrorProcessedTicket"));
		}
		Status statusCancelled = getStatusWithinTrans("WN", "40");
		if (statusCancelled.equals(wt.getStatus())) {
			throw new ServerArchipelException(getResourceBundle().getString("msgErrorCancelledTicket"));
		}

		// zet status processed
		wt.setStatus(statusProcessed);
		// The new status is stored before any line is processed.
		pdWeighingTicket.storeInfo(wt);
		
		boolean hasSoilToDeliveryNoteModule = AppServer.getInstance().hasModule("SOILTODELIVERYNOTE");
		// Packing notes are created only with module SOILTODELIVERYNOTE, and only for transfer
		// soil tickets whose origin is not 2.
		if (hasSoilToDeliveryNoteModule && wt.isTransfer() && wt.isSoilTicket() && wt.getOrigin() != 2) {
			processWeighingTicketToPackingNote(wt);
		}


		// Soil and clean tickets read different settings. When the chosen setting is on, legacy
		// codes of customer, departments and weighing categories are required, and a missing one
		// throws.
		String settingName = (wt.isSoilTicket() ? "ABSDOSWRITESWEIGHTHIST" : "ABSDOSWRITECWEIGHTHIST");
		boolean writeToDos = AppServer.getBooleanSettingValue(settingName);
		pdCustomer.loadInfo(wt.getCustomer());
		if (writeToDos && wt.getCustomer().getLegacyCustomerNumber() == null) {
			throw new ServerArchipelException(getResourceBundle().getString("Legacy_code_of") + " " + wt.getCustomer().getNumber() + " " + getResourceBundle().getString("is_not_filled_"), "");
		}
		// Caches the previous line's department and weighing category. Lookups repeat only when a
		// line differs from the one before it, so sorted lines avoid reloads while unsorted lines
		// still give the same result.
		Department lastDepartment = null;
		WeighingCategory lastWeighingCategory = null;
		boolean transferToClean = false;
		double soilPerc = 0;
		long firstActiveDistrPointID = -1;
		Iterator it = wt.getWeighingTicketLines().iterator();
		while (it.hasNext()) {
			WeighingTicketLine wtl = (WeighingTicketLine) it.next();
			if (!wtl.getDepartment().equals(lastDepartment)) {
				pdDepartment.loadInfo(wtl.getDepartment());
				if (writeToDos && wtl.getDepartment().getLegacyDepartmentCode() == null) {
					throw new ServerArchipelException(getResourceBundle().getString("Legacy_code_of1") + " " + wtl.getDepartment().getNumber() + " " + getResourceBundle().getString("is_not_filled_"), "");
				}
				// kijk eerst of distribution point op lijn staat
				if (wtl.getDistributionPoint() == null) {
					// Zoek eerste actief
					try {
						// A line without a distribution point uses the department's first active
						// one. A department with none throws.
						firstActiveDistrPointID = pdDistributionPoint.getFirstDistributionPointOfDepartment(wtl.getDepartment().getID(), true);
					} catch (ExhaustedResultSetException erse) {
						throw new ServerArchipelException(getResourceBundle().getString("There_are_no") + " " + wtl.getDepartment().getNumber() + " !", "");
					}
				} else {
					firstActiveDistrPointID = wtl.getDistributionPoint().getID();
				}
				lastDepartment = wtl.getDepartment();
			}

			if (!wtl.getWeighingCategory().equals(lastWeighingCategory)) {
				// Haalpercentage zoeken
				pdWeighingCategory.loadInfo(wtl.getWeighingCategory());
				if (writeToDos && wtl.getWeighingCategory().getLegacyWeighingCategoryCode() == null) {
					throw new ServerArchipelException(getResourceBundle().getString("Legacy_code_of2") + " " + wtl.getWeighingCategory().getCode() + " " + getResourceBundle().getString("is_not_filled_"), "");
				}
				// The soil percentage comes from the first weighing category per customer row
				// found, else 0.
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("customer_id", 1, Long.valueOf(wt.getCustomer().getID()), 9);
				sc.addCondition("weighingcategory_id", 1, Long.valueOf(wtl.getWeighingCategory().getID()), 9);
				ArrayList al = pdWeighingCategoryPerCustomer.getCollection(sc);
				if (al != null && al.size() > 0) {
					soilPerc = ((WeighingCategoryPerCustomer) al.get(0)).getSoilPercentage();
				} else {
					soilPerc = 0;
				}

				lastWeighingCategory = wtl.getWeighingCategory();
				// transferToClean is true only when the category entry valid on the weighing date
				// has invoice method 4.
				WeighingCategoryPerCustomer wcpc = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(wt.getCustomer().getID(), lastWeighingCategory.getID(), wt.getWeighingDate());
				if (wcpc == null) {
					transferToClean = false;
				} else {
					transferToClean = (wcpc.getInvoiceMethod() == 4);
				}

			}

			// Lines transferred to clean add nothing to weighing history, unless the ticket's
			// origin is 2.
			if (!transferToClean || wt.getOrigin() == 2) {
				// alleen processen als NIET naar schoon overgeboekt wordt, tenzij origin 2
				// wegingshistorie opbouwen
				// first try get unique record in weighing history
				WeighingHistory wHistory = (WeighingHistory) pdWeighingHistory.getUnique(wt.getCustomer().getID(), wtl.getDepartment().getID(),
				                            firstActiveDistrPointID, wtl.getWeighingCategory().getID(), wt.getWeighingDate(), wt.getProcessBU().getID());
				// History has one row per customer, department, distribution point, category,
				// weighing date and process business unit. A new row starts with zero weights and
				// ID -1, which later selects create instead of store.
				if (wHistory == null) {
					// Maak nieuwe aan
					wHistory = new WeighingHistory(-1);
					wHistory.setCustomerLink(new CustomerLink(wt.getCustomer().getID()));
					wHistory.setDepartmentLink(new DepartmentLink(wtl.getDepartment().getID()));
					wHistory.setDistributionPointLink(new DistributionPointLink(firstActiveDistrPointID));
					wHistory.setWeighingCategoryLink(new WeighingCategoryLink(wtl.getWeighingCategory().getID()));
					wHistory.setWeighingDate(wt.getWeighingDate());
					wHistory.setDayNumber(ABSUtil.getABSDayOfWeek(wt.getWeighingDate()));
					wHistory.setWeek(ABSUtil.getWeekNumber(wt.getWeighingDate()));
					wHistory.setYear(ABSUtil.getYearNumberOfWeek(wt.getWeighingDate()));
					wHistory.setProcessBusinessUnit(wt.getProcessBU());
					wHistory.setInvoiceBusinessUnit(wt.getInvoiceBU());
					wHistory.setSoilWeight(0);
					wHistory.setCleanWeight(0);
				}
				double amountToAdd = 0;
				// Soil tickets add the net weight, gross minus tare, to the soil weight and leave
				// the line as it is.
				if (wt.isSoilTicket()) {
					wHistory.setSoilWeight(wHistory.getSoilWeight() + wtl.getGrossWeight() - wtl.getTareWeight());
				} else {
					// schoon ticket: vuilaandeel berekenen
					// pak eerst het aantal cijfers
					int noOfDecimals = 1;
					if (wtl.getWeightDecimals() > 0) {
						noOfDecimals = wtl.getWeightDecimals();
					}
					amountToAdd = ABSUtil.round(((wtl.getGrossWeight() - wtl.getTareWeight()) * soilPerc) / 100, noOfDecimals);
					wHistory.setCleanWeight(wHistory.getCleanWeight() + wtl.getGrossWeight() - wtl.getTareWeight());
					wtl.setSoilPortion(amountToAdd);
					wtl.setGrossWeight(wtl.getGrossWeight() + amountToAdd);
					wtl.setDbFlag('U');
				}
				if (wHistory.getID() == -1) {
					pdWeighingHistory.create(wHistory);
				} else {
					pdWeighingHistory.store(wHistory);
				}
				// The line is written back only when a soil portion was added.
				if (amountToAdd != 0) {
					pdWeighingTicketLine.store(wtl);
				}

			}
		}
	}

	/**
	 * Turns a weighing ticket into packing notes: one new note per run of lines with the same
	 * department, and one container line per ticket line whose category is transferred to clean.
	 * Sequence numbers restart at 1 for each new note.
	 */
	public void processWeighingTicketToPackingNote(WeighingTicket wt) throws ServerArchipelException {
		Department lastDepartment = null;
		WeighingCategory lastWeighingCategory = null;
		boolean transferToClean = false;		
		PackingNote packingNote = null;
		short seq = 1;

		Iterator it = wt.getWeighingTicketLines().iterator();
		while (it.hasNext()) {
			WeighingTicketLine wtl = (WeighingTicketLine) it.next();
			if (!wtl.getDepartment().equals(lastDepartment)) {
				pdDepartment.loadInfo(wtl.getDepartment());
				// kijk eerst of distribution point op lijn staat
				DistributionPoint dip = null;
				// The distribution point is fully loaded and given the line's department, because
				// createPackingNoteFromWeighingTicket reads its remark, delivery point and
				// department occupancy.
				if (wtl.getDistributionPoint() == null) {
					// Zoek eerste actief
					try {
						dip = new DistributionPoint(pdDistributionPoint.getFirstDistributionPointOfDepartment(wtl.getDepartment().getID(), true));
						pdDistributionPoint.load(dip);
						dip.setDepartment(wtl.getDepartment());
					} catch (ExhaustedResultSetException erse) {
						throw new ServerArchipelException(getResourceBundle().getString("There_are_no") + " " + wtl.getDepartment().getNumber() + " !", "");
					}
				} else {
					dip = wtl.getDistributionPoint();
					pdDistributionPoint.load(dip);
					dip.setDepartment(wtl.getDepartment());
				}
				lastDepartment = wtl.getDepartment();

				// create new packingnote
				packingNote = createPackingNoteFromWeighingTicket(wt, dip);
				// The note is created as soon as the department changes, so a department whose
				// lines are all not transferred still gets a note without container lines.
				pdPackingNote.create(packingNote);
				seq = 1;
			}

			if (!wtl.getWeighingCategory().equals(lastWeighingCategory)) {
				pdWeighingCategory.loadInfo(wtl.getWeighingCategory());

				lastWeighingCategory = wtl.getWeighingCategory();
				WeighingCategoryPerCustomer wcpc = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(wt.getCustomer().getID(), lastWeighingCategory.getID(), wt.getWeighingDate());
				if (wcpc == null) {
					transferToClean = false;
				} else {
					transferToClean = (wcpc.getInvoiceMethod() == 4);
				}

			} else {
				// When the category is the same as before, the line gets the category object
				// already loaded, so the container line copies filled data.
				wtl.setWeighingCategory(lastWeighingCategory);
			}
			if (transferToClean) {
				// create new packingnote line
				PackingNoteContainer pnc = new PackingNoteContainer();
				pnc.setPackingNoteID(packingNote.getID());
				pnc.setSequenceNumber(seq++);
				// With setting WEIGHINGPASSSOILCONTAINER, container and container type are copied,
				// and the type is taken from the loaded container when the line has none. Without
				// the setting, both stay null.
				if (getSSWeighingPassSoilContainer()) {
					pnc.setContainerType(wtl.getContainerType());
					if (wtl.getContainerType() == null && wtl.getContainer() != null) {
						pdContainer.loadInfo(wtl.getContainer());
						pnc.setContainerType(wtl.getContainer().getContainerType());
					}					
					pnc.setContainer(wtl.getContainer());
				} else {
					pnc.setContainerType(null);
					pnc.setContainer(null);					
				}
				pnc.setTareWeight(wtl.getTareWeight());
				pnc.setGrossWeight(wtl.getGrossWeight());
				pnc.setWeighingCategory(wtl.getWeighingCategory());
				pnc.setSoilPortion(wtl.getSoilPortion());
				pnc.setWeightDecimals(wtl.getWeightDecimals());
				// Weights, decimals, weighing sequence and timestamp are copied from the line, and
				// the container line keeps a link back to the ticket line.
				pnc.setWeighingSequencenr(wtl.getWeighingSequenceNr());
				pnc.setWeighingTimestamp(wtl.getWeighingTimestamp());
				pnc.setWeighingTicketLine(wtl);
				pdPackingNoteContainer.create(pnc);
			}
		}
	}


/* -----------------------------------------------------
      ------- LOOSE METHODS--------------------------------
     ----------------------------------------------------- */
    public boolean getSSWeighingPassSoilContainer(){
        // Defaults to true when the setting cannot be read. The error is only logged.
        boolean ssWeighingPassSoilContainer= true;
        try {
            ssWeighingPassSoilContainer = AppServer.getBooleanSettingValue("WEIGHINGPASSSOILCONTAINER");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        return ssWeighingPassSoilContainer;
    }

    /**
     * Builds an unsaved packing note for distribution point dip from a weighing ticket, with
     * origin 8, status PN 20 and route data worked out below. The caller creates the record.
     */
    public PackingNote createPackingNoteFromWeighingTicket(WeighingTicket wt, DistributionPoint dip) throws ServerArchipelException {
        // init
        PackingNote packNote = new PackingNote();
        packNote.setNoteNumber(0);
        packNote.setEmployee(wt.getEmployee());
        packNote.setProductionDate(wt.getWeighingDate());
        packNote.setStatus(new Status(this.getPackingNoteInProgressStatus()));
        packNote.setRemark(dip.getRemarkOnDeliveryNote());
        // delivery mode
        packNote.setDistributionPoint(dip);
        packNote.setDeliveryPoint(dip.getDeliveryPoint());
        packNote.setPlantDepartment(getSession().getDefaultPlantDepartmentForSession());
        packNote.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
        packNote.setProcessBU(wt.getProcessBU());
        packNote.setCleanReturn(false);
        packNote.setSequenceNumber((byte) 1);
        // other
        packNote.setDeadline(null);
        packNote.setOccupancy(dip.getDepartment().getOccupancy());
        packNote.setInvoiceBU(wt.getInvoiceBU());
        packNote.setEndDateForUse(packNote.getDeliveryDate()); // default
        // origin: weighing
        packNote.setOrigin(8);
        // default values
        packNote.setCorrectedNoteNumber(0);
        packNote.setReferenceNumber(null);
        packNote.setReturnDateLoan(null);
        packNote.setConsignmentNoteID(-1);
        packNote.setStraightEvenReturn(false);
        packNote.setNoOfGarmentsInLocker(0);
        packNote.setNoOfLockers(0);
        packNote.setBulkPackingNoteID(-1);
        packNote.setFreeOfChargeReason(null);
        packNote.setWeighingTicket(wt);
        packNote.setInternalProcessingBU(wt.getInternalProcessingBu());

        // delivery date and following route
        Date currentDate = new Date(System.currentTimeMillis());

        // Looks up the planned outgoing route for the process plant, last-in date and distribution
        // point. When its planned date is before today, the lookup is repeated from today.
        UniqueItemRoute uir = pdUniqueItemRoute.getReturnRouteInfoForPickUpDateAndDistributionPoint(wt.getProcessBU().getPlant().getID(), wt.getLastInDate(), dip.getID());
        Date deliveryDate = uir.getPlannedOutDate();
        // if the planned date lies in the past, look the route up again starting from the current date
        if ((deliveryDate != null) && (ABSUtil.compareSQLDates(deliveryDate, currentDate) < 0)) {
            uir = pdUniqueItemRoute.getReturnRouteInfoForPickUpDateAndDistributionPoint(wt.getProcessBU().getPlant().getID(), currentDate, dip.getID());
            deliveryDate = uir.getPlannedOutDate();
        }
        // if delivery date not found --> use weighing delivery date
        if (deliveryDate == null) {
            // With no planned date at all, the ticket's delivery date is used.
            deliveryDate = wt.getDeliveryDate();
        }

        // A planned route control from the lookup is kept, together with its stop, route and route
        // stop. The block below derives them only when it is null.
        RouteControl routeControl = uir.getPlannedOutRouteControl();
        Stop stop = uir.getPlannedOutStop();
        Route route = uir.getPlannedOutRoute();
        RouteStop routeStop = uir.getPlannedOutRS();

        // route, route control, stop
        if (routeControl == null) {
            // The route stop is searched with the delivery point first, then without it (-1). The
            // route follows from whichever route stop is found.
            if (routeStop == null || route == null) {
                // find stop
                routeStop = this.getRouteStopForCustomerForDate(wt.getCustomer().getID(), deliveryDate, dip.getDeliveryPoint().getID(),
                        wt.getProcessBU().getID());
                // as the previous call returns null if no route stop is found using the delivery point,
                // we try again and search for the route stop ignoring the delivery point selection
                if (routeStop == null)
                    routeStop = this.getRouteStopForCustomerForDate(wt.getCustomer().getID(), deliveryDate, -1, wt.getProcessBU().getID());
                // find route
                route = (routeStop == null) ? null : routeStop.getRoute();
            }

            if (route != null)
                routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
            // When there is no route control for route and date, one is created unless setting
            // ROUTECONTROLCREATION is 1, and only when a route is known.
            if (routeControl == null) {
                int val = AppServer.getIntSettingValue("ROUTECONTROLCREATION");
                boolean createRouteControl = val != 1;
                if (route != null && createRouteControl)
                    routeControl = PackingNoteGenerator.createNewRouteControl(getSession(), pdRouteControl, route, deliveryDate);
            }

            // link the packing note to a stop
            if (routeControl != null)
                stop = billingService.getStopForRouteControlAndCustomer(wt.getCustomer(), routeControl, routeStop);
            else {
                // without a route control, link the packing note to the customer's stop for the date
                stop = pdStop.getStopForCustomerForDate(wt.getCustomer().getID(), deliveryDate);
                // Without any route control, the customer's stop on the date supplies the route
                // control and route, and the route stop is dropped.
                if (stop != null) {
                    pdRouteControl.loadInfo(stop.getRouteControl());
                    pdRoute.loadInfo(stop.getRouteControl().getRoute());
                    // use the route control and route of the stop
                    routeControl = stop.getRouteControl();
                    route = routeControl.getRoute();
                    routeStop = null;
                }
            }
        }
        // delivery date
        packNote.setDeliveryDate(deliveryDate);
        packNote.setOriginalDate(packNote.getDeliveryDate());
        // logistics
        packNote.setRouteControl(routeControl);
        packNote.setRoute(route);
        // The stop number below comes from the stop, else from the route stop, else 0.
        packNote.setStop(stop);
        // stop number
        if (stop != null)
            packNote.setStopNumber(stop.getStopNumber());
        else
            packNote.setStopNumber((routeStop == null) ? 0 : routeStop.getStopNumber());

        return packNote;
    }

    /**
     * Status ID for type PN, code 20, in the session locale.
     */
    public long getPackingNoteInProgressStatus() throws ServerArchipelException {
        return AppServer.getInstance().getStatusID("PN", "20",
                getSession().getLocale());
    }

    /**
     * Same as getStatus, followed by a full load of the status record.
     */
    public Status getStatusWithinTrans(String type, String code) throws ServerArchipelException {
        Status status = getStatus(type, code);
        pdStatus.load(status);
        return status;
    }

    /**
     * Looks up a status by type and code through the unique index. The returned object carries
     * whatever that lookup filled in.
     */
    public Status getStatus(String type, String code) throws ServerArchipelException {
        Status status = new Status();
        status.setStatusType(type);
        status.setCode(code);
        pdStatus.loadByUniqueIndex(status);

        return status;
    }

    /**
     * Returns true when a standard delivery line of today's product list entry for the customer
     * and item has a week, year-week or date stop on date. onlyDistributionPointId -1 checks every
     * distribution point; any other value checks only that one. No product list entry gives false.
     */
    public boolean existsTemporaryDeliveryStop(Date date, long customerID, long onlyDistributionPointId, long productID,
                                               long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
        boolean temporaryDeliveryStopExists;
        temporaryDeliveryStopExists = false;

        ProductListPerCustomer plpc;
        plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(new Date(System.currentTimeMillis()), customerID, productID, sizeDefinitionID, finishingMethodID);

        if (plpc != null) {
            long plpcID;
            plpcID = plpc.getID();

            ArrayList<StandardDeliveryLine> SDLs;
            SDLs = pdStandardDeliveryLine.getAllSDLsFromPLPCMinimal(plpcID, date);

            for (StandardDeliveryLine line : SDLs) {
                if (onlyDistributionPointId == -1 || line.getStandardDelivery().getDistributionPoint().getID() == onlyDistributionPointId) {
                    if (line.getWeekStop(date) != null || line.getYearWeekStop(date) != null || line.getDateStop(date) != null) {
                        temporaryDeliveryStopExists = true;
                        break;
                    }

                }
            }
        }

        return temporaryDeliveryStopExists;
    }

    /**
     * Builds consignment notes for a customer's packing notes on a date. If any selected note
     * still has status PN 20 or PN 10, each such note is reported and an empty list is returned.
     * Otherwise the notes are grouped by the customer's consignment note level, and one
     * consignment note is created per group.
     */
    public List<ConsignmentNote> generateConsignmentNoteForCustomer(ProxyCallbackProgressListener proxyPL, Date deliveryDate, Customer customer, Route route,
                                                                    RouteStop routeStop, long minDepartmentNr, long maxDepartmentNr, String minDelPoint, String maxDelPoint,
                                                                    String externalOrderNumber, boolean onDeliveryDateOnly, String pnReference) throws ServerArchipelException {
        printRouteAndCustomerForConsignmentNote(proxyPL, customer, routeStop);

        List<ConsignmentNote> consNotes = new ArrayList<ConsignmentNote>();
        int consignmentNoteLevel = customer.getConsignmentNoteLevel();
        // The route stop's delivery point and the route are passed as -1 when absent.
        List<PackingNote> pnsForConsignment = pdPackingNote.getNotesForConsignment(customer.getID(), deliveryDate, minDepartmentNr, maxDepartmentNr, minDelPoint, maxDelPoint,
                consignmentNoteLevel, onDeliveryDateOnly, (routeStop!=null && routeStop.getDeliveryPoint()!=null) ? routeStop.getDeliveryPoint().getID() : -1L, (route!=null) ? route.getID() : -1L, pnReference);

        if (pnsForConsignment != null && !pnsForConsignment.isEmpty()) {
            long statusInProgress = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
            long statusPackingNote = AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale());
            List<PackingNote> notProcessedPNs = pnsForConsignment.stream().
                    filter(pn -> pn.getStatus().getID() == statusInProgress || pn.getStatus().getID() == statusPackingNote).
                    collect(Collectors.toList());
            notProcessedPNs.forEach(pn -> printNotProcessedPN(proxyPL, customer, pn));

            if (!notProcessedPNs.isEmpty()) return consNotes;

            Route detRoute = route;
            RouteStop detRouteStop = routeStop;
            // groupingBy collects into a HashMap, so groups are processed in no defined order.
            Map<String, List<PackingNote>> pnPerConsNoteLevel =
                    pnsForConsignment.stream().
                            collect(Collectors.groupingBy(pn -> groupByConsignmentNoteLevel(consignmentNoteLevel,pn)));

            for (Map.Entry<String,List<PackingNote>> entry : pnPerConsNoteLevel.entrySet()) {
                List<PackingNote> pnList = entry.getValue();
                printConsignmentNoteInfo(proxyPL, consignmentNoteLevel, pnList);

                // Without a route argument, each group takes its route and stop number from its
                // note with the latest delivery date that has a route.
                if (route == null) {
                    PackingNote pnWithMaxDeliveryDate = pnList.stream().filter(pn -> pn.getRoute() != null).max(Comparator.comparing(PackingNote::getDeliveryDate)).get();
                    detRoute = pnWithMaxDeliveryDate.getRoute();
                    detRouteStop = new RouteStop();
                    detRouteStop.setStopNumber(pnWithMaxDeliveryDate.getStopNumber());
                }

                // A department is passed only at level 2 and a delivery point only at level 3,
                // each taken from the group's first note.
                ConsignmentNote consNote = createConsNoteWhenGenerate(proxyPL, deliveryDate, customer, detRoute, detRouteStop, (consignmentNoteLevel == 2) ? pnList.get(0).getDepartment() : null,
                        (consignmentNoteLevel == 3) ? pnList.get(0).getDeliveryPoint() : null, externalOrderNumber, pnList);
                consNotes.add(consNote);
            }

            return consNotes;
        } else if (proxyPL != null)
            proxyPL.setMessage("\t" + getResourceBundle().getString("No_delivery_note"));

        return consNotes;
    }

    /**
     * Reports the stop number, when a route stop is given, and the customer to the listener.
     */
    private void printRouteAndCustomerForConsignmentNote(
            ProxyCallbackProgressListener proxyPL, Customer customer,
            RouteStop routeStop) {
        String rsStr = "";
        if (routeStop != null){
            rsStr = getResourceBundle().getString("Stop") + " " + routeStop.getStopNumber() + ", ";
        }

        if (proxyPL != null)
            proxyPL.setMessage(rsStr + getResourceBundle().getString("Customer") + " " + customer.getNumber() + " " + customer.getName());
    }

    /**
     * Reports department, distribution point and note number of the group's last note. Level 3
     * also reports the first note's delivery point.
     */
    private void printConsignmentNoteInfo(ProxyCallbackProgressListener proxyPL, int consignmentNoteLevel, List<PackingNote> pnList) {
        if (proxyPL != null) {
            proxyPL.setMessage(
                    "\t\t" + getResourceBundle().getString("Department")
                    + " " + pnList.get(pnList.size() - 1).getDistributionPoint().getDepartment().getNumber() + ", "
                    + getResourceBundle().getString("Cons_Point")
                    + " " + pnList.get(pnList.size() - 1).getDistributionPoint().getDistributionPointNumber() + ", "
                    + getResourceBundle().getString("Note") + " "
                    + pnList.get(pnList.size() - 1).getNoteNumber()
            );

            if (consignmentNoteLevel == 3) {
                // delivery point level
                proxyPL.setMessage(
                        "\t" + getResourceBundle().getString("DeliveryPoint") + " "
                        + pnList.get(0).getDeliveryPoint().getCode() + " "
                        + pnList.get(0).getDeliveryPoint().getDescription()
                );
            }
        }
    }

    private void printNotProcessedPN(ProxyCallbackProgressListener proxyPL, Customer customer, PackingNote pn) {
        if (proxyPL != null) {
            proxyPL.setMessage(
                    "\t" + getResourceBundle().getString("noConsignmentNote")
                    + " " + customer.getNumber() + " "
                    + getResourceBundle().getString("notProcessedPN") + " "
                    + pn.getNoteNumber());
        }
    }

    /**
     * Grouping key per level: 1 customer, 2 department, 3 delivery point, 4 reference number. Any
     * other level returns an empty string, which puts all notes in one group.
     */
    private String groupByConsignmentNoteLevel(int consignmentNoteLevel, PackingNote pn) {
        if (consignmentNoteLevel==2) {
            // department level
            return String.valueOf(pn.getDepartment().getID());
        } else if (consignmentNoteLevel == 3) {
            // delivery point level
            return String.valueOf(pn.getDeliveryPoint().getID());
        } else if (consignmentNoteLevel==4) {
            // reference level
            return pn.getReferenceNumber();
        } else if (consignmentNoteLevel==1) {
            // customer level
            return String.valueOf(pn.getCustomer().getID());
        }

        return "";
    }

    /**
     * Creates and persists one consignment note for a group and links the group's packing notes to
     * it.
     */
    private ConsignmentNote createConsNoteWhenGenerate(ProxyCallbackProgressListener proxyPL, Date deliveryDate, Customer customer, Route detRoute, RouteStop detRouteStop, Department dep,
                                                       DeliveryPoint dp, String externalOrder, List<PackingNote> notes) throws ServerArchipelException {
        // prepare consignment note data
        ConsignmentNote consNote = new ConsignmentNote();
        consNote.setDeliveryDate(deliveryDate);
        consNote.setBusinessUnit(getSession().getCurrentBusinessUnit());
        consNote.setCustomer(customer);
        // The communication method is loaded when its code is not filled yet.
        if (customer.getCommunicationMethod().getCode() == null){
            pdCommunicationMethod.loadInfo(customer.getCommunicationMethod());
        }

        consNote.setDepartment(dep);
        consNote.setDeliveryPoint(dp);
        consNote.setRoute(detRoute);
        consNote.setStopNumber((detRouteStop == null) ? 0 : detRouteStop.getStopNumber());
        // At level 4, the first note's reference replaces externalOrder. EDI status is 1 only when
        // that reference is present and not empty, else 0.
        if (customer.getConsignmentNoteLevel()==4){
            // put global reference here
            consNote.setExternalOrder(notes.get(0).getReferenceNumber());
        }else{
            consNote.setExternalOrder(externalOrder);
        }

        if (customer.getConsignmentNoteLevel()==4 && notes.get(0).getReferenceNumber()!=null && !notes.get(0).getReferenceNumber().isEmpty()){
            // reference level with a reference number: EDI status not processed
            consNote.setEdiStatus(1);
        }else{
            // other consignment notes are not sent electronically
            consNote.setEdiStatus(0);
        }

        // create consignment note record
        long id = pdConsignmentNote.create(consNote);
        // The generated key is set before linking, so the notes point at the new record.
        consNote.setID(id);

        // collect packing notes for this consignment note
        pdPackingNote.setNotesForConsignment(notes, consNote.getID());

        if (proxyPL != null)
            proxyPL.setMessage("\t" + getResourceBundle().getString("ConsignmentNote") + " " + consNote.getNoteNumber());

        return consNote;
    }

    /**
     * Builds a session for another process business unit. It loads that unit and its plant, asks
     * AppServer for a dummy session on the plant, and copies the current session's workstation.
     */
    public Session createDummySessionForDeliveryNoteProcessing(long processBusinessUnitId) throws ServerArchipelException {
        Session dummySession;
        BusinessUnit processingBusinessUnit = new BusinessUnit(processBusinessUnitId);
        this.pdBusinessUnit.load(processingBusinessUnit);
        this.pdPlant.load(processingBusinessUnit.getPlant());
        dummySession = AppServer.getInstance().createDummySession(processingBusinessUnit.getPlant());
        dummySession.setBusinessUnit(processingBusinessUnit);
        dummySession.setWorkstation(this.getSession().getWorkstation());
        return dummySession;
    }

    /**
     * Generates delivery notes from delivery scans under a nested session. For dialog
     * ComplenenessCheckScansAndCounts with processBU above 0, the nested session runs on that
     * business unit; otherwise on the current session. GarmentDeliveryNote goes to garment
     * generation and any other dialog to standard generation. Returns the error list; an exception
     * adds its message to it instead of propagating.
     */
    public ArrayList generateDeliveryNotesFromDeliveryScans(CallbackObject progress, long employeeID, ArrayList routeControls,
                                                            ArrayList customers, ArrayList departments,
                                                            ArrayList distributionPoints,
                                                            Date deliveryDate, long plantDepartmentID,
                                                            ArrayList deliveryScans, BatchJobContent bjc,
                                                            boolean fromBatchDeliveryNote, boolean showAllInOutscanSort,
                                                            long processBU, String dialogCode,
                                                            long internalBusinessUnitId, long internalPlantDepartmentId,
                                                            HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed,
                                                            int deliveryDateSelectionMode,
                                                            boolean finalizePackingNotes,
                                                            int plantDepartmentSelection,
                                                            Date deliveryScansReferenceDate,
                                                            HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerId,
                                                            int noOfColli, long cleanroomBatchID) throws ServerArchipelException{
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        ArrayList errors = null;
        if (progress != null) {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(progress, "GeneratePackingNote", "GenerateDeliveryNotes", this.getSession());
        }
        boolean nestedSessionStarted;
        Session dummySession = null;
        nestedSessionStarted = false;
        try {
            if (progress != null) {
                proxyPL.startProcess();
            }
            dummySession = this.getSession();
            if ("ComplenenessCheckScansAndCounts".equals(dialogCode) && processBU > 0) {
                dummySession = createDummySessionForDeliveryNoteProcessing(processBU);
            }
            // nestedSessionStarted is set only after startNestedSession returns, so the finally
            // block ends the nested session only when it was started.
            AppServer.startNestedSession(dummySession);
            nestedSessionStarted = true;

            DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
            // The processing bean is initialized with the batch flag and dialog code before either
            // generation call.
            dnp.initialize(fromBatchDeliveryNote, dialogCode);

            if("GarmentDeliveryNote".equals(dialogCode)) {
                errors = dnp.generateGarmentDNFromDeliveryScans(proxyPL, employeeID, routeControls, customers, departments,
                        distributionPoints, deliveryDate, plantDepartmentID,
                        processBU, internalBusinessUnitId,internalPlantDepartmentId,
                        deliveryDateSelectionMode,finalizePackingNotes,
                        plantDepartmentSelection, deliveryScansReferenceDate, deliveryPointsPerCustomerId,noOfColli);
            }else{
                errors = dnp.generateDeliveryNotesFromDeliveryScans(proxyPL, employeeID, routeControls, customers, departments,
                        distributionPoints, deliveryDate, plantDepartmentID, bjc,
                        showAllInOutscanSort, processBU, internalBusinessUnitId,
                        internalPlantDepartmentId, customerDeliverypointsToBeProcessed,
                        deliveryDateSelectionMode,finalizePackingNotes,
                        plantDepartmentSelection, deliveryScansReferenceDate, deliveryPointsPerCustomerId, -1L,
                        null, noOfColli, deliveryScans);
            }

            // Dispatch cards are written per route control only off Linux, only when scans are
            // present, and not for dialog OutscanDeliveryLot. routeControls must be non-null in
            // that case.
            if (!ABSUtil.isLinuxOS() && deliveryScans != null && deliveryScans.size() > 0 && !"OutscanDeliveryLot".equals(dialogCode)) {
                for (Iterator it = routeControls.iterator(); it.hasNext();) {
                    long routeControlID = ((RouteControl) it.next()).getID();
                    PrintDispatchCardsToTextFile printDispatchCardsToTextFile = Main.getBean(PrintDispatchCardsToTextFile.class);
                    printDispatchCardsToTextFile.initialize(deliveryDate);
                    printDispatchCardsToTextFile.printDispatchCards(proxyPL,deliveryScans, routeControlID);
                }
            }
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage("Error: " + e.getMessage());
            }
            if (errors == null) errors = new ArrayList();
            errors.add("Error: " + e.getMessage());
            ExceptionHandlerServer.handle(e);
            return errors;
        } finally {
            // Nested try, so the nested session still ends when endProcess throws.
            try {
                if (progress != null) {
                    proxyPL.endProcess(this.getSession());
                }
            } finally {
                if (dummySession != null && nestedSessionStarted) {
                    AppServer.endNestedSession();
                }
            }
        }
        return errors;
    }


    /**
     * wrapper for the function processDeliveryNote in class DeliveryNoteProcessing,
     * raise the message record locked if the packing note is locked
     * @param pn PackingNote
     * @param plant Plant
     * @param correctionTicket boolean
     * @throws ServerArchipelException
     */
    public PackingNote processDeliveryNote(ProxyCallbackProgressListenerWithLogger proxyPL, PersistentObject pn, Plant plant,
                                           boolean correctionTicket, boolean onSiteInventory) throws ServerArchipelException {
        // Checks the note's timestamp with NOWAIT. A changed record is rethrown with the user and
        // time of the change; any other failure rolls back and reports the note as locked.
        try {
            pdPackingNote.checkTimestamp( (PackingNote)pn , "NOWAIT");
        } catch (RecordChangedException ex) {
            throw new RecordChangedException( ex.getPOUpdateInfo(),
                                              getResourceBundle().getString("Packingnote_is_locked") + " User name : " +
                                              ex.getPOUpdateInfo().getSystemUserID() + " at timestamp : " + ex.getPOUpdateInfo().getTimestamp());
        } catch (ServerArchipelException sae) {
            Transaction.rollback();
            throw new ServerArchipelException( getResourceBundle().getString("Packingnote_is_locked"), sae.getOriginalMessage());
        }

        // The processing itself runs by note ID on a DeliveryNoteProcessing bean initialized here.
        DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
        dnp.initialize(false, null);
        return dnp.processDeliveryNote(proxyPL, pn.getID(), plant, correctionTicket, onSiteInventory);
    }

   /**
    * Overload that passes -1 as the correction reason code.
    */
   public ArrayList addDeliveryNoteLinesForCounting(long packingNoteID, long customerID, long distributionPointID, int sequenceNumber,
                                                    long invoiceBusinessUnitID,
                                                    boolean fromContract, Timestamp ts,
                                                    java.sql.Date deliveryDate, int origin, long processBusinessUnitID,
                                                    long internalProcBusinessUnitID,boolean checkInvoiceBU,
                                                    boolean addRQA)

       throws ServerArchipelException {
       return addDeliveryNoteLinesForCounting(packingNoteID, customerID, distributionPointID, sequenceNumber,
                                  invoiceBusinessUnitID, fromContract, ts, deliveryDate, origin,
                                  processBusinessUnitID, internalProcBusinessUnitID,checkInvoiceBU,
                                  addRQA, -1);
   }

   /**
    * Adds count lines to a packing note. For an existing note, with ID above 0, the timestamp is
    * checked first and errors propagate. For ID 0 or below, a ServerArchipelException from adding
    * lines is swallowed and null is returned.
    */
   public ArrayList addDeliveryNoteLinesForCounting(long packingNoteID, long customerID, long distributionPointID, int sequenceNumber,
                                                    long invoiceBusinessUnitID,
                                                    boolean fromContract, Timestamp ts,
                                                    java.sql.Date deliveryDate, int origin, long processBusinessUnitID,
                                                    long internalProcBusinessUnitID,boolean checkInvoiceBU,
                                                    boolean addRQA, long correctionReasonCodeID)
       throws ServerArchipelException {
       ArrayList lines = null;
       try {
           if (packingNoteID > 0)
               try {
                   PackingNote pn = new PackingNote(packingNoteID);
                   pn.setTimestamp(ts);
                   pdPackingNote.checkTimestamp(pn);
               }
               catch (RecordChangedException ex) {
                   throw new RecordChangedException( ex.getPOUpdateInfo(),
                                                     getResourceBundle().getString(
                       "Packingnote_is_locked"));
               }
          lines = pdPackingNoteLine.addDeliveryNoteLinesForCounting(packingNoteID, customerID, distributionPointID, sequenceNumber,
                                                                    invoiceBusinessUnitID, fromContract, deliveryDate, origin,
                                                                              processBusinessUnitID, internalProcBusinessUnitID, checkInvoiceBU, addRQA, correctionReasonCodeID);
       }
       catch (ServerArchipelException ex) {
             if (packingNoteID > 0) {
                  throw ex;
             }
       }

       return lines;
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    */
   public void createPackingNoteLinePerDeliverySchemeNoSER(PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       // If setting CREATEPNLINEPERDELSCHEME cannot be read, it counts as off, and off means
       // nothing is added.
       boolean createPnlLinePerDelScheme=false;
       try{
          createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME");
       }catch (Exception e){
           ExceptionHandlerServer.handleWithLogOnly(e, "can not create CREATEPNLLINEPERDELSCHEME");
       }
       if (!createPnlLinePerDelScheme){return;}
       createPackingNoteLinePerDeliverySchemeNoSER(createPnlLinePerDelScheme, pnl, pn);
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param createPnlLinePerDelSchemeSysSetting boolean
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliverySchemeNoSER(boolean createPnlLinePerDelSchemeSysSetting,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       if (!createPnlLinePerDelSchemeSysSetting){return;}
       // Product list entry for today, the note's customer and the line's product, size and
       // finishing method. A null entry ends the chain.
       ProductListPerCustomer plpc =
           pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(
               System.currentTimeMillis()),
                                                pn.getCustomer().getID(),
                                                pnl.getProduct().getID(),
                                                pnl.getSizeDefinition().
                                                getID(),
                                                pnl.getFinishingMethod().
                                                getID());
       createPackingNoteLinePerDeliverySchemeNoSER(createPnlLinePerDelSchemeSysSetting, plpc, pnl, pn);
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param createPnlLinePerDelSchemeSysSetting boolean
    * @param plpc ProductListPerCustomer
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliverySchemeNoSER(boolean createPnlLinePerDelSchemeSysSetting,
                                                        ProductListPerCustomer plpc,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       if (!createPnlLinePerDelSchemeSysSetting){return;}
       if (plpc == null) {
           return;
       }
       ArrayList deliveryschemes = null;
       DeliverySchemeProcedures dsProcedures = null;
       // Only entries that are not straight even exchange get their delivery schemes. dsProcedures
       // is created only when schemes were found, and the last overload treats its presence as the
       // go-ahead.
       if (!plpc.isStraightEvenExchange()) {
           deliveryschemes =
                           pdStandardDeliveryLine.getAllDeliverySchemes(
                               plpc.getID());
           if (deliveryschemes != null) {
               dsProcedures = Main.getBean(DeliverySchemeProcedures.class);
           }
       }
       createPackingNoteLinePerDeliverySchemeNoSER(dsProcedures, createPnlLinePerDelSchemeSysSetting, deliveryschemes, plpc, pnl, pn);
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param createPnlLinePerDelSchemeSysSetting boolean
    * @param plpc ProductListPerCustomer
    * @param deliveryschemes ArrayList
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliverySchemeNoSER(DeliverySchemeProcedures dsProcedures,
                                                        boolean createPnlLinePerDelSchemeSysSetting,
                                                        ArrayList deliveryschemes,
                                                        ProductListPerCustomer plpc,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
        if (!createPnlLinePerDelSchemeSysSetting){return;}
        if (plpc == null) {
           return;
       }
       if (dsProcedures == null){ return;}
       // Takes the first standard delivery line whose scheme is active on the note's delivery
       // date. If none is active, the first line is used anyway.
       if (!plpc.isStraightEvenExchange() && deliveryschemes !=null) {
           Iterator it = deliveryschemes.iterator();
           DeliveryScheme foundDS = null;
           StandardDeliveryLine foundSDL = null;
           // loop over the list, check if one ds is compatible with the date of the pn
           while (it.hasNext() && (foundDS == null)) {
               StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
               DeliveryScheme ds = sdl.getDeliveryScheme();
               if (DeliverySchemeProcedures.
                       isDeliverySchemeActive(ds, pn.getDeliveryDate())) {
                   foundDS = ds;
                   foundSDL = sdl;
               }
           }
           // accept the first element of the DS as found (even not compatible with the packingnote date)
           if (foundDS == null) {
               foundSDL = (StandardDeliveryLine)deliveryschemes.get(0);
               foundDS = foundSDL.getDeliveryScheme();
           }
           if (foundDS != null) {
               // The link is added to the line in memory with flag I, the chosen line's start
               // date, the delivered quantity copied and a to-be-delivered quantity of 0. Nothing
               // is stored here.
               PnLinePerDelSchemeNonSee pnlds = new PnLinePerDelSchemeNonSee();
               pnlds.setPackingNoteLine(pnl);
               pnlds.setDeliveryScheme(foundDS);
               pnlds.setDbFlag('I');
               pnlds.setStartDate(foundSDL.getDateActive());
               pnlds.setDeliveredQty(pnl.getDeliveredAmount());
               pnlds.setToBeDeliveredQty(0);
               pnl.addPnLinePerDelSchemeNonSee(pnlds);
           }
       }
   }

   public void createPackingNoteLinePerDeliveryScheme(PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       // Straight even exchange counterpart. The product list entry comes from the ForIssue lookup
       // for today.
       ProductListPerCustomer plpc =
           pdProductListPerCustomer.getProductListPerCustomerForIssue(new java.sql.Date(
               System.currentTimeMillis()),
                                                pn.getCustomer().getID(),
                                                pnl.getProduct().getID(),
                                                pnl.getSizeDefinition().
                                                getID(),
                                                pnl.getFinishingMethod().
                                                getID());
       createPackingNoteLinePerDeliveryScheme(plpc, pnl, pn);
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param plpc ProductListPerCustomer
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliveryScheme(ProductListPerCustomer plpc,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       ArrayList deliveryschemes = null;
       if (plpc == null) {
           return;
       }
       // Schemes are fetched only for straight even exchange entries, the opposite of the NoSER
       // chain.
       if (plpc.isStraightEvenExchange()){
           deliveryschemes =
                           pdStandardDeliveryLine.getAllDeliverySchemes(
                               plpc.getID());
       }
       createPackingNoteLinePerDeliveryScheme(plpc, deliveryschemes, pnl, pn);
   }

   /**
    * search for a deliveryscheme in one of delivery variations (if availbale in the list) of this packingnote line
    * @param plpc ProductListPerCustomer
    * @param deliveryschemes ArrayList
    * @param pnl PackingNoteLine
    * @param pn PackingNote
    * @throws ServerArchipelException
    */
   public void createPackingNoteLinePerDeliveryScheme(ProductListPerCustomer plpc, ArrayList deliveryschemes,
                                                        PackingNoteLine pnl, PackingNote pn) throws
       ServerArchipelException {
       if (plpc == null) {
           return;
       }
       if (plpc.isStraightEvenExchange() && deliveryschemes !=null) {
           Iterator it = deliveryschemes.iterator();
           DeliveryScheme foundDS = null;
           StandardDeliveryLine foundSDL = null;
           // loop over the list, check if one ds is compatible with the date of the pn
           while (it.hasNext() && (foundDS == null)) {

               StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
               DeliveryScheme ds = sdl.getDeliveryScheme();
               if (DeliverySchemeProcedures.
                   isDeliverySchemeActive(ds, pn.getDeliveryDate())) {
                   foundDS = ds;
                   foundSDL = sdl;
               }
           }
           // accept the first element of the DS as found (even not compatible with the packingnote date)
           if (foundDS == null) {
               foundSDL = (StandardDeliveryLine)deliveryschemes.get(0);
               foundDS = foundSDL.getDeliveryScheme();
           }
           PackingNoteLinePerDelScheme pnlds = new PackingNoteLinePerDelScheme();
           pnlds.setPackingNoteLine(pnl);
           pnlds.setDeliveryScheme(foundDS);
           pnlds.setDbFlag('I');
           pnlds.setStartDate(foundSDL.getDateActive());
           pnlds.setDeliveredQty(pnl.getDeliveredAmount());
           pnl.addPackingNoteLinePerDeliveryScheme(pnlds);
       }
   }

       /**
        * Clears the delivery variation on every rental quantity adjustment of dvID. A failed fetch
        * is handled and ends the method; a failure on one record does not stop the loop.
        */
       public void updateRQA(long dvID) throws ServerArchipelException {

     ArrayList allRQAForDV = null;
     RentalQuantityAdjustment rqa =null;
     try {
         allRQAForDV = pdRentalQuantityAdjustment.getRQAForDelVar(dvID);
     }

     catch (Exception e) {
       ExceptionHandlerServer.handle(e);
       allRQAForDV = null;
     }

     if (allRQAForDV != null) {
       for (int i = 0; i < allRQAForDV.size(); i++) {
         try {
             rqa = (RentalQuantityAdjustment) allRQAForDV.get(i);
             if (rqa != null) {
                 pdRentalQuantityAdjustment.load(rqa);
                 rqa.setDeliveryVariation(null);
                 pdRentalQuantityAdjustment.store(rqa);
             }
         } catch (Exception ex) {
             // A unique-key or primary-key violation on store is resolved with
             // updateRentalQtyAndSetNullDelVar for that record. Other errors are handled, and the
             // next record follows.
             if (ex instanceof
                 UniqueConstrainedException || (ex instanceof SQLException && (( (SQLException)ex).getErrorCode() ==
                                                                              ExceptionHandlerServer.DUP_VAL_ON_INDEX ||
                                                                              ( (SQLException)ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
             pdRentalQuantityAdjustment.updateRentalQtyAndSetNullDelVar(rqa);
             }else{
                   ExceptionHandlerServer.handle(ex);
             }
         }
       }
     }
   }

    /**
     * check plant department, depot, department and business unit
     *
     * @param pn PackingNote
     * @throws ServerArchipelException
     * @return boolean
     */
    public boolean checkPackingNote(PackingNote pn, int selectionOn, String minDepotCode, String maxDepotCode,
                                    long minDepartmentCode, long maxDepartmentCode,
                                    String minPackDepCode, String maxPackDepCode,
                                    long businessunit_id) throws
        ServerArchipelException {

        //plants departments
        if (!minPackDepCode.equals(" ")) {
            // A lower bound of " " and an upper bound of "ZZZZZZ" mean no limit. Codes are
            // compared with StringAsNumber.compareStringsAsNumbers. This plant department filter
            // applies whatever selectionOn is.
            if (StringAsNumber.compareStringsAsNumbers(pn.getPlantDepartment().getCode(),
                                                       minPackDepCode) < 0) {
                return false;
            }
        }
        if (!maxPackDepCode.equals("ZZZZZZ")
            ) {
            if (StringAsNumber.compareStringsAsNumbers(pn.getPlantDepartment().getCode(),
                                                       maxPackDepCode) > 0) {
                return false;
            }
        }

        //check route
        if (selectionOn == 2) {
            // selectionOn 2 filters on the depot code of the note's route. With either depot bound
            // set, a note without a route or a depot is rejected. The open upper bound for depots
            // is "ZZZZZZZZZZZZ".
            if (!minDepotCode.equals(" ")) {
                if (pn.getRoute() == null) {
                    return false;
                }
            }
            if (!minDepotCode.equals(" ")) {
                if (pn.getRoute().getDepot() == null) {
                    return false;
                }
            }
            if (!minDepotCode.equals(" ")) {
                if (StringAsNumber.compareStringsAsNumbers(pn.getRoute().getDepot().getCode(),
                    minDepotCode) < 0) {
                    return false;
                }
            }
            if (!maxDepotCode.equals("ZZZZZZZZZZZZ")) {
                if (pn.getRoute() == null) {
                    return false;
                }
            }
            if (!maxDepotCode.equals("ZZZZZZZZZZZZ")) {
                if (pn.getRoute().getDepot() == null) {
                    return false;
                }
            }
            if (!maxDepotCode.equals("ZZZZZZZZZZZZ")) {
                if (StringAsNumber.compareStringsAsNumbers(pn.getRoute().getDepot().getCode(),
                    maxDepotCode) > 0) {
                    return false;
                }
            }
        }

        //check department
        if (selectionOn == 3) {
            // selectionOn 3 filters on the department number, with 0 and 999999 as the open
            // bounds.
            if (minDepartmentCode != 0) {
                if (pn.getDepartment().getNumber() < minDepartmentCode) {
                    return false;
                }
            }
            if (maxDepartmentCode != 999999) {
                if (pn.getDepartment().getNumber() > maxDepartmentCode) {
                    return false;
                }
            }
        }

        //check business unit of customer
        try{
            // The note passes only when its customer is processed by businessunit_id. A failing
            // check counts as not passing.
            if (pdCustomer.isCustomerProcessedByBusinessUnit(pn.getCustomer().getID(), businessunit_id)) {
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            return false;
        }

    }

    /**
     * Recomputes a packing note's stop from its route and delivery date, creating a stop if
     * needed. Without a route control for that date, stop and route control are cleared but route
     * and stop number are kept. Without a route, the stop number is also reset to 0.
     */
    public void updateStopAndRouteControl(PackingNote pn) throws ServerArchipelException {
        if (pn.getRoute() != null) {
           RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(pn.getRoute().getID(),
                pn.getDeliveryDate());
            if (rc != null) {
                determineAndFillStop(null, pn, rc, true);
            }
            else {
                // no route control for the delivery date: the packingnote no longer lies on a route
                pn.setStop(null);
                pn.setRouteControl(null);
            }
        }
        else {
            pn.setStop(null);
            pn.setStopNumber(0);
            pn.setRouteControl(null);
        }
    }

    /**
     * Reads setting SHOWDELVARBILLINGMETHOD, or -1 when it cannot be read.
     */
    private int getSS_ShowDelVarBillingMethod() {
        int showDelVarBillingMethod = -1;
        try {
            showDelVarBillingMethod = AppServer.getIntSettingValue("SHOWDELVARBILLINGMETHOD");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        return showDelVarBillingMethod;
    }

    /**
     * determines the billing method for a delivery variation from the product list per customer
     * valid at the delivery date; returns -1 unless setting SHOWDELVARBILLINGMETHOD is 1
     *
     * @param customerID
     * @param product
     * @param size
     * @param fm
     * @param deliveryDate
     * @return int
     */
    public int calculateBillingMethodForDelVar(long customerID, Product product, SizeDefinition size, FinishingMethod fm, long deliveryDate) {
        // A billing method is worked out only when the setting is 1; otherwise -1 is returned.
        if (getSS_ShowDelVarBillingMethod() == 1) {
            int billingMethod = -1;

            //first search the PLPC
            ProductListPerCustomer plpc;
            // Size code "*" is looked up with size -1. A failed lookup counts as no entry.
            try {
                plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        ABSUtil.fromLongToDate(deliveryDate), customerID, product.getID(),
                        size.getCode().equals("*") ? -1 : size.getID(), fm.getID(), -1, false, true);
            }catch (Exception e){
                plpc = null;
            }

            //now take the billing method of the PLPC, else look it up
            try {
                // A billing method of 0 on the entry counts as unset and falls back to
                // getPLPCBillingMethod with the real size ID. A failure there is handled and
                // leaves -1.
                if (plpc != null && plpc.getBillingMethod() != 0) {
                    billingMethod = plpc.getBillingMethod();
                }else{
                    Date date = ABSUtil.fromLongToDate(deliveryDate);
                    billingMethod = pdProductListPerCustomer.getPLPCBillingMethod(customerID, product.getID(), size.getID(), fm.getID(), date);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e,"");
            }
            return billingMethod;
        }
        return -1;
    }

    /**
     * The process business unit of the customer's PWB activity decides which plant's active routes
     * are listed.
     */
    public ArrayList getAllActiveRoutesForTSPWB(long dayID, long customerID, long date) throws ServerArchipelException{
        Date activeDate = ABSUtil.fromLongToDate(date);
        long processingBU = pdCustomerActivities.getProcessBUForPWBProduct(customerID);
        return pdRoute.getAllActiveRoutesForTS(pdPlant.getPlantForBusinessUnit(processingBU),dayID,customerID,activeDate);
    }

    public ArrayList getAllActiveRoutesForTS(long plantID, long dayID, long customerID, long date) throws ServerArchipelException{
        Date activeDate = ABSUtil.fromLongToDate(date);
        return pdRoute.getAllActiveRoutesForTS(plantID, dayID,customerID,activeDate);

    }

    /**
     * Finds the latest next-delivery date before lfutureDate by searching backwards; -999 means
     * there is no future date. The search starts at lfutureDate and steps back one day while it is
     * not before today plus addNrDays (DEFAULTREQUESTEDDELDAYS when -1). Example: future date the
     * 20th and bound the 10th. Starting the 20th gives the 22nd; starting the 19th gives the 19th,
     * which is earlier, so the 19th is returned.
     */
    public Date getNeededDateForWOrkOrderGeneration(long lfutureDate, long customerID,
                                                    long departmentID, int typeOfMerchandise,
                                                    boolean checkNonBusinessDays, long wearerID,
                                                    long stockRoomID, int addNrDays) throws
        ServerArchipelException {

        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        Date today = ABSUtil.getTruncSysdate();
        int defaultDelDays = AppServer.getIntSettingValue("DEFAULTREQUESTEDDELDAYS");
        Date initialStartDate = ABSUtil.getDatePlusDays(today, addNrDays == -1 ? defaultDelDays : addNrDays);
        Date neededDate = null;
        if (lfutureDate != -999) {
            Date futureDate = ABSUtil.fromLongToDate(lfutureDate);
            Date startDate = ABSUtil.fromLongToDate(lfutureDate);
            Date nextDeliveryDate = null;
            do {
                nextDeliveryDate = contractService.getNextDeliveryDate(deliverySchemesProcedures,
                                                                 wearerID,
                                                                 startDate,
                                                                 customerID,
                                                                 departmentID,
                                                                 typeOfMerchandise,
                                                                 checkNonBusinessDays);
                neededDate = nextDeliveryDate;
                if (ABSUtil.compareSQLDates(nextDeliveryDate, futureDate) < 0) {
                    break;
                }
                else {
                    startDate = ABSUtil.getDatePlusDays(startDate, -1);
                }
            }
            while (ABSUtil.compareSQLDates(startDate, initialStartDate) >= 0);
        }
        // The search from the start bound runs only when no date was computed. If the backward
        // search ends without a match, its last computed date is kept.
        if (neededDate == null) {
            neededDate = contractService.getNextDeliveryDate(deliverySchemesProcedures,
                                                             wearerID,
                                                             initialStartDate,
                                                             customerID,
                                                             departmentID,
                                                             typeOfMerchandise,
                                                             checkNonBusinessDays);
        }
        return neededDate;
    }

    /**
     * processes the packing notes linked to a customer packing note
     * @param pn PackingNote
     * @param plant Plant
     * @param correctionTicket boolean
     * @throws ServerArchipelException
     */
    public void processCustomerDeliveryNote(PackingNote pn, Plant plant, boolean
                                            correctionTicket,  boolean
                                            onSiteInventory) throws ServerArchipelException {

        // The customer note's status is updated first. Each linked note not in status PN 40 then
        // gets delivered quantities on its lines and is processed. The customer note's delivered
        // quantities are updated only after all linked notes are done.
        pdPackingNote.updateStatusCustomerPackingNote(pn.getID());

        ArrayList<PackingNote> allLinkedNotes = pdPackingNote.getAllLinkedNotes(pn.getID());
        Status statusCancelled = deliveryService.getStatus("PN", "40");

         // cancelled notes shouldn't be processed
        for(PackingNote linkedNote:allLinkedNotes){
            if(linkedNote.getStatus().getID() != statusCancelled.getID()){
                    pdPackingNoteLine.updateDeliveredQtyOnLinkedPNline(linkedNote.getID());
                    deliveryService.processDeliveryNote(null, linkedNote, plant, correctionTicket,
                                               onSiteInventory);
            }
        }
        pdPackingNote.updateDeliveredQtyCustomerPackingNote(pn.getID());
   }


    /**
     * Creates a bulk packing note for a multi-read outscan shipment with status PN 10, origin 14,
     * today's dates and the session's business unit. Distribution point, delivery point and
     * transport article come from the first note, so the list must not be empty. Each note is
     * linked to the bulk note and all its lines are copied onto it.
     */
    public PackingNote createBulkPackingNoteForMultiReadOutscanShipment(List<PackingNote> packingNotes) throws ServerArchipelException {

        PackingNote pn = new PackingNote();
        Status status = new Status(AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale()));
        pdStatus.loadInfo(status);
        pn.setNoteNumber(pdPackingNote.getNoteNumber(getSession().getCurrentBusinessUnit().getCode()));
        pn.setProductionDate(new java.sql.Date(System.currentTimeMillis()));
        pn.setDeliveryDate(new java.sql.Date(System.currentTimeMillis()));
        pn.setStatus(status);
        pn.setPlantDepartment(getSession().getDefaultPlantDepartmentForSession());
        pn.setProcessBU(getSession().getCurrentBusinessUnit());
        pn.setDistributionPoint(packingNotes.get(0).getDistributionPoint());
        pn.setDeliveryPoint(packingNotes.get(0).getDeliveryPoint());
        pn.setTransportArticle(packingNotes.get(0).getTransportArticle());
        pn.setInvoiceBU(getSession().getCurrentBusinessUnit());
        pn.setOriginalDate(new java.sql.Date(System.currentTimeMillis()));
        pn.setOrigin(14);
        long bulkPackingNoteID = pdPackingNote.create(pn);
        pn.setID(bulkPackingNoteID);

        for (PackingNote p : packingNotes) {
            pdPackingNote.updatePakingNoteWithBulkPackingNote(p, bulkPackingNoteID);
            // Lines are reloaded from the database and replace the note's lines in memory before
            // copying.
            p.setAllPackingNoteLines(pdPackingNoteLine.loadAll(p.getID()));
            for (PackingNoteLine pnl : p.getAllPackingNoteLines()) {
                addLineOnBulkPackingNote(pn, pnl);
            }
        }

        return pn;
    }

    /**
     * Reuses pnl itself as the bulk line. Its ID becomes -1 and its note the bulk note, so the
     * caller's line object is changed.
     */
    private void addLineOnBulkPackingNote(PackingNote bulkPackingNote, PackingNoteLine pnl) throws ServerArchipelException {
        // The four amounts are read before ID and note change and written back afterwards. The
        // same saved values feed the merge update when the line already exists.
        int savToBeDelivered = pnl.getToBeDeliveredAmount();
        int savStandard = pnl.getStandardAmount();
        int savVarAmount = pnl.getVariationAmount();
        int savDeliveredAmount = pnl.getDeliveredAmount();
        pnl.setID(-1L);
        pnl.setPackingNote(bulkPackingNote);

        pnl.setToBeDeliveredAmount(savToBeDelivered);
        pnl.setVariationAmount(savVarAmount);
        pnl.setStandardAmount(savStandard);
        pnl.setDeliveredAmount(savDeliveredAmount);
        // COG delivered quantity, replacement and rent update counts start at 0 on the bulk line,
        // location and remark are cleared, and origin is set to 1.
        pnl.setDeliveredCogQty(0);

        pnl.setLocation(null);
        pnl.setRemarkForPackingInstructions(null);

        pnl.setAutoReplacementQty(0);
        pnl.setReplacementQty(0);
        pnl.setReplacementLossQty(0);
        pnl.setUpdateRentQty(0);

        pnl.setOrigin(1);

        try {
            // A unique-key clash means the bulk note already has a line for this product, size and
            // finishing method, so the quantities are added to that line instead.
            pdPackingNoteLine.create(pnl, false);
        } catch (UniqueConstrainedException e) {
            // line already exists on the bulk packing note: add the quantities to it
            pdPackingNoteLine.updateBulkPackingNoteLineWithDelivered(bulkPackingNote.getID(), pnl.getProduct().getID(),
                    pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), savToBeDelivered, savVarAmount, savStandard, savDeliveredAmount);
        }
    }

    /**
     * Overload that also copies the bulk note's container to the linked notes.
     */
    public void processPackingNotesLinkedToBulkDeliveryNote(PackingNote bulkPackingNote) throws ServerArchipelException {
        processPackingNotesLinkedToBulkDeliveryNote(bulkPackingNote, true);
    }

    public void processPackingNotesLinkedToBulkDeliveryNote(PackingNote bulkPackingNote, boolean copyContainer) throws ServerArchipelException {

        // Processes each linked note, sets the bulk note to status PN 40 and copies its container
        // when asked. Any exception is handled and not rethrown.
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("bulkpackingnote", 1, bulkPackingNote.getID(), 9);
            ArrayList<PackingNote> packingNotes = pdPackingNote.getCollection(sc);
            if (packingNotes != null) {

                for (PackingNote pn : packingNotes) {

                    // For company short name ELI, delivered amounts are first set to the ordered
                    // ones on all lines.
                    if (CustomerCode.ELI.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())) {
                        pdPackingNoteLine.updateDeliveredWithOrderedAllPackingNoteLines(pn);
                    }
                    deliveryService.processDeliveryNote(null, pn, getSession().getCurrentBusinessUnit().getPlant(), false, false);
                }
            }

            pdPackingNote.loadInfo(bulkPackingNote);
            bulkPackingNote.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale())));
            pdPackingNote.store(bulkPackingNote);

            if (copyContainer) {
                copyContainerFromBulkPackingNoteToCPNs(bulkPackingNote.getID());
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Rebuilds the bulk note from a new list. Old notes are unlinked and bulk lines deleted, then
     * the new notes are linked and their lines copied as in
     * createBulkPackingNoteForMultiReadOutscanShipment.
     */
    public void refreshLinesOnBulkPackingNote(PackingNote bulkPackingNote, List<PackingNote> packingNotes) throws ServerArchipelException {

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("bulkpackingnote", 1, bulkPackingNote.getID(), 9);

        ArrayList<PackingNote> oldPackingNotes = pdPackingNote.getCollection(sc);

        updateAllPakingNotesWithBulkPackingNoteNull(oldPackingNotes);

        pdPackingNoteLine.deleteLinesOnBulkPackingNote(bulkPackingNote);

        for (PackingNote p : packingNotes) {
            pdPackingNote.updatePakingNoteWithBulkPackingNote(p, bulkPackingNote.getID());
            p.setAllPackingNoteLines(pdPackingNoteLine.loadAll(p.getID()));
            for (int i = 0; i < p.getAllPackingNoteLines().size(); i++) {
                PackingNoteLine pnl = p.getAllPackingNoteLines().get(i);
                addLineOnBulkPackingNote(bulkPackingNote, pnl);
            }
        }
    }

    /**
     * Copies the bulk note's container link to every note linked to it, reusing the same container
     * object and changing only its note ID. No container scan is created. Nothing happens when the
     * bulk note has no container link.
     */
    public void copyContainerFromBulkPackingNoteToCPNs(long bulkPackingNote) throws SQLException, ServerArchipelException {

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("bulkpackingnote", 1, bulkPackingNote, 9);

        ArrayList<PackingNote> packingNotesLinkToBulk = pdPackingNote.getCollection(sc);

        PackingNoteContainer pnc = pdPackingNoteContainer.getPackingNoteContainerFromPN(bulkPackingNote);

        if (pnc != null) {
            pdPackingNoteContainer.loadInfo(pnc);

            for (PackingNote pnb : packingNotesLinkToBulk) {
                pnc.setPackingNoteID(pnb.getID());
                pnc.setCreateContainerScanAfterStore(false);
                pdPackingNoteContainer.create(pnc);
            }
        }
    }

    /**
     * A negative sequence from the delivery variation lookup falls back to the product's own
     * packing sequence.
     */
    public int getPackingSequenceForDeliveryVariations(long productID) throws ServerArchipelException {
        int packingSequence = pdProduct.getPackingSequenceForDeliveryVariations(productID);
        if (packingSequence < 0) {
            Product product = new Product(productID);
            pdProduct.loadInfo(product);
            packingSequence = product.getPackingSequence();
        }
        return packingSequence;
    }

    /**
     * Each loaded line gets its note set and its details loaded before it joins the result.
     */
    public List<PackingNoteLine> findPackingNoteLinesFromMultiplePackingNotes(List<PackingNote> packingNotes) throws ServerArchipelException {
        ArrayList<PackingNoteLine> packingNoteLines = new ArrayList<PackingNoteLine>();
        for (PackingNote pn : packingNotes) {
            ArrayList<PackingNoteLine> packingNoteLinesCurrentPN = pdPackingNoteLine.loadAll(pn.getID());
            for (PackingNoteLine pnl : packingNoteLinesCurrentPN) {
                pnl.setPackingNote(pn);
                pdPackingNoteLine.loadDetails(pnl);
            }
            packingNoteLines.addAll(packingNoteLinesCurrentPN);
        }
        return packingNoteLines;
    }

    /**
     * Links container containerID to the bulk note and to each note, then records one container
     * scan.
     */
    public void updateContainersForMultiReadPackingNotes(long containerID, PackingNote bulkPackingNote, List<PackingNote> packingNotes) throws ServerArchipelException {
        long transactionTypeID = 0;
        try {
            transactionTypeID = 540L;
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        // Stay ID comes from getStayID(2, 20). A failure leaves 0 and is only logged.
        long stayID = 0;
        try {
            stayID = AppServer.getInstance().getStayID(2, 20, getSession().getLocale());
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        Container container = new Container(containerID);
        pdContainer.loadInfo(container);

        if (bulkPackingNote != null) {
            createPackingNoteContainerIfNotExists(transactionTypeID, stayID, container, bulkPackingNote);
        }

        // Notes are processed last to first, and each new link points the container at that note's
        // distribution point. Example: with notes A, B and C not linked yet, the container ends on
        // A's distribution point, which the scan then takes.
        if (packingNotes != null) {
            for (int i = packingNotes.size() - 1; i >= 0; i--) {
                PackingNote pn = packingNotes.get(i);

                createPackingNoteContainerIfNotExists(transactionTypeID, stayID, container, pn);
            }
        }

        // create container scan
        ContainerScan cs = container.makeScan(getSession().toUserSession(), transactionTypeID);
        cs.setDistributionPoint(container.getDistributionPoint());
        pdContainerScan.create(cs);
    }

    /**
     * Only a note not yet linked to this container gets a new link and a container update.
     * Existing links are left as they are.
     */
    private void createPackingNoteContainerIfNotExists(long transactionTypeID, long stayID, Container container, PackingNote pn) throws ServerArchipelException {
        if (!pdPackingNoteContainer.existsPackingNoteContainerForPN(pn.getID(), container.getID())) {
            PackingNoteContainer packingNoteContainer = createPackingNoteContainer(pn, container);
            pdPackingNoteContainer.create(packingNoteContainer);

            updateContainerForPackingNoteMultiRead(container, pn, packingNoteContainer, transactionTypeID, stayID);
        }
    }

    private PackingNoteContainer createPackingNoteContainer(PackingNote bulkPackingNote, Container container) throws ServerArchipelException {
        PackingNoteContainer packingNoteContainer = new PackingNoteContainer();
        packingNoteContainer.setContainer(container);
        packingNoteContainer.setPackingNoteID(bulkPackingNote.getID());
        // Uses the note's next free sequence number. Weights start at 0 and no container scan
        // follows the store.
        packingNoteContainer.setSequenceNumber(pdPackingNoteContainer.getNextAvailableSequenceNrForPackingNote(bulkPackingNote.getID()));
        packingNoteContainer.setTareWeight(0.0d);
        packingNoteContainer.setGrossWeight(0.0d);
        packingNoteContainer.setSoilPortion(0.0d);
        packingNoteContainer.setWeightDecimals(0);
        packingNoteContainer.setCreateContainerScanAfterStore(false);
        return packingNoteContainer;
    }

    /**
     * Reloads the container, moves current stay, business unit and distribution point into their
     * previous fields, sets the new stay and the current time, counts one more shipment and points
     * the container at the note.
     */
    private void updateContainerForPackingNoteMultiRead(Container container, PackingNote packingNote, PackingNoteContainer packingNoteContainer, long transactionTypeID, long stayID) throws ServerArchipelException {
        pdContainer.loadInfo(container);
        container.setPrevStay(container.getStay());
        container.setStay(new Stay(stayID));
        container.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
        container.setLastOutScanDate(new Timestamp(System.currentTimeMillis()));
        container.setLastBusinessUnit(container.getBusinessUnit());
        container.setBusinessUnit(getSession().getCurrentBusinessUnit());
        if (container.getDistributionPoint() != null) {
            container.setLastDistributionPoint(new DistributionPointLink(container.getDistributionPoint().getID()));
        } else {
            container.setLastDistributionPoint(null);
        }
        container.setNumberOfShipments(container.getNumberOfShipments() + 1);
        container.setLastNoteNumber(packingNote.getNoteNumber());
        container.setDistributionPoint(packingNote.getDistributionPoint());
        pdContainer.store(container);
    }

    /**
     * Returns true at the first line whose current product list entry is coded uniquely.
     */
    public boolean hasScanProductsOnPackingNoteLines(PackingNote packingNote) throws ServerArchipelException {
        ArrayList<PackingNoteLine> packingNoteLines = pdPackingNoteLine.loadAll(packingNote.getID());
        if (packingNoteLines != null) {
            for (PackingNoteLine pnl : packingNoteLines) {
                ProductListPerCustomer plpc = 
                pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), packingNote.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), -1, false, true);
                if (plpc != null && plpc.isCodeUniquely()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateAllPakingNotesWithBulkPackingNoteNull(List<PackingNote> packingNotes) throws ServerArchipelException {
        for (PackingNote pn : packingNotes) {
            pdPackingNote.updatePakingNoteWithBulkPackingNoteNull(pn);
        }
    }

    /**
     * A null route control throws IllegalArgumentException. Each customer returned by the route
     * control lookup has its info loaded.
     */
    public List<Customer> findAllCustomersForRouteControl(RouteControl routeControl) throws ServerArchipelException {
        if (routeControl == null) {
            throw new IllegalArgumentException();
        }

        List<Customer> customers = pdRouteControl.getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(routeControl);

        for (Customer c : customers) {
            pdCustomer.loadInfo(c);
        }

        return customers;
    }

    public List<PickedUpContainers> findPickedUpContainersForCustomer(RouteControl routeControl, Customer customer) throws ServerArchipelException {
        List<PickedUpContainers> pickedUpContainers = pdPickedUpContainers.findContainersForCustomer(routeControl, customer);
        return loadDetailsOnPickedUpContainers(pickedUpContainers);
    }

    public List<PickedUpContainers> findPickedUpContainersForRouteControl(RouteControl routeControl) throws ServerArchipelException {
        List<PickedUpContainers> pickedUpContainers = pdPickedUpContainers.findContainersForRouteControl(routeControl);
        return loadDetailsOnPickedUpContainers(pickedUpContainers);
    }

    /**
     * Loads stop, container type, distribution point and its department on each entry in place,
     * and returns the same list.
     */
    public List<PickedUpContainers> loadDetailsOnPickedUpContainers(List<PickedUpContainers> pickedUpContainers) throws ServerArchipelException {

        for (PickedUpContainers c : pickedUpContainers) {
            pdStop.load(c.getStop());
            pdContainerType.loadInfo(c.getContainerType());

            pdDistributionPoint.loadInfo(c.getDistributionPoint());
            pdDepartment.loadInfo(c.getDistributionPoint().getDepartment());
        }

        return pickedUpContainers;
    }

    /**
     * Adds picked-up container records only when the route control has none yet.
     */
    public void addContainerPickedUpsIfNeededAtInitialization(RouteControl routeControl) throws ServerArchipelException {
        List<PickedUpContainers> pickedUpContainers = findPickedUpContainersForRouteControl(routeControl);

        if (pickedUpContainers == null || pickedUpContainers.isEmpty()) {
            pickedUpContainers = pdPickedUpContainers.findContainerPickupToAddToRouteControl(routeControl);

            for (PickedUpContainers p : pickedUpContainers) {
                pdPickedUpContainers.create(p);
            }
        }
    }

    /**
     * undoMode 1 cancels the OR pack with the cancel reason code and the session's employee. Any
     * other mode lowers the line's delivered quantity by 1 and disconnects the pack and every item
     * in it.
     */
    public void disconnectORPack(PackingNoteLine pnl, Long uniqueItemID, int undoMode, String chargeNumber) throws ServerArchipelException {

        UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueItemID);

        if (undoMode != 1) {

            pdPackingNoteLine.updateDeliveredQty(true, -1, pnl.getID(), true);

            disconnectORItem(pnl, uniqueItem);
            List<UniqueItem> uiListPackContent = pdUniqueItem.getAllUniqueItemForORPackContent(uniqueItem.getID());

            for (UniqueItem uiPackContent : uiListPackContent) {
                pdUniqueItem.load(uiPackContent);
                disconnectORItem(pnl, uiPackContent);
            }
        } else {

            long employeeID = getSession().getSysUserProfile().getEmployee().getID();
            long reasonCodeID = pdReasonCode.getReasonCodeForCancelORPacksForDN(false).getID();

            pdUniqueORPack.cancelPack(uniqueItem.getID(), reasonCodeID, employeeID, chargeNumber, 0);
        }
    }

    /**
     * Restores the item's previous status and stay, updates its OR pack data, records a cancelled
     * transaction and deletes its delivery scans for the line's note, in that order.
     */
    public void disconnectORItem(PackingNoteLine pnl, UniqueItem uniqueItem) throws ServerArchipelException {
        pdUniqueItem.updateUniqueItemPreviousStatusAndStay(uniqueItem);
        pdUniqueItem.updateUniqueItemORPack(uniqueItem.getID());
        scanService.createNewTransactionWithStatusCancelled(uniqueItem, null);
        pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueItem.getID(), pnl.getPackingNote().getID());
    }

    /**
     * Returns true only if every ID is a pre-packing note. An empty list gives true.
     */
    public boolean arePrePackingNotes(List<Long> packingNoteIDs) throws ServerArchipelException {

        for (Long l : packingNoteIDs) {
            long pn = l;
            boolean isPrePacking = pdPackingNote.isPrePackingNote(pn);

            if (!isPrePacking) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reverses one outscan. It restores the item, records a cancelled transaction and lowers the
     * line's delivered quantity by the number of restored delivery scans.
     */
    public void undoOutscan(PackingNoteLine pnl, Long uniqueItemID) throws ServerArchipelException {
        UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueItemID);
        // The note is reloaded so that its delivery date and customer are available below.
        pnl.setPackingNote(pdPackingNote.loadInfoForErrorMessage(pnl.getPackingNote().getID()));

        // Pool items (value 1) also get their last distribution point restored.
        if (uniqueItem.getPoolItem() == 1) {
            pdUniqueItem.updateUniqueItemLastDistributionPoint(uniqueItem);
        }

        pdUniqueItem.updateUniqueItemPreviousState(uniqueItem);
        scanService.createNewTransactionWithStatusCancelled(uniqueItem, null);

        // decreaseCOG is true for customer-owned items whose product is charged wash-only for COG
        // on the note's date. It becomes false in the first argument of updateDeliveredQty.
        boolean decreaseCOG = uniqueItem.isCustomerOwned()
                && (pdProductListPerCustomer.isProductChargeWashOnlyForCog(pnl.getPackingNote().getDeliveryDate(),
                        pnl.getPackingNote().getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID()));

        int numberOfUpdatedDeliveryScans = restoreDeliveryScans(pnl.getPackingNote().getID(), uniqueItem);
        pdPackingNoteLine.updateDeliveredQty(!decreaseCOG, -numberOfUpdatedDeliveryScans, pnl.getID(), true);
    }

    /**
     * When setting COUNTWASHESAT starts with O, the wash count is always lowered by one; with I,
     * only when the previous stay is getStayID(1, 20). The count never goes below 0.
     */
    public void updateUniqueItemWashes(long uniqueItemID) throws ServerArchipelException {
        UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueItemID);

        char countWashesAt = AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "COUNTWASHESAT").charAt(0);
        long stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());

        if (countWashesAt == 'O' || (countWashesAt == 'I' && uniqueItem.getPrevStay().getID() == stayID)) {
            if (uniqueItem.getWashesTotal() > 0) {
                pdUniqueItem.updateUniqueItemWashesTotal(uniqueItem.getID(), uniqueItem.getWashesTotal() - 1);
            }
        }
    }


	// auto update of the PackingNoteLine for No Charge First Issue quantity
	public void updateNoChargeQuantitiesOnPackingNoteLine(long packingNoteID, long uniqueItemID, PackingNoteLine packingNoteLine) throws ServerArchipelException {
		// The product list entry is taken for today and the item.
		UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueItemID);
		ProductListPerCustomer productListPerCustomer = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(new Date(System.currentTimeMillis()), uniqueItem);
		DeliveryScan deliveryScan = pdDeliveryScan.getDeliveryScanForPackingNoteAndUniqueItem(packingNoteID, uniqueItemID);
		pdPackingNoteLine.load(packingNoteLine);
		// Charge-washes-only values 0, 1 and 3 count as wash-only for COG here.
		boolean chargWashesOnly = productListPerCustomer.getChargeWashesOnlyForCOG() == 0
				|| productListPerCustomer.getChargeWashesOnlyForCOG() == 1
				|| productListPerCustomer.getChargeWashesOnlyForCOG() == 3;
		Date pnDeliveryDate = pdPackingNote.getDeliveryDate(packingNoteID);
		boolean decreaseNoChargeSeason = !pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(pnDeliveryDate, productListPerCustomer.getCustomer()
				.getID(), productListPerCustomer.getProduct().getID(), productListPerCustomer.getSizeDefinition().getID(), productListPerCustomer.getFinishingMethod()
						.getID(), ABSUtil.getWeekNumber(pnDeliveryDate));
		// Without a delivery scan nothing changes, but the reloaded line is still stored.
		if (deliveryScan != null) {
			// A non-charged wash lowers the COG first-issue counter for wash-only COG items, else
			// the normal first-issue counter. A charged wash lowers the active-season counter when
			// the product has no active-season charged washings that week. Counters stop at 0.
			if (!deliveryScan.isChargeWashing()) {
				if (uniqueItem.isCustomerOwned() && chargWashesOnly) {
					if (packingNoteLine.getNoChargeFirstIssueCog() > 0) {
						packingNoteLine.setNoChargeFirstIssueCog(packingNoteLine.getNoChargeFirstIssueCog() - 1);
					}
				} else {
					if (packingNoteLine.getNoChargeFirstIssue() > 0) {
						packingNoteLine.setNoChargeFirstIssue(packingNoteLine.getNoChargeFirstIssue() - 1);
					}
				}
			} else {
				if (decreaseNoChargeSeason) {
					if (packingNoteLine.getNoChargeActiveSeason() > 0) {
						packingNoteLine.setNoChargeActiveSeason(packingNoteLine.getNoChargeActiveSeason() - 1);
					}
				}
			}
		}
		pdPackingNoteLine.store(packingNoteLine);
	}

	/**
	 * With a wearer employment for the scan, duplicates are removed and scans restored, and the
	 * restored count is returned. Without one, the scans are deleted and 1 is returned.
	 */
	public int restoreDeliveryScans(long packingNoteID, UniqueItem uniqueItem) throws ServerArchipelException {
		//Restoring delivery scans
		boolean existsWearerEmploymentForDeliveryScan = pdDeliveryScan.existsWearerEmploymentForDeliveryScan(uniqueItem.getID(), packingNoteID);
		int numberOfUpdatedDeliveryScans = 1;
		if (existsWearerEmploymentForDeliveryScan) {
			pdDeliveryScan.deleteDeliveryscanDuplicates(packingNoteID, uniqueItem.getID());
			numberOfUpdatedDeliveryScans = pdDeliveryScan.restoreAllForCancelPackingNote(packingNoteID, uniqueItem.getID());
		} else {
			pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueItem.getID(), packingNoteID);
		}
		return numberOfUpdatedDeliveryScans;
	}

	/**
	 * Generates delivery notes for a cleanroom batch, one row of delivery date and route at a
	 * time, then marks the batch completed when no row produced an error.
	 */
	public List<PackingNote> generateDeliveryNoteForCleanroomBatch(ProxyCallbackProgressListener proxyPL, long cleanroomBatchID, long cleanroomBatchNumber)
			throws ServerArchipelException {
		DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
		dnp.initialize(false, null);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		Status status = new Status(AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale()));

		TransportArticle ta = (TransportArticle) pdTransportArticle.getDefaultTransportArticle();
		// Employee -1 when the session user has no employee.
		long employeeID = getSession().getSysUserProfile().getEmployee() != null ? getSession().getSysUserProfile().getEmployee().getID() : -1;
		BatchJobContent dummyBatchJobContent = new BatchJobContent(-1);
		// return var
		ArrayList<PackingNote> deliveryNotes = new ArrayList<>();

		// If setting CRBDELIVERYNOTEPERBATCH cannot be read, it counts as 0.
		int crbDeliveryNotePerBatchSS = 0;
		try {
			crbDeliveryNotePerBatchSS = AppServer.getIntSettingValue("CRBDELIVERYNOTEPERBATCH");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			crbDeliveryNotePerBatchSS = 0;
		}

		List<DTOPackingNoteForCleanroomBatch> deliveryAndRoutesforCleanroomBatchList = pdCleanroomBatchCustomer.getDeliveryDateAndRouteForCleanroomBatch(cleanroomBatchID);
		// errors is shared across rows, so once any String error is in it, every later check fails
		// too. The batch is completed only when no such error was added.
		ArrayList errors = new ArrayList();
		boolean canCloseBatch = true;

		for (DTOPackingNoteForCleanroomBatch deliveryAndRouteForCleanroomBatch : deliveryAndRoutesforCleanroomBatchList) {

			long cleanroomBatchCustomerID = deliveryAndRouteForCleanroomBatch.getCleanroomBatchCustomer().getID();
			createPackingNoteForDeliveryDateAndRouteControl(proxyPL, cleanroomBatchID, cleanroomBatchNumber, dnp, status, ta, employeeID, dummyBatchJobContent, deliveryNotes,
					errors,
					deliveryAndRouteForCleanroomBatch, crbDeliveryNotePerBatchSS, scanProcedures, cleanroomBatchCustomerID);
			boolean generatedWithErrors = errors.stream().anyMatch(err -> err instanceof String);
			if (generatedWithErrors) {
				canCloseBatch = false;
			}
		}

		if (canCloseBatch) {
			List<Long> cleanroomBatchIDList = new ArrayList<>();
			cleanroomBatchIDList.add(Long.valueOf(cleanroomBatchID));
			pdCleanroomBatch.updateCleanroomBatchStatusToCompleted(cleanroomBatchIDList);
		}

		return deliveryNotes;
	}

	/**
	 * Creates notes for one cleanroom batch customer row, first from its delivery scans not yet on
	 * a note, then from its clean counts. proxyPL is used without a null check, so callers must
	 * pass one.
	 */
	private void createPackingNoteForDeliveryDateAndRouteControl(ProxyCallbackProgressListener proxyPL, long cleanroomBatchID, long cleanroomBatchNumber,
			DeliveryNoteProcessing dnp, Status status, TransportArticle ta, long employeeID, BatchJobContent dummyBatchJobContent, ArrayList<PackingNote> deliveryNotes,
			ArrayList errors, DTOPackingNoteForCleanroomBatch deliveryAndRouteForCleanroomBatch, int crbDeliveryNotePerBatchSS, ScanProcedures scanProcedures,
			long cleanroomBatchCustomerID) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSUtil.getLocale(getSession().getCurrentLanguage().getCode()));
		proxyPL.setMessage("\n" + res.getString("msgBusinessUnit") + ": " + getSession().getCurrentBusinessUnit().getDescription() + ", "
				+ res.getString("msgCleanRoomBatchNo") + ": " + cleanroomBatchNumber
				+ ", " + res.getString("msgCleanRoomBatchCustomerID") + ": " + cleanroomBatchCustomerID);

		// routeID stays -1 when the row has no route, and the route control is looked up with it
		// anyway.
		long routeID = -1;
		if (deliveryAndRouteForCleanroomBatch.getRouteForDeliveryDate() != null) {
			routeID = deliveryAndRouteForCleanroomBatch.getRouteForDeliveryDate().getID();
		}
		Date deliveryDate = deliveryAndRouteForCleanroomBatch.getDeliveryDate();

		ArrayList<DeliveryScan> deliveryScans = pdDeliveryScan.getAllDeliveryScansForBatchAndDistributionPoint(cleanroomBatchNumber,
				deliveryAndRouteForCleanroomBatch.getDistributionPointLink().getID(), cleanroomBatchCustomerID);
		if (deliveryScans != null && deliveryScans.size() > 0) {
			Iterator it = deliveryScans.iterator();
			proxyPL.setMessage(res.getString("msgNoDeliveryScansToProcess") + ": " + deliveryScans.size());
			while (it.hasNext()) {
				DeliveryScan ds = (DeliveryScan) it.next();
				// Scans already on a note are dropped. The others get a distribution point link
				// rebuilt with distribution point, department and customer numbers for note
				// generation.
				if (ds.getPackingNote() != null) {
					it.remove();
				} else {
					DistributionPoint dp = new DistributionPoint(ds.getDistributionPointLink().getID());
					pdDistributionPoint.load(dp);
					DistributionPointLink dpl = new DistributionPointLink(ds.getDistributionPointLink().getID());
					dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
					DepartmentLink depLink = new DepartmentLink(dp.getDepartment().getID());
					Department dept = new Department(depLink.getID());
					pdDepartment.loadInfo(dept);
					depLink.setDepartmentNumber(dept.getNumber());
					CustomerLink custLink = ds.getCustomerLink();
					Customer cust = new Customer(custLink.getID());
					pdCustomer.loadInfo(cust);
					custLink.setCustomerNumber(cust.getNumber());
					depLink.setCustomerLink(custLink);
					dpl.setDepartmentLink(depLink);
					ds.setDistributionPointLink(dpl);
				}
			}
		} else {
			proxyPL.setMessage(
					res.getString("msgNoDeliveryScans") + ", " + res.getString("msgDistributionPoint") + ": " + deliveryAndRouteForCleanroomBatch.getDistributionPointLink().getID());
		}

		RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(routeID, deliveryDate);

		PlantDepartment plantDepartment = getSession().getWorkstation().getPlantDepartment();
		long plantDepartmentID = plantDepartment.getID();
		long processBU = getSession().getCurrentBusinessUnit().getID();
		ArrayList<PackingNote> notes = dnp.processDeliveryScansToPN(deliveryScans, proxyPL, employeeID, deliveryDate, plantDepartment, rc, plantDepartmentID, dummyBatchJobContent, errors, false, false,
				processBU, -1, false, -1, false, 1,
				cleanroomBatchID, cleanroomBatchCustomerID, scanProcedures);

		// Lines of scan-based notes are flagged X, and each note is added to the result before
		// clean count lines are added to it.
		if (notes != null) {
			for (PackingNote pn : notes) {
				ArrayList<PackingNoteLine> packingNoteLines = pn.getAllPackingNoteLines();
				if (packingNoteLines == null) {
					packingNoteLines = new ArrayList<>();
				}
				packingNoteLines.forEach(pnl -> pnl.setDbFlag('X'));
				deliveryNotes.add(pn);

				createPackingNoteForLinesForCleanCounts(proxyPL, res, cleanroomBatchID, dnp, deliveryDate, pn, dummyBatchJobContent, cleanroomBatchCustomerID);
			}
		}
		List<DTOCleanCountsForPackingNote> cleanCountsForPackingNote = pdCleanCountDelivery
				.getCleanCountsForPackingNotes(deliveryAndRouteForCleanroomBatch.getDistributionPointLink().getID(), cleanroomBatchID, deliveryDate);
		for (DTOCleanCountsForPackingNote cleanCountToPack : cleanCountsForPackingNote) {
			PackingNote pn = null;
			PackingNote existingPN = null;
			// With setting 0, one note per distribution point, delivery point and date is allowed,
			// so an existing note is reused. Otherwise a new note is built for each clean count
			// entry.
			if (crbDeliveryNotePerBatchSS == 0) { // System setting: Only one delivery note per batch per delivery date/point
				existingPN = pdPackingNote.existsPackingNoteForDistributionPoint(cleanCountToPack.getDistributionPoint().getID(),
						cleanCountToPack.getDeliveryPoint().getID(), deliveryDate);
			}
			if (crbDeliveryNotePerBatchSS == 0 && existingPN != null) {
				pn = existingPN;
			} else {
				pn = dnp.createPackingNote(proxyPL, employeeID, deliveryDate, cleanCountToPack.getDistributionPoint().getRemarkOnDeliveryNote(),
						cleanCountToPack.getDistributionPoint().getRemarkOnPackingNote(), cleanCountToPack.getDistributionPoint().getID(),
						cleanCountToPack.getDistributionPoint().getDistributionPointNumber(), cleanCountToPack.getDepartment().getNumber(),
						cleanCountToPack.getCustomer().getNumber(), cleanCountToPack.getDeliveryPoint().getID(), plantDepartment, ta, cleanCountToPack.getCustomer().getID(), status,
						new Date(System.currentTimeMillis()),
						-1, false, -1);
			}

			proxyPL.setMessage(res.getString("msgCreate_delivery_notes"));
			String createUpdatePN = "";
			// An ID above 0 means a reused note. Otherwise the note is created here and its key
			// stored on it.
			if (pn.getID() > 0) {
				createUpdatePN = res.getString("msgUpdated_delivery_note");
			} else {
				pn.setID(pdPackingNote.create(pn));
				createUpdatePN = res.getString("msgCreated_delivery_note");
			}
			proxyPL.setMessage(createUpdatePN + " " +
					pn.getNoteNumber() + " " +
					res.getString("Customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " +
					res.getString("department") + " " +
					pn.getDistributionPoint().getDepartment().getNumber() + " " +
					res.getString("distribution_point") + " " +
					pn.getDistributionPoint().getDistributionPointNumber() + " " +
					res.getString("Delivery_date") + " " +
					new SimpleDateFormat("dd-MM-yyyy").format(pn.getDeliveryDate()) + ".");

			deliveryNotes.add(pn);
			createPackingNoteForLinesForCleanCounts(proxyPL, res, cleanroomBatchID, dnp, deliveryDate, pn, dummyBatchJobContent, cleanroomBatchCustomerID);

		}
		// Reports a count from a second scan query, which passes false as its last argument.
		if (deliveryScans != null && deliveryScans.size() > 0) {
			ArrayList<DeliveryScan> deliveryScansProcessed = pdDeliveryScan.getAllDeliveryScansForBatchAndDistributionPoint(cleanroomBatchNumber,
					deliveryAndRouteForCleanroomBatch.getDistributionPointLink().getID(), cleanroomBatchCustomerID, false);
			proxyPL.setMessage(res.getString("msgNoDeliveryScansProcessed") + ": " + deliveryScansProcessed.size());
		}
	}

	private void createPackingNoteForLinesForCleanCounts(ProxyCallbackProgressListener proxyPL, ABSResourceBundle res, long cleanroomBatchID, DeliveryNoteProcessing dnp, Date deliveryDate,
			PackingNote pn, BatchJobContent bjc, long cleanroomBatchCustomerID) throws ServerArchipelException {
		// Clean counts for the note's distribution point (-1 when missing), the batch and the date
		// become new lines (I) or changed lines (U).
		List<CleanCountDelivery> cleanCountDeliveryList = pdCleanCountDelivery.getCleanCountDeliveriesForCleanroomBatch(pn.getDistributionPoint() != null ? pn.getDistributionPoint().getID() : -1,
				cleanroomBatchID, deliveryDate);
		ArrayList<PackingNoteLine> newPackingNoteLines = dnp.createOrUpdatePackingNoteLinesForCCD(pn, cleanCountDeliveryList, bjc);
		if (newPackingNoteLines != null) {
			for (PackingNoteLine pnl : newPackingNoteLines) {
				if (pnl.getDbFlag() == 'I') {
					pn.addPackingNoteLine(pnl);
				} else if (pnl.getDbFlag() == 'U') {
					dnp.updatePNL(pn, pnl);
				}
			}
		}
		// Marks the note as a cleanroom batch note with origin 0, stores it, links the batch
		// customer row to it and sets the route control's packing status.
		pn.setCleanroomBatch(true);
		pn.setOrigin(0);
		pdPackingNote.store(pn);
		pdCleanroomBatchCustomer.updateColumn("CLEANROOMBATCHCUSTOMER", "CLEANROOMBATCHCUSTOMER_ID",
				cleanroomBatchCustomerID, "PACKINGNOTE_ID", pn.getID(), 1);
		updatePackingNoteStatusForRouteControl(pn);
		if (dnp.debugLevel == 6) {
			printPackingNoteLines(proxyPL, res, pn);
		}
	}

	/**
	 * Packing status 3 is written as a single column, only when the status differs.
	 */
	private void updatePackingNoteStatusForRouteControl(PackingNote pn) throws ServerArchipelException {
		RouteControl rc = pn.getRouteControl();
		if (rc != null) {
			if (rc.getPackingstatus() != 3) {
				rc.setPackingstatus(3);
				pdRouteControl.updateColumn("ROUTECONTROL", "ROUTECONTROL_ID", rc.getID(), "PACKINGSTATUS", rc.getPackingstatus(), 1);
			}
		}
	}

	/**
	 * Lines flagged X are skipped in the debug listing.
	 */
	private void printPackingNoteLines(ProxyCallbackProgressListener proxyPL, ABSResourceBundle res, PackingNote pn) {
		for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
			if (pnl.getDbFlag() != 'X') {
				proxyPL.setMessage(res.getString("PackingNoteLineID") + pnl.getID() + " " + res.getString("Product") + " " + pnl.getProduct().getCode()
						+ " " + res.getString("Size1") + " " + pnl.getSizeDefinition().getCode() + " " + res.getString("Finishing_Method") + " " + pnl.getFinishingMethod()
								.getCode()
						+ " " + res.getString("msgQuantity") + " " + pnl.getDeliveredAmount());
			}
		}
	}

	/**
	 * The box label usage setting is passed on to the lookup.
	 */
	public ArrayList<PackingNoteBoxQuantity> loadAllDeliveryBoxesForDeliveryNote(long packingNoteID, int boxNumber, SelectionCriteria conditions) throws ServerArchipelException {
		return pdPackingNoteBoxQuantity.loadAllDeliveryBoxesForDeliveryNote(packingNoteID, boxNumber, conditions, getSSBoxlabelsUsage());
	}

	private int getSSBoxlabelsUsage() throws ServerArchipelException {
		return AppServer.getIntSettingValue("BOXLABELSUSAGE");
	}

	/**
	 * Returns the next box label number for a note. With BOXLABELSUSAGE 1, the note counts as
	 * completed when delivered minus boxed quantities sum to 0 over its lines. Example: delivered
	 * 10 and 5, boxed 10 and 5 gives 0, so completed.
	 */
	public int getNextBoxLabelNumber(long packingNoteID) throws ServerArchipelException {
		boolean completed = false;
		// the note counts as completed once every delivered amount has been put in boxes
		if (getSSBoxlabelsUsage() == 1) {
			double totalBalance = 0.0;
			List<PackingNoteLine> pnlList = pdPackingNoteLine.loadAll(packingNoteID);
			for (PackingNoteLine pnl : pnlList) {
				double sum = pdPackingNoteBoxQuantity.getPackingNoteBoxQuantitySum(pnl.getID());
				double balance = pnl.getDeliveredAmount() - sum;
				totalBalance = totalBalance + balance;
			}
			if (totalBalance == 0.0) {
				completed = true;
			}
		}
		return pdPackingNoteBox.getNextBoxLabelNumber(packingNoteID, completed);
	}


    /**
     * Copies the stored pool no-charge quantities, normal and COG, onto each line. A null or empty
     * list does nothing.
     */
    public void loadNoChargeGDDeliveryForPool(List<PackingNoteLine> pnLines) throws ServerArchipelException {
        if (pnLines == null || pnLines.isEmpty())
            return;

        for (PackingNoteLine pnl : pnLines) {
            PackingNoteLine storedPNL = pdPackingNoteLine.getNoChargeGDDeliveryForPool(pnl.getID());
            pnl.setNoChargeGDDeliveryForPool(storedPNL.getNoChargeGDDeliveryForPool());
            pnl.setNoChargeGDDeliveryForPoolCOG(storedPNL.getNoChargeGDDeliveryForPoolCOG());
        }
    }

    /**
     * Tries three priority lookups in order and returns the first non-null result, else null.
     */
    public WorkstationPLCConfig getPLCConfigForWorkorder(long workstationID, long workorderID) throws ServerArchipelException {
        WorkstationPLCConfig workstationPLCConfig = null;

        workstationPLCConfig = pdWorkstationPLCConfig.getPLCConfigForWorkorderPrio1(workstationID, workorderID);

        if (workstationPLCConfig == null) {
            workstationPLCConfig = pdWorkstationPLCConfig.getPLCConfigForWorkorderPrio2(workstationID, workorderID);
        }
        if (workstationPLCConfig == null) {
            workstationPLCConfig = pdWorkstationPLCConfig.getPLCConfigForWorkorderPrio3(workstationID, workorderID);
        }

        return workstationPLCConfig;
    }

    /**
     * Distribution point -1 when the entry has none.
     */
    public boolean checkRentAmount(ProductListPerDistributionPoint plpd, Date deliveryDate) throws ServerArchipelException {
        return this.checkRentAmount(deliveryDate, plpd.getProduct().getTypeOfMerchandise(), plpd.getID(),
                plpd.getDistributionPoint() == null ? -1 : plpd.getDistributionPoint().getID(), plpd.getProduct().getID(),
                plpd.getSizeDefinition().getID(), plpd.getFinishingMethod().getID());
    }

    /**
     * Returns true when the rent amount is 0 or less and the product is type 1, or type 2 with
     * rental adjustment lines. Example: type 2 with 3 lines and rent 0 gives true; type 2 with no
     * lines gives false.
     */
    public boolean checkRentAmount(Date deliveryDate, int typeOfMerchandise, long plpdID, long distributionPointID, long productID,
                                   long sizeID, long finishingMethodID) throws ServerArchipelException {
        int rentAmountPLPD = getRentAmountPLPD(deliveryDate, plpdID, distributionPointID, productID, sizeID, finishingMethodID);
        return (typeOfMerchandise == 1 ||
                typeOfMerchandise == 2 && getRQALineCountPLPD(plpdID, distributionPointID, productID, sizeID, finishingMethodID) > 0
                ) && rentAmountPLPD <= 0;
    }

    /**
     * With a product list ID above 0, that row decides. Otherwise the amount is looked up by
     * distribution point and item keys.
     */
    public int getRentAmountPLPD(Date deliveryDate, long plpdID, long distributionPointID, long productID, long sizeID,
                                 long finishingMethodID) throws ServerArchipelException {
        int rentAmountPLPD = plpdID > 0 ? pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdID, deliveryDate) :
                pdRentalQuantityAdjustment.getRentAmountForProduct(distributionPointID, productID, sizeID, finishingMethodID, deliveryDate);
        return rentAmountPLPD;
    }

    /**
     * Same choice as getRentAmountPLPD, applied to the line count.
     */
    public int getRQALineCountPLPD(long plpdID, long distributionPointID, long productID, long sizeID, long finishingMethodID)
            throws ServerArchipelException {
        int rqaLineCountPLPD = plpdID > 0 ? pdRentalQuantityAdjustment.getLineCountPerPLPDP(plpdID) :
                pdRentalQuantityAdjustment.getLineCountPerPLPDP(distributionPointID, productID, sizeID, finishingMethodID);
        return rqaLineCountPLPD;
    }

    /**
     * Lists customers with exchange carts for the date, keeping one only when its first delivery
     * scheme's frequency and offset week make the selected date's year and month a delivery week.
     * The HashSet removes duplicates by DTO equality, so the result order is not defined.
     */
    public List<DTOCustomerPerExchangeCarts> getCustomersForDateExchangeCartDetails(SelectionCriteria sc, long exchangeCartAction, String dialogName)
            throws ServerArchipelException {
        Date selectedDate = null;
        SelectionCriteria.ConditionObject co = sc.getConditionForField("selectedDate");
        if (co != null) {
            selectedDate = (java.sql.Date) co.value;
        }
        List<DTOCustomerPerExchangeCarts> customersList = pdExchangeCart.getCustomersForDate(sc, exchangeCartAction, dialogName);
        Set<DTOCustomerPerExchangeCarts> customerSet = new HashSet<DTOCustomerPerExchangeCarts>();
        for (DTOCustomerPerExchangeCarts customerDto : customersList) {
            DeliveryScheme ds = (DeliveryScheme) customerDto.getCustomer().getAllDeliverySchemes().get(0);
            if (DeliverySchemeProcedures.isWeekDeliveryWeek(ABSUtil.getYearNumber(selectedDate), ABSUtil.getMonthNumber(selectedDate),
                    ds.getFrequency(), ds.getOffsetWeek())) {
                customerSet.add(customerDto);
            }
        }

        return new ArrayList<DTOCustomerPerExchangeCarts>(customerSet);
    }

    /**
     * Loads the delivery point and sets its GPS latitude and longitude from the address
     * coordinates.
     */
    public DeliveryPoint getDeliveryPointGeneralWithAddress(long deliveryPointID) throws ServerArchipelException {
        DeliveryPoint deliveryPoint = new DeliveryPoint(deliveryPointID);
        pdDeliveryPoint.load(deliveryPoint);
        Address address = pdDeliveryPoint.getDeliveryPointAddressCoordinates(deliveryPointID);
        deliveryPoint.setGpsLatitude(address.getLatitude());
        deliveryPoint.setGpsLongitude(address.getLongitude());
        return deliveryPoint;
    }

    /**
     * Returns the calculated weight plus a color comparing it with the clean return weight.
     * Deviation is (clean - calculated) / clean * 100; above WEIGHTDEVIATIONPERC in absolute value
     * gives RED, else GREEN. Example: clean 200 and calculated 190 give 5 percent, RED with
     * setting 4 and GREEN with 10. Setting 0 or clean weight 0 leaves the color empty.
     */
    public DTODouble getCalculatedWeight(long containerID) throws ServerArchipelException {
        double calculatedWeight = pdExchangeCartCycle.getCalculatedWeight(containerID);
        String color = "";
        double cleanReturnWeight = pdWeighingTicketLine.getCleanReturnWeight(containerID).getNumber2();
        double weightDeviationPercSS = AppServer.getFloatSettingValue("WEIGHTDEVIATIONPERC").floatValue();
        if (weightDeviationPercSS != 0 && cleanReturnWeight != 0) {
            double deviation = (cleanReturnWeight - calculatedWeight) / cleanReturnWeight * 100;
            if (Math.abs(deviation) > weightDeviationPercSS) {
                color = "RED";
            } else {
                color = "GREEN";
            }
        }

        return new DTODouble(-1, -1, calculatedWeight, color);
    }

    /**
     * Updates contents from the export first, then stores sortbatch, then removes the SORTBATCH
     * record of each batch in batches.
     */
    public void exportSortBatches_StandardInterface(ArrayList batches, SortBatch sortbatch, boolean alternatesorting) throws ServerArchipelException {
        pdSortBatchContents.updateSortbatchContentsFromExport(batches, sortbatch.getID(), alternatesorting);
        pdSortBatch.store(sortbatch);
        if (batches != null && batches.size() > 0) {
            Iterator it = batches.iterator();
            while (it.hasNext()) {
                SortBatch sb = (SortBatch) it.next();
                pdSortBatch.removeRecords("SORTBATCH", "SORTBATCH_ID", sb.getID());
            }
        }
    }

    /**
     * Builds unsaved route stops carrying stop number, customer and, when set, delivery point.
     */
    public ArrayList<RouteStop> fromStopListToRouteStopList(ArrayList<Stop> stopList) {
        ArrayList<RouteStop> routeStopList = new ArrayList();
        for (Stop stop : stopList) {
            RouteStop routeStop = new RouteStop();
            routeStop.setStopNumber(stop.getStopNumber());
            routeStop.setCustomer(stop.getCustomer());
            if (stop.getDeliveryPoint() != null) {
                routeStop.setDeliveryPoint(stop.getDeliveryPoint());
            }
            routeStopList.add(routeStop);
        }
        return routeStopList;
    }

    /**
     * Sends the message to the listener and to the log file when each is given. Write failures are
     * only logged.
     */
    public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {
        if (proxyPL != null) {
            proxyPL.setMessage(message);
        }
        if (fw != null) {
            try {
                addToLog(fw, message, 1);
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
            }
        }
    }

    /**
     * Also logs at info level when enabled. File errors are only logged.
     */
    private void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws IOException {
        if (logger.isInfoEnabled()) {
            logger.info(message);
        }
        try {
            fw.addMessageLinePlusNewLine(message, priority);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Returns the exchange cart for the container if one exists, else its replacement when the ID
     * is above 0, else null.
     */
    public PersistentObject getExchangeCartOrReplacement(long containerID) throws ServerArchipelException {
        if (pdExchangeCart.alreadyExistsExchangeCartForContainer(containerID)) {
            ExchangeCart exchangeCart = new ExchangeCart(containerID);
            pdExchangeCart.load(exchangeCart);
            return exchangeCart;
        } else {
            long exchangeCartReplacementID = pdExchangeCartReplacement.getExchangeCartReplacementID(containerID, -1);
            if (exchangeCartReplacementID > 0) {
                ExchangeCartReplacement exchangeCartReplacement = new ExchangeCartReplacement(exchangeCartReplacementID);
                pdExchangeCartReplacement.load(exchangeCartReplacement);
                return exchangeCartReplacement;
            }
        }
        return null;
    }

    /**
     * Loads the container. With module EXCHANGECARTS, it is flagged either as an exchange cart or
     * as a replacement.
     */
    public Container getContainer(long containerID) throws ServerArchipelException {
        Container container = (Container) genericLoad(containerID, Container.class);
        if (AppServer.getInstance().hasModule("EXCHANGECARTS")) {
            if (pdExchangeCart.alreadyExistsExchangeCartForContainer(containerID)) {
                container.setExchangeCart(true);
            } else {
                long exchangeCartReplacementID = pdExchangeCartReplacement.getExchangeCartReplacement(containerID, -1);
                if (exchangeCartReplacementID > 0) {
                    container.setExchangeCartReplacement(true);
                }
            }
        }
        return container;
    }

    /**
     * Loads info and maintenance details and adds the delivery note number.
     */
    public WeighingTicket getWeighingTicketExtraInfo(long wtID) throws ServerArchipelException {
        WeighingTicket wt = new WeighingTicket(wtID);
        pdWeighingTicket.loadInfo(wt);
        pdWeighingTicket.loadDetailsForMaintain(wt);
        wt.setDeliveryNoteNumber(pdWeighingTicket.getDeliveryNoteNumber(wt.getID()));
        return wt;
    }

    /**
     * Undoes an outscan from a DTO whose ID is the line ID and whose number is the note ID. The
     * customer note's matching line is lowered by 1 first. No-charge counters are updated while
     * the delivery scan still exists, before undoOutscan restores or deletes it.
     */
    public void undoOutscan(DTONumber packingNoteLine, Long uniqueItemID, long currentPackingNoteID,
                            boolean pnHasCustomerPNOrigin) throws ServerArchipelException {
        PackingNoteLine pnlLinkedToDeliveryScan = new PackingNoteLine(packingNoteLine.getID());
        pnlLinkedToDeliveryScan.setPackingNote(new PackingNote(packingNoteLine.getNumber()));

        pdPackingNoteLine.loadInfo(pnlLinkedToDeliveryScan);

        // When the current note is the customer note, its own line is adjusted. Otherwise the
        // parent customer note is looked up and adjusted only if one exists.
        if (pnHasCustomerPNOrigin) {
            updateDeliveredAmountForCustomerPackingNote(currentPackingNoteID, pnlLinkedToDeliveryScan, -1);
        } else {
            long parentPackingNoteID = pdPackingNote.getPNLinkedToCustomerPackingNote(packingNoteLine.getNumber());
            if (parentPackingNoteID > 0) {
                updateDeliveredAmountForCustomerPackingNote(parentPackingNoteID, pnlLinkedToDeliveryScan, -1);
            }
        }

        updateNoChargeQuantitiesOnPackingNoteLine(pnlLinkedToDeliveryScan.getPackingNote().getID(), uniqueItemID, pnlLinkedToDeliveryScan);

        undoOutscan(pnlLinkedToDeliveryScan, uniqueItemID);
        updateUniqueItemWashes(uniqueItemID);
    }

    /**
     * Adds addedQty to DELIVEREDAMOUNT of the line on currentPackingNoteID with the same product,
     * size and finishing method.
     */
    private void updateDeliveredAmountForCustomerPackingNote(long currentPackingNoteID, PackingNoteLine pnlLinkedToDeliveryScan,
                                                             int addedQty) throws ServerArchipelException {
        long parentPackingNoteLineID = pdPackingNoteLine.getPackingNoteLine(currentPackingNoteID, pnlLinkedToDeliveryScan.getProduct().getID(),
                pnlLinkedToDeliveryScan.getSizeDefinition().getID(), pnlLinkedToDeliveryScan.getFinishingMethod().getID());
        pdPackingNoteLine.updateByAddingToColumn("PACKINGNOTELINE", "PACKINGNOTELINE_ID", parentPackingNoteLineID, "DELIVEREDAMOUNT", addedQty);
    }

    /**
     * Fills a missing distribution point from the department's first active one before creating
     * the line. A department with none throws.
     */
    public void createWeighingTicketLine(WeighingTicketLine wtl) throws ServerArchipelException {
        if (wtl.getDistributionPoint() == null && wtl.getDepartment() != null) {
            try {
                long firstActiveDistrPointID = pdDistributionPoint.getFirstDistributionPointOfDepartment(wtl.getDepartment().getID(), true);
                wtl.setDistributionPoint(new DistributionPoint(firstActiveDistrPointID));
            } catch (ExhaustedResultSetException erse) {
                throw new ServerArchipelException(getResourceBundle().getString("There_are_no") + " " +
                        wtl.getDepartment().getNumber() + " !", "");
            }
        }
        pdWeighingTicketLine.create(wtl);
    }

    /**
     * Throws only when all of these hold: lines without rental adjustment are not allowed,
     * delivered minus COG is above 0, the product is type 1 or type 2 with adjustment lines, and
     * the entry has delayed even exchange and must be checked. It then also needs the line's
     * rental DTO to be 0 and the rent amount at rqaDateCheck to be 0. Example: delivered 5, COG 0,
     * type 1, DTO 0 and rent 0 throws.
     */
    public void checkForNegativeCircInventory(Date rqaDateCheck, boolean isAllowDNLinesWithoutRQA, PackingNoteLine pnl, 
            ProductListPerCustomer plpc, long plpdpID) throws ServerArchipelException {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", this.getSession().getLocale());
        if (!isAllowDNLinesWithoutRQA && pnl.getDeliveredAmount() - pnl.getDeliveredCogQty() > 0
            && (pnl.getProduct().getTypeOfMerchandise() == 1
                || (pnl.getProduct().getTypeOfMerchandise() == 2 
                    && 0 < pdRentalQuantityAdjustment.getLineCountPerPLPDP(plpdpID)) //check for line count RQA > 0
                    )
            && (plpc != null) && plpc.getDelayedEvenExchange() > 0 && plpc.shouldBeCheckedForAllowDelVarWithoutRQA()) {
            if (pnl.getDtoRQA() != null && pnl.getDtoRQA().getNumber() == 0) {
                int sumRQAAfterProcessing = deliveryService.getRentAmountPerPLPDip(pnl.getPackingNote().getDistributionPoint().getID(),
                        pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), rqaDateCheck);
                if (sumRQAAfterProcessing == 0) {
                    String msg = " " + res.getString("msgErrDVWithoutRQA") + " " + res.getString("msgProductCode") + " "  
                            + pnl.getProduct().getCode() + ", " + res.getString("msgSizeCode") + " " + pnl.getSizeDefinition().getCode() + ", "
                            + res.getString("msgFinMethod") + " " + pnl.getFinishingMethod().getCode();
                    throw new ServerArchipelException(msg);
                }
            }
        }
    }

    /**
     * Moved-in stops for a customer on a delivery date.
     */
    public ArrayList<Stop> getMovedInStopsForCustomerAndDate(long customerID, Date deliveryDate) throws ServerArchipelException {
        return pdStop.getAllMoveInStops(customerID, deliveryDate);
    }

    /**
     * Route control date for the given moved stop, looked up by the stop's ID.
     */
    public Date getRouteControlDateFromMovedStop(Stop st) throws ServerArchipelException {
    	return pdRouteControl.getRouteControlDateFromMovedStop(st.getID());
    }

    /**
     * Finds the route stop with route 0 for the note's date, customer, delivery point and plant,
     * sets the route, and fills the stop without creating one when a route control exists for that
     * date. Exceptions are handled, and the method returns the route control found so far,
     * possibly null.
     */
    public RouteControl calculateRouteOnPackingNote(PackingNote pn) throws ServerArchipelException {
        RouteStop routeStop = null;
        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        RouteControl rc = null;
        try {
                routeStop = deliverySchemesProcedures.getRouteStopForCustomer(
                                                                                                                                pn.getDeliveryDate(),
                                                                                                                                pn.getCustomer().getID(),
                                                                                                                                pn.getDeliveryPoint().getID(),
                                                                                                                                pn.getProcessBU().getPlant(),
                                                                                                                                0);
                if (routeStop != null) {
                        pn.setRoute(routeStop.getRoute());
                        rc = pdRouteControl.getRouteControlForRouteAndDate(pn.getRoute().getID(), pn.getDeliveryDate());
                        if (rc != null) {
                            determineAndFillStop(null, pn, rc, false); 
                        }       
                }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "", "", false, true);
        }
        return rc;
                                        
    }                           

    /**
     * Action 1 lists packing note references, action 2 consignment note references, and any other
     * action returns an empty list.
     */
    public List<String> getPnReferencesForCN(long customerID, long deliveryDate, int printCNAction) throws ServerArchipelException {
        Date dnDeliveryDate = ABSUtil.fromLongToDate(deliveryDate);
        if (printCNAction == 1) {
            return pdPackingNote.getPNReferenceListForCustomerAndDate(customerID, dnDeliveryDate);
        } else if (printCNAction == 2) {
            return pdPackingNote.getCNReferenceListForCustomerAndDate(customerID, dnDeliveryDate);
        }
        return new ArrayList<String>();
    }

}
