package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerInvoiceBudget;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	private IPDCustomerInvoiceBudget pdCustomerInvoiceBudget;

	/**
	 * Create invoice line LOSS
	 * 
	 * @param invoiceHeader
	 *            the invoice header
	 * @param uiLossCredit
	 *            lists of UniqueItemLoss objects, key = invoice line subtype
	 */
	protected void createLOSS_CREDIT_ForPool_InvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, HashMap uiLossCredit, int subtype) throws ServerArchipelException {
	
		ArrayList uiLOSS_CREDIT = (ArrayList) uiLossCredit.get(subtype);
	
		if (uiLOSS_CREDIT != null && uiLOSS_CREDIT.size() > 0) {
	
			String description = pdInvoiceLineSubType.getDescription(subtype, 9L, session.getCurrentLanguage().getID());
	
			double amount = 0;
			int billQty = 0;
	
			Iterator it = uiLOSS_CREDIT.iterator();
			UniqueItemLoss uil;
	
			// Cost Center Report for the invoice line i.e.
			// CostCenterReport
			ArrayList costCenterReportLines = new ArrayList();
	
			// Cost Center Report for the invoice line i.e.
			// CostCenterInvoiceLine
			ArrayList costCenterInvoiceLines = new ArrayList();
	
			// Invoice line activities ProcessBussinesUnit i.e.
			// InvoiceLineActivitiesPerProcessBU
			ArrayList invoicelineActivities = new ArrayList();
	
			BusinessUnit bu = invoiceHeader.getInvoiceBusinessUnit();
	
			while (it.hasNext()) {
	
				uil = (UniqueItemLoss) it.next();
				// Each item is marked with loss status 1 as it is billed.
				uil.setLossStatus(1);
	
				// Subtype 37 takes the loss amount, and any other subtype takes the credit amount.
				amount = (subtype == 37 ? uil.getLossAmount() : uil.getCreditAmount());
				billQty = 1;
	
				// After the loop, bu holds the business unit of the last item. That unit becomes
				// the invoice line's business unit.
				bu = new BusinessUnit(uil.getProcessBuID());
	
				// Product Line Cost Center
				CostCenter cc = new CostCenter(uil.getCostCenterID());
	
				// Fill up Cost Center Invoice Line
				// ---------------------------------
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, billQty, amount);
	
				// Under loss method 1, when loss periods exist, the year and week come from the
				// loss period end date. Otherwise they come from the invoice end date.
				insertOrUpdateCostCenterReport(costCenterReportLines, cc, ABSUtil.getYearNumber(lossForPoolMethod == 1 && uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate()),
						ABSUtil.getWeekNumber(lossForPoolMethod == 1 && uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate()), billQty, amount);
	
				insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivities, bu, null, ABSUtil.getYearNumber(lossForPoolMethod == 1 && uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate()),
						ABSUtil.getWeekNumber(lossForPoolMethod == 1 && uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate()), billQty, amount);
	
			} // end while    	
	
			// The last argument is one more than the currency's invoice decimals.
			double billQuantity = processCostCenterReport(costCenterReportLines, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 1);
	
			// Generate the invoice line
			// -----------------------------------------
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[9], invoiceHeader, null, null, null, null,
					description, 0, 0, 0.0, 0.0, billQuantity, 0, 0, bu.getID());
	
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	
			invLine.setAllCostCenterReportLines(costCenterReportLines);
	
			// Activity lines per business unit are only created when the items span more than one
			// business unit.
			boolean hasMoreBU = hasMoreBU(invoicelineActivities);
			if (hasMoreBU) {
				// Now generate for each bu activity found the activitiy
				// invoiceLineActivitiesPerProcessBU invoice line
				// --------------------------------------------------
				createInvoiceLineActivitiesPerProcBU(invoicelineActivities, invLine);
			}
	
			invLine.setInvoiceLineSubType(subtype);
			// The final amount is the total of the cost center report lines and replaces the
			// amount given at creation.
			invLine.setAmount(getTotalAmountCostCenterReport(costCenterReportLines));
		}
	
	}

	/**
	 * Create invoice line EXCEEDING AMOUNT.
	 * 
	 * @param invoiceHeader
	 *            the invoice header
	 */

	protected void createCAPPED_EXCESS_AMOUNTS_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Client client, InvoiceHeader invoiceHeader, long customerID) throws ServerArchipelException {

		Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
		Hashtable invLinesPerICAndTGCode = new Hashtable();
		InvoiceLine invoiceLine;
		String key = "";

		while (itLines.hasNext()) {

			invoiceLine = (InvoiceLine) itLines.next();

			if (invoiceLine.isExtend() && invoiceLine.getInventoryCategoryID() > 0) {

				// The key joins the inventory category ID and code with the tax group ID and code,
				// separated by "*". A null tax group becomes -1 and an empty code. StringTokenizer
				// later skips empty tokens, so an empty code leaves the previous key's value in
				// place, and the fields after it shift.
				key = invoiceLine.getInventoryCategoryID() + "*" + invoiceLine.getInventoryCategoryCode() + "*" + (invoiceLine.getTaxGroup() == null ? -1L : invoiceLine.getTaxGroup().getID()) + 
						"*" + (invoiceLine.getTaxGroup() == null ? "" : invoiceLine.getTaxGroup().getCode());

				// check if there is already a key and put the sum					
				if (invLinesPerICAndTGCode.get(key) != null) {
					invLinesPerICAndTGCode.put(key, (Double) invLinesPerICAndTGCode.get(key) + invoiceLine.getAmount());
				}
				else{
					invLinesPerICAndTGCode.put(key, invoiceLine.getAmount());
				}
			}
		}

		Iterator it = invLinesPerICAndTGCode.keySet().iterator();

		// These values are declared outside the loop, so a token missing from a key keeps the
		// value from the previous key.
		long inventoryCategoryID = -1;
		String inventoryCategoryCode = "";

		long taxGroupID = -1;
		String taxGroupCode = "";

		while (it.hasNext()) {

			key = (String) it.next();

			StringTokenizer st = new StringTokenizer(key, "*");

			if (st.hasMoreTokens()) {
				inventoryCategoryID = Long.parseLong(st.nextToken());
			}
			if (st.hasMoreTokens()) {
				inventoryCategoryCode = st.nextToken();
			}
			if (st.hasMoreTokens()) {
				taxGroupID = Long.parseLong(st.nextToken());
			}
			if (st.hasMoreTokens()) {
				taxGroupCode = st.nextToken();
			}

			// If the client category has no inventory for this category, invoiceTo stays 0 and no
			// excess line is created.
			int invoiceTo = 0;
			double cappedAmount = 0;

			// The client must be a ClientResident, otherwise this cast throws.
			if (((ClientResident) client).getClientCategory().getAllInventories() != null) {

				Iterator itCCI = ((ClientResident) client).getClientCategory().getAllInventories().iterator();
				ClientCategoryInventory cci;

				while (itCCI.hasNext()) {
					cci = (ClientCategoryInventory) itCCI.next();

					if (cci.getInventoryCategory().getID() == inventoryCategoryID) {
						invoiceTo = cci.getInvoiceTo();
						cappedAmount = cci.getCappedAmount();
						break;
					}
				}
			}

			double amount = (Double) invLinesPerICAndTGCode.get(key);

			if (invoiceTo == 2 && amount > 0) {

				InvoiceLine invLine = createExcessAmountInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[29], 
						invoiceHeader, inventoryCategoryCode, getInvLineDescription(invoiceLineTypes[29], invoiceHeader.getCustomer().getLanguage()), 
								session.getCurrentBusinessUnit().getID(), client.getBillingInfo(), cappedAmount, customerID);

				invLine.setInvoiceLineSubType(1L);

				// Only the part above the cap is credited, as a negative amount. For example, 150
				// against a cap of 100 gives -50. At or below the cap, the line amount is 0 and it
				// is marked as invoiced to the customer.
				if (amount > cappedAmount) {
					invLine.setAmount(ABSUtil.round(amount - cappedAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) * -1);
				} else {
					invLine.setAmount(0.0);
					((InvoiceLineExcessAmount) invLine).setInvoicedToCustomer(true);
				}

				invLine.setTaxGroup(new TaxGroup(taxGroupID));
				(invLine.getTaxGroup()).setCode(taxGroupCode);

				invLine.setInventoryCategoryID(inventoryCategoryID);
				invLine.setInventoryCategoryCode(inventoryCategoryCode);
			}
		}
	}

	// create invoice line for various budget
	protected void createBudgetInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, long customerID) throws ServerArchipelException {

		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0) {
			return;
		}

		Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
		TaxGroup taxGroup = null;
		TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID());

		// as we must generate for each of the budget found an invoice line, we
		// must find the appropriate tax group
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());

		if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
			// Subtype key in the form "type*subtype". The budget tax group is looked up here
			// first, and the per-type table is used only when this lookup finds nothing.
			String key = "31*0";

			taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
		}

		if (taxGroup == null) {
			taxGroup = taxGroups[31];
		}

		ArrayList budgets = pdCustomerBudgetDefinition.getCustomerBudgetForInvoice(customerID, invoiceHeader.getEndDate());
		if (budgets == null || budgets.size() == 0) {
			return;
		}

		Iterator itBudget = budgets.iterator();
		CustomerBudgetDefinition custBudget;

		double price = 0;
		double sumInvoiceLinesAmount = 0;
		double factor = 0;
		int qty = 0;

		ArrayList linesToUpdate = new ArrayList();
		while (itBudget.hasNext()) {
			// Budgets that are not of type 0 always bill a quantity of 1.
			qty = 1; //default value of quantity
			custBudget = (CustomerBudgetDefinition) itBudget.next();
			// only budgets of type 0 take their quantity from the
			// quantities entered for the invoice period
			if (custBudget.getBudgetType() == 0) {
				qty = pdCustomerInvoiceBudget.getQuantityForInvoice(customerID,
						invoiceHeader.getStartYear(), invoiceHeader.getStartMonth(),
						invoiceHeader.getEndYear(), invoiceHeader.getEndMonth(), custBudget.getID());
				// A negative quantity means no quantities were entered for the period. The
				// transaction is rolled back and the whole invoice run fails for this customer.
				if (qty < 0) {
					showDebugMessage(proxyPL, logProcessing, 4, "No quantities have been entered for customer "
							+ invoiceHeader.getCustomer().getNumber() + " Budget " + custBudget.getCode() + ", no invoice could be generated.");
					Transaction.rollback();
					throw new ServerArchipelException("No quantities have been entered for customer " + invoiceHeader.getCustomer().getNumber() + " Budget "
							+ custBudget.getCode() + ", no invoice could be generated.");
				}
			}

			price = 0;
			try {
				price = pdInvoiceHeader.callBudgetPrice(customerID, custBudget, invoiceHeader);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			// A price of 0, including when the price lookup failed and was only logged, is passed
			// on as -999 for the unit price. The amount stays qty * 0.
			InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[31], 
					invoiceHeader,custBudget.getCode(), custBudget.getDescription(), qty, 0d, 0d, qty * price, price == 0 ? -999 : price,
							invoiceHeader.getCustomer().getDefaultBU().getID(), "");

			invLine.setTaxGroup(taxGroup);

			// The line list is walked again for every budget. The lines created for earlier
			// budgets are in it too, but only the listed line types are summed.
			itLines = invoiceHeader.getInvoiceLines().iterator();

			// put back to Zero when new loop
			sumInvoiceLinesAmount = 0d;
			// The lists and the sum are reset per budget, so one budget's lines never scale with
			// another's factor.
			linesToUpdate.clear();
			factor = 0d;
			// first sum amounts of invoice lines correspond to budget and other
			// types updated
			while (itLines.hasNext()) {
				InvoiceLine il = (InvoiceLine) itLines.next();
				if (il.getBudgetCode() != null && il.getBudgetCode().equals(custBudget.getCode())
						&& (il.getInvoiceLineType().getID() == 1L 
						|| il.getInvoiceLineType().getID() == 2L 
						|| il.getInvoiceLineType().getID() == 26L
						|| il.getInvoiceLineType().getID() == 30L 
						|| il.getInvoiceLineType().getID() == 5L
						|| il.getInvoiceLineType().getID() == 4L
						|| il.getInvoiceLineType().getID() == 3L)) {

					sumInvoiceLinesAmount += il.getAmount();
					linesToUpdate.add(il);
				}
			}

			// With no matching lines or a zero sum, the factor stays 0. The lines are left
			// unscaled and no offsetting budget line is created.
			if (sumInvoiceLinesAmount != 0d) {
				// ratio between the budget amount and the summed line amounts
				factor = ((qty * price) / sumInvoiceLinesAmount);
			} else {
				factor = 0d;
			}

			double sum = 0d;
			// go through the modified lines and update them
			if (linesToUpdate.size() > 0) {
				Iterator it = linesToUpdate.iterator();
				// update each invoice line
				while (it.hasNext()) {
					InvoiceLine il = (InvoiceLine) it.next();
					// keep the original amount of the invoice line
					il.setOriginalAmount(il.getAmount());
					// Line amounts are rounded to the invoice decimals, but the cost center
					// amounts below are scaled without rounding, so their totals can differ
					// slightly from the line amount.
					il.setAmount(ABSUtil.round(il.getAmount() * factor, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					sum += il.getAmount();

					ArrayList costCenterInvoiceLines2 = il.getAllCostCenterInvoiceLines();

					if (costCenterInvoiceLines2 != null && costCenterInvoiceLines2.size() > 0) {
						Iterator it2 = costCenterInvoiceLines2.iterator();
						while (it2.hasNext()) {
							CostCenterInvoiceLine costReportInfo = (CostCenterInvoiceLine) it2.next();
							// keep the original amount of the cost center invoice line
							costReportInfo.setOriginalAmount(costReportInfo.getAmount());
							costReportInfo.setAmount(costReportInfo.getAmount() * factor);

						}
					}

					ArrayList costCenterReportLines2 = il.getAllCostCenterReportLines();

					if (costCenterReportLines2 != null && costCenterReportLines2.size() > 0) {
						Iterator it2 = costCenterReportLines2.iterator();
						while (it2.hasNext()) {
							CostCenterReport costReportInfo = (CostCenterReport) it2.next();
							costReportInfo.setAmount(costReportInfo.getAmount() * factor);

						}
					}

				}
			}

			/*
			 * create a second line to have the amount of the budget
			 */

			if (factor != 0) {
				// The offsetting line uses the rounded sum of the scaled lines, not qty * price.
				// This way it cancels exactly what was added to the matching lines.
				invLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[31],
						invoiceHeader,custBudget.getCode(), custBudget.getDescription(), -qty, 0d, 0d, -sum, price, session.getCurrentBusinessUnit().getID(), custBudget.getCode());
				invLine.setTaxGroup(taxGroup);
			}

		}
	}


}
