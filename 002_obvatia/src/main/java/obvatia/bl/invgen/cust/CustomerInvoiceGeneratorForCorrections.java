/*
 * Builds correction invoices (invoice type 6) for a customer's earlier in-advance rent invoices.
 * validateCustomerAndLogInfo finds the previous invoice, rejects the customer when no correction
 * can be made, and fills the shared fields param, previousIH, startDate, endDate and
 * previousIHsInAdvanceToCorrect. The other overrides read those fields, so they depend on
 * validation having succeeded first. createInvoiceHeaderObject copies the correction window onto
 * the header, collect supplies cost centers and sorted PLPC lines, and doGenerateInvoiceLines
 * sends each PLPC either to the standard-delivery-line path or to the quantity (RQA) path.
 * saveInvoiceHeaderAndLines hands the header to InvoiceHeaderAndLinesCreator, which may split it,
 * and returns the first invoice it produces.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.comparator.ComparatorPLPC;
import obvatia.bl.invgen.line.rent.InvoiceLineRentRqa;
import obvatia.bl.invgen.line.rent.InvoiceLineRentSdl;
import obvatia.dal.billing.IPDInvoiceCorrectionType;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates correction invoices for the previous invoices in advance of a customer.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorForCorrections extends AbstractCustomerInvoiceGenerator<Customer>{

	/**
	 * Set during validation to the customer's previous generated invoice. determinePreviousIH may
	 * widen its next-period fields in memory and then reassign it to the last in-advance invoice
	 * it lists. Its next-period dates become the correction header's next period and the week
	 * range for SDL corrections.
	 */
	protected InvoiceHeader previousIH;
	/**
	 * Raw list of InvoiceHeader objects for the in-advance invoices whose periods fall in the
	 * correction window. It may be null, and in corrections-only runs it keeps only invoices with
	 * getCredited() <= 0.
	 */
	protected ArrayList previousIHsInAdvanceToCorrect;
	
	/**
	 * Cast from globalParam in validateCustomerAndLogInfo and null until then. collect uses a
	 * local of the same name instead.
	 */
	private InvoiceParametersForPeriodicalInvoiceDTO param;
	
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDInvoiceFrequency pdInvoiceFrequency;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDInvoiceCorrectionType pdInvoiceCorrectionType;
	
	/**
	 * Replaced by a fresh bean on every determinePrices call.
	 */
	protected IPricesPDHelper pdPrices;

	/**
	 * Filled from previousIH's next period during validation and widened by determinePreviousIH.
	 * doGenerateInvoiceLines can later move it one week forward.
	 */
	Date startDate; //General start date of resources (invoice lines, activities, etc) used for creating the custom invoice
	Date endDate;	//General end date of resources (invoice lines, activities, etc) used for creating the custom invoice

	// ***********************************************************************************************
	/* -------------- Code included because of differencies with super-class ------------- */
	// ***********************************************************************************************
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader,
			ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException{
					// Does nothing for corrections, so the processed-customer collections are left
					// as they are.
					return;
	}
	
	@Override
	protected void resetInvoiceEntities(){
		// Empty override, so invoice entities keep their state between customers.
		return;
	}
	
	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException{
		return;
	}
	
	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities,InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException{
		// Requires at least one cost center, because an empty list makes get(0) throw. The first
		// one becomes both the default in the parameters and the header's cost center.
		ArrayList<CostCenter> costCenters = (ArrayList<CostCenter>) getInitialCollection(CustomerCollection.COSTCENTERS);
		parameters.setDefaultCostCenter(costCenters.get(0));
		invoiceHeader.setCostCenter(costCenters.get(0));
		// Marks the entities as a correction before they are passed on for creation and splitting.
		invoiceEntities.setCorrectionInvoice(true);
		
		//-- SIMPLIFY INVOICE SPLITTING
		ArrayList<InvoiceHeader> generatedInvoices = null; 
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		// Splitting may produce several invoices, but only the first is returned to the caller.
		generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		if (generatedInvoices != null && !generatedInvoices.isEmpty()) {
			return generatedInvoices.get(0);
		} else {

			// Logs the customer as not invoiced at level 3, as number;name;last invoice date, and
			// increments the parent generator's counter. The method then returns null.
			addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, 
					invoiceHeader.getCustomer().getNumber()+";"+invoiceHeader.getCustomer().getName()+
					";"+pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()), 3);
			
			getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
			return null;
		}
	}
	
	// ***********************************************************************************************
	/* -------------- END Code included because of differencies with super-class ------------- */
	// ***********************************************************************************************
	
	@Override
	protected void doGenerateInvoiceLines(Customer po) throws ServerArchipelException { 
		InvoiceLineRentSdl rentSDL = Main.getBean(InvoiceLineRentSdl.class);
		boolean hasUnderUse = getSettingOrModule().hasUnderUseModule();
		boolean ssCogEnabled = getSettingOrModule().isSsCogEnabled();
		int inAdvancePriceDate = getSettingOrModule().getInAdvancePriceDate();
		boolean hasBDE = getSettingOrModule().hasModule("BDE");

		// Correction lines already on this header. They are passed to the SDL path so it can work
		// against them.
		ArrayList correctionInvoiceLines = pdInvoiceLine.getInvoiceLinesCorrection(invoiceHeader);
		// Only additional lines are created when the customer's rent period is 1 or the run does
		// not ask for credit invoices. For example, rent period 2 with credit invoices enabled
		// gives false.
		boolean justAdditions = (invoiceHeader.getCustomer().getRentPeriod() == 1 || !param.isGenerateCreditInvoice());

		// -- shift the start one week when the previous final invoice ended late in the week where the in-advance period starts
		if(previousIHsInAdvanceToCorrect!=null && !previousIHsInAdvanceToCorrect.isEmpty()&& previousIHsInAdvanceToCorrect.get(0)!=null) {
			Date nextInAdvanceStartDate = ((InvoiceHeader)previousIHsInAdvanceToCorrect.get(0)).getNextPeriodStartDate();
			InvoiceHeader beforePreviousIH = pdInvoiceHeader.getPreviousFinalInvoice(invoiceHeader.getCustomer().getID(), nextInAdvanceStartDate, 
					((InvoiceHeader)previousIHsInAdvanceToCorrect.get(0)).getID());
			// The shift needs all of these: the BDE module, a next-period start on this header,
			// and a found final invoice with no next period of its own. That invoice must also end
			// on or after the converted weekday and in the same week number as the in-advance
			// start. The week numbers are compared without their years.
			if(hasBDE && invoiceHeader.getNextPeriodStartDate() != null && beforePreviousIH != null && beforePreviousIH.getNextPeriodStartDate() == null &&
					(ABSUtil.getABSDayOfWeek(beforePreviousIH.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5) && 
					ABSUtil.getWeekNumber(nextInAdvanceStartDate) == ABSUtil.getWeekNumber(beforePreviousIH.getEndDate()) )) {
					startDate = ABSUtil.getDatePlusDays(invoiceHeader.getNextPeriodStartDate(), 7); // when to start
			}
		}
		
		// A map with a single entry, keyed by the last day of the price date's week.
		HashMap allActiveRENTPriceListsPerDate = determinePrices(inAdvancePriceDate);

		//-- Process RENT PLPCs
		write_debugMessage(1, "Create RENT Invoice Lines");
		// Already sorted with ComparatorPLPC by collect.
		ArrayList plpcLines = getInitialCollection(CustomerCollection.PLPC);

		for (Iterator it = plpcLines.iterator(); it.hasNext();) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
			
			write_debugMessage(2,"PROCESS " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + 
					", " + plpc.getFinishingMethod().getCode() + ", billingMeth=" + plpc.getBillingMethod() + 
					", dateActive=" + plpc.getDateActive() + ", dateInactive=" + plpc.getDateInactive() + 
					", merchType=" + plpc.getProduct().getTypeOfMerchandise()+", changesPerWeek="+plpc.isChangesPerWeek()+
					", invBillingType="+plpc.getInventoryBillingType());
			 
			// PLPCs that fail the invoicing check for line type 1 produce no lines.
			if(!plpc.shouldInvoice(1, -1, hasUnderUse, ssCogEnabled, false))
				continue;
			
			// Merchandise type 1 with billing method 1 and no per-week changes goes through
			// standard delivery lines. Every other PLPC goes to the else branch, which only acts
			// in corrections-only runs.
			if( plpc.getProduct().getTypeOfMerchandise() == 1 && plpc.getBillingMethod() == 1 && !plpc.isChangesPerWeek() ) {
				ArrayList standardDeliveryLines = getStandardDeliveryLines(plpc);
				// Delivery weeks are filled over the whole correction window, including any shift
				// made above.
				rentSDL.fillDeliveryWeeksPerYear(standardDeliveryLines, startDate, endDate);
				
				write_debugMessage(3, "Create Corrections for the previous RENT in Advance, process SDL between " + 
						startDate + " and " + endDate);
				// The correction range is taken as year/week pairs from previousIH's next period.
				// getYearNumberOfWeek gives the year the week belongs to, so a week that straddles
				// New Year is paired with its week-year.
				int startYearCorrections = ABSUtil.getYearNumberOfWeek(previousIH.getNextPeriodStartDate());
				int startWeekCorrections = ABSUtil.getWeekNumber(previousIH.getNextPeriodStartDate());
				int endYearCorrections = ABSUtil.getYearNumberOfWeek(previousIH.getNextPeriodEndDate());
				int endWeekCorrections = ABSUtil.getWeekNumber(previousIH.getNextPeriodEndDate());
				
				if( plpc.getSizeDefinition().getCode().equals("*")) { 
					// * plpc line are for template product type. We must invoice on corresponding item sizes
					ArrayList dummyPLPCs = rentSDL.getDummyPLPCLinesFromSDL_NeglectPricesAndDates( invoiceHeader, plpc, standardDeliveryLines);
					// A null result means no lines are created for this template PLPC.
					if( dummyPLPCs != null ){
						Iterator itDummy = dummyPLPCs.iterator();
						while( itDummy.hasNext() ){
							ProductListPerCustomer dummyPLPC = (ProductListPerCustomer)itDummy.next();
							rentSDL.createRENTInAdvanceCorrectionInvoiceLinesFromSDL(invoiceHeader, dummyPLPC, standardDeliveryLines, correctionInvoiceLines, 
									justAdditions, allActiveRENTPriceListsPerDate, 
									startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, previousIHsInAdvanceToCorrect);
						}
					}
				}else{
					rentSDL.createRENTInAdvanceCorrectionInvoiceLinesFromSDL(invoiceHeader, plpc, standardDeliveryLines, correctionInvoiceLines, 
							justAdditions, allActiveRENTPriceListsPerDate, 
							startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, previousIHsInAdvanceToCorrect);
				}
			} else { //IF(WEEKLY) or IF(changesPerWeek)
				if(param.isCorectionsOnly()) {
					// Loads the header's invoice frequency, and collects the distribution points
					// and correction-type codes by ID for the RQA call.
					pdInvoiceFrequency.loadInfo(invoiceHeader.getInvoiceFrequency());
					ArrayList allDipForCustAndPLPC = pdDistributionPoint.getAllDistrPointsForPLPC(plpc);

				    HashMap allInvoiceCorrectionTypesCodePerID = pdInvoiceCorrectionType.allInvoiceCorrectionTypesCodePerID();
					
					if(previousIHsInAdvanceToCorrect!=null && previousIHsInAdvanceToCorrect.size()>=0) {
						Iterator itm = previousIHsInAdvanceToCorrect.iterator();
						// This is an if, not a loop, so only the first listed in-advance invoice
						// is corrected here.
						if(itm.hasNext()) {
							InvoiceHeader ih = (InvoiceHeader)itm.next();
							SelectionCriteria sc=new SelectionCriteria();
							// Selects lines of that invoice that match this PLPC's product, size
							// and finishing method.
							sc.addCondition("invoiceHeader",1,ih.getID(),9);
							sc.addCondition("product",1,plpc.getProduct().getID(),9);
							sc.addCondition("sizedefinition",1,plpc.getSizeDefinition().getID(),9);
							sc.addCondition("finishingMethod",1,plpc.getFinishingMethod().getID(),9);
							// For an invoice that is itself a correction (type 6), lines with
							// origin 1 are taken. Otherwise the lines taken are those whose
							// correction field is null.
							if(ih.getInvoiceType()==6) {
								sc.addCondition("origin",1,Integer.valueOf(1),9);
							} else {
								sc.addCondition("correction",1,null,9);
							}
							// The start of the standard period is one frequency step back from the
							// header's end date.
							Date standardStartDate = invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(
									invoiceHeader.getEndDate(), 
									-1);
							
							InvoiceLineRentRqa rentRQA = Main.getBean(InvoiceLineRentRqa.class);							
							rentRQA.createRENTInAdvanceCorrectionInvoiceLinesFromRQA(sc, invoiceHeader, plpc, 
								ih, allInvoiceCorrectionTypesCodePerID, allDipForCustAndPLPC, param.isCorectionsOnly(), standardStartDate, null);
						}
					}
				} 
			}
		}
	}
	
	/**
	 * Reads the PLPC's standard delivery lines from startDate up to the earlier of the customer's
	 * inactive date and endDate. For example, a customer who becomes inactive midway through the
	 * window stops at that inactive date.
	 */
	private ArrayList getStandardDeliveryLines(ProductListPerCustomer plpc) throws ServerArchipelException {
		ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), 
				startDate, 
				ABSUtil.compareSQLDates(invoiceHeader.getCustomer().getDateInactive(), endDate) < 0 ?
						invoiceHeader.getCustomer().getDateInactive() : endDate,
						true, 0);

		return standardDeliveryLines;
	}
	/**
	 * The price date is the header's next-period start when inAdvancePriceDate is 1 and that start
	 * exists. Otherwise it is the header's end date. The same choice is used for the price lookup
	 * and for the map key, so the two always agree.
	 */
	private HashMap determinePrices(int inAdvancePriceDate) throws ServerArchipelException {
		
		pdPrices = Main.getBean(IPricesPDHelper.class);
		ArrayList priceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, 
				inAdvancePriceDate == 1 && invoiceHeader.getNextPeriodStartDate() != null ? 
				invoiceHeader.getNextPeriodStartDate() : invoiceHeader.getEndDate(), true);

		// Fill hashtable with the active price lists per actual date.
		// The key of the hashtable is the last day of the week of the price date and the argument is the ArrayList with PriceListHeaders
		HashMap allActiveRENTPriceListsPerDate = new HashMap();
		allActiveRENTPriceListsPerDate.put(	
				ABSUtil.getDateLastDayOfWeek(inAdvancePriceDate == 1 && invoiceHeader.getNextPeriodStartDate() != null ? 
						invoiceHeader.getNextPeriodStartDate() : invoiceHeader.getEndDate()) 
				, priceLists);

		return allActiveRENTPriceListsPerDate;
	}


	/**
	 * Create the InvoiceHeader object.
	 * */
	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
			InvoiceHeaderCreator invoiceHeaderCreator)
					throws ServerArchipelException {
		
		//Read settings
		boolean isCustomerBNL = getSettingOrModule().isCustomerBNL();
		
		// A null header from the creator stops generation with an InvoiceGenerationException that
		// has an empty message.
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer,  parameters,param.getInvoiceFrequency());
		if (invoiceHeader==null) throw new InvoiceGenerationException("");
		
		//set the correct data types for the fields of the corrections
		invoiceHeader.setInvoiceType(6);
		// The correction carries no in-advance lines of its own. Its next-period fields are copied
		// from previousIH, which determinePreviousIH may have reassigned to the last listed
		// in-advance invoice.
		invoiceHeader.setShouldGetInAdvanceLines(false);
		invoiceHeader.setNextPeriodStartDate(previousIH.getNextPeriodStartDate());
 		invoiceHeader.setNextPeriodEndDate(previousIH.getNextPeriodEndDate());
 		invoiceHeader.setNextPeriodStartWeek(previousIH.getNextPeriodStartWeek());
 		invoiceHeader.setNextPeriodEndWeek(previousIH.getNextPeriodEndWeek());
 		invoiceHeader.setNextPeriodNoWeeks(previousIH.getNextPeriodNoWeeks());
 		
 		// The entities and the header both receive the correction window set up during validation.
 		getInvoiceEntities().setStartDate(startDate);
 		getInvoiceEntities().setEndDate(endDate);
 		invoiceHeader.setStartDate(startDate);
 		invoiceHeader.setEndDate(endDate); //VERY IMPORTANT SETTING for Periodical invoices as the Method InvoiceFrequency.getNextDateForFrequency() must know the next date in advance
 		
 		// Uses status key "1", the same status that validation searches for when rejecting
 		// customers with unfinished invoices.
 		invoiceHeader.setStatus((Status)getInvoiceEntities().getStatusInvoice().get("1"));
		
 		//BNL customers with these invoice frequencies keep the weeks of the previous invoice
 		if(isCustomerBNL && customer.getInvoiceFrequency().getID() >= 110 && customer.getInvoiceFrequency().getID() <= 170
 				&& customer.getInvoiceFrequency().getID() != 115
 				&& !isMonthlyPrice1(customer.getInvoiceFrequency().getID())
				&& (customer.getRentPeriod() == 1 || 
	    				customer.getRentPeriod() == 2)) {
 			// Applies to frequency IDs 110 to 170, except 115 and monthly-price frequencies, with
 			// rent period 1 or 2. For example, ID 120 with rent period 2 copies previousIH's start
 			// and end week numbers.
 			invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(previousIH.getStartDate()));
 			invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(previousIH.getEndDate()));
 		}
		
		//Set PWB information
 		if(customer.getCustomerResidentialSettings() != null)
 			invoiceHeader.setContainResidentialService(param.getPwbSelection());
 		else
 	 		invoiceHeader.setContainResidentialService(0);
 		
		return invoiceHeader;
	}
	
	/**
	 * Returns the data for the collection names this generator supports; any other name throws
	 * IllegalArgumentException.
	 */
	@Override
	protected Collection<?> collect(CustomerCollection name) throws ServerArchipelException {

		Customer customer = getParam().getCustomer();
		
		InvoiceParametersForPeriodicalInvoiceDTO param = (InvoiceParametersForPeriodicalInvoiceDTO) globalParam;
		
		switch (name) {
			case COSTCENTERS: return pdCostCenter.getInfoCollection(customer.getID());
			case PLPC:
	            ArrayList plpcLines = new ArrayList();
	            // Corrections-only runs use the overload that takes the corrections flag. Other
	            // runs pass true in its place.
	            if(param.isCorectionsOnly())
	            	plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, 
	    	                startDate, endDate, 
	    	                invoiceEntities.getPlantLanguage().getID(),
	    	                -1L, false, param.isCorectionsOnly());
	            else 
	    	        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, 
	    	                startDate, endDate, 
	    	                invoiceEntities.getPlantLanguage().getID(),
	    	                -1L, true);
				// Sorted in place so that doGenerateInvoiceLines processes PLPCs in ComparatorPLPC
				// order.
				Collections.sort(plpcLines, new ComparatorPLPC());
		        return plpcLines;
		        
			default: throw new IllegalArgumentException("Collection "+name+" not implemented!!! Check "+getClass().getName()+".collect method");
		}
	}
	
	/**
	 * Returns false after writing an error log for each rejection. The checks run in order: no
	 * previous invoice, a previous invoice without a next-period end, an open correction for the
	 * same window, another open invoice, and no rent line type.
	 */
	@Override
	protected boolean validateCustomerAndLogInfo(Customer po,
			Customer customer, Date invoiceDate) throws ServerArchipelException {
		
		//Read settings
		boolean checkInvoicedBU = getSettingOrModule().isCheckInvoicedBU();
		boolean isInvoicedPerActivity = getSettingOrModule().isInvoicePerActivity();

		// The customer is locked and refreshed before any invoice lookups.
		pdCustomer.lockAndGetUpdateInfo(customer);
		
		param = (InvoiceParametersForPeriodicalInvoiceDTO) globalParam;
		write_Message("Process customer: " + customer.getNumber() + 
				(customer.getSplitInvoices() == 2 && param.isPwbCustomers() ? ", invoice will be splitted on cost center" : ""));
		
		try {
			// A failure while collecting garbage is only logged and does not reject the customer.
			if(invoiceEntities.isRunGarbageCollector()) ABSUtil.runGC();
		} catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
		}
		
		ArrayList<CustomerActivities> custActivities = getInvoiceEntities().getCustomerActivities();
		// Filters by invoice business unit only when checkInvoicedBU is set, and by customer
		// activities only when invoicing per activity.
		previousIH = pdInvoiceHeader.getPreviousGeneratedInvoice(customer.getID(), -1L, 
				null, false, checkInvoicedBU  ? parameters.getInvoiceBU().getID() : -1L,
						isInvoicedPerActivity ? custActivities : null);
		
		// we still need to check if the paid-until date is not closed previously
		if(previousIH!= null && ABSUtil.compareSQLDates(previousIH.getNextPeriodEndDate(), startDate) < 0)
			previousIH = null;
		
		// Stored on the entities even when it is null and the customer is about to be rejected.
		getInvoiceEntities().setPreviousIH(previousIH);
		
		if(previousIH != null) 
			write_debugMessage(3,"Previous invoice found : ID = "+ previousIH.getID());
		else 
			write_debugMessage(3,"NO Previous invoice found!");
		
		//Validations....
	    if(previousIH ==null) {
	    	writeErrorLOG(res.getString("msgNoInvGenPerCust") + " " + customer.getNumber() + "!" + " " + 
							 							res.getString("msgNoCorrectionInvoiceEither"));
	    	return false;
	    }
	    
		// With no next-period end there is no paid-ahead window to correct.
		if(previousIH != null && previousIH.getNextPeriodEndDate() == null) {
			writeErrorLOG(res.getString("msgNoInvAdvGenPerCust") + "!" + " " + res.getString("msgNoCorrectionInvoice"));
			return false;
		}
 		
		// An invoice with status "1" that covers exactly this window already exists, so a second
		// correction is not created.
		SelectionCriteria sc =new SelectionCriteria();
		sc.addCondition("customer",1,customer.getID(),9);
		sc.addCondition("status",1,((Status)invoiceEntities.getStatusInvoice().get("1")).getID(),9);
		sc.addCondition("startdate",1,previousIH.getNextPeriodStartDate(),9);
		sc.addCondition("enddate",1,previousIH.getNextPeriodEndDate(),9);
		
		boolean existNotFinalizedCorrectionInvoice = pdInvoiceHeader.existsInvoice(sc);
		if(existNotFinalizedCorrectionInvoice) {
			writeErrorLOG(res.getString("msgNotFinalizedCorrectionInvoices") + " " + res.getString("msgNoCorrectionInvoice"));
			return false;
		}
		
		// The second query drops the window conditions and adds an invoice-type condition. Any
		// matching invoice with status "1" blocks the correction.
		sc =new SelectionCriteria();
		sc.addCondition("customer",1,customer.getID(),9);
		sc.addCondition("status",1,((Status)invoiceEntities.getStatusInvoice().get("1")).getID(),9);
		sc.addCondition("invoiceType",2,2L,9);
		
		boolean existNotFinalizedInvoice = pdInvoiceHeader.existsInvoice(sc);
		if(existNotFinalizedInvoice) {
			writeErrorLOG(res.getString("msgNotFinalizedInvoices") + " " + res.getString("msgNoCorrectionInvoice"));
			return false;
		}
		
		// Rent (line type 1) must be defined for the plant, or no correction is made.
		if(!isInvoiceLineTypeDefined(1)) {
			writeErrorLOG(res.getString("msgRENTNotBilled") + " " + res.getString("msgNoCorrectionInvoice"));
			return false;
		}
		
		// These dates are only provisional here, because determinePreviousIH can widen them.
		startDate = previousIH.getNextPeriodStartDate();
		endDate = previousIH.getNextPeriodEndDate();
		
		determinePreviousIH(customer, checkInvoicedBU);
		 
		return true;
	}


	/**
	 * Determine the list of notfinalized InAdvance invoices that might need corrections generation
	 * @param customer
	 * @param checkInvoicedBU
	 * @throws ServerArchipelException
	 */
	private void determinePreviousIH(Customer customer, boolean checkInvoicedBU)
			throws ServerArchipelException {
		
		// First fetch, with the extra true flag, over previousIH's next period. It is used only to
		// widen the window.
		previousIHsInAdvanceToCorrect = pdInvoiceHeader.getGeneratedInvoicesInAdvance(customer.getID(), checkInvoicedBU ? param.getInvoiceBU().getID() : -1L, 
		previousIH.getNextPeriodStartDate(), previousIH.getNextPeriodEndDate(), null, true);
		
		// Each listed invoice can stretch the window outward. For example, a window of weeks 10–13
		// and a listed invoice covering weeks 8–11 give weeks 8–13. previousIH's fields are
		// changed in memory together with startDate and endDate.
		if(previousIHsInAdvanceToCorrect != null && previousIHsInAdvanceToCorrect.size() > 0) {
			
			Iterator<InvoiceHeader> it = previousIHsInAdvanceToCorrect.iterator();
			
			while(it.hasNext()) {
				InvoiceHeader ihPrev = it.next();
				//If previousIH intersects some corrections that we gone correct then take max interval
				if(ABSUtil.compareSQLDates(ihPrev.getNextPeriodStartDate(), previousIH.getNextPeriodStartDate()) < 0) {
					previousIH.setNextPeriodStartDate(ihPrev.getNextPeriodStartDate());
					startDate = ihPrev.getNextPeriodStartDate();
				}
				
				if(ABSUtil.compareSQLDates(ihPrev.getNextPeriodEndDate(), previousIH.getNextPeriodEndDate()) > 0) {
					previousIH.setNextPeriodEndDate(ihPrev.getNextPeriodEndDate());
					endDate = ihPrev.getNextPeriodEndDate();
				}
			}
		}
		
		// Fetched again over the widened window, without the flag. This list replaces the first
		// one.
		previousIHsInAdvanceToCorrect = pdInvoiceHeader.getGeneratedInvoicesInAdvance(customer.getID(), checkInvoicedBU ? param.getInvoiceBU().getID() : -1L, 
				previousIH.getNextPeriodStartDate(), previousIH.getNextPeriodEndDate(), null);
		
		// In corrections-only runs, only invoices with getCredited() <= 0 are kept, and previousIH
		// becomes the last one kept. If none qualify, the list becomes null.
		if(param.isCorectionsOnly() && previousIHsInAdvanceToCorrect != null && !previousIHsInAdvanceToCorrect.isEmpty()) {
			Iterator itm = previousIHsInAdvanceToCorrect.iterator();
			ArrayList prevIHsInAdvanceToCorrect = null;
			while(itm.hasNext()) {
				InvoiceHeader ih = (InvoiceHeader)itm.next();
				if(ih.getCredited()<=0) {
					if(prevIHsInAdvanceToCorrect == null)
						prevIHsInAdvanceToCorrect = new ArrayList();
					
					prevIHsInAdvanceToCorrect.add(ih);
					previousIH = ih;
				}
			}
	    	previousIHsInAdvanceToCorrect = prevIHsInAdvanceToCorrect;
		}
		
		// Besides building the debug message, this loop sets previousIH to each listed invoice in
		// turn. A non-empty list therefore always leaves previousIH as its last entry.
		if(previousIHsInAdvanceToCorrect != null && previousIHsInAdvanceToCorrect.size() >= 0) {
			String msg = "Invoices in advance that will be corrected: ";
	    	StringBuilder builder = new StringBuilder();
	    	ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{msg});
	    	Iterator itm = previousIHsInAdvanceToCorrect.iterator();
			while(itm.hasNext()) {
				InvoiceHeader ih = (InvoiceHeader)itm.next();
				previousIH = ih;
				ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{""+ih.getInvoiceNumber(), "/", ""+ih.getInvoiceDate(), ", "});
			}
			
			msg = builder.toString();
			write_debugMessage(6,msg);
		}
	}

}
