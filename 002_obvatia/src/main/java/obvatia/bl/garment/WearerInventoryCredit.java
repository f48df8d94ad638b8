/*
 * Records one credit on a wearer inventory line: a quantity, an amount, the return date, the cost
 * center, and the invoice and loss-charge invoice line it is tied to. The invoice header is held
 * both as an object and as a numeric ID, and the inventory line only as an ID. All members store
 * values as given, except that setReturnDate converts to java.sql.Date.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;

public class WearerInventoryCredit extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private double amount;
	private CostCenter costCenter;
	/**
	 * setInvoiceHeader leaves invoiceHeaderID unchanged and setInvoiceHeaderID leaves the object
	 * unchanged, so callers set both when they must agree.
	 */
	private InvoiceHeader invoiceHeader;
	private long invoiceHeaderID;
	private InvoiceLineProduct lossChargeInvoiceLine;
	private int quantity;
	private java.sql.Date returnDate;
	/**
	 * Refers to the wearer inventory line by number only, 0 until set; no WearerInventory object
	 * is held here.
	 */
	private long wearerInventoryID;

	public WearerInventoryCredit() {
	}

	public WearerInventoryCredit(long id) {
		super(id);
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

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public InvoiceLineProduct getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(InvoiceLineProduct lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public java.sql.Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(java.util.Date returnDate) {
		// Null stays null; otherwise a new object of the same milliseconds is made, so later
		// changes to the caller's Date do not reach the field, while getReturnDate hands out the
		// stored object itself.
		this.returnDate = returnDate == null ? null : new java.sql.Date(returnDate.getTime());
	}

	public long getWearerInventoryID() {
		return wearerInventoryID;
	}

	public void setWearerInventoryID(long wearerInventoryID) {
		this.wearerInventoryID = wearerInventoryID;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
