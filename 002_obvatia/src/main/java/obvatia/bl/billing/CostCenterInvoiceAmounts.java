package obvatia.bl.billing;

import java.io.Serializable;
import java.util.HashMap;
import obvatia.bl.customer.CostCenter;

/**
 * The quantities of one cost center on an invoice line per year and week (the cost report of the
 * line), for the weeks between the first and the last year of the report.
 */
public class CostCenterInvoiceAmounts implements Serializable {

	private static final long serialVersionUID = 1L;

	private CostCenter costCenter;
	private final HashMap<Integer, Double> amounts = new HashMap<>();

	public CostCenterInvoiceAmounts(CostCenter costCenter, int minYear, int maxYear) {
		this.costCenter = costCenter;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	/** the amount of the year and week (0 when none was set) */
	public double getAmount(int year, int week) {
		Double amount = amounts.get(Integer.valueOf(year * 100 + week));
		return amount == null ? 0 : amount.doubleValue();
	}

	public void setAmount(int year, int week, double amount) {
		amounts.put(Integer.valueOf(year * 100 + week), Double.valueOf(amount));
	}
}
