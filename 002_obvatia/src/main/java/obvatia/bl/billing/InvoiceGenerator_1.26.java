package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Weekly invoice generation variant that adds insurance and finance-charge lines to an invoice
 * header; it relies on the parent class for the pricing, cost-center and line-creation helpers.
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	/**
	 * Decides whether insurance is billed on this invoice at all, then picks a customer-level or
	 * product-level price. With US delivery days the rule is "first linen billing day of the
	 * week"; otherwise insurance is created only when no other generated invoice exists in the
	 * same week, so it is billed at most once per week.
	 */
	protected void createINSURANCEInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer, InvoiceHeader invoiceHeader, ArrayList sqItemLines, ArrayList customerActivities) throws ServerArchipelException {
		boolean createInsurace = true;
		if (deliveryDaysUS) {
			// Delivery days are reloaded for garments (2) and linen (1) before the first-of-week
			// check, which reads them from the customer.
			customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
			customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 1));
			createInsurace = isFirstOfWeekBilledLinenOnDate(invoiceHeader.getInvoiceDate(), customer);
			showDebugMessage(proxyPL, logProcessing, 6, "Customer GARMENT DELIVERY DAYS=" + customer.getGarmentDeliveryDays());
			showDebugMessage(proxyPL, logProcessing, 6, "Customer LINNEN DELIVERY DAYS=" + customer.getLinenDeliveryDays());
			showDebugMessage(proxyPL, logProcessing, 6, "Customer isFirstOfWeekBilledLinen On InvoiceDate=" + createInsurace);

			if (!createInsurace) {
				showDebugMessage(proxyPL, logProcessing, 2, "Customer " + customer.getNumber() + " has no linnen billing date on invoice Date , insurance line(s) not created!");
			}
		} else {
			long existingIHNr = -1;

			// When activities are given, the lookup for an existing invoice in the week is limited
			// to those activities; otherwise any generated invoice for the customer and business
			// unit in that week blocks insurance.
			if (customerActivities != null)
				existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), session.getCurrentBusinessUnit().getID(), ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()), ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()), customerActivities);
			else
				existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), session.getCurrentBusinessUnit().getID(), ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()), ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
			// existsGeneratedInvoice returns -1 when nothing is found, so any value of 0 or above
			// counts as another invoice.
			boolean existsAnotherInvoice = existingIHNr > -1;
			if (existsAnotherInvoice)
				showDebugMessage(proxyPL, logProcessing, 2, "Another invoice ( " + existingIHNr + ") found the invoice week for customer " + customer.getNumber() + ", insurance line(s) not created!");
			createInsurace = !existsAnotherInvoice;
		}
		if (!createInsurace)
			return;

		// Only insurance price types 0 and 1 produce lines; any other value silently creates none.
		if (customer.getInsurancePriceType() == 0)
			createINSURANCEInvoiceLines_PricePerCustomer(proxyPL, logProcessing, invoiceHeader, sqItemLines);
		else if (customer.getInsurancePriceType() == 1)
			createINSURANCEInvoiceLines_PricePerProduct(proxyPL, logProcessing, invoiceHeader, sqItemLines);
	}

	/**
	 * Builds one insurance line for all circulating items together, priced by a single
	 * customer-level price valid at the invoice end date.
	 */
	protected void createINSURANCEInvoiceLines_PricePerCustomer(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList sqItemLines) throws ServerArchipelException {
		if (sqItemLines == null || sqItemLines.size() == 0)
			// don't create an invoiceline
			return;

		showDebugMessage(proxyPL, logProcessing, 2, "Create insurance lines defined on customer level");
		IPOPrice poPrice = pdCustomerInsurancePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		// -999 marks "no price found"; quantities are still collected and the line is still
		// written, but with a zero amount.
		double price = poPrice == null ? -999d : poPrice.getPrice();
		double billQty = 0;
		showDebugMessage(proxyPL, logProcessing, 2, "InvoiceInsuranceMethod=" + invoiceInsuranceMethod + ", Price=" + price);
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();

		Iterator it = sqItemLines.iterator();
		while (it.hasNext()) {
			SQItemInCirculation sqic = (SQItemInCirculation) it.next();
			// Method 1 bills the total circulating inventory, any other value bills the maximum
			// inventory; customer-owned goods are subtracted in both cases. For example, 120 in
			// circulation with 20 customer-owned bills 100.
			double crtBilledQty = (invoiceInsuranceMethod == 1) ? sqic.getTotalCircInv() : sqic.getMaxInv();
			crtBilledQty -= sqic.getCogCircInv();
			showDebugMessage(proxyPL, logProcessing, 5, "ProductID" + sqic.getProduct().getID() + ", sizeDefID=" + sqic.getSizeDefinition().getID() + ", finMethID=" + sqic.getFinishingMethod().getID() + ", QTY=" + crtBilledQty + ", YEAR=" + sqic.getStatusQuoHeader().getYear() + ", WEEK=" + sqic.getStatusQuoHeader().getWeek());
			insertOrUpdateCostCenterReport(costCenterReportLines, sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty);
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqic.getDistributionPoint().getCostCenter(), crtBilledQty);
			billQty += crtBilledQty;
		}

		// A net quantity of zero writes no line, which includes totals where negative and positive
		// items cancel out.
		if (billQty != 0) {
			String description = getInvLineDescription(invoiceLineTypes[11], invoiceHeader.getCustomer().getLanguage());
			ArrayList infoForInsuranceLine = getInfoForInsurance(invoiceHeader.getCustomer().getLanguage(), invoiceHeader.getCustomer().getGarmentInsurance(), 0);
			int invLineSubType = ((Integer) infoForInsuranceLine.get(0)).intValue();
			description += (String) infoForInsuranceLine.get(1);
			// Subtype 0 means the customer's garment insurance could not be resolved, so the
			// description is replaced to make the line stand out.
			if (invLineSubType == 0)
				description = "Insurance unknown !!!";
			double notRoundAmount = 0;
			if (price != -999)
				notRoundAmount = billQty * price;
			showDebugMessage(proxyPL, logProcessing, 5, "notRoundAmount=" + notRoundAmount);
			// The quantity reported on the line is recomputed from the cost-center report lines,
			// so the summed billQty above only decides whether a line is created. Two extra
			// decimals beyond the currency keep precision until final rounding.
			billQty = processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);

			double notRoundedAmount = 0;
			if (price != -999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);

			InvoiceLine invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[11], invoiceHeader, null, null, null, null, description, 0, 0, price, 0, billQty, 0, 0, notRoundedAmount, invoiceHeader.getCustomer().getDefaultBU().getID(), 0, "");
			invLine.setInvoiceLineSubType(invLineSubType);
			invLine.setPrice(price);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		}
	}

	/**
	 * Creates one insurance line per customer product entry, priced per product, size and
	 * finishing method. Matched items are removed from sqItemLines, so the caller's list is
	 * consumed and an item is billed only once.
	 */
	protected void createINSURANCEInvoiceLines_PricePerProduct(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList sqItemLines) throws ServerArchipelException {
		Iterator it;
		ProductListPerCustomer plpc;
		showDebugMessage(proxyPL, logProcessing, 2, "Create insurance lines defined on product level");
		if (sqItemLines == null || sqItemLines.size() == 0)
			// don't create an invoiceline
			return;

		ArrayList dummyPLPCs = getDummyPLPCsForInsurance(invoiceHeader.getCustomer(), sqItemLines, invoiceHeader.getEndDate());
		it = dummyPLPCs.iterator();
		while (it.hasNext()) {
			plpc = (ProductListPerCustomer) it.next();
			// Entries for a specific size are handled first so they claim their items before the
			// wildcard "*" entries, which match any size, get a chance to take them.
			if (plpc.getSizeDefinition().getCode().equals("*")) // first check products with specified sizedefs
				continue;
			ArrayList allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity());

			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();

			ArrayList invoicelineActivitiesPerProcBU = new ArrayList();

			CustomerProdSizeFM custProdSizeFM = new CustomerProdSizeFM(invoiceHeader.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), 0);
			GenericPrice generalInsurancePrice = pdPrices.findPrice(9, custProdSizeFM, invoiceHeader.getEndDate());
			double price = generalInsurancePrice == null ? -999d : generalInsurancePrice.getPrice();

			Iterator itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				SQItemInCirculation sqic = (SQItemInCirculation) itLines.next();
				if (plpc.getProduct().getID() != sqic.getProduct().getID() || plpc.getSizeDefinition().getID() != sqic.getSizeDefinition().getID() || plpc.getFinishingMethod().getID() != sqic.getFinishingMethod().getID())
					continue;
				double crtBilledQty = (invoiceInsuranceMethod == 1) ? sqic.getTotalCircInv() : sqic.getMaxInv();
				crtBilledQty -= sqic.getCogCircInv();
				showDebugMessage(proxyPL, logProcessing, 5, "ProductID" + plpc.getProduct().getID() + ", sizeDefID=" + plpc.getSizeDefinition().getID() + ", finMethID=" + plpc.getFinishingMethod().getID() + ", Price=" + price + ", QTY=" + crtBilledQty + ", YEAR=" + sqic.getStatusQuoHeader().getYear() + ", WEEK=" + sqic.getStatusQuoHeader().getWeek());
				insertOrUpdateCostCenterReport(costCenterReportLines, sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty);
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqic.getDistributionPoint().getCostCenter(), crtBilledQty);
				// Activity splits per processing business unit are only tracked when more than one
				// unit processes this activity.
				if (allProcessingBU != null && allProcessingBU.size() > 1) {
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, sqic.getStatusQuoHeader().getProcessBusinessUnit(), sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty, 0.0);
				}

				// Removal stops the wildcard pass from billing this item again.
				itLines.remove();
			}
			double billQuantity = processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			double notRoundedAmount = 0;
			if (price != -999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			// Per-unit activity amounts are computed only when items came from more than one
			// processing unit.
			if (invoicelineActivitiesPerProcBU.size() > 1) {
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			}

			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[11], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, billQuantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
			if (hasMoreBU) {
				createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
			}

			// The handled entry is dropped so the second pass sees only wildcard entries and any
			// that were skipped.
			it.remove();
		} // while (it.hasNext())
		// Second pass: wildcard-size entries match on product and finishing method only and take
		// whatever items the first pass left.
		it = dummyPLPCs.iterator();
		while (it.hasNext()) {
			plpc = (ProductListPerCustomer) it.next();
			if (!plpc.getSizeDefinition().getCode().equals("*")) // then check products valid for all sizedefs
				continue;
			ArrayList allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity());
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();

			ArrayList invoicelineActivitiesPerProcBU = new ArrayList();

			CustomerProdSizeFM custProdSizeFM = new CustomerProdSizeFM(invoiceHeader.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), 0);
			// Here the price is cast to GeneralInsurancePrice, so a different GenericPrice subtype
			// returned for price type 9 would throw ClassCastException.
			GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice) pdPrices.findPrice(9, custProdSizeFM, invoiceHeader.getEndDate());
			double price = generalInsurancePrice == null ? -999d : generalInsurancePrice.getPrice();

			Iterator itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				SQItemInCirculation sqic = (SQItemInCirculation) itLines.next();
				if (plpc.getProduct().getID() != sqic.getProduct().getID() || plpc.getFinishingMethod().getID() != sqic.getFinishingMethod().getID())
					continue;
				double crtBilledQty = (invoiceInsuranceMethod == 1) ? sqic.getTotalCircInv() : sqic.getMaxInv();
				crtBilledQty -= sqic.getCogCircInv();
				showDebugMessage(proxyPL, logProcessing, 5, "ProductID" + plpc.getProduct().getID() + ", sizeDef=*, finMethID=" + plpc.getFinishingMethod().getID() + ", Price=" + price + ", QTY=" + crtBilledQty + ", YEAR=" + sqic.getStatusQuoHeader().getYear() + ", WEEK=" + sqic.getStatusQuoHeader().getWeek());
				insertOrUpdateCostCenterReport(costCenterReportLines, sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty);
				insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqic.getDistributionPoint().getCostCenter(), crtBilledQty);
				if (allProcessingBU != null && allProcessingBU.size() > 1) {
					insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, sqic.getStatusQuoHeader().getProcessBusinessUnit(), sqic.getDistributionPoint().getCostCenter(), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty, 0.0);
				}

				itLines.remove();
			}
			double billQuantity = processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			double notRoundedAmount = 0;
			if (price != -999)
				notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			if (invoicelineActivitiesPerProcBU.size() > 1) {
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());
			}
			// A line is created even when no item matched, with zero quantity and amount.
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[11], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, billQuantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
			if (hasMoreBU) {
				createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
			}
		} // while (it.hasNext())
	}

	/**
	 * Adds one finance-charge line per charge, computed as a percentage of the amount due. A
	 * charge of 5 percent on 200.00 due gives 10.00.
	 */
	protected void createFINANCEInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList financeCharges, CostCenter defaultCostCenter) throws ServerArchipelException {
		// Finance charges are never the only content of an invoice; an invoice with no other lines
		// gets none.
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0)
			// don't create an invoiceline
			return;

		CustomerBillingInfo cbi = invoiceHeader.getDebtor().getCustomerBillingInfo();
		// Charges are added only when the debtor has them set to go on the invoice (1) and a
		// positive number of days is configured.
		if (cbi.getFinanceChargePutOn() != 1 || cbi.getFinanceChargeDays() <= 0)
			// financeCharge are not put on the invoice, or won't be charged yet
			return;

		InvoiceLineVarious invoiceLine;
		Iterator it = financeCharges.iterator();
		while (it.hasNext()) {
			FinanceCharge fc = (FinanceCharge) it.next();
			double amount = fc.getAmountDue() * fc.getPercentage() / 100d;

			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			// The whole amount due is booked on the default cost center; the cost-center
			// processors then apply the percentage as the unit price.
			insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, invoiceHeader.getEndDate(), fc.getAmountDue());
			insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter, fc.getAmountDue());
			processCostCenterReport(costCenterReportLines, fc.getPercentage() / 100d, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
			processCostCenterInvoice(costCenterInvoiceLines, fc.getPercentage() / 100d, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
			invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[13], invoiceHeader, "", getInvLineDescription(invoiceLineTypes[13], invoiceHeader.getCustomer().getLanguage()), 0, fc.getAmountDue(), fc.getPercentage(), amount, invoiceHeader.getInvoiceBusinessUnit().getID());
			invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
			invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

			// Marks the charge as processed on the invoice date so the caller can tell it has been
			// billed.
			fc.setDateProcessed(invoiceHeader.getInvoiceDate());
		}
	}

}
