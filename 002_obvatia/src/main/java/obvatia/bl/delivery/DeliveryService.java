package obvatia.bl.delivery;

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

/**
 * Service: Deliveries
 */
@SuppressWarnings("deprecation")
@Service 
public class DeliveryService extends GenericService {
	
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
	
	public void determineAndFillStop(ProxyCallbackProgressListener proxyPL, PersistentObject po, RouteControl rc, boolean createStopIfMissing) throws ServerArchipelException{
		determineAndFillStop(proxyPL, po, rc, createStopIfMissing, null);
	}
	public void determineAndFillStop(ProxyCallbackProgressListener proxyPL, PersistentObject po, RouteControl rc, boolean createStopIfMissing, RouteStop routeStop) throws ServerArchipelException{
		Stop stop = determineStop(proxyPL, po, rc, createStopIfMissing, routeStop);	// Ophalen stop
		fillRouteAndStopInfo(proxyPL, po, rc, stop);									// Route en stop gegevens toekennen aan het object die naar stop verwijst
	}
	public Stop determineStop(ProxyCallbackProgressListener proxyPL, PersistentObject po, RouteControl rc, boolean createStopIfMissing) throws ServerArchipelException {
		return determineStop(proxyPL, po, rc, createStopIfMissing, null);
	}
	/**
	 * Resolves the stop for a PackingNote or ClientDeliveryNote; any other non-null type yields
	 * null. A null po leaves customer null, so customer.getID() below throws; callers must pass
	 * one of the two note types.
	 */
	public Stop determineStop(ProxyCallbackProgressListener proxyPL, PersistentObject po, RouteControl rc, boolean createStopIfMissing, RouteStop routeStop) throws ServerArchipelException {
		ArrayList allStops = null;
		RouteStop rs = null;
		RouteStop rs2 = null;
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		BusinessUnit	processBU = null;
		Customer		customer = null;
		DeliveryPoint	deliveryPoint = null;
		Date			deliveryDate = null;

		// Verzamel informatie
		if (po != null) {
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
            // With the INTERNALCALC module and a process BU linked to a plant, the route stop
            // lookup is narrowed to that plant; otherwise the plant is not passed. A delivery
            // point of -1 means none.
            if(AppServer.getInstance().hasModule("INTERNALCALC") && processBU != null && processBU.getPlant() != null) {
                rs = deliverySchemeProcedures.getRouteStopForCustomer(deliveryDate, customer.getID(), (deliveryPoint != null ? deliveryPoint.getID() : -1), processBU.getPlant(), rc.getRoute().getID());
            }
            else {
                rs = deliverySchemeProcedures.getRouteStopForCustomer(deliveryDate, customer.getID(), (deliveryPoint != null ? deliveryPoint.getID() : -1), rc.getRoute().getID());
            }
		}
		else {
			// A route stop passed by the caller skips the lookup entirely and is used as is.
			rs = routeStop;
		}
		// Zoeken naar stops die te koppelen zijn aan de packing notes
		allStops = pdStop.getStopsPerRouteStop(rs == null ? -1 : rs.getID(), rc.getID(), customer.getID(), deliveryPoint == null ? -1 : deliveryPoint.getID());
		// Fallback when no stop matches: the scheme is queried again with delivery point -2, which
		// yields the route stop a customer was moved to, and stops for that route stop are
		// fetched.
		if (allStops == null || allStops.size() == 0) {
			rs2 = deliverySchemeProcedures.getRouteStopForCustomer(deliveryDate, customer.getID(), -2, rc.getRoute().getID());
			allStops = pdStop.getStopsPerRouteStop(rs2 == null ? -1 : rs2.getID(), rc.getID(), customer.getID(), deliveryPoint == null ? -1 : deliveryPoint.getID());	// Ophalen stop ahv verplaatste routestop
            // Only when no moved route stop exists either, any normal or moved-in stop of this
            // route control for the customer and delivery point is accepted.
            if(rs2 == null && (allStops == null || allStops.size() == 0)) {
                allStops = pdStop.getNormalOrMovedInStopsPerRouteControl(rc.getID(), customer.getID(), deliveryPoint == null ? -1 : deliveryPoint.getID());	// Ophalen stop wanneer er geen originele routestop was
            }
		}
				
		Stop stop = null;
		
		// Wanneer de route tot een andere plant behoort dan de process-BU, geen nieuwe stop aanmaken op deze route
		long routePlantID = -1;
		try {
			routePlantID = HelperService.getIDByCode("ROUTE", "ROUTE_ID", "PLANT_ID", rc.getRoute().getID());
		} catch (Exception e) {
			routePlantID = -1;
		}
		// A stop is never created on a route owned by a different plant than the process BU;
		// existing stops found above are still used.
		if (routePlantID != -1 && processBU != null && processBU.getPlant() != null && routePlantID != processBU.getPlant().getID()) {
			createStopIfMissing = false;
		}	
		
		if (allStops == null || allStops.size() == 0) {
			// A new stop needs a route stop to copy its delivery point, contact, type, fee and
			// instructions from; without rs nothing is created.
			if (createStopIfMissing == true && rs != null) {
				stop = new Stop();
				stop.setRouteControl(rc);
				stop.setRouteStop(rs);
				stop.setCustomer(customer);
				// Stop number stays 0 unless the route stop's number is still free on this route
				// control, so two stops on one route control never share a number.
				stop.setStopNumber(0);
				stop.setDeliveryPoint(rs.getDeliveryPoint());
				stop.setContactPerson(rs.getContactPerson());
				stop.setStopType(rs.getStopType());
				stop.setDeliveryFee(rs.getDeliveryFee());
				stop.setRouteListInstructions(rs.getRoutListInstructions());
				
				// Dubbele stopnummer opvangen
				try {
					// Finding a row means the number is taken; only the
					// ExhaustedResultSetException (no row) path assigns the route stop's number.
					HelperService.getIDByCode("STOP", "STOP_ID", "ROUTECONTROL_ID", rc.getID(), "STOPNUMBER", rs.getStopNumber());
				}
				catch (ExhaustedResultSetException e) {
					stop.setStopNumber(rs.getStopNumber());
				}
				// Stored at once so the returned stop carries a real database ID.
				stop.setID(pdStop.create(stop, false)); 
			}
		} else {
			// Several candidate stops can match; the one first under Stop.MyStopComparator is
			// taken.
			Collections.sort(allStops, new Stop.MyStopComparator());
			stop = (Stop)allStops.get(0);
		}
		// When no stop exists or may be created but a route stop is known, a placeholder with ID
		// -1 carries only the stop number; fillRouteAndStopInfo treats ID -1 specially.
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
		ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSUtil.getLocale(getSession().getCurrentLanguage().getCode()));
		Stop	newStop = null; 				// De stop zoals bepaald
		int		newStopNumber = 0;				// De stopnumber zoals bepaald
		// Bepalen info te tonen in het gegenereerd document ahv de effectieve stop
		RouteControl	newRouteControl = null;
		Route			newRoute = null;
		
		// Only stops with a database ID are loaded; ID 0 or other negatives besides -1 leave the
		// object untouched.
		if (stop.getID() > 0) {
			pdStop.load(stop);	// Laad stop
			// Linking a PackingNote clears the stop's services flag, and the change is stored
			// right away.
			if ((po instanceof PackingNote) && (stop.getServices() == 1)) {
				stop.setServices(0);
				pdStop.store(stop);
			}
			// Op basis van de status van de stop wordt de bijhorende stop, stopnumber, route en routecontrol ingesteld
			switch(stop.getStatus()) {
			case 0:
			case 3:
			case 4:
				newStop = stop;
				newStopNumber = stop.getStopNumber();
				// Bepalen info te tonen in het gegenereerd document ahv de effectieve stop
				newRoute = rc.getRoute();
				newRouteControl = rc;
				break;
			// A cancelled stop clears stop, number, route and route control on the note and
			// reports it to the listener if there is one.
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
			// A moved stop is replaced by its target; the target's route control is loaded first
			// so its route can be read. An unlisted status leaves all four values null.
			case 2:
				// Als stop verplaatst is, moet de stop zelf met info aangevuld worden waar het effectief naar verwijst
				newRouteControl = stop.getMoveToStop().getRouteControl();
				newStop = stop.getMoveToStop();
				newStopNumber = stop.getMoveToStop().getStopNumber();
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
			// The ID -1 placeholder sets only the stop number, and newStopNumber is still 0 here,
			// so the note gets stop number 0 rather than the placeholder's number.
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
		
		// Generates delivery notes directly during a delivery scan. Returns false only when no
		// notes could be generated and the scan was flagged as out-scanned without delivery and
		// committed; all other paths return true.
		long tom = -1;
		ArrayList errors = new ArrayList();
	    try {
	    	// The scanned product must have a product row; if not, ExhaustedResultSetException is
	    	// thrown before generation and the scan is flagged as undelivered.
	    	tom = HelperService.getIDByCode("product", "typeofmerchandise", 1, new String[] {"product_id"}, new Object[] {ds.getProductLink().getID()});
		    // Plant department -1 means all plant departments, chosen when the workstation's
		    // DelNoteAllPlantDepartments is 1.
		    errors = dnp.generateDeliveryNotesFromDeliveryScans(null, -1l, routeControls, customers, departments, distributionPoints, param_date, (getSession().getWorkstation().getDelNoteAllPlantDepartments() == 1?-1:getSession().getWorkstation().getPlantDepartment().getID()), null, false, -1, -1, -1, null, 1, finalize.booleanValue(), 0, null, null, -1, null, 1 , null);
		} catch (ExhaustedResultSetException erse) {
			// A null scan skips flagging and falls through to return true.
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
	    	// Collected generation errors are written to the log one per line before the exception
	    	// itself is handled.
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
	
	public int getRentAmountPerPLPDip(long dipID, long productID, long sizeDefinitionID, long finishingMethodID,  Date checkRQADate) throws ServerArchipelException {
		// 0 is kept when no product list line exists for this distribution point, product, size
		// and finishing combination; the lookup error is swallowed and the rent amount is still
		// queried with ID 0.
		long plpdpID = 0;
		try {
			plpdpID = ABSUtil.toLong(HelperService.getObjectByCode("PRODUCTLISTPERDISTRIBPOINT", "PRODUCTLISTPERDISTRIBPOINT_ID", 2, new String[]{"DISTRIBUTIONPOINT_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID"}, new Long[]{dipID, productID, sizeDefinitionID, finishingMethodID}), 0L);
		} catch (ServerArchipelException e) {
		}
		return pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdpID, checkRQADate);
	}
	
	/**
	 * Returns the generated delivery notes, or null when any exception occurred; the error is then
	 * also sent to the progress listener.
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
	    		int origin = ((BigDecimal)HelperService.getObjectByCode("workorder", "origin", 1, new String[]{"workorder_id"}, new Object[]{workOrder.getID()})).intValue(); 
	    		workOrder.setOrigin(origin);
	    	}
	    	// Origins 6 and 7 are handled as sales orders, using the order's sales order number.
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
			// Ends the progress process on every path, including early returns and errors,
			// whenever a progress object was given.
			if (progress != null) {
				proxyPL.endProcess(getSession());
			}
	    }
	}
}
