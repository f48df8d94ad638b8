/*
 * Builds one rent correction line by netting due against invoiced quantities in a shared map keyed
 * by cost center and year-week. Rental quantities per distribution point, read from
 * pdRentalQuantityAdjustment over the corrected invoice's period, are added as positives. Cost
 * center report quantities of the invoiced lines selected by the caller are added as negatives.
 * The nonzero remainders become cost center report and invoice lines, which are then priced and
 * attached to a single new product line.
 */
package obvatia.bl.invgen.line.rent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Corrections of the rent invoiced in advance for product list lines rented by rental quantity
 * (weekly, or with changes per week): per week of the corrected in-advance period and cost
 * center, the rental quantities of the line's distribution points less the quantities invoiced
 * on the corrected invoice's lines (selected by the caller), as one line of type 1, subtype 7, at
 * the price of the invoiced lines (else the rent price at the standard start date).
 */
@Service
@Scope("prototype")
public class InvoiceLineRentRqa extends AbstractInvoiceLineRentGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Source of the due rental quantities per year-week for a customer, product, size, finishing
	 * method and distribution point.
	 */
	protected IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

	public InvoiceLineRentRqa() {
	}

	/**
	 * Adds nothing when every cost center and week nets to zero; the price comes from the invoiced
	 * lines, and only when none has one is the rent price list used.
	 */
	public void createRENTInAdvanceCorrectionInvoiceLinesFromRQA(SelectionCriteria sc, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeaderToCorrect, HashMap invoiceCorrectionTypesCodePerID, ArrayList distributionPoints, boolean correctionsOnly,
			Date standardStartDate, Object unused) throws ServerArchipelException {
		// the quantities per "costcenter*yearweek": due (+) and invoiced (-)
		HashMap<String, Double> differences = new HashMap<>();
		// Keeps the CostCenter object for each key so the loop over the differences can recover it
		// from the key string.
		HashMap<String, CostCenter> costCenters = new HashMap<>();
		// Each bound is chosen on its own: the next-period date when set, else the corrected
		// invoice's own date.
		Date from = invoiceHeaderToCorrect.getNextPeriodStartDate() != null ? invoiceHeaderToCorrect.getNextPeriodStartDate() : invoiceHeaderToCorrect.getStartDate();
		Date to = invoiceHeaderToCorrect.getNextPeriodEndDate() != null ? invoiceHeaderToCorrect.getNextPeriodEndDate() : invoiceHeaderToCorrect.getEndDate();
		// A null list counts as empty, so only the invoiced quantities, as negatives, would
		// remain.
		for (Object o : distributionPoints == null ? new ArrayList<>() : distributionPoints) {
			DistributionPoint dp = (DistributionPoint) o;
			HashMap<?, ?> rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(),
					plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), from, to, dp.getID(), false);
			// A distribution point without rental data adds no due quantity.
			if (rentQtyPerYearWeek == null) {
				continue;
			}
			// A distribution point without a cost center books on the invoice header's cost
			// center.
			CostCenter cc = dp.getCostCenter() != null ? dp.getCostCenter() : invoiceHeader.getCostCenter();
			for (Map.Entry<?, ?> e : rentQtyPerYearWeek.entrySet()) {
				add(differences, costCenters, cc, ((Number) e.getKey()).longValue(), ((Number) e.getValue()).doubleValue());
			}
		}
		// -999 stands for no price until a line with a real price is found.
		double price = -999;
		ArrayList<?> invoicedLines = pdInvoiceLine.getCollection(sc, false);
		for (Object o : invoicedLines == null ? new ArrayList<>() : invoicedLines) {
			InvoiceLine il = (InvoiceLine) o;
			// Only the first invoiced line that has a price sets it; later prices are ignored.
			if (price == -999 && il.getPrice() != -999) {
				price = il.getPrice();
			}
			ArrayList<?> reportLines = pdInvoiceLine.getCostCenterReportLines(il.getID());
			for (Object r : reportLines == null ? new ArrayList<>() : reportLines) {
				CostCenterReport ccr = (CostCenterReport) r;
				// Built as year*100+week, the same shape as the rental keys, so a week due 10 and
				// invoiced 8 nets to 2.
				add(differences, costCenters, ccr.getCostCenter(), ccr.getYear() * 100L + ccr.getWeek(), -ccr.getQuantity());
			}
		}
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		for (Map.Entry<String, Double> e : differences.entrySet()) {
			if (e.getValue() == 0) {
				continue;
			}
			// Splits the key after '*' back into year and week by /100 and %100.
			long yearWeek = Long.parseLong(e.getKey().substring(e.getKey().indexOf('*') + 1));
			CostCenter cc = costCenters.get(e.getKey());
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, (int) (yearWeek / 100), (int) (yearWeek % 100), e.getValue(), 0);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, e.getValue(), 0, 0, false);
		}
		if (costCenterReportLines.isEmpty()) {
			return;
		}
		if (price == -999) {
			GenericPrice rentPrice = pdPrices.findPrice(2, plpc, standardStartDate != null ? standardStartDate : invoiceHeader.getEndDate());
			price = rentPrice == null ? -999 : rentPrice.getPrice();
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, decimals + 2, 1);
		// With no price found the amount stays 0 while the quantity is still recorded.
		double notRoundedAmount = price == -999 ? 0 : ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals + 2, 1, 1);
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
				plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), 0, price, 0,
				quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), invoiceEntities.getAndIncrementLastLineNumber(), "", plpc, 0, 0);
		invLine.setInvoiceLineSubType(7);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	}

	/**
	 * Key is "costCenterID*yearWeek", with -1 for a null cost center; merge sums repeated keys and
	 * the first cost center stored for a key is kept.
	 */
	private static void add(HashMap<String, Double> quantities, HashMap<String, CostCenter> costCenters, CostCenter cc, long yearWeek, double quantity) {
		String key = (cc == null ? -1 : cc.getID()) + "*" + yearWeek;
		quantities.merge(key, quantity, Double::sum);
		costCenters.putIfAbsent(key, cc);
	}
}
