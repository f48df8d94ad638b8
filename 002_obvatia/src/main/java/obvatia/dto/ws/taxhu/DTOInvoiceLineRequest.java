/*
 * One invoice line for a tax request: line number and ID, description, billed quantity, price,
 * amount, tax rate and registration unit, plus the ID and number of an original line. Values are
 * stored as given; amount is not derived from price and quantity here.
 */
package obvatia.dto.ws.taxhu;

import java.io.Serializable;

public class DTOInvoiceLineRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	private double billedQty;
	private String description;
	private long invoiceLineID;
	private int lineNumber;
	/**
	 * Both original fields are primitives and read 0 until set.
	 */
	private long originalInvoiceLineID;
	private int originalLineNumber;
	private double price;
	private String registrationUnit;
	/**
	 * A double taken as given; whether it is a percentage or a fraction is not fixed here.
	 */
	private double taxRate;

	public DTOInvoiceLineRequest() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(double billedQty) {
		this.billedQty = billedQty;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getInvoiceLineID() {
		return invoiceLineID;
	}

	public void setInvoiceLineID(long invoiceLineID) {
		this.invoiceLineID = invoiceLineID;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setOriginalInvoiceLineID(long originalInvoiceLineID) {
		this.originalInvoiceLineID = originalInvoiceLineID;
	}

	public void setOriginalLineNumber(int originalLineNumber) {
		this.originalLineNumber = originalLineNumber;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setRegistrationUnit(String registrationUnit) {
		this.registrationUnit = registrationUnit;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}
}
