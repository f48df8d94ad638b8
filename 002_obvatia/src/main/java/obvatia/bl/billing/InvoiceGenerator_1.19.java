package obvatia.bl.billing;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.plant.BusinessUnit;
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
	 * Prices each label print line, totals the billable ones by code and name type, and turns the
	 * totals into invoice lines with their cost-center and business-unit details.
	 */
	protected void createLABELInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList printLabelLines, CostCenter defaultCostCenter) throws ServerArchipelException, IOException {
		// A null or empty list creates nothing and leaves the header untouched.
		if (printLabelLines == null || printLabelLines.size() == 0)
			return;

		IPOPrice poPriceCode = null;
		// Code labels are priced only when the customer has a code layout. The customer-specific
		// price (kind 1) is tried first, then the general price of that layout, both as of the
		// invoice end date.
		if (invoiceHeader.getCustomer().getCodeLabelLayout() != null) {
			//on prend d'abord le tarif du client,
			//sinon celui du label layout.
			poPriceCode =
					pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader
							.getEndDate(), 1);
			if (poPriceCode == null) {
				showDebugMessage(proxyPL, logProcessing, 2, "CustomerLabelLayoutPrice not defined for code label layout "
						+ invoiceHeader.getCustomer().getCodeLabelLayout().getCode());
				poPriceCode =
						pdLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getCodeLabelLayout().getID(),
								invoiceHeader.getEndDate());
				if (poPriceCode == null) {
					showDebugMessage(proxyPL, logProcessing, 2, "LabelLayoutPrice not defined for code label layout "
							+ invoiceHeader.getCustomer().getCodeLabelLayout().getCode());
				}
			}
			if (poPriceCode != null) {
				showDebugMessage(proxyPL, logProcessing, 2, "Price for Code label layout "
						+ invoiceHeader.getCustomer().getCodeLabelLayout().getCode() + "=" + poPriceCode.getPrice());
			}
		}

		IPOPrice poPriceName = null;
		// Name labels follow the same fallback as code labels, with customer price kind 2.
		if (invoiceHeader.getCustomer().getNameLabelLayout() != null) {
			poPriceName =
					pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader
							.getEndDate(), 2);
			if (poPriceName == null) {
				showDebugMessage(proxyPL, logProcessing, 2, "CustomerLabelLayoutPrice not defined for name label layout "
						+ invoiceHeader.getCustomer().getNameLabelLayout().getCode());
				poPriceName =
						pdLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getNameLabelLayout().getID(),
								invoiceHeader.getEndDate());
				if (poPriceName == null) {
					showDebugMessage(proxyPL, logProcessing, 2, "LabelLayoutPrice not defined for name label layout "
							+ invoiceHeader.getCustomer().getNameLabelLayout().getCode());
				}
			}
			if (poPriceName != null) {
				showDebugMessage(proxyPL, logProcessing, 2, "Price for Name label layout "
						+ invoiceHeader.getCustomer().getNameLabelLayout().getCode() + "=" + poPriceName.getPrice());
			}

		}
		//separation code and name labels...
		double billQtyCode = 0.0;
		double amountCode = 0.0;
		// -999 is the "no price" marker checked at line 112. It is also the value handed to the
		// invoice lines' setPrice when neither price lookup found anything.
		double priceCode = (poPriceCode == null ? -999 : poPriceCode.getPrice());
		ArrayList costCenterReportLinesCode = new ArrayList();
		ArrayList costCenterInvoiceLinesCode = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBUCode = new ArrayList();

		double billQtyName = 0.0;
		double amountName = 0.0;
		double priceName = (poPriceName == null ? -999 : poPriceName.getPrice());
		ArrayList distinctCostCenters = new ArrayList();
		BusinessUnit processBU = null;
		ArrayList costCenterReportLinesName = new ArrayList();
		ArrayList costCenterInvoiceLinesName = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBUName = new ArrayList();

		Iterator it = printLabelLines.iterator();
		while (it.hasNext()) {
			PrintQueue printQueue = (PrintQueue) it.next();
			// The first print queue's business unit becomes the process unit for every invoice
			// line created. The early return at line 22 guarantees the loop runs at least once, so
			// it is set before use.
			if (processBU == null) {
				processBU = printQueue.getBusinessUnit();
			}

			// Label type 1 is billed at the code price and every other type at the name price. The
			// block below can still replace this price.
			printQueue.setPrice(printQueue.getLabelLayout().getLabelType() == 1 ? priceCode : priceName);
			// When the customer has no layout for this label type, the price comes from the print
			// queue's own layout. The line also gets status 1, so the status-0 test at line 120
			// keeps it out of every total and cost-center list below.
			if ((printQueue.getLabelLayout().getLabelType() == 1
					&& invoiceHeader.getCustomer().getCodeLabelLayout() == null)
					|| 
				(printQueue.getLabelLayout().getLabelType() == 2
					&& invoiceHeader.getCustomer().getNameLabelLayout() == null)) {
				//Si la customer n'a pas defini de label layout code/name, le prix utilise 
				//pour la facturation des codes labels vient de la label layout defini dans le print queue.
				printQueue.setStatus(1);
				IPOPrice poPriceLL =
						pdLabelLayoutPrice.getActualPrice(printQueue.getLabelLayout().getID(), invoiceHeader.getEndDate());
				if (poPriceLL != null) {
					printQueue.setPrice(poPriceLL.getPrice());
				} else {
					// With no layout price, the line is priced at 0, not -999, so its amount is 0
					// either way.
					printQueue.setPrice(0.0);
				}
			}
			// The -999 marker means no price was found, so such lines get amount 0 rather than a
			// negative one. Any real price is multiplied by quantity, for example 0.25 × 40 =
			// 10.0.
			printQueue.setAmount(printQueue.getPrice() == -999 ? 0.0 : (printQueue.getPrice() * printQueue.getQuantity()));
			
			showDebugMessage(proxyPL, logProcessing, 3, 
					(printQueue.getLabelLayout().getLabelType() == 1 ? "CODE" : "NAME")
						+ "LabelLayout " + printQueue.getLabelLayout().getCode()
						+ ", QTY=" + printQueue.getQuantity()
						+ ", STATUS=" + printQueue.getStatus()
						+ ", CREATIONDATE=" + printQueue.getCreationDate());
			// Only status-0 lines feed the quantities, amounts and cost-center lists. A line
			// already at another status is priced and logged but never billed here.
			if (printQueue.getStatus() == 0) {
				CostCenter cc = null;
				// Lines without a wearer employment are charged to the default cost center. If
				// that is null, the getID call below throws.
				if (printQueue.getWearerEmployment() != null) {
					cc = printQueue.getWearerEmployment().getDistributionPoint().getCostCenter();
				} else {
					cc = defaultCostCenter;
				}
				// Each cost center is recorded once, compared by ID, and this list drives the
				// per-cost-center loop in split mode.
				if (!existsCostCenter(distinctCostCenters, cc.getID()))
					distinctCostCenters.add(cc);
				if (printQueue.getLabelLayout().getLabelType() == 1) {
					//------------------ LAYOUT CODE -----------------
					insertOrUpdateCostCenterReport(costCenterReportLinesCode, cc,
							ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
							ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())),
							printQueue.getQuantity(), printQueue.getAmount());
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesCode, cc, printQueue.getQuantity(),
							printQueue.getAmount());
					// When split mode is 2, activities are keyed by cost center so they can be
					// extracted per cost center later. Otherwise the cost center is null and
					// activities group by business unit and week only.
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUCode, printQueue
							.getBusinessUnit(),
							(invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null
									: cc), ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
							ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())), printQueue.getQuantity(),
							printQueue.getAmount());
					amountCode += printQueue.getAmount();
					billQtyCode += printQueue.getQuantity();
				} else {
					//------------------ LAYOUT NAME -----------------
					insertOrUpdateCostCenterReport(costCenterReportLinesName, cc,
							ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
							ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())),
							printQueue.getQuantity(), printQueue.getAmount());
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesName, cc, printQueue.getQuantity(),
							printQueue.getAmount());
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUName, printQueue
							.getBusinessUnit(),
							(invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null
									: cc), ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
							ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())), printQueue.getQuantity(),
							printQueue.getAmount());
					amountName += printQueue.getAmount();
					billQtyName += printQueue.getQuantity();
				}
			}
		}
		// Split mode 2 builds one code line and one name line per distinct cost center. Any other
		// value builds at most one code line and one name line for the whole header.
		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
			// A type with zero billed quantity produces no invoice line, even if some labels of
			// that type were priced.
			if (billQtyCode != 0.0) {
				InvoiceLine invLineCode =
						createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[12], 
								invoiceHeader,
								res.getString("invoiceLineCode_CodeLabel"), getInvLineDescription(
										invoiceLineTypes[12], invoiceHeader.getCustomer()
												.getLanguage()), billQtyCode, // business quantity
						0.0, // bonus quantity
						0.0, // retail
						ABSUtil.round(amountCode, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), // amount
						processBU.getID());
				// Every label invoice line, code or name, split or not, gets subtype 11.
				invLineCode.setInvoiceLineSubType(11L);
				invLineCode.setPrice(priceCode);
				invLineCode.setAllCostCenterReportLines(costCenterReportLinesCode);
				invLineCode.setAllCostCenterInvoiceLines(costCenterInvoiceLinesCode);
				// Per-business-unit activity rows are attached only when the lines span more than
				// one business unit.
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUCode);
				if (hasMoreBU)
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUCode, invLineCode);
			}
			if (billQtyName != 0.0) {
				InvoiceLine invLineName =
						createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[12], 
								invoiceHeader,
								res.getString("invoiceLineCode_NameLabel"), getInvLineDescription(
										invoiceLineTypes[12], invoiceHeader.getCustomer()
												.getLanguage()), billQtyName, // business quantity
						0.0, // bonus quantity
						0.0, // retail
						ABSUtil.round(amountName, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), // amount
						processBU.getID());
				invLineName.setInvoiceLineSubType(11L);
				invLineName.setPrice(priceName);
				invLineName.setAllCostCenterReportLines(costCenterReportLinesName);
				invLineName.setAllCostCenterInvoiceLines(costCenterInvoiceLinesName);
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUName);
				if (hasMoreBU)
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUName, invLineName);
			}
		} else {
			// Multiple invoices per cost center.
			Iterator itCC = distinctCostCenters.iterator();
			while (itCC.hasNext()) {
				CostCenter costCenter = (CostCenter) itCC.next();
				ArrayList costCenterReportLinesSplitCode = extractCostCenterReport(costCenterReportLinesCode, costCenter
						.getID());
				ArrayList costCenterInvoiceLinesSplitCode = extractCostCenterInvoice(costCenterInvoiceLinesCode, costCenter
						.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplitCode =
						extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBUCode, costCenter.getID());
				if (costCenterReportLinesSplitCode != null && costCenterReportLinesSplitCode.size() > 0) {
					// In split mode the billed quantity is recomputed from this cost center's
					// report lines, not taken from the running total.
					billQtyCode = processCostCenterReport(costCenterReportLinesSplitCode, 0.0, 0.0, 0, false, 0);
					InvoiceLine invLineCode =
							createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[12], 
									invoiceHeader,
									res.getString("invoiceLineCode_CodeLabel"), getInvLineDescription(
											invoiceLineTypes[12], invoiceHeader.getCustomer()
													.getLanguage()), billQtyCode, // business quantity
							0.0, // bonus quantity
							0.0, // retail
							ABSUtil.round(amountCode, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), // amount
							processBU.getID());
					invLineCode.setInvoiceLineSubType(11L);
					invLineCode.setPrice(priceCode);
					invLineCode.setAllCostCenterReportLines(costCenterReportLinesSplitCode);
					invLineCode.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplitCode);
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplitCode);
					if (hasMoreBU)
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplitCode, invLineCode);
				}
				ArrayList costCenterReportLinesSplitName = extractCostCenterReport(costCenterReportLinesName, costCenter
						.getID());
				ArrayList costCenterInvoiceLinesSplitName = extractCostCenterInvoice(costCenterInvoiceLinesName, costCenter
						.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplitName =
						extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBUName, costCenter.getID());
				if (costCenterReportLinesSplitName != null && costCenterReportLinesSplitName.size() > 0) {
					billQtyName = processCostCenterReport(costCenterReportLinesSplitName, 0.0, 0.0, 0, false, 0);
					InvoiceLine invLineName =
							createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[12], 
									invoiceHeader,
									res.getString("invoiceLineCode_NameLabel"), getInvLineDescription(
											invoiceLineTypes[12], invoiceHeader.getCustomer()
													.getLanguage()), billQtyName, // business quantity
							0.0, // bonus quantity
							0.0, // retail
							ABSUtil.round(amountName, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), // amount
							processBU.getID());
					invLineName.setInvoiceLineSubType(11L);
					invLineName.setPrice(priceName);
					invLineName.setAllCostCenterReportLines(costCenterReportLinesSplitName);
					invLineName.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplitName);
					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplitName);
					if (hasMoreBU)
						createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplitName, invLineName);
				}
			}
		}
	}

	
	/**
	 * Matches by cost center ID, not by object identity. A null or empty list gives false.
	 */
	protected boolean existsCostCenter(ArrayList ar, long costCenterID) {
		if (ar != null && ar.size() > 0) {
			Iterator it = ar.iterator();
			boolean existsCC = false;
			while (it.hasNext()) {
				CostCenter costCenter = (CostCenter) it.next();
				if (costCenter.getID() == costCenterID) {
					existsCC = true;
					break;
				}
			}
			return existsCC;
		} else {
			return false;
		}
	}

}
