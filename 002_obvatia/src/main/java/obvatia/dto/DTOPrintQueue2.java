/*
 * A print queue row that keeps everything one label needs in a single object. It combines the
 * item, customer, wearer, invoice, business unit, cost center, label layout, printer, station,
 * reason code, amount and status. The object is built with only its ID, and each value is then
 * filled in separately through its setter. Until a setter is called, numbers stay 0, the processed
 * flag stays false, and strings and dates stay null. Code and description come in pairs, such as
 * labelLayoutCode and labelLayoutDesc, so that showing a row needs no second lookup.
 */
package obvatia.dto;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class DTOPrintQueue2 extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * amount and price are separate doubles, and neither setter derives one from the other or from
	 * quantity.
	 */
	private double amount;
	private String costCenterCode;
	private String costCenterDesc;
	/**
	 * Both dates are java.util.Date. Their setters keep the caller's object, so a later change to
	 * that Date also changes the value held here.
	 */
	private Date creationDate;
	private String custName;
	private long custNr;
	private long garmentSeqNr;
	private long invoiceNr;
	private String invoicedBUCode;
	private String invoicedBUDesc;
	private Date issueDate;
	private String labelLayoutCode;
	private String labelLayoutDesc;
	private String labelPrinterCode;
	private String labelPrinterDesc;
	/**
	 * labelType and status are plain int codes, and nothing here checks their range.
	 */
	private int labelType;
	private double price;
	private boolean processed;
	private int quantity;
	private String reasonCodeCode;
	private String reasonCodeDesc;
	private String stationNr;
	private int status;
	/**
	 * A string here, while DTOPrintQueue keeps its primaryID as a long.
	 */
	private String uniqueItemPrimaryID;
	private String wearerFullName;
	private long wearerNr;

	/**
	 * Only the ID is set at construction; the row is then filled field by field through the
	 * setters.
	 */
	public DTOPrintQueue2(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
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

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public String getCostCenterDesc() {
		return costCenterDesc;
	}

	public int getLabelType() {
		return labelType;
	}

	public double getPrice() {
		return price;
	}

	public int getStatus() {
		return status;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		this.costCenterDesc = costCenterDesc;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public void setCustNr(long custNr) {
		this.custNr = custNr;
	}

	public void setGarmentSeqNr(long garmentSeqNr) {
		this.garmentSeqNr = garmentSeqNr;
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

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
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

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * The processed flag can only be written here; the class has no getter that reads it back.
	 */
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setReasonCodeCode(String reasonCodeCode) {
		this.reasonCodeCode = reasonCodeCode;
	}

	public void setReasonCodeDesc(String reasonCodeDesc) {
		this.reasonCodeDesc = reasonCodeDesc;
	}

	public void setStationNr(String stationNr) {
		this.stationNr = stationNr;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUniqueItemPrimaryID(String uniqueItemPrimaryID) {
		this.uniqueItemPrimaryID = uniqueItemPrimaryID;
	}

	public void setWearerFullName(String wearerFullName) {
		this.wearerFullName = wearerFullName;
	}

	public void setWearerNr(long wearerNr) {
		this.wearerNr = wearerNr;
	}
}
