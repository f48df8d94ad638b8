/*
 * Adds a minimum-invoice-amount line (line type 17) when the lines subject to minimum total less
 * than a configured minimum. The amount is summed over one header, or over several headers that
 * belong together by cost center or customer reference. Each entry point sums the amounts of lines
 * flagged subject to minimum and creates a various line for the shortfall. It then assigns a tax
 * group through a three-step fallback and writes cost-center data, either spread over weeks or as
 * default records. The two multi-header methods also replace existing type-18 tax lines, rebuild
 * the header and its lines, and pass the pre-billed amount to the parent generator.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceHeaderCreator;
import obvatia.bl.pwb.Client;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup a new instance, so the header DAO field is not shared
 * between generator runs.
 */
@Service
@Scope("prototype")
public class InvoiceLineMinimum extends AbstractInvoiceLineGenerator {

	/**
	 * Reloads the first or parent header before tax lines are recreated and the header and lines
	 * are rebuilt.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;
	
	/**
	 * Binds this generator to invoice line type 17, the MIN line type that every method here
	 * checks and creates.
	 */
	InvoiceLineMinimum() {
		super(17, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		Customer customer = invoiceHeader.getCustomer();
		
		// The null test on the line list comes first, so shouldCreateMinInvoiceLine never streams
		// a null list. A zero customer minimum stops everything here.
		boolean createMinLine = invoiceHeader.getInvoiceLines() != null && shouldCreateMinInvoiceLine(invoiceHeader) && this.isInvoiceLineTypeDefined(17) && customer.getMinimumInvoiceAmount() != 0;
		
		if ( createMinLine ) {										 // If "MIN" line need to be generated ...
			double amount = 0;
	        Iterator<InvoiceLine> it = invoiceHeader.getInvoiceLines().iterator();
	        while (it.hasNext()) {                              // for each invoice-line
	            InvoiceLine invoiceLine = (InvoiceLine)it.next();

	            // Unlike the other entry points, lines must also be extended to count toward the
	            // direct-invoice total.
	            if ((invoiceLine.isSubjectToMinimum()) && (invoiceLine.isExtend()))
	            	amount += invoiceLine.getAmount();
	        }
	        
			// The decision is taken again on the summed amount: only a positive total qualifies,
			// or an exact zero when only-minimum invoices are allowed. A negative total never gets
			// a line.
			createMinLine = (amount == 0 && this.settingsAndModules.isOnlyMinAmountInvoice()) || 
							(amount > 0) ;
			
			if (createMinLine) {
				// The shortfall can be zero or negative. For example, a minimum of 50 against
				// lines worth 70 gives -20, which the condition below rejects unless the US
				// settlement case applies.
				double minAmount = customer.getMinimumInvoiceAmount() - amount;
				
				// After the customer's inactive date the shortfall is zeroed. The date test in the
				// next condition also blocks creation, even in the US settlement case.
				if (customer.getDateInactive() != null && invoiceHeader.getInvoiceDate().compareTo(customer.getDateInactive()) > 0) {
					minAmount = 0;
					custInvGen.write_debugMessage(3, "Minimum invoice amount line will not be created because invoice date is greater than del to customer date inactive.");
				}
				
				boolean minimumInvoiceAmtPDA = this.settingsAndModules.isMinimumInvoiceAmtPDA();
				boolean settlementActive = this.settingsAndModules.isSettlementActive();
				boolean hasRouteAssistant = this.settingsAndModules.isModuleRouteAssistant();
				
				// A line is made for a positive shortfall, or with amount 0 when US delivery days,
				// settlement, PDA minimum and route assistant are all on. In both cases the
				// invoice date must not be after the inactive date.
				if ((minAmount > 0 || (this.settingsAndModules.isDeliveryDaysUS() && settlementActive && minimumInvoiceAmtPDA && hasRouteAssistant)) 
					&& (customer.getDateInactive() == null || invoiceHeader.getInvoiceDate().compareTo(customer.getDateInactive()) <= 0)) {
				
					// Create "MIN" invoice line
					InvoiceLine invoiceLine;
					// The amount passed is clamped to 0 when the shortfall is not positive. The
					// boolean argument is always true under US delivery days, and otherwise true
					// only for payment method 1.
					invoiceLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(17), invoiceHeader, "Min",
							getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(17), invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()),
							(minAmount > 0 )? minAmount : 0, 0, (this.settingsAndModules.isDeliveryDaysUS())? true : (customer.getPaymentMethod() == 1), null, null, null, 0, null, null, session.getCurrentBusinessUnit().getID(), 0, 0);
		            // Takes the next number from the shared line-number counter in
		            // invoiceEntities, so the MIN line follows the lines already numbered.
		            invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				}
			}
		}	                           
	}
	
	/**
	 * Something counts as invoiced when the extended lines' billed quantities sum to nonzero, or
	 * the customer was billed garments or linen on the invoice date. Quantities of +2 and -2 sum
	 * to zero and count as nothing invoiced.
	 */
	private boolean shouldCreateMinInvoiceLine(InvoiceHeader invoiceHeader) {
		
		return calculateQtyInvoiced(invoiceHeader) != 0 || invoiceHeader.getCustomer().isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) ||
			   invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate());
	}
	
	/**
	 * Sums getBilledQty over extended lines only; an empty list gives 0. The caller has already
	 * checked that the list is not null.
	 */
	private double calculateQtyInvoiced(InvoiceHeader invoiceHeader) {
		double qty = invoiceHeader.getInvoiceLines()
		    .stream().filter(t -> ((InvoiceLine)t).isExtend()).mapToDouble(t -> ((InvoiceLine)t).getBilledQty())
	        .sum();
		return qty;
	}
	
	/**
	 * Residential variant: the minimum comes from the client's invoice category rather than the
	 * customer. All lines subject to minimum count, with no extended-line filter, and the line is
	 * not numbered here.
	 */
	public void doGenerateResidentialLine(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter, InvoiceEntities invoiceEntities)
		throws ServerArchipelException {
		
		if (!this.isInvoiceLineTypeDefined(17)) return;

		// && binds tighter than ||, so the only-minimum setting lets an empty or null line list
		// through. The amount then stays 0 and the line carries the full minimum.
		if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0 || customerInvoiceGenerator.getSettingOrModule().isOnlyMinAmountInvoice()) {
			
			Client client = invoiceHeader.getInvoiceHeaderClient().getClient();
			double minAmount = client.getBillingInfo().getInvoiceCategory().getMinInvoiceAmount();
			// A category minimum of exactly 0 means no minimum applies.
			if(minAmount == 0.) return;
			double amount = 0;
			
			if (invoiceHeader.getInvoiceLines() != null) {
				Iterator it = invoiceHeader.getInvoiceLines().iterator();
				while (it.hasNext()) { // for each invoice-line
					InvoiceLine invoiceLine = (InvoiceLine) it.next();
					if (invoiceLine.isSubjectToMinimum()) {
						amount += invoiceLine.getAmount();
					}
				}
			}
			
			// When credits outweigh charges the total is negative, and no MIN line is added.
			if (amount < 0) return;
			
			
			InvoiceLineType ilType = invoiceEntities.getInvoiceLineTypes().get(17);
			// Uses the invoice category's business unit when one is set, and otherwise the
			// header's invoice business unit.
			long processBuID = client.getBillingInfo().getInvoiceCategory().getBusinessUnit()!=null? client.getBillingInfo().getInvoiceCategory().getBusinessUnit().getID(): invoiceHeader.getInvoiceBusinessUnit().getID();

			// Strictly below the minimum: a minimum of 25 against 18.50 adds a line of 6.50, while
			// a total of exactly 25 adds none.
			if (amount < minAmount) { // If "MIN" line need to be generated ...
				// Create "MIN" invoice line
				InvoiceLine invoiceLine;
				
				invoiceLine = createVariousInvoiceLine(ilType, invoiceHeader, res.getString("MIN"),
						getInvLineDescription(ilType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), 0, 0, 0, minAmount - amount, 0,
						processBuID, "", 0, 0,0,0);

				// With the WEEKSTATISTICS module and a default cost center, the line's cost-center
				// records are booked in the week-year and week of the header's end date.
				if (customerInvoiceGenerator.hasModule("WEEKSTATISTICS") && defaultCostCenter != null  ) {
					createDefaultCostCenterRecords(invoiceLine, defaultCostCenter,
							ABSUtil.getYearNumberOfWeek(invoiceLine.getInvoiceHeader().getEndDate()),
							ABSUtil.getWeekNumber(invoiceLine.getInvoiceHeader().getEndDate()));

				}
			}
		}
	}

	/**
	 * Periodical variant: direct selects the customer's direct-invoice minimum, and otherwise the
	 * customer minimum resolved for this header. In the non-direct case the zero test uses the
	 * plain getter, while the amount used comes from the header-aware overload.
	 */
	public void doGeneratePeriodicalLines(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, 
			CostCenter defaultCostCenter, boolean direct )
		throws ServerArchipelException {
		
		boolean onlyMinAmountInvoice = customerInvoiceGenerator.getSettingOrModule().isOnlyMinAmountInvoice();
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		InvoiceLineTaxes invTax = Main.getBean(InvoiceLineTaxes.class);

		if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0 || onlyMinAmountInvoice) {

			double minAmount = 0;
			double amount = 0;
			
			if ( direct ) {
		    	if (invoiceHeader.getCustomer().getDirectInvMinimumAmount() == 0) return;
		    	minAmount = invoiceHeader.getCustomer().getDirectInvMinimumAmount();
			} else {
				if (invoiceHeader.getCustomer().getMinimumInvoiceAmount() == 0) return;
	    		minAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount(invoiceHeader);
			}
			
			// With no lines at all (the only-minimum case) a full-minimum line is allowed.
			// Otherwise at least one line must be subject to minimum: lines that all sit outside
			// the minimum give amount 0 but no MIN line.
			boolean existsAtLeastAnInvoiceLineSubjectToMin = false;
			if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0 )
				existsAtLeastAnInvoiceLineSubjectToMin = true;
			
			if (invoiceHeader.getInvoiceLines() != null) {
				Iterator it = invoiceHeader.getInvoiceLines().iterator();
				while (it.hasNext()) { // for each invoice-line
					InvoiceLine invoiceLine = (InvoiceLine) it.next();
					if (invoiceLine.isSubjectToMinimum()) {
						amount += invoiceLine.getAmount();
						existsAtLeastAnInvoiceLineSubjectToMin = true;
					}	
				}
			}
			
			if (amount < 0) return;

			if (amount < minAmount && existsAtLeastAnInvoiceLineSubjectToMin) { // If "MIN" line need to be generated ...
				// Create "MIN" invoice line
				InvoiceLine invoiceLine;
				invoiceLine = createVariousInvoiceLine(customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes().get(17),
						invoiceHeader, res.getString("MIN"),
						getInvLineDescription(customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes().get(17), invoiceHeader.getCustomer().getLanguage(),invoiceEntities.getPlantLanguage()), 0, 0, 0,
						minAmount - amount, 0, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
				
				
				// All four tax-group tables are fetched before the choice: customer-specific
				// groups limited to the allowed state groups, the subtype table by country, and
				// the generic per-type groups.
				HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = invTax.getStatesTaxGroups(customerInvoiceGenerator, invoiceHeader, taxDefinition );
				HashMap<Integer, TaxGroup> taxGroupsOnCust = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, allowedTaxGroups, invoiceHeader.getCustomer().getID() ,invoiceHeader.getCustomer().getCountry().getID(),true);
				Hashtable taxGroupPerInvoiceLineSubtype	= pdTaxGroup.getTaxGroupPerInvoiceLineSubType( invoiceHeader.getCustomer().getCountry().getID());
				HashMap<Integer, TaxGroup> taxGroups = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null, -1, -1, false);
			
				// Preference order: the customer's group for type 17, then the subtype table under
				// the key "17*" followed by the line's subtype, then the generic group for type
				// 17.
				TaxGroup taxGroup = taxGroupsOnCust.get(17);
				
				if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
					String key =  invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
					taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
				}
				if ( taxGroup == null) {
					taxGroup = taxGroups.get(17);
				}
				
				invoiceLine.setTaxGroup(taxGroup);
			
				// A weekly minimum spreads the shortfall across the covered weeks. Otherwise
				// default cost-center records are written for the whole line.
				if (invoiceHeader.getCustomer().isWeeklyMinInvAmount() )
					createCostCenterRelatedLines( ccrp, minAmount, amount, defaultCostCenter, invoiceHeader, invoiceLine);
				else 
					ccrp.createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
				
			} 
		}
	}
	
	/**
	 * Treats all headers as one invoice: amounts are summed across every qualifying header, and
	 * the minimum, default cost center and MIN line all come from the first qualifying header.
	 * Returning on a zero minimum stops the method before any later header is summed.
	 */
	public void createMINInvoiceLinePerOneCostCenter( AbstractCustomerInvoiceGenerator customerInvoiceGenerator, 
			 ArrayList invoiceHeaders, boolean direct, InvoiceHeader onlyInvoiceHeader, CostCenter onlyCostCenter )
	throws ServerArchipelException {

			boolean onlyMinAmountInvoice = customerInvoiceGenerator.getSettingOrModule().isOnlyMinAmountInvoice();
			String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			InvoiceLineTaxes invTax = Main.getBean(InvoiceLineTaxes.class);
			Map<Integer, InvoiceLineType> invoiceLineTypes = customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes();

			Iterator it = invoiceHeaders.iterator();
			// If no header qualifies, minAmount and amount both stay 0, so amount < minAmount
			// fails and the null first header is never used.
			boolean firstInvoice = true;
			double minAmount = 0;
			double amount = 0;
			CostCenter defaultCostCenter = null;
			InvoiceHeader invoiceHeaderFirst = null;
			while ( it.hasNext() ) {
				InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
				if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0 || onlyMinAmountInvoice) {
					
					if (firstInvoice) {
						
						invoiceHeaderFirst = invoiceHeader;
						
						if ( direct ) {
					    	if (invoiceHeader.getCustomer().getDirectInvMinimumAmount() == 0) return;
					    	minAmount = invoiceHeader.getCustomer().getDirectInvMinimumAmount();
						} else {
							if (invoiceHeader.getCustomer().getMinimumInvoiceAmount() == 0) return;
			    			minAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount(invoiceHeader);
						}
					}

					if (invoiceHeader.getInvoiceLines() != null) {
						Iterator itl = invoiceHeader.getInvoiceLines().iterator();
						while (itl.hasNext()) 
						{ // for each invoice-line
			
							InvoiceLine invoiceLine = (InvoiceLine) itl.next();
							if (invoiceLine.isSubjectToMinimum()) {
								
								amount += invoiceLine.getAmount();
								
								// The default cost center comes from the first cost-center line of
								// the first qualifying header's first subject-to-minimum line that
								// has any.
								if ( firstInvoice && defaultCostCenter == null && invoiceLine.getAllCostCenterInvoiceLines() != null && invoiceLine.getAllCostCenterInvoiceLines().size() > 0) {
									defaultCostCenter =  ((CostCenterInvoiceLine)invoiceLine.getAllCostCenterInvoiceLines().get(0)).getCostCenter();
								}
							}
						}
					}
					// Cleared after the first qualifying header, so later headers only add to the
					// amount.
					firstInvoice = false;
				
				} 
			}
			
			
			if (amount < 0)
				return;
			
			Currency plantCurrency = null;
			Currency customerInvoiceCurrency = null;

			if (amount < minAmount) { // If "MIN" line need to be generated ...
				// The customer's plant and invoice currencies are captured before the reload and
				// written back after the tax lines are rebuilt. The customer therefore ends with
				// the currencies it held before the reload.
				if ( !firstInvoice ) {
					plantCurrency = invoiceHeaderFirst.getCustomer().getPlantCurrency();
					customerInvoiceCurrency = invoiceHeaderFirst.getCustomer().getInvoiceCurrency();
					
					pdInvoiceHeader.load(invoiceHeaderFirst);
				}
			
				InvoiceLine invoiceLine;
				invoiceLine = createVariousInvoiceLine(customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes().get(17),
						invoiceHeaderFirst, res.getString("MIN"),
						getInvLineDescription(invoiceLineTypes.get(17), invoiceHeaderFirst.getCustomer().getLanguage(),invoiceEntities.getPlantLanguage()), 0, 0, 0,
						minAmount - amount, 0, invoiceHeaderFirst.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
				
				
				// Unlike the periodical and customer-reference variants, the subtype table and
				// generic groups are only fetched when the earlier lookup found nothing.
				HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = invTax.getStatesTaxGroups(customerInvoiceGenerator, invoiceHeaderFirst, taxDefinition );
				HashMap<Integer, TaxGroup> taxGroupsOnCust = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, allowedTaxGroups, invoiceHeaderFirst.getCustomer().getID() ,invoiceHeaderFirst.getCustomer().getCountry().getID(),true);
				TaxGroup taxGroup = taxGroupsOnCust.get(17);
				
				if (taxGroup == null) {
					
					Hashtable taxGroupPerInvoiceLineSubtype	= pdTaxGroup.getTaxGroupPerInvoiceLineSubType( invoiceHeaderFirst.getCustomer().getCountry().getID());
					
					if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
						String key =  invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
						taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
					} 
				}
				
				if ( taxGroup == null ) {
					HashMap<Integer, TaxGroup> taxGroups = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null, -1, -1, false);
					taxGroup = taxGroups.get(17);
				}
				
				invoiceLine.setTaxGroup(taxGroup);
			
				
				if (invoiceHeaderFirst.getCustomer().isWeeklyMinInvAmount() )
					createCostCenterRelatedLines( ccrp, minAmount, amount, defaultCostCenter, invoiceHeaderFirst, invoiceLine);
				else
					ccrp.createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
				
				
				// Recreate Tax Invoice lines
				boolean createTaxInvoiceLines = false;
				// Type-18 lines are deleted from the invoiceline table and also removed through
				// the iterator. Iterator.remove keeps the loop valid, whereas removing from the
				// list directly would throw ConcurrentModificationException.
				Iterator linesIt = invoiceHeaderFirst.getInvoiceLines() != null?invoiceHeaderFirst.getInvoiceLines().iterator():null;
				while (linesIt != null && linesIt.hasNext())
				{
					Object line = linesIt.next();
					if(line instanceof InvoiceLineVarious && ((InvoiceLineVarious)line).getInvoiceLineType().getType() == 18)
					{
						pdInvoiceLine.removeRecords("invoiceline", "invoiceline_id", ((InvoiceLineVarious)line).getID());
						linesIt.remove();
						createTaxInvoiceLines = true;
					}
				}
				// Tax lines are recreated only if some were removed and type 18 is defined, so
				// they are computed again with the MIN line included.
				if (createTaxInvoiceLines && this.isInvoiceLineTypeDefined(18))
				{
					customerInvoiceGenerator.write_debugMessage(1, "RECreate TAX Invoice Lines for default costcenter"); 
					invTax.createTAXInvoiceLines(customerInvoiceGenerator,invoiceHeaderFirst);
					invoiceEntities.setCreateTaxInvoiceLines(true);
				}
				
				if ( !firstInvoice ) {
					invoiceHeaderFirst.getCustomer().setInvoiceCurrency(customerInvoiceCurrency);
					invoiceHeaderFirst.getCustomer().setPlantCurrency(plantCurrency);
				}
				
				
				// After the rebuild, the header's pre-billed amount becomes both the last and the
				// current generated amount on the parent generator.
				InvoiceHeaderCreator ihc = Main.getBean(InvoiceHeaderCreator.class);
				ihc.createInvoiceHeaderAndLinesEU(invoiceHeaderFirst, customerInvoiceGenerator.getInvoiceEntities(), customerInvoiceGenerator, null);
				
				custInvGen.getParentInvoiceGenerator().setLastGeneratedAmount(invoiceHeaderFirst.getPreBilledAmount());
				custInvGen.getParentInvoiceGenerator().setGeneratedAmount(invoiceHeaderFirst.getPreBilledAmount());

			}
		}

	/**
	 * Fills the line's cost-center report and invoice lists for a weekly minimum. Each report week
	 * gets a whole-number share of the shortfall, and a single cost-center invoice line at
	 * quantity 0 carries the full shortfall. Both lists replace those already on the line.
	 */
	private void createCostCenterRelatedLines(CostCenterReportProcess ccrp, double minAmount, double amount,
			CostCenter defaultCostCenter, InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
		
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		
		// Spread the missing amount evenly over the covered weeks; the remainder goes to the last week
		int noWeeks = invoiceHeader.getNoWeeksCovered();
		// The cast truncates toward zero. A shortfall of 100.50 over 4 weeks gives 25 per week,
		// and 100.50 - 100 = 0.50, rounded to the currency's decimals, goes to the last week.
		int amtPerWeek = (int) ((minAmount - amount) / noWeeks);
		double extraAmtLastWeek = ABSUtil.round((minAmount - amount) - (amtPerWeek * noWeeks), invoiceHeader.getCurrency().getInvoiceAmountDecimals());

		int minYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getStartDate());
		int minWeek = ABSUtil.getWeekNumber(invoiceHeader.getStartDate());
		int maxYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate());
		// The last week is that of the end of week before the end date, while the year comes from
		// the end date itself.
		int maxWeek = ABSUtil.getWeekNumber(ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader
				.getEndDate()));
		// A next-period end date, when present, replaces the end date as the end of the week
		// range.
		if (invoiceHeader.getNextPeriodEndDate() != null) {
			maxYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getNextPeriodEndDate());
			maxWeek = ABSUtil.getWeekNumber(ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader
					.getNextPeriodEndDate()));
		}

		// Within one year the weeks run from minWeek to maxWeek. Otherwise the loops run to the
		// end of the first year, cover every intervening year in full, and then run weeks 1 to
		// maxWeek of the last year.
		if (minYear == maxYear) {
			for (int week = minWeek; week <= maxWeek; week++) {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter,
						minYear, week, 0, amtPerWeek);
			}
		} else {

			for (int week = minWeek; week <= ABSUtil.getWeeksInYear(minYear); week++) {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter,
						minYear, week, 0, amtPerWeek);
			}
			for (int year = minYear + 1; year < maxYear; year++) {
				for (int week = 1; week <= ABSUtil.getWeeksInYear(year); week++) {
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter,
							year, week, 0, amtPerWeek);
				}
			}
            
			for (int week = 1; week <= maxWeek; week++) {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter,
						maxYear, week, 0, amtPerWeek);
			}
		}

		// The remainder is posted by a separate call for the last week and skipped when rounding
		// leaves exactly 0.
		if (extraAmtLastWeek != 0) {
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, maxYear,
					maxWeek, 0, extraAmtLastWeek);
		}
        CostCenterInvoiceLine costCenterInvoiceLine  = new CostCenterInvoiceLine();
        costCenterInvoiceLine.setCostCenter(defaultCostCenter);
        costCenterInvoiceLine.setQuantity(0);
        costCenterInvoiceLine.setAmount(minAmount - amount);
        costCenterInvoiceLines.add(costCenterInvoiceLine);

		invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
		invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	}
	
	
	/**
	 * Split headers sharing a customer reference are billed against one minimum. The parent is the
	 * header with split-up code "0", or else the first in the list; an empty list makes get(0)
	 * throw IndexOutOfBoundsException.
	 */
	public void createMINInvoiceLinePerCustomerReference( AbstractCustomerInvoiceGenerator customerInvoiceGenerator, 
			 ArrayList<InvoiceHeader> invoiceHeaders, CostCenter defaultCostCenter )
	throws ServerArchipelException {

			boolean onlyMinAmountInvoice = customerInvoiceGenerator.getSettingOrModule().isOnlyMinAmountInvoice();
			String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
			InvoiceLineTaxes invTax = Main.getBean(InvoiceLineTaxes.class);

			Optional<InvoiceHeader> opt = invoiceHeaders.stream().filter(ih -> "0".equals(ih.getSplitUpCode())).findAny();
		 	InvoiceHeader parentInvoiceHeader = opt.isPresent()? opt.get() : invoiceHeaders.get(0);
			double minAmount = 0;
			double amount = 0;
				
				
	    	if (parentInvoiceHeader.getCustomer().getMinimumInvoiceAmount() == 0) return;
		    minAmount = parentInvoiceHeader.getCustomer().getMinimumInvoiceAmount(parentInvoiceHeader);
		    boolean existsAtLeastAnInvoiceLineSubjectToMin = false;
			for (InvoiceHeader invoiceHeader : invoiceHeaders) {
				// The else belongs to the inner if. A header without lines is skipped unless
				// only-minimum invoices are allowed, in which case it still permits a line.
				if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0 )
					if (onlyMinAmountInvoice) 
						existsAtLeastAnInvoiceLineSubjectToMin = true;
					else continue;
				
				if (invoiceHeader.getInvoiceLines() != null) {
					Iterator it = invoiceHeader.getInvoiceLines().iterator();
					while (it.hasNext()) 
					{ // for each invoice-line
			
						InvoiceLine invoiceLine = (InvoiceLine) it.next();
						if (invoiceLine.isSubjectToMinimum()) {
							amount += invoiceLine.getAmount();
							existsAtLeastAnInvoiceLineSubjectToMin = true;
							
						}	
					}
				}
			}
			// A negative combined total across all split headers suppresses the line.
			if (amount < 0) return;
			
			if (amount < minAmount && existsAtLeastAnInvoiceLineSubjectToMin) { // If "MIN" line need to be generated ...
				// Create "MIN" invoice line
				InvoiceLine invoiceLine;
				invoiceLine = createVariousInvoiceLine((InvoiceLineType) customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes().get(17),
						parentInvoiceHeader, res.getString("MIN"),
						getInvLineDescription((InvoiceLineType) customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes().get(17), parentInvoiceHeader.getCustomer().getLanguage(),invoiceEntities.getPlantLanguage()), 0, 0, 0,
						minAmount - amount, 0, parentInvoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
				
				
				HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = invTax.getStatesTaxGroups(customerInvoiceGenerator, parentInvoiceHeader, taxDefinition );
				HashMap<Integer, TaxGroup> taxGroupsOnCust = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, allowedTaxGroups, parentInvoiceHeader.getCustomer().getID() ,parentInvoiceHeader.getCustomer().getCountry().getID(),true);
				Hashtable taxGroupPerInvoiceLineSubtype	= pdTaxGroup.getTaxGroupPerInvoiceLineSubType( parentInvoiceHeader.getCustomer().getCountry().getID());
				HashMap<Integer, TaxGroup> taxGroups = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null, -1, -1, false);
			
				TaxGroup taxGroup = taxGroupsOnCust.get(17);
				
				if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
					String key =  invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
					taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
				}
				if ( taxGroup == null) {
					taxGroup = taxGroups.get(17);
				}
				
				invoiceLine.setTaxGroup(taxGroup);
			
				
				if (parentInvoiceHeader.getCustomer().isWeeklyMinInvAmount() )
					createCostCenterRelatedLines( ccrp, minAmount, amount, defaultCostCenter, parentInvoiceHeader, invoiceLine);
				else
					ccrp.createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
				
				// Recreate Tax Invoice lines
				boolean createTaxInvoiceLines = false;
				// Only the parent's type-18 lines are replaced; tax lines on the other split
				// headers are left as they are.
				Iterator linesIt = parentInvoiceHeader.getInvoiceLines() != null?parentInvoiceHeader.getInvoiceLines().iterator():null;
				while (linesIt != null && linesIt.hasNext())
				{
					Object line = linesIt.next();
					if(line instanceof InvoiceLineVarious && ((InvoiceLineVarious)line).getInvoiceLineType().getType() == 18)
					{
						pdInvoiceLine.removeRecords("invoiceline", "invoiceline_id", ((InvoiceLineVarious)line).getID());
						linesIt.remove();
						createTaxInvoiceLines = true;
					}
				}
				if (createTaxInvoiceLines && this.isInvoiceLineTypeDefined(18))
				{
					customerInvoiceGenerator.write_debugMessage(1, "RECreate TAX Invoice Lines for Split by Customer Reference"); 
					invTax.createTAXInvoiceLines(customerInvoiceGenerator,parentInvoiceHeader);
					invoiceEntities.setCreateTaxInvoiceLines(true);
				}
				
				
				InvoiceHeaderCreator ihc = Main.getBean(InvoiceHeaderCreator.class);
				// The parent's info is reloaded before the rebuild, and its pre-billed amount
				// becomes the parent generator's last and current generated amount.
				pdInvoiceHeader.loadInfo(parentInvoiceHeader);
				ihc.createInvoiceHeaderAndLinesEU(parentInvoiceHeader, customerInvoiceGenerator.getInvoiceEntities(), customerInvoiceGenerator, null);
				
				custInvGen.getParentInvoiceGenerator().setLastGeneratedAmount(parentInvoiceHeader.getPreBilledAmount());
				custInvGen.getParentInvoiceGenerator().setGeneratedAmount(parentInvoiceHeader.getPreBilledAmount());
			}
		}

	
	
}
