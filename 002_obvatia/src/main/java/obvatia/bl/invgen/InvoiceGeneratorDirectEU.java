/*
 * Generates invoices for the stops of a route control on its driving date, one stop at a time.
 * doGenerate loads the route control, collects its route stops and passes each to
 * processRouteStop, then marks the route control with status 3 whether or not the run succeeded.
 * processRouteStop picks one of two paths per stop: a periodical all-services invoice built under
 * a nested session for the customer's invoicing business unit, or a route-control invoice for each
 * of the customer's invoice business units. initializeFixedData must run before the stops so the
 * extra loggers exist, and endOperations reports the totals and optionally exports soil tickets.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlEU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomerLockerManagement;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorDirectEU extends AbstractInvoiceGenerator<RouteControl> {
	
	/**
	 * Driving date of the route control being processed, set in doGenerate and used as the invoice
	 * date and cut-off date for every stop of that route control.
	 */
	private Date invoiceDate;
	/**
	 * Maps an invoicing BusinessUnit to the dummy Session created for it, so each business unit
	 * gets one session per route control; reset to null at the start of each route control and
	 * created lazily in generateDirectAllServices.
	 */
	private HashMap sessionPerInvoicingBU ;
	
	/**
	 * Runs in its own committed transaction. Each stop goes through self(this).processRouteStop,
	 * whose annotation asks for a separate committed transaction per stop. The finally block
	 * stores the status even when a stop throws or no stops were found, and the method returns the
	 * inherited invoicesGenerated list.
	 */
	@Override
	@AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(RouteControl routeControl) throws ServerArchipelException {
	
		try {
		
			writeProcessLOG(
					res.getString("Process_Route_Control") +
					routeControl.getRoute().getRouteNumber() + 
					res.getString("_Date")+ 
					ABSUtil.getDefaultDateFormat().format(routeControl.getDrivingDate())
			);

			
			pdRouteControl.loadInfo(routeControl);

			invoiceDate = routeControl.getDrivingDate();
			
			// ROUTESTOP is served by collect below, which asks the data layer for the stops at
			// customers to invoice.
			List<RouteStop> routeStops= (List<RouteStop>) getInitialGlobalCollection(routeControl,GlobalCollection.ROUTESTOP, invoiceParametersForGlobalUseDTO);
			
			if(checkRouteStops(routeStops)) {
			
				setNoOfSubunitsBar(routeStops.size());
				sessionPerInvoicingBU = null;
				for(RouteStop routeStop:routeStops) {
					self(this).processRouteStop(routeStop,routeControl);
					
					incrementProgressSubBar();
				}
				
				incrementProgressBar();
				
			} else {
				
				return null;
			}
		
		} finally {
			
			writeProcessLOG("\tSet Route Control Invoice Generation Status completed");
			
			self(this).doUpdateStatusOfPersistentObject(routeControl);
		}
		
		return invoicesGenerated;
	}

	/**
	 * Never returns false: a null or empty list throws InvoiceGenerationException with a
	 * no-customer message, so the else branch in doGenerate is not reached through this check.
	 */
	private boolean checkRouteStops(List<RouteStop> routeStops) {
		
		if(routeStops==null || routeStops.isEmpty()) {

			throw new InvoiceGenerationException(invoiceLog,String.valueOf("\t"+res.getString("No_Customer_found_")));
		}
		
		return true;
	}
	
	/**
	 * SEQ_INVOICE is the sequence that will be locked
	 */
	@Override
	protected void lockSequences() throws ServerArchipelException {
		
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");		
	}
	
	
	@Override
	protected List<?> collect(RouteControl routeControl, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
	
		switch (name) {
			case ROUTESTOP:
					// The boolean sort flag is true only when the direct parameters carry sort
					// type 1; the cast assumes the global parameters are
					// InvoiceParametersForDirectDTO.
					return pdRouteStop.getRouteStopsAtCustomersToInvoice(routeControl, session.getCurrentBusinessUnit(),((InvoiceParametersForDirectDTO) param).getSorttype()==1);
			default:
				throw new IllegalArgumentException("Collection "+name+" not implemented!!! Check "+
						getClass().getName()+
						".collect method");
		}
	}
	/**
	 * Set route control Invoice Generation Status completed	
	 * @throws ServerArchipelException 
	 */
	
	@Override
	@AbsTransactional(doCommit=true,propagation=AbsPropagation.REQUIRES_NEW)
	public	void doUpdateStatusOfPersistentObject(RouteControl routeControl) throws ServerArchipelException {
	
		// Stored in a separate committed transaction, so the status persists even when the calling
		// transaction of doGenerate fails.
		routeControl.setInvoicesGenStatus(3);
		pdRouteControl.storeInfo(routeControl);
	}
	
	IPDBusinessUnit pdBusinessUnit;
	IPDPlant pdPlant;
	
	IPDCustomerLockerManagement pdCustomerLockerManagement;
	
	/**
	 * Reports each error count (missing prices, unprocessed notes, unclosed batches) only when it
	 * is above zero, pointing to that logger's file name. The invoice count and the total amount
	 * rounded to 7 decimals always go to the invoice log, and also to the finalization log when
	 * the DIRECTINVOICEALLSERVICES module is present.
	 */
	@Override
	protected void endOperations(List<RouteControl> inputParams) throws ServerArchipelException {
		
		boolean hasModuleDIRECTINVOICEALLSERVICES = getInvoiceSettingAndModulesReader().hasModule("DIRECTINVOICEALLSERVICES");
		
		if(noOfMissingPrices>0) {
			
			addToLog(true,hasModuleDIRECTINVOICEALLSERVICES,logMissingPrices,
					res.getString(" proxyPL_ErrorMessage2")+" "+noOfMissingPrices+" "+res.getString("missing_prices_see_")+logMissingPrices.getLogProcessing().getLogFileName()+ ">"
					,1);
		}
		

		if(noOfNotProcessedNotes>0) {
			
			addToLog(true,hasModuleDIRECTINVOICEALLSERVICES,logNotProcessedNotes,
							res.getString(" proxyPL_ErrorMessage2")+" "+noOfNotProcessedNotes+" "+res.getString("not_processed_notes")+logNotProcessedNotes.getLogProcessing().getLogFileName()+ ">"
									,1);
		}

		if(noOfNotClosedBatches>0) {
			
			addToLog(true,hasModuleDIRECTINVOICEALLSERVICES,logNotClosedBatches,
					res.getString(" proxyPL_ErrorMessage2")+" "+noOfNotClosedBatches+" "+res.getString("not_cloased_batches")+logNotClosedBatches.getLogProcessing().getLogFileName()+ ">"
							,1);
		}
		
		
		addToLog(true,hasModuleDIRECTINVOICEALLSERVICES,	invoiceLog, res.getString("Number_of_invoices")+" "+noOfInvoicesGenerated,1);
		addToLog(true,hasModuleDIRECTINVOICEALLSERVICES,	invoiceLog, res.getString("Total_invoice_amount")+" "+ABSUtil.round(generatedAmount, 7),1);
		
		if(hasModuleDIRECTINVOICEALLSERVICES){
			addToLogWithoutProxyPL(logFinalization, res.getString("msgNumber_of_invoices")+" "+noOfInvoicesGenerated,1);
			addToLogWithoutProxyPL(logFinalization, res.getString("msgTotal_amount")+" "+ABSUtil.round(generatedAmount, 7),1);
		}


		// Soil tickets are generated and exported per route control, each through self(this) so
		// the call takes the annotated method's settings.
		if(((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isSoiltickets()) {

			for(RouteControl rc:inputParams) {
				self(this).doGenerateAndExportSoilTickets(rc);
			}

		}
		
	}
	
	
	@Override
	protected void initializeFixedData(List<RouteControl> inputParams,	InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {

		setNoOfUnitsBar(inputParams.size());


		int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		
		String dialogCode = (((InvoiceParametersForGlobalUseDTO)invoiceParametersForGlobalUseDTO).getDialogcode());
		
		// All three loggers share the dialog code, debug level and process job ID of the main
		// invoice log, so their files belong to the same job.
		logMissingPrices 		= initializeInvoiceLogger(param.getCallbackobject(), DIRECT_MISSING_PRICE_FILE_NAME,dialogCode,	debugLevel, invoiceLog.getAbsLogProcessJobID());
		logNotProcessedNotes 	= initializeInvoiceLogger(param.getCallbackobject(), DIRECT_NOT_PROCESSED_FILE_NAME,dialogCode,	debugLevel, invoiceLog.getAbsLogProcessJobID());
		logFinalization 		= initializeInvoiceLogger(param.getCallbackobject(), PROCESSING_FILE_NAME_FINALIZATION,dialogCode,	debugLevel, invoiceLog.getAbsLogProcessJobID());
		
		
		logSystemSettingsAndModules(false);
		
		// The not-closed-batches logger exists only with the PWB basis module; the same check
		// guards its init below, which would otherwise use an unset logger.
		if (getInvoiceSettingAndModulesReader().isModulePWBBasis()) {
			logNotClosedBatches =  initializeInvoiceLogger(param.getCallbackobject(), DIRECT_NOT_CLOSED_BATCHES_FILE_NAME,dialogCode,	debugLevel, invoiceLog.getAbsLogProcessJobID());
			
		}
		
		
		try {

			logMissingPrices.initLogMissingPrices();
			logNotProcessedNotes.initLogNotProcessedNotes();
			if (getInvoiceSettingAndModulesReader().isModulePWBBasis()) {
				logNotClosedBatches.initLogNotClosedBatches();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setNoOfUnitsBar(inputParams.size());
		
	}
	
	
	@Override
	protected void initializeFixedDataPersistentObjectDependent(RouteControl obj) throws ServerArchipelException {
		
	}
	
	@Override
	protected void logSystemSettingsAndModules(boolean periodicalInvoice) {
		
	}

	@AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
	public	void processRouteStop(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException {

		// The route has to be set on the route stop before validation and invoice generation,
		// which read it through routeStop.getRoute().
		routeStop.setRoute(routeControl.getRoute());
		
		Stop stop = new Stop(routeStop.getSystemUserID());
		
		pdStop.loadInfo(stop);
		stop.setRouteControl(routeControl);
		stop.setCustomer(routeStop.getCustomer());
		routeStop.setRoute(routeControl.getRoute());

		// Stops failing the status check are skipped without generating anything.
		if(!validateStopStatus(stop,routeStop)) {
			return;
		}

		int credited = -1; 
		
		// All-services path: needs both modules, customer invoice frequency ID 5 and an original
		// driving date later than the customer's maximum cut-off date. Example: frequency 5,
		// driving date after the cut-off, credited -1 generates; credited 1 generates nothing at
		// all, since the else branch is not taken either.
		if(invoiceSettingAndModulesReader.hasModuleDirectInvoiceAllServices() && invoiceSettingAndModulesReader.isModuleFAKT() 
				&& routeStop.getCustomer().getInvoiceFrequency().getID()==5L
				&& ABSUtil.compareSQLDates(routeControl.getOriginalDrivingDate(),
					pdCustomerActivities.getMaxCutOffDate(routeStop.getCustomer().getID()))>0) {

				credited = pdInvoiceHeader.getInvoiceCredited(stop.getID());
				
				if(credited < 0 || credited == 2) {

					getInvoiceEntities().setDirectInvoiceAllServices(true);
					generateDirectAllServices(routeStop,stop);

				}
			
		} else {
			
			// Route-control path: clears the all-services flag and uses frequency ID 0 so the
			// shared invoice entities do not carry settings left by an earlier all-services stop.
			getInvoiceEntities().setDirectInvoiceAllServices(false);
			getInvoiceEntities().setInvoiceFrequency(new InvoiceFrequency(0L));
			
			processStop(routeStop,stop);
		}

	}
	
	
	private void generateDirectAllServices(RouteStop routeStop, Stop stop) throws ServerArchipelException {

		
		invoiceEntities.setDirectInvoiceAllServices(true);
		
		// Created here on the first all-services stop after doGenerate reset it.
		if(sessionPerInvoicingBU == null) {
			sessionPerInvoicingBU = new HashMap();
		}

		Customer customer = routeStop.getCustomer();
		// Only the first customer activity decides the invoicing business unit.
		BusinessUnit invoicingBUFromCA  = ((CustomerActivities) customer.getAllCustomerActivities().get(0)).getInvoiceBusinessUnit();
		
		Session ds;
		
		if(!sessionPerInvoicingBU.containsKey(invoicingBUFromCA)) {
			// A new business unit is loaded with its plant and gets a dummy session that copies
			// the current user profile, so invoices are written under that unit.
			pdBusinessUnit.loadInfo(invoicingBUFromCA);
			ds = AppServer.getInstance().createDummySession(invoicingBUFromCA.getPlant());
			ds.setSysUserProfile(session.getSysUserProfile());
			
			pdPlant.loadInfo(invoicingBUFromCA.getPlant());
			
			ds.setBusinessUnit(invoicingBUFromCA);
			sessionPerInvoicingBU.put(invoicingBUFromCA, ds);
		} else {
			// reuse the already loaded key instance that equals the customer's invoicing BU
			Iterator itInvoicingBUFromCA = sessionPerInvoicingBU.keySet().iterator();
			BusinessUnit invoicingBU;
			// Starts from a sentinel BusinessUnit(-1) and advances until a key equals the
			// customer's unit; containsKey was true above, so the loop stops on a matching key.
			for(invoicingBU=new BusinessUnit(-1L);itInvoicingBUFromCA.hasNext() && !invoicingBUFromCA.equals(invoicingBU);invoicingBU = (BusinessUnit)itInvoicingBUFromCA.next());
			invoicingBUFromCA = invoicingBU;
			ds = (Session)sessionPerInvoicingBU.get(invoicingBUFromCA);
		}
			
			
		
		// Frequency ID 5 matches the customer frequency tested in processRouteStop and is passed
		// both to the shared invoice entities and to the periodical global parameters.
		InvoiceFrequency invoiceFrequencyAllServices = new InvoiceFrequency(5L);
		
		try {
			
			// The nested session is always ended in finally, even when generation throws.
			AppServer.startNestedSession(ds);
			
			CustomerInvoiceGeneratorPeriodical cig = Main.getBean(CustomerInvoiceGeneratorPeriodical.class);
			cig.setParentAbstractInvoiceGenerator(this);
			InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();

			custParams.setCustomer(customer);
			
			custParams.setCheckFreeOfCharge(true);
			
			custParams.setStop(stop);
			custParams.setRouteStop(routeStop);
			custParams.setRouteControl(stop.getRouteControl());
			custParams.setRoute(routeStop.getRoute());
			custParams.setInvoiceType(1);
			custParams.setCustomerChanged(true);
			custParams.setExtraName1(customer.getInvoiceAddress() !=null?customer.getExtraname1():customer.getDebtor().getExtraname1());
			custParams.setExtraName2(customer.getInvoiceAddress() !=null?customer.getExtraname2():customer.getDebtor().getExtraname2());

			// The shared global parameters take the route control's driving date before their
			// invoice date is copied into globalParam.
			invoiceParametersForGlobalUseDTO.setInvoiceDate(invoiceDate);
			invoiceEntities.setInvoiceFrequency(invoiceFrequencyAllServices);
			
			InvoiceParametersForPeriodicalInvoiceDTO globalParam = new InvoiceParametersForPeriodicalInvoiceDTO();
			globalParam.setInvoiceDate(invoiceParametersForGlobalUseDTO.getInvoiceDate());
			globalParam.setInvoiceFrequency(invoiceFrequencyAllServices);
			globalParam.setCutOffDate(invoiceDate);
			globalParam.setInvoiceBU(invoicingBUFromCA);
			cig.setGlobalParam(globalParam);
			
			// Activities are loaded for the invoicing business unit only when the shared entities
			// have none yet, so activities already set are reused.
			if(invoiceEntities.getCustomerActivities() == null) {
				invoiceEntities.setCustomerActivities(pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(),globalParam.getInvoiceBU().getID(),null,-1L,-1L));
			}
			
			CustomerLockerManagement clm= pdCustomerLockerManagement.loadIfExists(customer.getID());
			customer.setCustomerLockerManagement(clm);
			
			cig.doGenerate(customer, invoiceEntities, custParams);

		} finally {
			
			AppServer.endNestedSession();
		
		}
	}

	/**
	 * Locks the customer, then builds one route-control generator per invoice business unit of the
	 * customer. Example: two business unit IDs give two generators, each with its own loaded unit
	 * in custParams, sharing invoiceEntities.
	 */
	private void processStop(RouteStop routeStop, Stop stop) throws ServerArchipelException {
	
	
		Customer customer = routeStop.getCustomer();
	
		pdCustomer.lockAndGetUpdateInfo(customer);
	
		 ArrayList<Long> invoiceBusinessUnitIDs = pdCustomerActivities.getAllInvoiceBUForCustomer(customer.getID());
		 for(Long buID:invoiceBusinessUnitIDs) {
			 
				BusinessUnit invoiceBU = new BusinessUnit(buID);
				pdBusinessUnit.loadInfo(invoiceBU);
				
				AbstractCustomerInvoiceGenerator<RouteStop> cig = Main.getBean(CustomerInvoiceGeneratorRouteControlEU.class);
				cig.setParentAbstractInvoiceGenerator(this);
				InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();

				custParams.setCustomer(customer);
				
				custParams.setCheckFreeOfCharge(false);
				
				custParams.setStop(stop);
				custParams.setRouteStop(routeStop);
				custParams.setRouteControl(stop.getRouteControl());
				custParams.setRoute(routeStop.getRoute());
				// Extra names come from the customer when it has an invoice address, otherwise
				// from its debtor.
				custParams.setExtraName1(customer.getInvoiceAddress() !=null?customer.getExtraname1():customer.getDebtor().getExtraname1());
				custParams.setExtraName2(customer.getInvoiceAddress() !=null?customer.getExtraname2():customer.getDebtor().getExtraname2());

				invoiceParametersForGlobalUseDTO.setInvoiceDate(invoiceDate);
				cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
				
				custParams.setInvoiceBU(invoiceBU);
				cig.setParameters(custParams);

				
				cig.doGenerate(routeStop, invoiceEntities, custParams);
		 }
	}
	}
