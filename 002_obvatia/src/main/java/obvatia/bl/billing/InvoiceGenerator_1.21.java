package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {
	
	protected long crtTemporarDummyID = 1;

	/**
	 * Creates invoice lines for the delivery note special charges of a residential
	 * customer, one line per special charge and price, with the cost center taken
	 * from each client's DIP.
	 */
	protected void createRESIDENTIAL_SPECIAL_Customer_InvoiceLines(ProxyCallbackProgressListener proxyPL, 
								ScheduledProcessLogFile logProcessing, 
								InvoiceHeader invoiceHeader,
								ArrayList clientDelNoteSpCharges)
		throws ServerArchipelException, IOException {
		
		if ( clientDelNoteSpCharges == null || clientDelNoteSpCharges.size() == 0 ) return;
		
		// The loop below only closes a group when the code or the active amount differs from the
		// previous element, so this sort must put equal code and amount next to each other;
		// otherwise one charge could be split over several invoice lines.
		Collections.sort(clientDelNoteSpCharges, new MyCDNSCComparator(invoiceHeader.getEndDate()));
		ArrayList processedCDNSPCharges = new ArrayList();
		InvoiceLine invLine;
		Iterator it = clientDelNoteSpCharges.iterator();
		SpecialCharge prevSpCharge = null;
		// Placeholder price before any element is read. It never reaches an invoice line, because
		// the first element finds the cost center lists empty and so closes no group.
		double price = -999.999;
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		while( it.hasNext() ) {
			ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge)it.next();
			
			// A group is closed only when something has been gathered and the current element has
			// a different code, or a different active amount at the invoice end date, from the
			// previous one.
			boolean createInvLine = (costCenterReportLines.size() != 0);
			if (createInvLine)
				createInvLine = (prevSpCharge != null && (!clientdeliverynotespeccharge.getSpecialCharge().getCode().equals(prevSpCharge.getCode()) ||
						clientdeliverynotespeccharge.getSpecialCharge().getActiveAmount(invoiceHeader.getEndDate()) != price)
					);

			int billQty;
			DescriptionObject dObjSC;
			String descrSC;
			if (createInvLine) {
				// Quantity is taken from the gathered cost center report lines, computed with two
				// more decimals than the currency. For example, a currency with 2 decimals gives 4
				// here. The cast to int drops any fractional part.
				billQty = (int) processCostCenterReport(costCenterReportLines, price, 0, 
																invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
																1);
				processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
																	1);
				descrSC = null;
				dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
				if (dObjSC == null)
					dObjSC = prevSpCharge.getDescription(plantLanguage);
				if (dObjSC != null)
					descrSC = dObjSC.getDescription();
				
				// A zero quantity creates no line. The lists are still reset below, so the charges
				// of that group are left without an invoice line.
				if (billQty != 0) {
                    invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
                            invoiceHeader,
                            prevSpCharge.getCode(), 
                            descrSC,
                            billQty,
                            0, 0, 
                            ABSUtil.round(billQty * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                            price,
                            invoiceHeader.getInvoiceBusinessUnit().getID(), "");
                    invLine.setInvoiceLineSubType(37L);
                    invLine.setPrice(price);
                    invLine.setAllCostCenterReportLines(costCenterReportLines);
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                    // The counter is an instance field shared by all methods of this generator, so
                    // each created line gets the next number, starting at 1.
                    invLine.setTemporarDummyID(crtTemporarDummyID++);
                    
                    // Every charge of the closed group is linked to the new line and given the
                    // group price.
                    Iterator itP = processedCDNSPCharges.iterator();
                    while ( itP.hasNext() ) {
                        ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge)itP.next();
                        processedCDNSC.setInvoiceLine(invLine);
                        processedCDNSC.setPrice(price);
                    }
				}				
				
				// New lists are made here instead of clearing the old ones, because the line just
				// created keeps references to the old lists.
				costCenterReportLines = new ArrayList();
				costCenterInvoiceLines = new ArrayList();
				processedCDNSPCharges = new ArrayList();
			}
			
			// The cost center must be set before the two inserts below, which use it as their key.
			clientdeliverynotespeccharge.setCostCenter(pdClient.getDipAndCC(clientdeliverynotespeccharge.getClientDeliveryNote().getClient().getID()).getCostCenter());
			// When clientInvoicedBasedOn is 0, report lines are kept per delivery date; otherwise
			// they are kept per batch year and week.
			if ( clientInvoicedBasedOn == 0 ) {
				insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), 
						clientdeliverynotespeccharge.getClientDeliveryNote().getDeliveryDate(),
						clientdeliverynotespeccharge.getQuantity() );
			} else {
				insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), 
						clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getYear(),
						clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getWeek(),
						clientdeliverynotespeccharge.getQuantity() );
				
			}
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getQuantity());
			processedCDNSPCharges.add(clientdeliverynotespeccharge);
	        // The charge and its amount are kept for the comparison on the next element, and as
	        // the data of the last group after the loop.
	        prevSpCharge = clientdeliverynotespeccharge.getSpecialCharge();
	        price = clientdeliverynotespeccharge.getSpecialCharge().getActiveAmount(invoiceHeader.getEndDate());
			
		}
		
		// The last group is never closed inside the loop, so it is flushed here. The input list is
		// not empty, so prevSpCharge is set at this point.
		int billQty = (int) processCostCenterReport(costCenterReportLines, price, 0, 
				invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
				1);
		processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
														1);
		String descrSC = null;
		// The customer language is tried first and the plant language second. If neither has a
		// description, the line gets a null description.
		DescriptionObject dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
		if (dObjSC == null)
			dObjSC = prevSpCharge.getDescription(plantLanguage);
		if (dObjSC != null)
			descrSC = dObjSC.getDescription();
		
		if (billQty != 0) {
            invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
                    invoiceHeader,
                    prevSpCharge.getCode(), 
                    descrSC,
                    billQty,
                    0, 0,
                    ABSUtil.round(billQty * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                    price,
                    session.getCurrentBusinessUnit().getID(), "");
            invLine.setInvoiceLineSubType(37L);
            invLine.setPrice(price);
            invLine.setAllCostCenterReportLines(costCenterReportLines);
            invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            invLine.setTemporarDummyID(crtTemporarDummyID++);
            
            Iterator itP = processedCDNSPCharges.iterator();
            while ( itP.hasNext() ) {
                ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge)itP.next();
                processedCDNSC.setInvoiceLine(invLine);
                processedCDNSC.setPrice(price);
            }
		}				
		processedCDNSPCharges = null;
	}

	/**
	 * Creates invoice lines for the delivery note special charges of a residential
	 * client, one line per special charge and price. Cost center lines are kept
	 * only when week statistics are on.
	 */
	protected void createRESIDENTIAL_SPECIAL_Client_InvoiceLines(ProxyCallbackProgressListener proxyPL, 
								ScheduledProcessLogFile logProcessing, 
								InvoiceHeader invoiceHeader,
								ArrayList clientDelNoteSpCharges)
		throws ServerArchipelException, IOException {
		
		if ( clientDelNoteSpCharges == null || clientDelNoteSpCharges.size() == 0 ) return;
		
		Collections.sort(clientDelNoteSpCharges, new MyCDNSCComparator(invoiceHeader.getEndDate()));
		SpecialCharge prevSpCharge = null;
		double price = -999.999;
		int billQty = 0;
		ArrayList processedCDNSPCharges = new ArrayList();
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		
		InvoiceLine invLine;
		Iterator it = clientDelNoteSpCharges.iterator();
		while( it.hasNext() ) {
			ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge)it.next();
			// The active amount is read once per element and is reused both for the group
			// comparison and as the next price.
			double activeAmt = clientdeliverynotespeccharge.getSpecialCharge().getActiveAmount(invoiceHeader.getEndDate());
			
			// On the first element prevSpCharge is null, so the first element never closes a
			// group.
			if (prevSpCharge != null &&
					( !clientdeliverynotespeccharge.getSpecialCharge().getCode().equals(prevSpCharge.getCode()) ||
						(activeAmt != price && price != -999.99)
					) 
				) {
				// the special charge is changed
				
                String descrSC = null;
                DescriptionObject dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
                if (dObjSC == null)
                    dObjSC = prevSpCharge.getDescription(plantLanguage);
                if (dObjSC != null)
                    descrSC = dObjSC.getDescription();
				
                // Quantity comes from the cost center lists only when week statistics are on.
                // Otherwise billQty has been summed directly from the charge quantities.
                if (hasWeekStatistics){
    				billQty = (int) processCostCenterReport(costCenterReportLines, price, 0, 
    						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
    						1);
    				processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
    						1);
                }
				if (billQty != 0) {
                    invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
                            invoiceHeader,
                            prevSpCharge.getCode(), 
                            descrSC,
                            billQty,
                            0, 0,
                            ABSUtil.round(billQty * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                            price,
                            invoiceHeader.getInvoiceBusinessUnit().getID(), "");
                    invLine.setInvoiceLineSubType(37L);
                    invLine.setPrice(price);
                    invLine.setTemporarDummyID(crtTemporarDummyID++);
                    
                    if (hasWeekStatistics){
                        invLine.setAllCostCenterReportLines(costCenterReportLines);
                        invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                    }
                    
                    Iterator itP = processedCDNSPCharges.iterator();
                    while ( itP.hasNext() ) {
                        ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge)itP.next();
                        processedCDNSC.setInvoiceLine(invLine);
                        processedCDNSC.setPrice(price);
                    }
				}				
				// billQty is reset because, without week statistics, it adds up across the
				// elements of a group.
				billQty= 0;
				processedCDNSPCharges = new ArrayList();
				// The lists are only replaced when week statistics are on, because only then are
				// they filled and handed to a line.
				if (hasWeekStatistics){
				    costCenterReportLines = new ArrayList();
				    costCenterInvoiceLines = new ArrayList();
				}
				
			}
			
			// Without week statistics no cost center is set on the charge, and only the plain
			// quantity is counted.
			if (!hasWeekStatistics)
				billQty += clientdeliverynotespeccharge.getQuantity();
			else{
    			// The cost center comes from the default for this customer and client pair.
    			clientdeliverynotespeccharge.setCostCenter(pdClient.getDefaultCostCenter(invoiceHeader.getCustomer().getID(),
    					clientdeliverynotespeccharge.getClientDeliveryNote().getClient().getID()));
    			
    			if ( clientInvoicedBasedOn == 0 ) {
    				insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), 
    						clientdeliverynotespeccharge.getClientDeliveryNote().getDeliveryDate(),
    						clientdeliverynotespeccharge.getQuantity() );
    			} else {
    				insertOrUpdateCostCenterReport(costCenterReportLines, clientdeliverynotespeccharge.getCostCenter(), 
    						clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getYear(),
    						clientdeliverynotespeccharge.getClientDeliveryNote().getBatch().getWeek(),
    						clientdeliverynotespeccharge.getQuantity() );
    			}
    			
    			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, clientdeliverynotespeccharge.getCostCenter(), clientdeliverynotespeccharge.getQuantity());
				
			}
			
			processedCDNSPCharges.add(clientdeliverynotespeccharge);
	        prevSpCharge = clientdeliverynotespeccharge.getSpecialCharge();
	        price = activeAmt;
		}
		
		// The last group is flushed here, the same way as inside the loop.
		if (hasWeekStatistics){
			billQty = (int) processCostCenterReport(costCenterReportLines, price, 0, 
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
					1);
			processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					1);
		}
		
        String descrSC = null;
        // The list was not empty, so prevSpCharge holds the charge of the last element.
        DescriptionObject dObjSC = prevSpCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
        if (dObjSC == null)
            dObjSC = prevSpCharge.getDescription(plantLanguage);
        if (dObjSC != null)
            descrSC = dObjSC.getDescription();
		
		if (billQty != 0) {
            invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
                        invoiceHeader,
                        prevSpCharge.getCode(), 
                        descrSC,
                        billQty,
                        0, 0,
                        ABSUtil.round(billQty * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
                        price,
                        session.getCurrentBusinessUnit().getID(), "");
            invLine.setInvoiceLineSubType(37L);
            invLine.setPrice(price);
            invLine.setTemporarDummyID(crtTemporarDummyID++);
            
            if (hasWeekStatistics){
                invLine.setAllCostCenterReportLines(costCenterReportLines);
                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            }
            
            Iterator itP = processedCDNSPCharges.iterator();
            while ( itP.hasNext() ) {
                ClientDeliveryNoteSpecCharge processedCDNSC = (ClientDeliveryNoteSpecCharge)itP.next();
                processedCDNSC.setInvoiceLine(invLine);
                processedCDNSC.setPrice(price);
            }
		}				
		
		processedCDNSPCharges = null;
	}

	/**
	 * Creates one invoice line per special charge of the invoice categories
	 * when the client is residential, billed once at the charge's active amount.
	 * 
	 * @param   proxyPL                 the progress listener
	 * @param   logProcessing           the process log file
	 * @param   invoiceHeader           the InvoiceHeader object
	 * @param   spChargesPerInvCategory the special charges of the invoice categories
     */
    protected void createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(ProxyCallbackProgressListener proxyPL, 
            ScheduledProcessLogFile logProcessing, 
            InvoiceHeader invoiceHeader,
            ArrayList spChargesPerInvCategory)
    throws ServerArchipelException, IOException {
        // This overload passes a null default cost center.
        createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(proxyPL, logProcessing, invoiceHeader, spChargesPerInvCategory, null);
    }
	
	
	/**
	 * Creates one invoice line per special charge of the invoice categories
	 * when the client is residential, billed once at the charge's active amount.
	 * 
	 * @param   proxyPL                 the progress listener
	 * @param   logProcessing           the process log file
	 * @param   invoiceHeader           the InvoiceHeader object
	 * @param   spChargesPerInvCategory the special charges of the invoice categories
	 * @param   defaultCostCenter       the cost center for the cost center records of each line
     */
    protected void createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(ProxyCallbackProgressListener proxyPL, 
            ScheduledProcessLogFile logProcessing, 
            InvoiceHeader invoiceHeader,
            ArrayList spChargesPerInvCategory,
            CostCenter defaultCostCenter) throws ServerArchipelException, IOException {
		
		
		if ( spChargesPerInvCategory == null || spChargesPerInvCategory.size() == 0 ) return;
		ArrayList costCenterReportLines = null;
		ArrayList costCenterInvoiceLines = null;
		long billedQty;
		double factor;
		Iterator it = spChargesPerInvCategory.iterator();
				
		while( it.hasNext() ) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();
			costCenterReportLines = new ArrayList();
			costCenterInvoiceLines = new ArrayList();

            String descrSC = null;
            DescriptionObject dObjSC = specialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
            if (dObjSC == null)
                dObjSC = specialCharge.getDescription(plantLanguage);
            if (dObjSC != null)
                descrSC = dObjSC.getDescription();
			
			// Each special charge is billed exactly once. For example, an active amount of 12.5 at
			// the invoice end date gives a line amount of 1 × 12.5 = 12.5.
			billedQty = 1;
			factor = specialCharge.getActiveAmount(invoiceHeader.getEndDate());
				// create the invoice line
			InvoiceLine invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[16],
			                            invoiceHeader, 
			                            specialCharge.getCode(), 
			                            descrSC,
			                            billedQty,
			                            0,
			                            0,
			                            billedQty * factor,
			                            invoiceHeader.getInvoiceBusinessUnit().getID());
			
			// The line stays subject to the invoice minimum only if it already was and the special
			// charge is also included in the minimum.
			invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
			invoiceLine.setPrice(factor);
			invoiceLine.setInvoiceLineSubType(37L);
				
			createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
		}
        
	}
}
