package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {
	/**
	 * Picks which missing-price log writer is used while saving lines.
	 */
	protected boolean isRunFromInvoiceJob;
 
	protected ArrayList findDeliveryNotesToInvoice(Customer customer, int invoiceType, Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen) throws ServerArchipelException{
		return findDeliveryNotesToInvoice(customer, invoiceType, startDate, endDate, invoiceBU, tgForecastGen, null);
	}
	
	protected ArrayList findDeliveryNotesToInvoice(Customer customer, int invoiceType, Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen, ArrayList custActivities) throws ServerArchipelException{
		ArrayList deliveryNotes = null;
		// finds all (normal) packing notes that must be invoiced
		// only find for specific invoiceBU if settings for this instance has option CheckInvoicedBU on true
		
		if(!isInvoiceLineTypeDefined(2) && !isInvoiceLineTypeDefined(5)){
			// Either of the two query forms is used, depending on whether an activity filter was
			// passed; an empty list still goes to the filtered form.
			if(custActivities != null)
			deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(),
					(checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, (directInvoiceAllServices?false:customer.isDirectInvDeliveries()), true, 
					invoiceType, tgForecastGen, custActivities);
			else 
			deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(),
						(checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, (directInvoiceAllServices?false:customer.isDirectInvDeliveries()), true, 
						invoiceType, tgForecastGen);
			
			// Correction notes (kind 3) from before startDate are added only for invoice type 1
			// outside forecast generation.
			if((invoiceType==1) && !tgForecastGen){
				//for invoice type 1, correction notes should also be included
				ArrayList correctionTickets = null;
				if(custActivities != null)
				correctionTickets = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(),
						(checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, 3, true, custActivities);
				else
					correctionTickets = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(),
							(checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, 3, true);
				// The main query may return null; in that case the correction list takes its place
				// instead of being appended.
				if(deliveryNotes == null)
					deliveryNotes = correctionTickets;
				else
					deliveryNotes.addAll(correctionTickets);
			}
		} else {
			//invoice line type 2 or 5 is defined
			if(custActivities != null)
			deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(), (checkInvoicedBU ? invoiceBU.getID() : -1L), 
					startDate, endDate, (directInvoiceAllServices?false:customer.isDirectInvDeliveries()), 
					true, invoiceType, tgForecastGen, true, custActivities);
			else 
			deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(), (checkInvoicedBU ? invoiceBU.getID() : -1L), 
						startDate, endDate, (directInvoiceAllServices?false:customer.isDirectInvDeliveries()), 
						true, invoiceType, tgForecastGen, true);
		}
		
		return deliveryNotes;
	}
	
	protected ArrayList findDeliveryNotesToInvoiceDirectEU(Customer customer, RouteControl routeControl, Date invoiceDate, BusinessUnit invoiceBU) throws ServerArchipelException{
		ArrayList statuses = new ArrayList();
		statuses.add(statusDelNotePrinted);
		//find all 'printed' delivery notes that have not yet been invoiced
		ArrayList deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statuses, invoiceBU.getID(), routeControl.getID(), invoiceDate, false, false, true, true);
		
		//correction notes are included as well
		ArrayList correctionTickets = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(), invoiceBU.getID(), invoiceDate, 3, false);
		if(deliveryNotes == null)
			deliveryNotes = correctionTickets;
		else
			deliveryNotes.addAll(correctionTickets);

		//if invoice line type 2 or 5 is defined, the delivery note lines must be filled too
		if(isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(5))
			pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
		
		return deliveryNotes;
	}
	
	protected ArrayList findWeighingTicketsToInvoice(Customer customer, int invoiceType, boolean soil, Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen) throws ServerArchipelException{
		return findWeighingTicketsToInvoice(customer, invoiceType, soil, startDate, endDate, invoiceBU, tgForecastGen, null);
	}
	
	protected ArrayList findWeighingTicketsToInvoice(Customer customer, int invoiceType, boolean soil, Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen, ArrayList customerActivities) throws ServerArchipelException{
		ArrayList tickets = null;
		//finds all soiled/clean weighing tickets that have not been invoiced
		if (customerActivities != null && customerActivities.size()>0){
			tickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNotePrinted.getID(), soil, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, tgForecastGen, customerActivities);
		} else
		tickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNotePrinted.getID(), soil, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, endDate, tgForecastGen);

		// Older tickets (kind 2) from before startDate are added only for invoice type 1 outside
		// forecast generation.
		if((invoiceType==1) && !tgForecastGen){
			//for invoice type 1, older not invoiced tickets should also be included
			ArrayList correctionTickets = pdWeighingTicket.getOldNotInvoicedTickets(customer.getID(), statusWNotePrinted.getID(), soil, (checkInvoicedBU ? invoiceBU.getID() : -1L), startDate, 2);
			if(tickets == null)
				tickets = correctionTickets;
			else
				tickets.addAll(correctionTickets);
		}
		// The lines are filled after merging, so the older tickets get their lines too.
		if (customerActivities != null && customerActivities.size()>0)
			pdWeighingTicketLine.fillLinesToInvoice(tickets, customerActivities, null);
		else 
			pdWeighingTicketLine.fillLinesToInvoice(tickets, null);
		
		return tickets;
	}
	
	protected ArrayList findWeighingTicketsToInvoiceDirectEU(Customer customer, boolean soil, Date invoiceDate, BusinessUnit invoiceBU, boolean isDIRECTinvoiceGeneration) throws ServerArchipelException{
		//finds all soiled/clean weighing tickets that have not been invoiced
		ArrayList tickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWNotePrinted.getID(), soil, invoiceBU.getID(), invoiceDate, isDIRECTinvoiceGeneration);
		pdWeighingTicketLine.fillLinesToInvoice(tickets, null);
		return tickets;
	}
	
	/**
	 * 
	 * @param proxyPL
	 * @param logProcessing Printed messages for clients 
	 * @param logMissingPrices
	 * @param invoiceHeader
	 * @param codeSP
	 * @param simulationJob
	 * @param settingStoreTestInvoiceJob
	 * @throws ServerArchipelException
	 * @throws IOException
	 */
	public void saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, InvoiceHeader invoiceHeader, String codeSP, boolean simulationJob, boolean settingStoreTestInvoiceJob) throws ServerArchipelException, IOException{
		saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP, simulationJob, settingStoreTestInvoiceJob, false);
	}
	public void saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, InvoiceHeader invoiceHeader, String codeSP, boolean simulationJob, boolean settingStoreTestInvoiceJob, boolean update) throws ServerArchipelException, IOException{
		saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP, simulationJob, settingStoreTestInvoiceJob, update, false);
	}
	

	public long saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, InvoiceHeader invoiceHeader, String codeSP, boolean simulationJob, boolean settingStoreTestInvoiceJob, boolean update, boolean isUsedForCreditInv) throws ServerArchipelException, IOException{
		return saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP, simulationJob, settingStoreTestInvoiceJob, update, isUsedForCreditInv, false, false);
	}
	/**
	 * 
	 * @param proxyPL
	 * @param logProcessing Printed messages for clients 
	 * @param logMissingPrices
	 * @param invoiceHeader
	 * @param codeSP
	 * @param simulationJob
	 * @param settingStoreTestInvoiceJob
	 * @param update
	 * @param isUsedForCreditInv - Specifies if we use this method to save invoice header for standard invoice or for credit invoice
	 * @param createTaxInvoiceLines - on update, lines of type 18 are created as well
	 * @param generateRevenueInvoices 
	 * @return the ID of the newly created invoice header when used for a credit invoice, otherwise -1
	 * @throws ServerArchipelException
	 * @throws IOException
	 */
	public long saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices,  InvoiceHeader invoiceHeader, String codeSP, 
	        boolean simulationJob, boolean settingStoreTestInvoiceJob, boolean update, boolean isUsedForCreditInv, boolean createTaxInvoiceLines, boolean generateRevenueInvoices) throws ServerArchipelException, IOException{
		//sorts the lines in logical order
		if(!isUsedForCreditInv)
			Collections.sort(invoiceHeader.getInvoiceLines(),new InvoiceGeneratorBasic.MyInvoiceLineComparator(invoiceLineSequences, codeSP));
		else if (hasInvoiceCurrency)
		    roundTotalAmntInvoice = invoiceHeader.getCustomer().getCurrency().getRoundingMethod();
		long newIHcreated_ID = -1L;

		double amount = 0;
		double amountWithoutTax = 0;
		double amountUnderuse = 0;
		
		int lineNo = 0;
		
		for(Iterator it = invoiceHeader.getInvoiceLines().iterator();it.hasNext();){
			InvoiceLine invoiceLine = (InvoiceLine)it.next();
			if(!isUsedForCreditInv){
				
				// Numbers are handed out before the null type check, so a line dropped just below
				// still uses up a number and leaves a gap in the sequence.
				lineNo++;
				invoiceLine.setLineNumber(lineNo);
				
				// A line without a type is removed through the iterator, which is the only way to
				// drop it from the list during this loop without a
				// ConcurrentModificationException.
				if(invoiceLine.getInvoiceLineType()==null){
					it.remove();
					continue;
				}
				
				// Lines of type 18 are pushed to number 9500 or above, so they follow every line
				// numbered before them; lineNo jumps too, so later lines keep counting from 9501
				// upward.
				if (invoiceLine.getInvoiceLineType().getID()==18L && invoiceLine.getLineNumber()<9500) {
				    invoiceLine.setLineNumber(9500);
				    lineNo = 9500;
				}
				int startMin = 0;
				int startSpecial = 0;
				// Types 16 and 17 get the start blocks 8000 and 9000; whichever type has the lower
				// entry in invoiceLineSequences gets 8000. For example, if index 17 holds 3 and
				// index 16 holds 5, type 17 starts at 8000 and type 16 at 9000.
				if (invoiceLineSequences[17] < invoiceLineSequences[16]) {
				    startMin = 8000;
				    startSpecial = 9000;
				} else {
				    startMin = 9000;
				    startSpecial = 8000;
				}
				// A line is raised to its block start only when its running number is still below
				// it; a line that already numbers higher keeps its number.
				if (invoiceLine.getInvoiceLineType().getID()==17L && invoiceLine.getLineNumber()<startMin) {
				    invoiceLine.setLineNumber(startMin);
				    lineNo = startMin;
				}
				if (invoiceLine.getInvoiceLineType().getID()==16L && invoiceLine.getLineNumber()<startSpecial) {
				    invoiceLine.setLineNumber(startSpecial);
				    lineNo = startSpecial;
				}
	
				if(isRunFromInvoiceJob){
					writeLogMissingPricesInvoiceJob(logMissingPrices, invoiceHeader, invoiceLine);
				} else{
					writeLogMissingPrices(logMissingPrices, invoiceHeader, invoiceLine);
				}
				//only some types of lines keep their remark
				if(invoiceLine.getInvoiceLineType().getID() != 9L && invoiceLine.getInvoiceLineSubType() != 41L
				        && (invoiceLine.getInvoiceLineType().getID() != 16L || invoiceLine.getInvoiceLineSubType() != 2L)
				        && invoiceLine.getInvoiceLineType().getID() != 32L 
				        && invoiceLine.getInvoiceLineSubType() != 1L
				        && invoiceLine.getInvoiceLineType().getID() != 2L
				        && invoiceLine.getInvoiceLineType().getID() != 1L
				        ){
					invoiceLine.setRemark(null);
				}
	
			}
			// Only extended lines count toward the invoice total; the others stay on the invoice
			// but add nothing to it.
			if(!invoiceLine.isExtend()){
				//amount of line is not added to the invoice totals
			} else {
				amount += invoiceLine.getAmount();
			}
			//lines of type 18, and lines of type 9 that are not extended, are left out of the amount without tax
			if(invoiceLine.getInvoiceLineType().getID() != 18L && !(invoiceLine.getInvoiceLineType().getID()==9L && !invoiceLine.isExtend())){
				if(!invoiceLine.isExtend());
				else{
					amountWithoutTax+= invoiceLine.getAmount();
				}
			}
			// Underuse is summed from type 1, subtype 6 lines only when underuse method 2 is
			// active, whether or not those lines are extended.
			if(hasUnderUse && (underUseMethod==2) && invoiceLine.getInvoiceLineType().getID() == 1L && invoiceLine.getInvoiceLineSubType() == 6L){
				//calculate the total underuse for underuse method 2
				amountUnderuse+= invoiceLine.getAmount(); 
			}
		}
		// All three totals are rounded once, after summing, to the currency's decimals, so each
		// line is not rounded on its own.
		amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
		amountWithoutTax = ABSUtil.round(amountWithoutTax, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
		amountUnderuse = ABSUtil.round(amountUnderuse, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
		invoiceHeader.setPreBilledAmount(amount);
		// The amount to pay starts out equal to the pre-billed amount; cash collected is reset to
		// zero below.
		invoiceHeader.setPayThisAmount(amount);
		invoiceHeader.setUnderUseAmount(amountUnderuse);
		// The credit limit is only set when the debtor has billing info and does not take
		// consolidated invoices; otherwise the header keeps whatever value it held before.
		if (invoiceHeader.getDebtor().getCustomerBillingInfo() !=null && !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()){
	
			// For debtors whose country code is BE, the percentage is taken from the amount
			// without tax; for all others, from the full pre-billed amount. For example, with
			// 1000.00 and 20% the credit limit becomes 200.00.
			if(invoiceHeader.getDebtor().getCountry()!= null && "BE".equals(invoiceHeader.getDebtor().getCountry().getCode()))
				invoiceHeader.setCreditLimitAmount(ABSUtil.round(amountWithoutTax * invoiceHeader.getCreditLimitPerc()/100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			else
				invoiceHeader.setCreditLimitAmount(ABSUtil.round(invoiceHeader.getPreBilledAmount() * invoiceHeader.getCreditLimitPerc()/100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
	
			// With credit squeeze type 2 the limit is stored as a negative value.
			if(creditSqueezeType == 2)
				invoiceHeader.setCreditLimitAmount(-invoiceHeader.getCreditLimitAmount());
		}
	
		invoiceHeader.setCashCollected(0.0);
		invoiceHeader.setTotalAmountExclVAT(amountWithoutTax);
		// Consolidated-invoice debtors are rounded only with rounding method 3. This runs after
		// the totals above are set, so roundEUAmounts sees the final amounts.
		if(roundTotalAmntInvoice>0 && invoiceHeader.getDebtor().getCustomerBillingInfo()!=null && (!invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() || roundTotalAmntInvoice==3)){
			invoiceHeader.roundEUAmounts(roundTotalAmntInvoice);
		}
		boolean withExtraInfoSet = false;
		if (invoiceHeader.getInvoiceHeaderClient() != null){
			withExtraInfoSet=true;
		}
	
		// Simulation jobs persist nothing unless storing test invoices is switched on; in that
		// case the method returns -1 at the end.
		if(!simulationJob || settingStoreTestInvoiceJob){
			if(update){
				pdInvoiceHeader.store(invoiceHeader, withExtraInfoSet); 
				
			}else{
				// Invoice type 8 is flagged to create; the new ID is written back to the header
				// before the lines are saved, so the lines can refer to it.
				newIHcreated_ID = pdInvoiceHeader.create((invoiceHeader.getInvoiceType() == 8), invoiceHeader);
				invoiceHeader.setID(newIHcreated_ID);
			}
			
			// For credit invoices only the header is stored; the lines, currency and history data
			// are not written here.
			if(isUsedForCreditInv)
				return newIHcreated_ID;
			
			showDebugMessage(proxyPL, logProcessing, 1, "createInvoice="+invoiceHeader.getID());
			Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();
			ArrayList invoiceLinesExcessAmount = null;
			while (itInvLines.hasNext()) {
				InvoiceLine invLine = (InvoiceLine)itInvLines.next();
				
				// For type 7 the adjustments are fetched for every line, including lines that are
				// then skipped on update.
				if (invoiceHeader.getInvoiceType()==7) {
				    invoiceLinesExcessAmount = invLine.getAllAdjustments();
				}
				// create invoiceline
				if(!update || (update && invLine.getInvoiceLineType().getID() == 17L) || (update && createTaxInvoiceLines && invLine.getInvoiceLineType().getID() == 18L)) {
					// The line must be created first, because every child record below is keyed by
					// the line's ID.
					pdInvoiceLine.create(invLine);
					
					if (invoiceHeader.getInvoiceType()==7 && invoiceLinesExcessAmount!=null && invoiceLinesExcessAmount.size()>0) {
					    pdInvoiceLine.updateInvoiceLineExcessAmount(invoiceLinesExcessAmount, invLine.getID());
					    
					}
	
					if(invLine.getAllCostCenterInvoiceLines()!=null && invLine.getAllCostCenterInvoiceLines().size()>=1) {
						pdInvoiceLine.createCostCenterInvoiceLines(invLine.getID(),invLine.getAllCostCenterInvoiceLines());
					}
					if(invLine.getAllCostCenterReportLines()!=null && invLine.getAllCostCenterReportLines().size()>=1) {
						pdInvoiceLine.createCostCenterReport(invLine.getID(),invLine.getAllCostCenterReportLines());
					}
					if (invLine.getAllInvoiceLineAdditions()!=null && invLine.getAllInvoiceLineAdditions().size()>=1) {
						pdInvoiceLine.createInvoiceLineAddition(invLine.getID(),invLine.getAllInvoiceLineAdditions());
					}
					if(invLine.getAllInvoiceLineDetails()!=null && invLine.getAllInvoiceLineDetails().size()>=1){
						pdInvoiceLine.createInvoiceLineDetail(invLine,invLine.getAllInvoiceLineDetails());	
					}
					if(invLine.getAllCostReportExtraInfoLines()!=null && invLine.getAllCostReportExtraInfoLines().size()>=1){
						pdInvoiceLine.createCostReportExtraInfo(invLine.getID(),invLine.getAllCostReportExtraInfoLines());
					}
					
					if(invLine.getAllInvoiceLineClientRents()!=null && invLine.getAllInvoiceLineClientRents().size()>=1){
						pdInvoiceLine.createInvoiceLineClientRents(invLine.getID(),invLine.getAllInvoiceLineClientRents());
					}
	
					 if(invLine.getAllInvoiceLineActivities()!=null && invLine.getAllInvoiceLineActivities().size()>=1){
					    	pdInvoiceLine.createInvoiceLineActivitiesPerProcBU(invLine.getID(), invLine.getAllInvoiceLineActivities());
					 }
				}
			}
			if (hasInvoiceCurrency){
				// The currency records are created for a new invoice (!update) and updated on an
				// update.
				createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, !update);
			}
	
			//store the cost center historical invoice data
			if(!update){
				if(invoiceHeader.getAllCostCenterHistInvData()!=null){
					Iterator itCCHID = invoiceHeader.getAllCostCenterHistInvData().iterator();
					while(itCCHID.hasNext()){
						CostCenterHistInvData costCenterHistInvData = (CostCenterHistInvData)itCCHID.next();
	
						// Rows with origin 9, and rows missing any of the actual or calculated
						// values, are skipped.
						if(costCenterHistInvData.getOrigin()!=9 
								&& costCenterHistInvData.getCc_actualquantity()!=null 
								&& costCenterHistInvData.getCc_actualsampleqty()!=null 
								&& costCenterHistInvData.getCc_actualprice()!=null 
								&& costCenterHistInvData.getCc_actualdiscount()!=null 
								&& costCenterHistInvData.getCc_rentstop()!=null
								&& costCenterHistInvData.getCc_calcprice()!=null){
							costCenterHistInvData.setInvoiceHeader(invoiceHeader);
							// A duplicate row is logged and skipped, so the rest of the invoice is
							// still saved.
							try {
								pdCostCenterHistInvData.create(costCenterHistInvData);
							} catch (UniqueConstrainedException e) {
								ExceptionHandlerServer.handleWithLogOnly(e,
										res.getString("Error")+" costCenterHistInvData has duplicate value in invoiceHeader.getAllCostCenterHistInvData() - because there are two or more plpcs invoiced with the same size/fm/product: costCenterHistInvData.getInvoiceHeader().getID()"+costCenterHistInvData.getInvoiceHeader().getID()+
										" costCenterHistInvData.getProduct().getCode()"+costCenterHistInvData.getProduct().getCode()+
										" costCenterHistInvData.getFinishingMethod().getCode()"+costCenterHistInvData.getFinishingMethod().getCode()+
										" costCenterHistInvData.getSizedefinition().getCode()"+costCenterHistInvData.getSizedefinition().getCode()+
										" costCenterHistInvData.getDistributionPoint().getID()"+costCenterHistInvData.getDistributionPoint().getID()+
										" costCenterHistInvData.getCc_actualquantity()"+costCenterHistInvData.getCc_actualquantity()+
										" costCenterHistInvData.getCostCenter().getID()"+costCenterHistInvData.getCostCenter().getID());
							}
	
						}
					}
				}
			}
		}
		// Callers that are not creating credit invoices always get -1 back.
		return -1L;
	}
	
	

	protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer, BusinessUnit invoiceBU, Date endDate, boolean directEU) throws ServerArchipelException, IOException{
		checkNotProcessedNotes(logNotProcessedNotes,  logNotClosedBatches, customer, invoiceBU, endDate, true, false, directEU);
	}
}
