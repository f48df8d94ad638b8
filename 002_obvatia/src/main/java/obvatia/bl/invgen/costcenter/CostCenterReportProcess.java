package obvatia.bl.invgen.costcenter;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import java.util.ArrayList;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.util.ABSUtil;

/**
 * Keeps the cost center report lines of an invoice line: one line per cost center, year and week,
 * with the quantity and amount billed for it.
 */
@Service
@Scope("prototype")
public class CostCenterReportProcess {

	private static CostCenterReport find(ArrayList<CostCenterReport> lines, CostCenter costCenter, int year, int week) {
		for (CostCenterReport r : lines) {
			if (r.getYear() == year && r.getWeek() == week && sameCostCenter(r.getCostCenter(), costCenter)) {
				return r;
			}
		}
		CostCenterReport r = new CostCenterReport();
		r.setCostCenter(costCenter);
		r.setYear(year);
		r.setWeek(week);
		lines.add(r);
		return r;
	}

	static boolean sameCostCenter(CostCenter c1, CostCenter c2) {
		return c1 == null ? c2 == null : c2 != null && c1.getID() == c2.getID();
	}

	/** adds the quantity and amount to the line of the cost center, year and week (made if new) */
	public void insertOrUpdateCostCenterReport(ArrayList<CostCenterReport> lines, CostCenter costCenter, int year, int week, double quantity,
			double amount) {
		CostCenterReport r = find(lines, costCenter, year, week);
		r.setQuantity(r.getQuantity() + quantity);
		r.setAmount(r.getAmount() + amount);
	}

	/** the underuse variant: the underused, minimum and delivered quantities of the week */
	public void insertOrUpdateCostCenterReport_UnderuseUK(ArrayList<CostCenterReport> lines, CostCenter costCenter, int year, int week,
			long underuseQty, long minimumQty, long deliveredQty) {
		CostCenterReport r = find(lines, costCenter, year, week);
		r.setQuantity(r.getQuantity() + underuseQty);
		r.setMinimumQty(r.getMinimumQty() + minimumQty);
		r.setDeliveredQty(r.getDeliveredQty() + deliveredQty);
	}

	public double getTotalQuantityCostCenterReport(ArrayList<CostCenterReport> lines) {
		double total = 0;
		for (CostCenterReport r : lines) {
			total += r.getQuantity();
		}
		return total;
	}

	/**
	 * Prices every line: quantity times the price, raised by the profit percentage and divided by
	 * the price factor of the finishing method (when above 1), rounded to the decimals. Returns
	 * the total quantity.
	 */
	public double processCostCenterReport(ArrayList<CostCenterReport> lines, double price, int profit, int decimals, int priceFactor) {
		double total = 0;
		for (CostCenterReport r : lines) {
			double amount = r.getQuantity() * price * (100 + profit) / 100;
			if (priceFactor > 1) {
				amount = amount / priceFactor;
			}
			r.setAmount(ABSUtil.round(amount, decimals));
			total += r.getQuantity();
		}
		return total;
	}

	/** books the whole invoice line on the cost center, in the week of the invoice's end date */
	public void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter) {
		ArrayList<CostCenterReport> lines = new ArrayList<>();
		java.util.Date end = invoiceLine.getInvoiceHeader().getEndDate();
		insertOrUpdateCostCenterReport(lines, costCenter, ABSUtil.getYearNumberOfWeek(end), ABSUtil.getWeekNumber(end),
				invoiceLine.getBilledQty(), invoiceLine.getAmount());
		invoiceLine.setAllCostCenterReportLines(lines);
		ArrayList<obvatia.bl.billing.CostCenterInvoiceLine> invoiceLines = new ArrayList<>();
		new CostCenterInvoiceLineProcess().insertOrUpdateCostCenterInvoice(invoiceLines, costCenter, invoiceLine.getBilledQty(),
				invoiceLine.getAmount(), 0, false);
		invoiceLine.setAllCostCenterInvoiceLines(invoiceLines);
	}
}
