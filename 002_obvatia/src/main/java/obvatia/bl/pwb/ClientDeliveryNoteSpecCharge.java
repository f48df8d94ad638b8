/*
 * Records one special charge on a client delivery note, with its cost center, the invoice line it
 * ends up on, a quantity and two prices. The dbFlag starts as a space character.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;

public class ClientDeliveryNoteSpecCharge extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ClientDeliveryNote clientDeliveryNote;
	private CostCenter costCenter;
	private char dbFlag = ' ';
	private InvoiceLine invoiceLine;
	private double price;
	/**
	 * Unlike price, this is a Double and may be null when no delivery-note price was set; unboxing
	 * a null result of getPriceOnDelNote into a double throws NullPointerException.
	 */
	private Double priceOnDelNote;
	private int quantity;
	private SpecialCharge specialCharge;

	public ClientDeliveryNoteSpecCharge() {
	}

	public ClientDeliveryNoteSpecCharge(long id) {
		super(id);
	}

	public ClientDeliveryNote getClientDeliveryNote() {
		return clientDeliveryNote;
	}

	public void setClientDeliveryNote(ClientDeliveryNote clientDeliveryNote) {
		this.clientDeliveryNote = clientDeliveryNote;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Double getPriceOnDelNote() {
		return priceOnDelNote;
	}

	/**
	 * This overload boxes its argument, so it can never clear the value; a null literal resolves
	 * to the Double overload below, which is the only way back to null.
	 */
	public void setPriceOnDelNote(double priceOnDelNote) {
		this.priceOnDelNote = priceOnDelNote;
	}

	public void setPriceOnDelNote(Double priceOnDelNote) {
		this.priceOnDelNote = priceOnDelNote;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
