package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientResident;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {


	/**
	 * Without a start date, the check runs from ABSUtil.getABSMinDate(), so it covers the whole
	 * history up to endDate.
	 */
	protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer, BusinessUnit invoiceBU,
                                          java.sql.Date endDate, boolean pwbCustomers, boolean pwbClients, boolean directEU)
	throws ServerArchipelException, IOException {
		checkNotProcessedNotes(logNotProcessedNotes, logNotClosedBatches, customer, invoiceBU, ABSUtil.getABSMinDate(), endDate, pwbCustomers, pwbClients, directEU);
	}
    /**
     * Defaults customerChanged to true, so the notes are always checked.
     */
    protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer, BusinessUnit invoiceBU,
                                          java.sql.Date startDate, java.sql.Date endDate, boolean pwbCustomers, boolean pwbClients, boolean directEU)
    throws ServerArchipelException, IOException {
        checkNotProcessedNotes(logNotProcessedNotes, logNotClosedBatches, customer, invoiceBU, startDate, endDate, pwbCustomers, pwbClients, directEU, true);
    }

	
	protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer, BusinessUnit invoiceBU, 
			   java.sql.Date startDate, java.sql.Date endDate, boolean pwbCustomers, boolean pwbClients, boolean directEU, boolean customerChanged) 
	throws ServerArchipelException, IOException {
		// When customerChanged is false, nothing is checked or logged. Callers pass false to avoid
		// logging the same customer's notes again.
		if (customerChanged) {
			boolean isCDNAlreadyAdded = false; 
          if (pwbCustomers) {
				// check on Packingnote, weighing tickets & client delivery notes (if residential settings has been set)
				//check for packingnotes
				if (isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(4)) {
					ArrayList statuses = new ArrayList();
					statuses.add(statusPackingNote);
					statuses.add(statusDelNoteInProgress);
					// When checkInvoicedBU is off, -1L is passed instead of the invoicing business
					// unit id. The same applies to every query in this method.
					ArrayList notInvoicedNotes = pdPackingNote.getNotesInfo(customer.getID(), statuses, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, directEU);
					if (notInvoicedNotes != null) {
					  Iterator it = notInvoicedNotes.iterator();
					  while (it.hasNext()) {
					    PackingNote packingNote = (PackingNote) it.next();
							// Origin 3 marks a correction packing note. For weighing tickets
							// below, origin 2 marks a correction.
							String noteType = packingNote.getOrigin() == 3 ? "CORRECTION" : "DELIVERY";
							// The status description is optional, and an empty string is logged
							// when none exists for the session language.
							DescriptionObject dObj = packingNote.getStatus().getDescription(session.getCurrentLanguage());
							String statusDescr = "";
							if (dObj != null)
								statusDescr = dObj.getDescription();
					    addToLog(logNotProcessedNotes, noteType + ";" + packingNote.getNoteNumber() + ";" + customer.getNumber()
					    		+ ";" + ABSUtil.getDefaultDateFormat().format(packingNote.getDeliveryDate()) + ";" + statusDescr, 3);
					    // Each logged note increments this counter, which is kept across
					    // customers.
					    noOfNotProcessedNotes++;
					  }
					}
				}
				
				//check for soilnotes (bulk)
				if (isInvoiceLineTypeDefined(3)) {
					ArrayList notInvoicedNotes = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNoteInProgress.getID(),
							true, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, directEU);
					if (notInvoicedNotes != null) {
					  Iterator it = notInvoicedNotes.iterator();
					  while (it.hasNext()) {
					    WeighingTicket weighingTicket = (WeighingTicket) it.next();
							String noteType = weighingTicket.getOrigin() == 2 ? "CORRECTION" : "SOIL";
					    addToLog(logNotProcessedNotes, noteType + ", " + weighingTicket.getTicketNumber() + ", "
					    		+ customer.getNumber() + ", " + ABSUtil.getDefaultDateFormat().format(weighingTicket.getWeighingDate())
					    		+ ", " + statusWNoteInProgress.getDescription(session.getCurrentLanguage()), 3);
					    noOfNotProcessedNotes++;
					  }
					}
				}

				//check for soilnotes (Clean)
				if (isInvoiceLineTypeDefined(4)) {
					ArrayList notInvoicedNotes = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNoteInProgress.getID(),
							false, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, directEU);
					if (notInvoicedNotes != null) {
					  Iterator it = notInvoicedNotes.iterator();
					  while (it.hasNext()) {
					    WeighingTicket weighingTicket = (WeighingTicket) it.next();
							String noteType = weighingTicket.getOrigin() == 2 ? "CORRECTION" : "CLEAN";
					    addToLog(logNotProcessedNotes, noteType + ", " + weighingTicket.getTicketNumber() + ", "
					    		+ customer.getNumber() + ", " + ABSUtil.getDefaultDateFormat().format(weighingTicket.getWeighingDate())
					    		+ ", " + statusWNoteInProgress.getDescription(session.getCurrentLanguage()), 3);
					    noOfNotProcessedNotes++;
					  }
					}
				}				

				//check for residential client delivery notes
				if (customer.getCustomerResidentialSettings() != null) {
					// Client delivery notes are checked only for customers with residential
					// settings, and only when one of these line types is defined.
					if (isInvoiceLineTypeDefined(3) ||
							isInvoiceLineTypeDefined(26) ||
							isInvoiceLineTypeDefined(5) ||
					        isInvoiceLineTypeDefined(27)) {
					  ArrayList notClosedClientDeliveryNotes = pdClientDeliveryNote.getNotesInfo((checkInvoicedBU ? invoiceBU.getID() : -1L),
							  customer.getID(), startDate, endDate);
					  if (notClosedClientDeliveryNotes != null) {
					    Iterator it = notClosedClientDeliveryNotes.iterator();
					    long batch_id = -1; 
					    int numberNotes = 0;
					    boolean firstTime = true;
					    ClientDeliveryNote cdn;
					    ClientDeliveryNote prevClientDN = null;
					    String msg = ""; 
					    
					    while (it.hasNext()) {
					    	cdn = (ClientDeliveryNote) it.next();
					    	
					    	//open batch has been encountered
					    	if (batch_id != cdn.getBatch().getID() && !firstTime) {
					    		// The fixed widths (16, 6, 5, 10, 12, 30, 10) form column-aligned
					    		// rows in the not-closed-batches log. Values longer than a width
					    		// are not cut off here.
					    		msg = ABSUtil.rightPad(((ClientDeliveryNote)prevClientDN).getBatch().getBusinessUnit().getCode(),16, ' ') +
									  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getYear()),6, ' ') +
									  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getWeek()),5, ' ') + 
										ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getBatchNumber()),10, ' ') +
										ABSUtil.rightPad(String.valueOf(ABSUtil.getDayOfTheWeek((int)((ClientDeliveryNote)prevClientDN).getBatch().getDay().getID())),12, ' ') +
										ABSUtil.rightPad(String.valueOf(customer.getNumber()),30, ' ') + 
										ABSUtil.rightPad(String.valueOf(numberNotes),10, ' ');
					    		addToLog(logNotClosedBatches, msg, 3);
					    		numberNotes = 1;
					    		noOfNotClosedBatches++;
					    	} else
					    		numberNotes++;
					    	
					    	// The first note opens the first batch, so it is counted here. Every
					    	// later batch is counted when the id changes, which gives one count
					    	// per distinct consecutive batch. Example: batch ids 7,7,9 log batch 7
					    	// with 2 notes when 9 arrives, and noOfNotClosedBatches rises by 2 in
					    	// total.
					    	if (firstTime)
					    		noOfNotClosedBatches++;
					    	
					    	String noteType = ("Client delivery note, " + getOriginForCDN(cdn.getOrigin()));
						    	                  
					    	addToLog(logNotProcessedNotes, noteType + ";" + cdn.getNoteNumber() + ";"
					    			+ customer.getNumber() + ";" + ABSUtil.getDefaultDateFormat().format(cdn.getDeliveryDate()), 3);
					      noOfNotProcessedNotes++;
					      // Set only when at least one note was iterated. An empty or null result
					      // still lets the client branch below run its own query.
					      isCDNAlreadyAdded = true;
					      firstTime = false;
					      prevClientDN = cdn;
					      batch_id = cdn.getBatch().getID();
					    }
					    // The last batch is never closed inside the loop, so it is logged here
					    // with its running count. prevClientDN stays null when the list is empty,
					    // and then nothing is written.
					    if (prevClientDN != null) {
					    		msg = ABSUtil.rightPad(((ClientDeliveryNote)prevClientDN).getBatch().getBusinessUnit().getCode(),16, ' ') +
									  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getYear()),6, ' ') +
									  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getWeek()),5, ' ') + 
										ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getBatchNumber()),10, ' ') +
										ABSUtil.rightPad(String.valueOf(ABSUtil.getDayOfTheWeek((int)((ClientDeliveryNote)prevClientDN).getBatch().getDay().getID())),12, ' ') +
										ABSUtil.rightPad(String.valueOf(customer.getNumber()),30, ' ') + 
										ABSUtil.rightPad(String.valueOf(numberNotes),10, ' ');
				    		addToLog(logNotClosedBatches, msg, 3)  ;   
				    	} 
					  }
					}
				}
			}
			// Residential client delivery notes are logged once per call. When the customer branch
			// above already added any, this block is skipped so the same notes are not counted
			// twice. The block repeats the batch grouping above, so a change to the log format
			// must be made in all four places.
			if (pwbClients && !isCDNAlreadyAdded) {
				//check for residential client delivery notes
				ArrayList notClosedClientDeliveryNotes = pdClientDeliveryNote.getNotesInfo((checkInvoicedBU ? invoiceBU.getID() : -1L),
						customer.getID(), startDate, endDate);
				if (notClosedClientDeliveryNotes != null) {
					Iterator it = notClosedClientDeliveryNotes.iterator();
					long batch_id = -1; 
					int numberNotes = 0;
				    boolean firstTime = true;
				    ClientDeliveryNote cdn;
				    String msg = ""; 
				    ClientDeliveryNote prevClientDN = null; 
				    while (it.hasNext()) {
				    	cdn = (ClientDeliveryNote) it.next();
				    	         
				      	//open batch has been encountered
				    	if (batch_id != cdn.getBatch().getID() && !firstTime) {
				    		msg = ABSUtil.rightPad(((ClientDeliveryNote)prevClientDN).getBatch().getBusinessUnit().getCode(),16, ' ') +
								  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getYear()),6, ' ') +
								  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getWeek()),5, ' ') + 
									ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getBatchNumber()),10, ' ') +
									ABSUtil.rightPad(String.valueOf(ABSUtil.getDayOfTheWeek((int)((ClientDeliveryNote)prevClientDN).getBatch().getDay().getID())),12, ' ') +
									ABSUtil.rightPad(String.valueOf(customer.getNumber()),30, ' ') + 
									ABSUtil.rightPad(String.valueOf(numberNotes),10, ' ');
				    		addToLog(logNotClosedBatches, msg, 3);		    		
				    		numberNotes = 1;
					    	noOfNotClosedBatches++;
				    	} else
				    		numberNotes++;
				    	
				    	if (firstTime)
					    	noOfNotClosedBatches++;
				    	
				    	String noteType = ("Client delivery note, " + getOriginForCDN(cdn.getOrigin()));
					    	                  
				    	addToLog(logNotProcessedNotes, noteType + ";" + cdn.getNoteNumber() + ";"
				    			+ customer.getNumber() + ";" + ABSUtil.getDefaultDateFormat().format(cdn.getDeliveryDate()), 3);
				    	noOfNotProcessedNotes++;
					    
					    firstTime = false;
					    prevClientDN = cdn; 
					    batch_id = cdn.getBatch().getID();
				    }
				    if (prevClientDN != null) {
			    		msg = ABSUtil.rightPad(((ClientDeliveryNote)prevClientDN).getBatch().getBusinessUnit().getCode(),16, ' ') +
							  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getYear()),6, ' ') +
							  ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getWeek()),5, ' ') + 
								ABSUtil.rightPad(String.valueOf(((ClientDeliveryNote)prevClientDN).getBatch().getBatchNumber()),10, ' ') +
								ABSUtil.rightPad(String.valueOf(ABSUtil.getDayOfTheWeek((int)((ClientDeliveryNote)prevClientDN).getBatch().getDay().getID())),12, ' ') +
								ABSUtil.rightPad(String.valueOf(customer.getNumber()),30, ' ') + 
								ABSUtil.rightPad(String.valueOf(numberNotes),10, ' ');
		    		addToLog(logNotClosedBatches, msg, 3);	
		    	}
				}
			}
		}
	}
	
	/**
	 * Maps a client delivery note origin code to its label for the log. Codes outside 1..6 give
	 * "unknown origin" instead of failing.
	 */
	protected String getOriginForCDN(int origin) {
		switch (origin) {
		case 1: return "ORIGIN_MANUAL";
		case 2: return "ORIGIN_SOIL_RECEIVING_SCAN_WASH";
		case 3: return "ORIGIN_SOIL_RECEIVING_SCAN_BULK";
		case 4: return "ORIGIN_OUTSCAN"; 
		case 5: return "ORIGIN_CONVERSION";
		case 6: return "ORIGIN_SOIL_RECEIVING_RETURN_TO_OWNER"; 
		default: return "unknown origin";
		}
	}
	
	/**
	 * Fills the route stop, stop and route control on the invoice header. Any exception is passed
	 * to the server handler and not rethrown, so the header may be left partly filled.
	 */
	protected void fillRouteInfoForSTE(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader)
	throws ServerArchipelException {
		//if the customer has not a route stop defined, it is pointless to continue
		try {
			// The count is restricted to the plant of the session's current business unit.
			boolean hasStops = (pdRouteStop.getNoOfRouteStopsForCustomer(invoiceHeader.getCustomer().getID(), -1L, session.getCurrentBusinessUnit().getPlant().getID()) > 0);

			if (!hasStops) {
				showDebugMessage(proxyPL, logProcessing, 4, "Customer has no route stop!");
				return;
			}
			
			//if the customer has no route stop on the invoicedate, the next delivery date (containing a route stop) is used
			RouteStop visitedRouteStop = null;
			Date visitedDate = invoiceHeader.getInvoiceDate();

			boolean isCustomerVisitedOnInvDate;
			// A failure in the visit check is treated as not visited, so the method falls through
			// to the next-delivery-date search.
			try {
				isCustomerVisitedOnInvDate = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(visitedDate, invoiceHeader.getCustomer().getID(),  false);
			} catch (Exception e) {
				isCustomerVisitedOnInvDate = false;
			}

			if (!isCustomerVisitedOnInvDate)
				showDebugMessage(proxyPL, logProcessing, 4, "Customer is not visited on invoicedate!");

			//customer is visited
			if (isCustomerVisitedOnInvDate) {
				visitedRouteStop = deliverySchemeProcedures.getRouteStopForCustomer(visitedDate, invoiceHeader.getCustomer().getID(), -1L);
				if (visitedRouteStop != null)
					showDebugMessage(proxyPL, logProcessing, 4, "Customer is visited on invoicedate, route/stop: " + visitedRouteStop.getRoute().getRouteNumber() + "/" + visitedRouteStop.getStopNumber());
			}

			if (visitedRouteStop == null) {
				showDebugMessage(proxyPL, logProcessing, 4, "Customer has no route stop on invoicedate!");
				// The search starts the day after the invoice date, because the invoice date
				// itself already had no route stop. visitedDate may be null here, and it is passed
				// on unchanged.
				visitedDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), 1), invoiceHeader.getCustomer().getID(), -1L, -1, false);
				if (visitedDate != null)
					showDebugMessage(proxyPL, logProcessing, 4, "Next delivery date for the customer is " + visitedDate);
				visitedRouteStop = deliverySchemeProcedures.getRouteStopForCustomer(visitedDate, invoiceHeader.getCustomer().getID(), -1L);
				if (visitedRouteStop != null)
					showDebugMessage(proxyPL, logProcessing, 4, "Customer is visited on " + visitedDate + ", route nr/stop nr: " + visitedRouteStop.getRoute().getRouteNumber() + "/" + visitedRouteStop.getStopNumber());
				else
					showDebugMessage(proxyPL, logProcessing, 4, "Customer has no route stop on " + visitedDate);
			}
			// At this point, we have an invoicedate and visited date + visited route stop
			if (visitedRouteStop == null)
				return;
			
			// Reached only with a non-null route stop. Without a route control for that route and
			// date, a placeholder Stop with id -1 carries just the stop number from the route
			// stop.
			RouteControl routeControl = pdRouteControl.getRouteControlForRouteAndDate(visitedRouteStop.getRoute().getID(), visitedDate);
			if (routeControl != null) {
				invoiceHeader.setRouteControl(routeControl);
				// The stop comes from the billing service. It is dereferenced right away in the
				// debug message, so a null result here would raise an exception that the outer
				// catch absorbs.
				Stop stop = billingService.getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), routeControl, visitedRouteStop);
				showDebugMessage(proxyPL, logProcessing, 4, "Found route control for customer on date/route nr " + visitedDate + "/" + visitedRouteStop.getRoute().getRouteNumber() + ": " + routeControl.getID() + ", and the stop is " + stop.getStopNumber());
				invoiceHeader.setStop(stop);
			} else {
				Stop stop = new Stop(-1L);
				stop.setStopNumber(visitedRouteStop.getStopNumber());
				showDebugMessage(proxyPL, logProcessing, 4, "No route control found for customer on date/route " + visitedDate + "/" + visitedRouteStop.getRoute().getRouteNumber());
				invoiceHeader.setStop(stop);
			}
			showDebugMessage(proxyPL, logProcessing, 4, "So, route stop found " + visitedRouteStop);
			invoiceHeader.setRouteStop(visitedRouteStop);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	
	protected void createInvoiceForClient(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, 
			ScheduledProcessLogFile logMissingPrices, int invoiceType, InvoiceHeader invoiceHeader, boolean createSpecialChargeLines,
			boolean createMinInvAmountLines, boolean createTaxInvoiceLines,
			ArrayList cdNotes, ArrayList processedCDNLines, ArrayList printResidentialLabelLines, ArrayList clientDelNoteSpCharges, boolean generateRevenueInvoices, CostCenter defaultCostCenter)
	throws ServerArchipelException, IOException {

		// attach taxes to invoice lines (if relevant)
        if (createTaxInvoiceLines && isInvoiceLineTypeDefined(18))
        	attachTaxesToInvoiceLines(proxyPL, logProcessing, invoiceHeader);

        // For US tax definitions, this runs in addition to the general tax attachment above, not
        // in place of it.
        if (createTaxInvoiceLines && isInvoiceLineTypeDefined(18) && "US".equals(taxDefinition))
        	attachTaxesToInvoiceLinesUS_SC(proxyPL, logProcessing, invoiceHeader);

		//create CAPPED EXCESS AMOUNTS invoice lines
		if ((hasCappedClientInvoices || hasResidentialFlatRate) && invoiceHeader.getCustomer().getCustomerResidentialSettings() != null &&
				invoiceHeader.getCustomer().getCustomerResidentialSettings().getCappedClientInvoice() == 1 && isInvoiceLineTypeDefined(29) &&
				invoiceHeader.getInvoiceHeaderClient().getClient() instanceof ClientResident && invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() > 0
				&& invoiceHeader.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 2) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create CAPPED EXCESS AMOUNTS Invoice Lines based on Inventory Category");
			createCAPPED_EXCESS_AMOUNTS_InvoiceLines(proxyPL, logProcessing, invoiceHeader.getInvoiceHeaderClient().getClient(),
					invoiceHeader, invoiceHeader.getDebtor().getID());
		}

		//create RESIDENTIAL_MIN invoice lines
		if (createMinInvAmountLines && isInvoiceLineTypeDefined(17)) {			
			showDebugMessage(proxyPL, logProcessing, 1, "Create MIN INVOICE AMOUNT Invoice Line");
            // With week statistics, the default cost center is passed along to the minimum-amount
            // lines.
            if (hasWeekStatistics) createRESIDENTIAL_MINInvoiceLines(proxyPL, logProcessing, invoiceHeader, defaultCostCenter);
            else createRESIDENTIAL_MINInvoiceLines(proxyPL, logProcessing, invoiceHeader);
        }

		//create TAX invoice lines
		if (createTaxInvoiceLines && isInvoiceLineTypeDefined(18)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create TAX Invoice Lines");
			createTAXInvoiceLines(proxyPL, logProcessing, invoiceHeader);
		}

		//save the invoice header and invoice lines
		saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, null, false, true);

		//set the delivery notes to invoiced in the database
		if (!generateRevenueInvoices) {
			if (cdNotes != null)
				pdClientDeliveryNote.setNotesToInvoiced(cdNotes);
			if (processedCDNLines != null)
				pdClientDeliveryNoteLine.setLinesToInvoiced(processedCDNLines);
			if (printResidentialLabelLines != null)
				pdPrintQueueResidential.setLinesToInvoiced(printResidentialLabelLines);
			if (clientDelNoteSpCharges != null)
				pdClientDeliveryNoteSpecCharge.setLinesToInvoiced(clientDelNoteSpCharges);
		}
	}
}
