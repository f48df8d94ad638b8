/*
 * Persistent record tying a CostCenter and an InvoiceLine to an amount, three quantities and a
 * week and year. Every accessor only reads or writes its own field, so nothing here keeps the
 * quantities and the amount consistent with each other.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;

public class CostCenterReport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	private CostCenter costCenter;
	private double deliveredQty;
	private InvoiceLine invoiceLine;
	private double minimumQty;
	private double quantity;
	private int week;
	private int year;

	/**
	 * Numbers start at 0 and references at null, so a report read before setWeek or setYear gives
	 * 0 for both.
	 */
	public CostCenterReport() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public double getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(double deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public double getMinimumQty() {
		return minimumQty;
	}

	public void setMinimumQty(double minimumQty) {
		this.minimumQty = minimumQty;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public int getWeek() {
		return week;
	}

	/**
	 * Any int is stored, and nothing keeps it within a calendar week range.
	 */
	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
