/*
 * Generates sample invoices for a route control, one customer run per visited route stop.
 * doGenerate locks the route control and fetches its route stops through collect. It keeps the
 * stops that match the customer range, chain or master account set in the direct invoice
 * parameters, and passes each one to processRouteStop through self(this). Each stop locks its
 * customer, is skipped when a real or sample invoice already exists, and then goes to a
 * customer-level generator that shares this instance's global parameters and invoice entities. The
 * route control's driving date becomes the invoice date and is copied into the shared parameters
 * before each customer run.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
import obvatia.bl.plant.PlantService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each getBean call its own instance, which matters because invoiceDate and
 * routeList hold per-run state.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorSampleDirectUS extends AbstractInvoiceGenerator<RouteControl>{

	
	/**
	 * Set from the route control's driving date in doGenerate and read in processStop, so it is
	 * only valid after doGenerate has started.
	 */
	private Date invoiceDate;
	private boolean invoices = true;
	/**
	 * Copied from the direct parameters in initializeFixedData; when true, a route control without
	 * stops is marked as route list printed.
	 */
	private boolean routeList;
	
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(RouteControl t) throws ServerArchipelException {
		List<RouteStop> routeStops;
		try {
			// NOWAIT makes a busy route control fail at once with ResourceBusyException, caught
			// below, instead of blocking.
			pdRouteControl.lockAndGetUpdateInfo(t, "NOWAIT");
			invoiceDate = t.getDrivingDate();
			routeStops = (List<RouteStop>) getInitialGlobalCollection(t, GlobalCollection.ROUTESTOP, invoiceParametersForGlobalUseDTO);
			ArrayList<RouteStop> neededRouteStops = filterRouteStops((ArrayList<RouteStop>)routeStops); //FILTER the routeStops based on the given filter criteria
			if (!checkRouteStops(neededRouteStops, t)) {
			    return null; // return if no routeStops in list
			}
			// Scales the progress total by the stop count, e.g. 1 unit per bar and 12 stops gives
			// 12 units, matching one increment per stop.
			setNoOfUnitsBar(neededRouteStops.size() * getNoOfUnitsBar());
			for (RouteStop routeStop: neededRouteStops) {
				try {
					// Calling through self(this) rather than directly lets annotations on
					// processRouteStop take effect through the bean proxy.
					self(this).processRouteStop(routeStop, t);	
					// Reached only when the stop succeeds, so failed stops leave the bar short of
					// its total.
					incrementProgressBar(); // one progress step per route stop
				} catch (ResourceBusyException rb) {
					writeErrorLOG("	Error Invoice Generation Process was already started.");
				} catch (ServerArchipelException ex) {
					writeErrorLOG(ex.getMessage());
				}	
			}
		} catch (ResourceBusyException rb) {
			writeErrorLOG("	Error Invoice Generation Process was already started.");			
		}
		// Every path returns null, including the early return for an empty stop list.
		return null;
	}
	
	@Override
	protected void lockSequences() throws ServerArchipelException {
		// Locks the consignment sequence of the session's business unit.
		PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
	}
	
	/**
	 * Order matters: the customer is locked before the duplicate check, so two runs cannot both
	 * pass the check for the same customer.
	 */
	public void processRouteStop(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException {
		pdCustomer.lockAndGetUpdateInfo(routeStop.getCustomer());	
		
		if (checkIfExistAlreadyAnInvoiceForTheSameRoute(routeStop, routeControl)) {
			return;
		}
		
		// A new Stop is keyed by the route stop's system user ID and then filled from storage by
		// loadInfo.
		Stop stop = new Stop(routeStop.getSystemUserID());
		pdStop.loadInfo(stop);	
		
		stop.setRouteControl(routeControl);
		stop.setCustomer(routeStop.getCustomer());		
				
		// The route is set on the route stop here because processStop copies it from there into
		// the customer parameters.
		routeStop.setRoute(routeControl.getRoute());
		
		if (!validateStopStatus(stop, routeStop)) {
			return; // invalid stop status 
		}		
		processStop(routeStop, stop);
	}
	
	private void processStop(RouteStop routeStop, Stop stop) throws ServerArchipelException {
		// The bean is fetched anew on every stop and given this instance as its parent.
		AbstractCustomerInvoiceGenerator<RouteStop> cig = Main.getBean(CustomerInvoiceGeneratorRouteControlUS.class);
		cig.setParentAbstractInvoiceGenerator(this);
		//setParams
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(routeStop.getCustomer());
		custParams.setStop(stop);
		custParams.setRouteStop(routeStop);		
		custParams.setRouteControl(stop.getRouteControl());
		custParams.setRoute(routeStop.getRoute());
		// the route control's invoices are the session's business unit's, as its collections are
		custParams.setInvoiceBU(session.getCurrentBusinessUnit());
		// Marks the customer run as a sample invoice, which the second check in
		// checkIfExistAlreadyAnInvoiceForTheSameRoute looks for on later runs.
		custParams.setSampleInvoice(true);
		
		// The shared global parameters receive the invoice date before each call, so every
		// customer run uses the driving date of the current route control.
		invoiceParametersForGlobalUseDTO.setInvoiceDate(invoiceDate);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		cig.doGenerate(routeStop, invoiceEntities, custParams);
	}
	
	/**
	 * Returns true if the customer already has an invoice for this route control
	 * or a sample invoice for its original driving date.
	 * @param routeStop
	 * @param routeControl
	 * @return
	 * @throws ServerArchipelException
	 */
	private boolean checkIfExistAlreadyAnInvoiceForTheSameRoute(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException {
		// Both checks write the stop's process line before the warning, so each skip appears in
		// the log under its stop and customer.
		if (pdInvoiceHeader.existsGeneratedInvoice(routeStop.getCustomer().getID(), session.getCurrentBusinessUnit().getID(), routeControl.getID())) {
			writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
			writeWarningLOG("		Customer "+ routeStop.getCustomer().getNumber() +": Invoice is already generated");	
			return true;
		} if (pdInvoiceHeader.existsGeneratedSampleInvoice(routeStop.getCustomer().getID(), session.getCurrentBusinessUnit().getID(), routeControl.getOriginalDrivingDate())) {
			writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
			writeWarningLOG("		Customer "+ routeStop.getCustomer().getNumber() +": Sample invoice is already generated");	
			return true;
		}  
		return false;
	}
	
	/**
	 * Treats a null and an empty list alike and logs that no customer was visited.
	 */
	private boolean checkRouteStops(List<RouteStop> routeStops, RouteControl routeControl) throws ServerArchipelException {
		if ((routeStops == null) || routeStops.isEmpty()) {
			writeProcessLOG("	No Customer visited on the date !");
			if (routeList) {
				routeControl.setRouteListPrinted(true);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * With settlement active and delivery notes not in full use, packing status 2, 3 or 4 passes;
	 * otherwise only 4 passes.
	 */
	protected boolean validateRouteControlPackingStatus(RouteControl routeControl) throws ServerArchipelException {
		if (getInvoiceSettingAndModulesReader().isSettlementActive()
			&& !getInvoiceSettingAndModulesReader().isFullUseDeliveryNote())	{
			if (routeControl.getPackingstatus() != 2
					&& routeControl.getPackingstatus() != 3
					&& routeControl.getPackingstatus() != 4) {
					writeProcessLOG("	Put up documents are neither printed nor in progress !");
					return false;
				}
		} else {
			if (routeControl.getPackingstatus() != 4) {
				writeProcessLOG("	Put up documents are not completed !");
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected boolean validateParameters(RouteControl routeControl) throws ServerArchipelException {
		// Rejects a route control whose invoices already belong to another business unit.
		if (invoices && !pdRouteControl.canInvoiceForBU(routeControl.getID(), session.getCurrentBusinessUnit().getID())) {
			writeProcessLOG("Route Control has already Invoices of another Business Unit connected !");
			return false;
		}
		// Status 3 blocks the route control as already invoiced.
		if (routeControl.getInvoicesGenStatus() == 3) {
			writeProcessLOG("	Invoices are already generated !");
			return false;
		}

		// The packing status is checked only when the PACKINGNOTEOBLIGATED system setting is on.
		boolean packingNoteObligated = getBooleanSystemSetting("PACKINGNOTEOBLIGATED");
		if (packingNoteObligated) {
			if (!validateRouteControlPackingStatus(routeControl)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected void initializeFixedData(List<RouteControl> routeControl, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		// Reads the field rather than param, so the global DTO must already be an
		// InvoiceParametersForDirectDTO here.
		this.routeList = ((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isRoutelist();
	}
		
	@Override
	protected void initializeFixedDataPersistentObjectDependent(RouteControl routeControl) throws ServerArchipelException {
		// Fails the route control early if no invoice line types were loaded into the invoice
		// entities.
		if (invoiceEntities.getInvoiceLineTypes() == null) {
			throw new ServerArchipelException("InvoiceLineTypes not defined!");
		}
		pdRouteControl.loadInfo(routeControl);
		pdRoute.loadInfo(routeControl.getRoute());
		writeProcessLOG("Process Route Control for Route "  + routeControl.getRoute().getRouteNumber() + ", Date " + ABSUtil.getDefaultDateFormat().format(routeControl.getDrivingDate()));
	}
	
	@Override
	protected List<?> collect(RouteControl obj, GlobalCollection name,
			InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		switch (name) {
		
		case ROUTESTOP:{
			// Stops are selected by the original driving date, the session's business unit and the
			// direct invoice frequency; sort type 1 passes true as the last argument.
			return pdRouteStop.getRouteStopsAtCustomersToInvoice(obj, obj.getOriginalDrivingDate(),
					session.getCurrentBusinessUnit(), 
					this.invoiceEntities.getDirectInvoiceFrequency(),
					((InvoiceParametersForDirectDTO)param).getSorttype() == 1
				);
		}
		
		// Only ROUTESTOP is supported; any other collection name throws.
		default:
			throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
		}
	}

	@Override
	protected void endOperations(List<RouteControl> inputParams)
			throws ServerArchipelException {
	}

	@Override
	public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO2) throws ServerArchipelException {
		// Returns false, stopping the run, when there are no input route controls.
		if (inputPersistentObjects == null || inputPersistentObjects.isEmpty()) {
			writeErrorLOG("No route control without real invoices found !");
			return false;
		}
		return true;
	}

	@Override
	public void doUpdateStatusOfPersistentObject(RouteControl obj) throws ServerArchipelException {
		
	}

	private ArrayList<RouteStop> filterRouteStops(ArrayList<RouteStop> allRouteStops) {
		InvoiceParametersForDirectDTO param  = (InvoiceParametersForDirectDTO)this.invoiceParametersForGlobalUseDTO;
		// Each filter starts from the full list, so a later filter replaces an earlier result:
		// with both a chain and a master account set, only the master account filter decides.
		ArrayList<RouteStop> neededRouteStops = allRouteStops;
		
		// The customer range applies only when both bounds are above zero.
		if (param.getMinCustomerNo() > 0 && param.getMaxCustomerNo() > 0) {
			neededRouteStops = filterRouteStopsByCustomer(allRouteStops);
		} 
		if (param.getChainID() > 0) {
			neededRouteStops = filterRouteStopsByChain(allRouteStops);
		}
		if (param.getMasterAccountID() > 0) {
			neededRouteStops = filterRouteStopsByMasterAccount(allRouteStops);
		}
		return neededRouteStops;
	}
	
	private ArrayList<RouteStop> filterRouteStopsByCustomer(ArrayList<RouteStop> allRouteStops) {
		InvoiceParametersForDirectDTO param  = (InvoiceParametersForDirectDTO)this.invoiceParametersForGlobalUseDTO;
		ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();
		
		for (RouteStop rs : allRouteStops) {
			// Bounds are inclusive: with min 100 and max 200, customers 100, 150 and 200 are kept
			// and 201 is dropped.
			if (rs.getCustomer().getNumber() >= param.getMinCustomerNo() && rs.getCustomer().getNumber() <= param.getMaxCustomerNo()) {
				neededRouteStops.add(rs);
			}
		}
		return neededRouteStops;
	}
		
	private ArrayList<RouteStop> filterRouteStopsByChain(ArrayList<RouteStop> allRouteStops) {
		InvoiceParametersForDirectDTO param  = (InvoiceParametersForDirectDTO)this.invoiceParametersForGlobalUseDTO;
		ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();
				
		for (RouteStop rs : allRouteStops) {
			// Customers without a chain never match.
			if (rs.getCustomer().getChain() != null &&  rs.getCustomer().getChain().getID() == param.getChainID()) {
				neededRouteStops.add(rs);
			}
		}
		return neededRouteStops;
	}
	
	private ArrayList<RouteStop> filterRouteStopsByMasterAccount(ArrayList<RouteStop> allRouteStops) {
		InvoiceParametersForDirectDTO param  = (InvoiceParametersForDirectDTO)this.invoiceParametersForGlobalUseDTO;
		ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();
				
		for (RouteStop rs : allRouteStops) {
			// Customers without a master account never match.
			if (rs.getCustomer().getMasterAccount() != null &&  rs.getCustomer().getMasterAccount().getID() == param.getMasterAccountID()) {
				neededRouteStops.add(rs);
			}
		}
		return neededRouteStops;
	}
	
}
