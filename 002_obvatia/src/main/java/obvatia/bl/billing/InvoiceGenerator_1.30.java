package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Invoice generator
 * Generates the tax invoice lines and handles the charged invoice lines.
 *
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	/**
	 * Process the taxes for European invoices
	 *
	 * @param   proxyPL
	 * @param   logProcessing
	 * @param   invoiceHeader the invoice table to process
	 * @throws  ServerArchipelException
	 */
	protected void createTAXInvoiceLinesEU(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			                               InvoiceHeader invoiceHeader) throws ServerArchipelException {

		if (!invoiceHeader.getCustomer().isTaxable())
			return;

		// EEC taxable
		if (this.taxableCountry == null)
			return;

		// sanity check
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0)
			return;

		// extract invoice lines subdivided per tax group
		Hashtable invLinesTaxed = new Hashtable();
		// Only extended lines with a tax group are taxed; they are bucketed by tax group code so
		// each group gets one tax line. The Hashtable gives no fixed order, so tax lines may be
		// created in any group order.
		for (Iterator it=invoiceHeader.getInvoiceLines().iterator(); it.hasNext(); ) {
			InvoiceLine invoiceLine = (InvoiceLine)it.next();
			if (invoiceLine.getTaxGroup() != null && invoiceLine.isExtend()) {
				ArrayList invLines = (ArrayList)invLinesTaxed.get(invoiceLine.getTaxGroup().getCode());
				if (invLines == null)
					invLines = new ArrayList();
				invLines.add(invoiceLine);
				invLinesTaxed.put(invoiceLine.getTaxGroup().getCode(), invLines);
			}
		}

		for (Enumeration enumIter=invLinesTaxed.keys(); enumIter.hasMoreElements();) {
			String taxGroup = (String)enumIter.nextElement();
			ArrayList invLines = (ArrayList)invLinesTaxed.get(taxGroup);
			// process tax amount
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			double overAmount = this.processTaxOrChargedInvLines(proxyPL, logProcessing, invLines, costCenterReportLines, costCenterInvoiceLines, null, true);

			// The collected cost center lines are first passed through with coefficient 1.0 and
			// two extra decimals, and only then scaled by the tax rate below, so the report lines
			// hold tax amounts matching the tax line.
			processCostCenterReportWithPriceCoefficient(costCenterReportLines, 1.0/*coefficient*/, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, true, 1, false, null, 1);
			// apply credit limit reduction percentage : FOR CUSTOMERS FROM BELGIUM !!!
			if (invoiceHeader.getDebtor() != null &&
				invoiceHeader.getDebtor().getCountry() != null &&
				"BE".equals(invoiceHeader.getDebtor().getCountry().getCode())) {
				if (invoiceHeader.getCreditLimitPerc() != 0.0) {
					// Belgian debtors only: the taxable base is reduced by the credit limit
					// percentage before tax. Example: base 1000.0 with 2.0% gives 980.0, so tax at
					// 21% is 205.80 instead of 210.00.
					overAmount -= (overAmount * invoiceHeader.getCreditLimitPerc() / 100.0);
				}
			}

			// The tax group is looked up by code for the customer's country; an unknown code
			// aborts the whole invoice with an exception instead of silently skipping the tax.
			TaxGroup foundTaxGroup = this.pdTaxGroup.getTaxGroupForCode(taxGroup, invoiceHeader.getCustomer().getCountry().getID());
			if (foundTaxGroup == null)
				throw new ServerArchipelException(res.getString("Tax_group1")+" "+ taxGroup + " "+ res.getString("not_defined1"),
						                                        res.getString("Tax_group1")+" "+ taxGroup + " "+ res.getString("not_defined1"));
			double factor = foundTaxGroup.getActiveTaxRate(invoiceHeader.getEndDate());
			// For databases coded LTS or CIW a tax line is still written when the rate is 0%, as
			// long as the taxed amount is not zero; other databases skip zero-rate groups.
			boolean createTaxLineForZeroPercentage = AppServer.getInstance().getDatabaseCode() != null && (AppServer.getInstance().getDatabaseCode().equals("LTS") || AppServer.getInstance().getDatabaseCode().equals("CIW"));
			// Nothing is created when the group's net amount is exactly zero, even for LTS or CIW.
			if ((factor != .0d || createTaxLineForZeroPercentage) && overAmount != .0d) {
				showDebugMessage(proxyPL, logProcessing, 4, "TaxGroup: "+ taxGroup + ", percentage="+ factor + ", overAmount="+ overAmount);
				// Tax is computed on the per-group net after any Belgian reduction, then rounded
				// to whole units when roundTotalAmntInvoice is 3, otherwise to the currency's
				// invoice decimals. Example: 1000.00 net at 21% gives 210.00.
				double amount = overAmount * factor / 100.0;
				if (this.roundTotalAmntInvoice == 3)
					amount = ABSUtil.round(amount, 0);
				else
					amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());

				InvoiceLine invoiceLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[18],
				                 invoiceHeader, taxGroup, foundTaxGroup.getDescription(), 0.0, overAmount, factor, amount, /*supplierBU*/invoiceHeader.getInvoiceBusinessUnit().getID());


				processCostCenterReport(costCenterReportLines, factor/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, true, 1, false, (this.roundTotalAmntInvoice == 3), null, 1);
	            processCostCenterInvoice(costCenterInvoiceLines, factor/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1, (this.roundTotalAmntInvoice == 3), null, 1);

				invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
				invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			}
		}

		// The map is cleared after all tax lines are created; the invoice lines themselves are
		// still referenced by the header.
		invLinesTaxed.clear();
		invLinesTaxed = null;

	}

	/**
	 * Process the taxes for US invoices
	 *
	 * @param   proxyPL
	 * @param   logProcessing
	 * @param   invoiceHeader the invoice table to process
	 * @throws  ServerArchipelException
	 */
	protected void createTAXInvoiceLinesUS(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			                               InvoiceHeader invoiceHeader) throws ServerArchipelException {


		if (!invoiceHeader.getCustomer().isTaxable())
			return;

		// sanity check
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0)
			return;

		// no state for the customer, no tax
		if (invoiceHeader.getCustomer().getStates() == null)
			return;

		// US taxable
		if (this.taxableCountry == null)
			return;

		// Tax definition
		if (this.taxDefinition == null)
			return;

		// sanity check for taxable lines
		if (!this.existLinesTaxable(invoiceHeader.getInvoiceLines()))
			return;


		// amounts and cost center lines per tax type
		double amount[]                        = new double[4];
		// Indexed by tax type; the loops below only use types 1 to 3, so slot 0 collects amounts
		// whose line type has tax type 0 and is never taxed. A tax type outside 0 to 3 would throw
		// ArrayIndexOutOfBoundsException.
		double amountForState[]                = new double[4];
		ArrayList[] ccReportLines = new ArrayList[4];
		ArrayList[] ccInvoiceLines = new ArrayList[4];

		for (int i=0; i<4; i++) {
			amount[i]         = 0.0;
			ccReportLines[i]  = new ArrayList();
			ccInvoiceLines[i] = new ArrayList();
		}


		// aggregate amounts by taxType
		this.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());

		// This list must exist for the customer's state after loadStatesTaxGroup; a missing entry
		// makes the contains call below throw NullPointerException.
		ArrayList suppressPerTaxGroup = (ArrayList)this.suppressTaxesPerStatePerTaxGroup.get(invoiceHeader.getCustomer().getStates());

		for (Iterator it=invoiceHeader.getInvoiceLines().iterator(); it.hasNext(); ) {
			InvoiceLine invoiceLine = (InvoiceLine)it.next();
			if (invoiceLine.isExtend() && invoiceLine.getTaxGroup() != null) {
				// The region (city and county) base includes every taxed line, while the state
				// base excludes tax groups suppressed for the state, so the two bases can differ.
				amount[invoiceLine.getInvoiceLineType().getTaxType()] += invoiceLine.getAmount();
				// the state tax only applies to tax groups not suppressed for the state
				if (!suppressPerTaxGroup.contains(invoiceLine.getTaxGroup())) {
					amountForState[invoiceLine.getInvoiceLineType().getTaxType()] += invoiceLine.getAmount();
				}

				// cost center lines
				for (Iterator itCCLines = invoiceLine.getAllCostCenterReportLines().iterator(); itCCLines.hasNext(); ) {
					CostCenterReport ccR = (CostCenterReport)itCCLines.next();
					this.insertOrUpdateCostCenterReport(ccReportLines[invoiceLine.getInvoiceLineType().getTaxType()], ccR.getCostCenter(),
													                            ccR.getYear(), ccR.getWeek(), ccR.getAmount());
				}
				// cost center invoice lines
				for (Iterator itCCILines = invoiceLine.getAllCostCenterInvoiceLines().iterator(); itCCILines.hasNext(); ) {
					CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine)itCCILines.next();
					this.insertOrUpdateCostCenterInvoice(ccInvoiceLines[invoiceLine.getInvoiceLineType().getTaxType()], ccIL.getCostCenter(), ccIL.getAmount());
				}
			}
		}


		// complete customer info with state and tax authorities when not filled in
		if (invoiceHeader.getCustomer().getStates() == null ||
			invoiceHeader.getCustomer().getCityTaxAuthority() == null ||
			invoiceHeader.getCustomer().getCountyTaxAuthority() == null) {
			// The customer is reloaded by ID only to fill in missing state and city or county tax
			// authorities; the states check at the top of the method already returned when the
			// state was null.
			Customer custAux = new Customer(invoiceHeader.getCustomer().getID());
			pdCustomer.loadCustomerInfoForInvoice(custAux);
			invoiceHeader.getCustomer().setStates(custAux.getStates());
			invoiceHeader.getCustomer().setCityTaxAuthority(custAux.getCityTaxAuthority());
			invoiceHeader.getCustomer().setCountyTaxAuthority(custAux.getCountyTaxAuthority());
		}

		// load state, city and county tax authorities
		if (invoiceHeader.getCustomer().getStates() != null) {
			this.pdStates.load(invoiceHeader.getCustomer().getStates());
		}
		if (invoiceHeader.getCustomer().getCityTaxAuthority() != null) {
			this.pdCityCounty.load(invoiceHeader.getCustomer().getCityTaxAuthority());
		}
		if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null) {
			this.pdCityCounty.load(invoiceHeader.getCustomer().getCountyTaxAuthority());
		}

		// process each main group of tax
		String taxText = null;
		boolean zeroLinesOrRevenue = false;
		for (int taxType=1; taxType<=3; taxType++) {
			taxText = res.getString("Tax1");

			// state tax
			if (amountForState[taxType] != 0.0 || this.zeroLines) {
				double taxRate = invoiceHeader.getCustomer().getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
				double amountInvoiceLine = amountForState[taxType] * taxRate / 100.0;
				// Unlike the EU path, amounts are only rounded when roundTotalAmntInvoice is 3;
				// otherwise the unrounded product is stored.
				if (this.roundTotalAmntInvoice == 3)
					amountInvoiceLine = ABSUtil.round(amountInvoiceLine, 0);

				InvoiceLineVarious invoiceLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[18],
                		invoiceHeader, invoiceHeader.getCustomer().getStates().getCode(),
                		invoiceHeader.getCustomer().getStates().getCode() + " "+ taxText,
                		0.0,
                		amountForState[taxType], taxRate, amountInvoiceLine, /*supplierBU*/invoiceHeader.getInvoiceBusinessUnit().getID());

				invoiceLine.setExtend(true);
				invoiceLine.setTaxType(taxType);

				this.processCostCenterReport(ccReportLines[taxType], /*coefficient*/taxRate/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, (this.roundTotalAmntInvoice == 3), 1, false, (this.roundTotalAmntInvoice == 3), null, 1);
				this.processCostCenterInvoice(ccInvoiceLines[taxType], /*coefficient*/taxRate/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1, (this.roundTotalAmntInvoice == 3), null, 1);

				// The shared per-type lists are handed to the state line after being scaled by the
				// state rate; city and county lines below copy from these same lists.
				invoiceLine.setAllCostCenterReportLines(ccReportLines[taxType]);
				invoiceLine.setAllCostCenterInvoiceLines(ccInvoiceLines[taxType]);
			}

			// Document types 4 and 5, or zeroLines, force the region tax check even when the
			// region base is zero; a zero local rate still suppresses the line.
			zeroLinesOrRevenue = this.zeroLines || invoiceHeader.getDocumentType()==4 || invoiceHeader.getDocumentType()==5;
			// region tax
			if (amount[taxType] != 0.0 || zeroLinesOrRevenue) {
				// city tax
				if (invoiceHeader.getCustomer().getCityTaxAuthority() != null) {
					double localPerc = invoiceHeader.getCustomer().getCityTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
					if (localPerc != 0.0) {

						double amountInvoiceLine = amount[taxType] * localPerc / 100.0;
						if (this.roundTotalAmntInvoice == 3)
							amountInvoiceLine = ABSUtil.round(amountInvoiceLine, 0);

						InvoiceLineVarious invoiceLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[18],
                		                                           invoiceHeader,
                		                                           invoiceHeader.getCustomer().getCityTaxAuthority().getTaxAuthorityCode(),
                		                                           invoiceHeader.getCustomer().getCityTaxAuthority().getName()+ " " + taxText,
                		                                           0.0,
                		                                           amount[taxType], localPerc, amountInvoiceLine, /*supplierBU*/invoiceHeader.getInvoiceBusinessUnit().getID());
						invoiceLine.setExtend(true);
						invoiceLine.setTaxType(taxType);

						// cost center lines
						invoiceLine.setAllCostCenterReportLines(new ArrayList());
						// Each item is copied with makeCopy before scaling so that the city
						// coefficient is not applied on top of the objects already owned by the
						// state line.
						for (Iterator itCC = ccReportLines[taxType].iterator(); itCC.hasNext(); ) {
							CostCenterReport ccR = (CostCenterReport)itCC.next();
							ccR = (CostCenterReport)ccR.makeCopy();
							invoiceLine.getAllCostCenterReportLines().add(ccR);
						}
						// cost center invoice lines
						invoiceLine.setAllCostCenterInvoiceLines(new ArrayList());
						for (Iterator itCC = ccInvoiceLines[taxType].iterator(); itCC.hasNext(); ) {
							CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine)itCC.next();
							ccIL = (CostCenterInvoiceLine)ccIL.makeCopy();
							invoiceLine.getAllCostCenterInvoiceLines().add(ccIL);
						}

						// A missing code falls back to the first 11 characters of the description;
						// shorter descriptions are used whole and a null description leaves the
						// code null.
						if (invoiceLine.getCode() == null) {
							String descr = invoiceLine.getDescription();
							if (descr != null && descr.length() >= 11)
								descr = descr.substring(0, 11);
							invoiceLine.setCode(descr);
						}
						this.processCostCenterReport(invoiceLine.getAllCostCenterReportLines(), /*coefficient*/localPerc/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, (this.roundTotalAmntInvoice == 3), 1, false, (this.roundTotalAmntInvoice == 3), null, 1);
						this.processCostCenterInvoice(invoiceLine.getAllCostCenterInvoiceLines(), /*coefficient*/localPerc/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1, (this.roundTotalAmntInvoice == 3), null, 1);
					}
				}
				// county tax
				if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null) {
					double localPerc = invoiceHeader.getCustomer().getCountyTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
					if (localPerc != 0.0) {
						double amountInvoiceLine = amount[taxType] * localPerc / 100.0;
						if (this.roundTotalAmntInvoice == 3)
							amountInvoiceLine = ABSUtil.round(amountInvoiceLine, 0);

						InvoiceLineVarious invoiceLine = this.createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[18],
                		                invoiceHeader,
                		                invoiceHeader.getCustomer().getCountyTaxAuthority().getTaxAuthorityCode(),
                		                invoiceHeader.getCustomer().getCountyTaxAuthority().getName() + " " + taxText,
                		                0.0, amount[taxType], localPerc, amountInvoiceLine, /*supplierBU*/invoiceHeader.getInvoiceBusinessUnit().getID());
						invoiceLine.setExtend(true);
						invoiceLine.setTaxType(taxType);

						// cost center lines
						invoiceLine.setAllCostCenterReportLines(new ArrayList());
						// Copies are taken for the same reason as for the city line, so state,
						// city and county lines each scale their own cost center objects.
						for (Iterator itCC = ccReportLines[taxType].iterator(); itCC.hasNext(); ) {
							CostCenterReport ccR = (CostCenterReport)itCC.next();
							ccR = (CostCenterReport)ccR.makeCopy();
							invoiceLine.getAllCostCenterReportLines().add(ccR);
						}
						// cost center invoice lines
						invoiceLine.setAllCostCenterInvoiceLines(new ArrayList());
						for (Iterator itCC = ccInvoiceLines[taxType].iterator(); itCC.hasNext(); ) {
							CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine)itCC.next();
							ccIL = (CostCenterInvoiceLine)ccIL.makeCopy();
							invoiceLine.getAllCostCenterInvoiceLines().add(ccIL);
						}

						if (invoiceLine.getCode() == null) {
							String descr = invoiceLine.getDescription();
							if (descr != null && descr.length() >= 11)
								descr = descr.substring(0, 11);
							invoiceLine.setCode(descr);
						}
						this.processCostCenterReport(invoiceLine.getAllCostCenterReportLines(), /*coefficient*/localPerc/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, (this.roundTotalAmntInvoice == 3), 1, false, (this.roundTotalAmntInvoice == 3), null, 1);
						this.processCostCenterInvoice(invoiceLine.getAllCostCenterInvoiceLines(), /*coefficient*/localPerc/100.0, /*profit*/0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1, (this.roundTotalAmntInvoice == 3), null, 1);
					}
				}
			}
		}

	}


	/**
	 * Get special and discount charges applicable to the invoice
	 *
	 * @param   custSpecialCharges list of customer special charges
	 * @param   specialCharges list of special charges applicable for this customer
	 * @return  ArrayList       list of applicable SpecialCharge objects, or null if none
	 */
	protected ArrayList getApplicableCharges(ArrayList custSpecialCharges, ArrayList specialCharges) {

		// Empty or null input on either side yields null rather than an empty list, and so does a
		// result with no matches; callers must handle null.
		if(custSpecialCharges == null || custSpecialCharges.size() == 0 ||
		        specialCharges == null || specialCharges.size() == 0)
			return null;

		ArrayList applicableCharges = new ArrayList();
		for (Iterator it=specialCharges.iterator(); it.hasNext(); ) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();

			// Matching relies on SpecialCharge equality through contains; the result keeps the
			// order of specialCharges.
			if (custSpecialCharges.contains(specialCharge))
				applicableCharges.add(specialCharge);
		}
		if (applicableCharges.size() == 0)
			return null;
		else
			return applicableCharges;
	}

	/**
	 * Shorthand that runs without progress listener, log or debug output.
	 */
	protected double processTaxOrChargedInvLines(ArrayList invoiceLines, ArrayList costCenterReportLines,
									             ArrayList costCenterInvoiceLines,
									             ArrayList invoiceLineActivitiesPerProcBU) {
		return this.processTaxOrChargedInvLines(null, null, invoiceLines, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, false);
	}
	protected double processTaxOrChargedInvLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			ArrayList invoiceLines,
			ArrayList costCenterReportLines,
			ArrayList costCenterInvoiceLines,
			ArrayList invoiceLineActivitiesPerProcBU, boolean showDebugInfo) {
		// Null or empty input returns 0.0 and leaves the output lists untouched.
		if ( invoiceLines == null || invoiceLines.size() == 0)
			return 0.0;

		double amount = 0.0;
		for(Iterator it=invoiceLines.iterator(); it.hasNext(); ) {
			InvoiceLine invoiceLine = (InvoiceLine)it.next();

			if (showDebugInfo)
				showDebugMessage(proxyPL, logProcessing, 6, "InvLineType=" + invoiceLine.getInvoiceLineType().getType() + ", CODE=" + invoiceLine.getCode() + ", tax=" + ((invoiceLine.getTaxGroup() != null) ? invoiceLine.getTaxGroup().getCode() : " ") + ", amt=" + invoiceLine.getAmount() + ", qty=" + invoiceLine.getBilledQty());

			// The returned total is the plain sum of line amounts; cost center lines and
			// activities are only accumulated into the caller's lists, not into this total.
			amount += invoiceLine.getAmount();
			ArrayList ccRLines = invoiceLine.getAllCostCenterReportLines();
			if (ccRLines != null && ccRLines.size() != 0) {
				// cost center lines
				for(Iterator itCCRLines = ccRLines.iterator(); itCCRLines.hasNext(); ) {
					CostCenterReport ccr = (CostCenterReport)itCCRLines.next();
					this.insertOrUpdateCostCenterReport(costCenterReportLines, ccr.getCostCenter(), ccr.getYear(), ccr.getWeek(), ccr.getAmount());

					// insert in ArrayList of returned values
					if (invoiceLine.getAllInvoiceLineActivities() == null)
						this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invoiceLine.getProcessingBusinessUnit() != null && invoiceLine.getProcessingBusinessUnit().getID() >0 ? invoiceLine.getProcessingBusinessUnit() : invoiceLine.getInvoiceHeader().getCustomer().getDefaultBU(),
							 	                                                                          /*costCenter*/null, ccr.getYear(), ccr.getWeek(), ccr.getQuantity(), ccr.getAmount());
				}
			}

			ArrayList ccILines = invoiceLine.getAllCostCenterInvoiceLines();
			if (ccILines != null && ccILines.size() != 0) {
				// cost center invoice lines
				for(Iterator itCCILines = ccILines.iterator(); itCCILines.hasNext(); ) {
					CostCenterInvoiceLine cci = (CostCenterInvoiceLine)itCCILines.next();
					this.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cci.getCostCenter(), cci.getAmount());
				}
			}
			ArrayList ilaLines = invoiceLine.getAllInvoiceLineActivities();
			if (ilaLines != null && ilaLines.size() != 0) {
				// invoice line activities
				for(Iterator itILA = ilaLines.iterator(); itILA.hasNext(); ) {
					InvoiceLineActivity ila = (InvoiceLineActivity)itILA.next();
					// Lines with activities contribute them directly, so a line is counted either
					// from its cost center lines or from its activities, never both.
					this.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, ila.getProcessingBusinessUnit(),
							                                          ila.getCostCenter(), ila.getYear(), ila.getWeek(), ila.getBilledQty(), ila.getAmount());
				}
			}

		}

		return amount;
	}


}
