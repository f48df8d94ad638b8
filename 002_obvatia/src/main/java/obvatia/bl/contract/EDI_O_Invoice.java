/*
 * Serializable holder of invoice, contract, shipment, carrier, supplier, order and transaction
 * fields. Each field has one plain setter and one getter with no checks or conversion, so values
 * come out exactly as set, and unset ones read as null, 0 or 0.0.
 */
package obvatia.bl.contract;

import java.io.Serializable;

public class EDI_O_Invoice implements Serializable {

	/**
	 * Fixed at 1L, so adding a field later does not change the stream version, and reading an
	 * older stream then leaves the new field at its default.
	 */
	private static final long serialVersionUID = 1L;

	private String billofLadingNumber;
	private String carrierId;
	private String carrierInvoiceNumber;
	private int contractLineNumber;
	private String contractNumber;
	/**
	 * Typed Object, so any value fits; serializing an instance fails with NotSerializableException
	 * if the value held here is not Serializable.
	 */
	private Object fedstripNumber;
	/**
	 * Amounts and quantities are doubles, while shipmentFreight and shipmentTax are ints and hold
	 * whole numbers only, so the caller must round or cut any fraction before setting them.
	 */
	private double invoiceAmount;
	/**
	 * invoiceNumber and shipmentID are longs, while contractNumber, supplierOrderNumber and
	 * uspsOrderNumber are Strings, so only the String ones keep leading zeros or letters.
	 */
	private long invoiceNumber;
	private double invoiceQuantity;
	private String itemSerialNumber;
	private String propertyControlNo;
	private int recordTypeID;
	/**
	 * A raw long with no date type or conversion; it carries whatever number the caller stores.
	 */
	private long shipDate;
	private String shipmentCity;
	private int shipmentFreight;
	private long shipmentID;
	private double shipmentQuantity;
	private int shipmentTax;
	private String shipmentZipCode;
	private int supplierId;
	private String supplierOrderNumber;
	private String trackingNumber;
	private int transactionSetID;
	private String transactionStatus;
	private String unitOfMeasure;
	/**
	 * A String, the same type that IContractMgr takes as the order-number argument of
	 * getContractPOLinesAwaitingImport and deleteEDI_I_ContractPO.
	 */
	private int uspsOrderLine;
	private String uspsOrderNumber;

	/**
	 * Every field starts at its Java default: null for the String and Object fields, 0 or 0.0 for
	 * the numbers.
	 */
	public EDI_O_Invoice() {
	}

	public void setBillofLadingNumber(String billofLadingNumber) {
		this.billofLadingNumber = billofLadingNumber;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public void setCarrierInvoiceNumber(String carrierInvoiceNumber) {
		this.carrierInvoiceNumber = carrierInvoiceNumber;
	}

	public void setContractLineNumber(int contractLineNumber) {
		this.contractLineNumber = contractLineNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	/**
	 * Accepts any Object, null included; the field comment explains what a non-Serializable value
	 * does to serialization.
	 */
	public void setFedstripNumber(Object fedstripNumber) {
		this.fedstripNumber = fedstripNumber;
	}

	public void setInvoiceAmount(double invoiceAmount) {
		this.invoiceAmount = invoiceAmount;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setInvoiceQuantity(double invoiceQuantity) {
		this.invoiceQuantity = invoiceQuantity;
	}

	public void setItemSerialNumber(String itemSerialNumber) {
		this.itemSerialNumber = itemSerialNumber;
	}

	public void setPropertyControlNo(String propertyControlNo) {
		this.propertyControlNo = propertyControlNo;
	}

	public void setRecordTypeID(int recordTypeID) {
		this.recordTypeID = recordTypeID;
	}

	public void setShipDate(long shipDate) {
		this.shipDate = shipDate;
	}

	public void setShipmentCity(String shipmentCity) {
		this.shipmentCity = shipmentCity;
	}

	public void setShipmentFreight(int shipmentFreight) {
		this.shipmentFreight = shipmentFreight;
	}

	public void setShipmentID(long shipmentID) {
		this.shipmentID = shipmentID;
	}

	public void setShipmentQuantity(double shipmentQuantity) {
		this.shipmentQuantity = shipmentQuantity;
	}

	public void setShipmentTax(int shipmentTax) {
		this.shipmentTax = shipmentTax;
	}

	public void setShipmentZipCode(String shipmentZipCode) {
		this.shipmentZipCode = shipmentZipCode;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	public void setSupplierOrderNumber(String supplierOrderNumber) {
		this.supplierOrderNumber = supplierOrderNumber;
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public void setTransactionSetID(int transactionSetID) {
		this.transactionSetID = transactionSetID;
	}

	public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public void setUspsOrderLine(int uspsOrderLine) {
		this.uspsOrderLine = uspsOrderLine;
	}

	public void setUspsOrderNumber(String uspsOrderNumber) {
		this.uspsOrderNumber = uspsOrderNumber;
	}
	/**
	 * Each getter below returns its field as set; String and Object values are returned by
	 * reference.
	 */
	public String getBillofLadingNumber() {
		return billofLadingNumber;
	}

	public String getCarrierId() {
		return carrierId;
	}

	public String getCarrierInvoiceNumber() {
		return carrierInvoiceNumber;
	}

	public int getContractLineNumber() {
		return contractLineNumber;
	}

	public String getContractNumber() {
		return contractNumber;
	}

	public Object getFedstripNumber() {
		return fedstripNumber;
	}

	public double getInvoiceAmount() {
		return invoiceAmount;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public double getInvoiceQuantity() {
		return invoiceQuantity;
	}

	public String getItemSerialNumber() {
		return itemSerialNumber;
	}

	public String getPropertyControlNo() {
		return propertyControlNo;
	}

	public int getRecordTypeID() {
		return recordTypeID;
	}

	public long getShipDate() {
		return shipDate;
	}

	public String getShipmentCity() {
		return shipmentCity;
	}

	public int getShipmentFreight() {
		return shipmentFreight;
	}

	public long getShipmentID() {
		return shipmentID;
	}

	public double getShipmentQuantity() {
		return shipmentQuantity;
	}

	public int getShipmentTax() {
		return shipmentTax;
	}

	public String getShipmentZipCode() {
		return shipmentZipCode;
	}

	public int getSupplierId() {
		return supplierId;
	}

	public String getSupplierOrderNumber() {
		return supplierOrderNumber;
	}

	public String getTrackingNumber() {
		return trackingNumber;
	}

	public int getTransactionSetID() {
		return transactionSetID;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public int getUspsOrderLine() {
		return uspsOrderLine;
	}

	public String getUspsOrderNumber() {
		return uspsOrderNumber;
	}
}
