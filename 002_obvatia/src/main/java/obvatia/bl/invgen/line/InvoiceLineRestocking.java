package obvatia.bl.invgen.line;

import java.util.ArrayList;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.customer.IPDCustomerRestockingFeePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Restocking lines (type 12, sub type 12), the old mechanism's createRESTOCKINGInvoiceLines: the items taken out of
 * circulation for restocking (status 0 or 5) at the customer's restocking fee price on the invoice's end date times the
 * quantity, one line, or one per cost center when the customer splits its invoices per cost center.
 */
@Service
@Scope("prototype")
public class InvoiceLineRestocking extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	protected IPDCustomerRestockingFeePrice pdCustomerRestockingFeePrice;

	public InvoiceLineRestocking() {
		super(12, 12);
	}

	/** the restockings of the direct invoice, when the plant has the line type; all of them are invoiced with it */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> outOfCircLines = custInvGen.getInitialCollection(CustomerCollection.RESTOCKINGLINES);
		if (!isInvoiceLineTypeDefined(12) || outOfCircLines == null || outOfCircLines.isEmpty()) {
			return;
		}
		invoiceEntities.getProcessedInvoiceEntities().getRestockingLines().addAll(outOfCircLines);
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		boolean split = invoiceHeader.getCustomer().getSplitInvoices() == 2;
		IPOPrice poPrice = pdCustomerRestockingFeePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		// -999: no restocking fee price
		double price = poPrice == null ? -999 : poPrice.getPrice();
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
		ArrayList<CostCenter> distinctCostCenters = new ArrayList<>();
		for (Object o : outOfCircLines) {
			OutOfCirculationHistory och = (OutOfCirculationHistory) o;
			// the fee times the quantity, without the percentage to charge that residual values take
			och.setResidualValue(price);
			och.setAmount(poPrice == null ? 0 : ABSUtil.round(price * och.getQuantity(), decimals));
			custInvGen.write_debugMessage(3, "RESVAL=" + och.getResidualValue() + ", QTY=" + och.getQuantity() + ", STATUS=" + och.getStatus());
			if (och.getStatus() != 0 && och.getStatus() != 5) {
				continue;
			}
			CostCenter cc = costCenterOf(och.getDistributionPoint());
			int year = ABSUtil.getYearNumberOfWeek(och.getOutOfCircDate());
			int week = ABSUtil.getWeekNumber(och.getOutOfCircDate());
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, year, week, och.getQuantity(), och.getAmount());
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, och.getQuantity(), och.getAmount(), 0, false);
			insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, och.getProcessBusinessUnit(), split ? cc : null, year, week, och.getQuantity(),
					och.getAmount());
			if (distinctCostCenters.stream().noneMatch(c -> c.getID() == cc.getID())) {
				distinctCostCenters.add(cc);
			}
		}
		if (!split) {
			createRestockingLine(invoiceHeader, price, costCenterReportLines, costCenterInvoiceLines, activities);
			return;
		}
		for (CostCenter costCenter : distinctCostCenters) {
			createRestockingLine(invoiceHeader, price, extractCostCenterReport(costCenterReportLines, costCenter.getID()),
					extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID()), extractILA_basedOnCostCenter(activities, costCenter.getID()));
		}
	}

	/** the line of the quantity and amount of the report lines, processed on the business unit of the first restocking */
	private void createRestockingLine(InvoiceHeader invoiceHeader, double price, ArrayList<CostCenterReport> costCenterReportLines,
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines, ArrayList<InvoiceLineActivity> activities) {
		double billQty = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);
		if (billQty == 0) {
			return;
		}
		double amount = 0;
		for (CostCenterReport r : costCenterReportLines) {
			amount += r.getAmount();
		}
		InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(12), invoiceHeader, res.getString("RESTOCK"),
				res.getString("RESTOCK_DESCR"), billQty, 0, 0, amount, price, activities.get(0).getProcessingBusinessUnit().getID(), "", 0, 0, 0, 0);
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
	}
}
