/*
 * A print queue row for an item that belongs to a client under a customer. It holds the label
 * layout, printer, station, invoice and business unit data that a label needs. It is built with
 * only its ID, and each value is then set one by one. The price is kept as a boxed Double, so a
 * row can hold "no price" as null, unlike amount, which is a primitive and defaults to 0.0.
 * Getters return the stored values as they are.
 */
package obvatia.dto;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class DTOPrintQueueResidentialItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	private String clientName;
	private long clientNr;
	private Date creationDate;
	private String custName;
	private long custNr;
	private long invoiceNr;
	private String invoicedBUCode;
	private String invoicedBUDesc;
	private String labelLayoutCode;
	private String labelLayoutDesc;
	private String labelPrinterCode;
	private String labelPrinterDesc;
	/**
	 * A boxed Double so that a missing price can be null; it stays null until one of the setPrice
	 * overloads is called.
	 */
	private Double price;
	private int quantity;
	private String stationNr;
	private String uniqueItemPrimaryID;

	public DTOPrintQueueResidentialItem(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public String getCustName() {
		return custName;
	}

	public long getCustNr() {
		return custNr;
	}

	public long getInvoiceNr() {
		return invoiceNr;
	}

	public String getInvoicedBUCode() {
		return invoicedBUCode;
	}

	public String getInvoicedBUDesc() {
		return invoicedBUDesc;
	}

	public String getLabelLayoutCode() {
		return labelLayoutCode;
	}

	public String getLabelLayoutDesc() {
		return labelLayoutDesc;
	}

	public String getLabelPrinterCode() {
		return labelPrinterCode;
	}

	public String getLabelPrinterDesc() {
		return labelPrinterDesc;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getStationNr() {
		return stationNr;
	}

	public String getUniqueItemPrimaryID() {
		return uniqueItemPrimaryID;
	}

	public String getClientName() {
		return clientName;
	}

	public long getClientNr() {
		return clientNr;
	}

	/**
	 * May return null. A caller that unboxes it into a double without a check gets a
	 * NullPointerException when no price was set.
	 */
	public Double getPrice() {
		return price;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setClientNr(long clientNr) {
		this.clientNr = clientNr;
	}

	/**
	 * Keeps the caller's Date object without copying it, so later changes to that Date show up in
	 * this row.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public void setCustNr(long custNr) {
		this.custNr = custNr;
	}

	public void setInvoiceNr(long invoiceNr) {
		this.invoiceNr = invoiceNr;
	}

	public void setInvoicedBUCode(String invoicedBUCode) {
		this.invoicedBUCode = invoicedBUCode;
	}

	public void setInvoicedBUDesc(String invoicedBUDesc) {
		this.invoicedBUDesc = invoicedBUDesc;
	}

	public void setLabelLayoutCode(String labelLayoutCode) {
		this.labelLayoutCode = labelLayoutCode;
	}

	public void setLabelLayoutDesc(String labelLayoutDesc) {
		this.labelLayoutDesc = labelLayoutDesc;
	}

	public void setLabelPrinterCode(String labelPrinterCode) {
		this.labelPrinterCode = labelPrinterCode;
	}

	public void setLabelPrinterDesc(String labelPrinterDesc) {
		this.labelPrinterDesc = labelPrinterDesc;
	}

	/**
	 * Takes a primitive and boxes it. For example, setPrice(2.5) stores Double 2.5, so this form
	 * never stores null.
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Accepts null to clear the price. A literal setPrice(null) resolves to this overload, because
	 * null cannot be a double.
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setStationNr(String stationNr) {
		this.stationNr = stationNr;
	}

	public void setUniqueItemPrimaryID(String uniqueItemPrimaryID) {
		this.uniqueItemPrimaryID = uniqueItemPrimaryID;
	}
}
