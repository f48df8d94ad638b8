package obvatia.bl.invgen.costcenter;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import java.util.ArrayList;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.util.ABSUtil;

/**
 * Keeps the cost center lines of an invoice line: one line per cost center with the quantity,
 * amount and delivered quantity billed for it.
 */
@Service
@Scope("prototype")
public class CostCenterInvoiceLineProcess {

	private static CostCenterInvoiceLine find(ArrayList<CostCenterInvoiceLine> lines, CostCenter costCenter) {
		for (CostCenterInvoiceLine l : lines) {
			if (CostCenterReportProcess.sameCostCenter(l.getCostCenter(), costCenter)) {
				return l;
			}
		}
		CostCenterInvoiceLine l = new CostCenterInvoiceLine();
		l.setCostCenter(costCenter);
		lines.add(l);
		return l;
	}

	public void insertOrUpdateCostCenterInvoice(ArrayList<CostCenterInvoiceLine> lines, CostCenter costCenter, long quantity) {
		insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, 0, 0, false);
	}

	public void insertOrUpdateCostCenterInvoice(ArrayList<CostCenterInvoiceLine> lines, CostCenter costCenter, long quantity, double amount,
			boolean replace) {
		insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, amount, 0, replace);
	}

	/**
	 * Adds the quantity, amount and delivered quantity to the line of the cost center (made if
	 * new); with replace, the line takes the values instead.
	 */
	public void insertOrUpdateCostCenterInvoice(ArrayList<CostCenterInvoiceLine> lines, CostCenter costCenter, double quantity, double amount,
			double deliveredQuantity, boolean replace) {
		CostCenterInvoiceLine l = find(lines, costCenter);
		if (replace) {
			l.setQuantity(quantity);
			l.setAmount(amount);
			l.setDeliveredQuantity(deliveredQuantity);
		} else {
			l.setQuantity(l.getQuantity() + quantity);
			l.setAmount(l.getAmount() + amount);
			l.setDeliveredQuantity(l.getDeliveredQuantity() + deliveredQuantity);
		}
	}

	public double getTotalAmountCostCenterInvoiceLine(ArrayList<CostCenterInvoiceLine> lines) {
		double total = 0;
		for (CostCenterInvoiceLine l : lines) {
			total += l.getAmount();
		}
		return total;
	}

	/**
	 * Prices every line: quantity times the price times the coefficient, raised by the profit
	 * percentage and divided by the price factor (when above 1), rounded to the decimals; the
	 * amount before pricing is kept as the original amount. Returns the total amount.
	 */
	public double processCostCenterInvoice(ArrayList<CostCenterInvoiceLine> lines, double price, int profit, int decimals, int priceFactor,
			int coefficient) {
		double total = 0;
		for (CostCenterInvoiceLine l : lines) {
			double amount = l.getQuantity() * price * coefficient * (100 + profit) / 100;
			if (priceFactor > 1) {
				amount = amount / priceFactor;
			}
			l.setOriginalAmount(l.getAmount());
			l.setAmount(ABSUtil.round(amount, decimals));
			total += l.getAmount();
		}
		return total;
	}
}
