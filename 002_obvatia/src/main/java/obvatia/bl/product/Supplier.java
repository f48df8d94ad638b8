/*
 * Supplier master record: name and contact details, address and country, currency, ordering,
 * payment and delivery terms, discounts, EDI settings, document and stock-room references, and
 * active and inactive dates. It satisfies SupplierCommon through getID from PersistentObject and
 * the delivery-day getter and setter, so code working on that interface can set a delivery day on
 * a supplier. Nearly every field is a plain value behind a getter and setter. The two date setters
 * are the exception: they turn any java.util.Date into a java.sql.Date.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.customer.SupplierDelDays;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.delivery.ShipmentType;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.FormLayout;

public class Supplier extends PersistentObject implements SupplierCommon {

	private static final long serialVersionUID = 1L;

	private Address address;
	/**
	 * Raw ArrayList with no element type, unlike allDelDays; callers must know what it holds and
	 * cast each element.
	 */
	private java.util.ArrayList allContactPersons;
	/**
	 * Delivery days of this supplier; deliveryDay below holds a single SupplierDelDays on its own,
	 * and nothing here requires it to be one of the entries in this list.
	 */
	private ArrayList<SupplierDelDays> allDelDays;
	/**
	 * A double, so amounts are held in binary floating point and may round; for example, 0.1 is
	 * not stored exactly.
	 */
	private double averageShipmentCost;
	private String buyerCode;
	private Country country;
	private String creditorNumber;
	private Currency currency;
	/**
	 * Kept as java.sql.Date even though the setters accept java.util.Date; the getters return
	 * these java.sql.Date objects themselves.
	 */
	private java.sql.Date dateactive;
	private java.sql.Date dateinactive;
	private SupplierDelDays deliveryDay;
	private String deliveryTerms;
	/**
	 * The three discount values are ints with no range check here, so negative or very large
	 * values are kept as given.
	 */
	private int discountOverall;
	private int discountPercDays;
	private int discountWithin;
	private boolean displayInactive;
	private String eMail;
	private SupplierEDISettings ediSettings;
	/**
	 * electronicDataTransfer, fileLayout, modificationsBySupplier, sendPurchaseOrder and
	 * supplierType are int codes whose values this class neither checks nor interprets.
	 */
	private int electronicDataTransfer;
	private String fax;
	private int fileLayout;
	private boolean finExport;
	private FormLayout formLayout;
	private int modificationsBySupplier;
	private String name;
	private String orderFormRemark;
	private String paymentTerms;
	private String phone;
	private boolean printPriceOnPO;
	private int sendPurchaseOrder;
	private ShipmentType shipmentType;
	private boolean supplierDefined;
	private SupplierDocument supplierDocument;
	/**
	 * An int supplier number, separate from the long persistent ID passed to the second
	 * constructor.
	 */
	private int supplierNumber;
	private int supplierType;
	private StockRoom supplyingStockroom;
	private String webSite;

	public Supplier() {
	}

	/**
	 * Passes the ID to PersistentObject, which supplies the getID that SupplierCommon requires.
	 */
	public Supplier(long id) {
		super(id);
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * Returns the stored list, not a copy.
	 */
	public java.util.ArrayList getAllContactPersons() {
		return allContactPersons;
	}

	public ArrayList<SupplierDelDays> getAllDelDays() {
		return allDelDays;
	}

	public double getAverageShipmentCost() {
		return averageShipmentCost;
	}

	public void setAverageShipmentCost(double averageShipmentCost) {
		this.averageShipmentCost = averageShipmentCost;
	}

	public String getBuyerCode() {
		return buyerCode;
	}

	public void setBuyerCode(String buyerCode) {
		this.buyerCode = buyerCode;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getCreditorNumber() {
		return creditorNumber;
	}

	public void setCreditorNumber(String creditorNumber) {
		this.creditorNumber = creditorNumber;
	}

	public Currency getCurrency() {
		return currency;
	}

	public java.sql.Date getDateactive() {
		return dateactive;
	}

	public void setDateactive(java.util.Date dateactive) {
		// Builds a new java.sql.Date from the argument's millisecond value, so later changes to
		// the caller's Date do not reach this field; null is stored as null, and a java.sql.Date
		// argument is copied in the same way.
		this.dateactive = dateactive == null ? null : new java.sql.Date(dateactive.getTime());
	}

	public java.sql.Date getDateinactive() {
		return dateinactive;
	}

	public void setDateinactive(java.util.Date dateinactive) {
		// Same conversion as setDateactive: a new java.sql.Date with the same millisecond time, or
		// null for null.
		this.dateinactive = dateinactive == null ? null : new java.sql.Date(dateinactive.getTime());
	}

	/**
	 * Part of SupplierCommon; the field is read and written only through this getter and
	 * setDeliveryDay.
	 */
	public SupplierDelDays getDeliveryDay() {
		return deliveryDay;
	}

	public String getDeliveryTerms() {
		return deliveryTerms;
	}

	public void setDeliveryTerms(String deliveryTerms) {
		this.deliveryTerms = deliveryTerms;
	}

	public int getDiscountOverall() {
		return discountOverall;
	}

	public void setDiscountOverall(int discountOverall) {
		this.discountOverall = discountOverall;
	}

	public int getDiscountPercDays() {
		return discountPercDays;
	}

	public void setDiscountPercDays(int discountPercDays) {
		this.discountPercDays = discountPercDays;
	}

	public int getDiscountWithin() {
		return discountWithin;
	}

	public void setDiscountWithin(int discountWithin) {
		this.discountWithin = discountWithin;
	}

	public boolean isDisplayInactive() {
		return displayInactive;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	/**
	 * The settings object is shared by reference, so changing its fields through this getter
	 * changes this supplier's settings.
	 */
	public SupplierEDISettings getEdiSettings() {
		return ediSettings;
	}

	public void setEdiSettings(SupplierEDISettings ediSettings) {
		this.ediSettings = ediSettings;
	}

	public int getElectronicDataTransfer() {
		return electronicDataTransfer;
	}

	public void setElectronicDataTransfer(int electronicDataTransfer) {
		this.electronicDataTransfer = electronicDataTransfer;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public int getFileLayout() {
		return fileLayout;
	}

	public void setFileLayout(int fileLayout) {
		this.fileLayout = fileLayout;
	}

	public boolean isFinExport() {
		return finExport;
	}

	public void setFinExport(boolean finExport) {
		this.finExport = finExport;
	}

	public FormLayout getFormLayout() {
		return formLayout;
	}

	public void setFormLayout(FormLayout formLayout) {
		this.formLayout = formLayout;
	}

	public int getModificationsBySupplier() {
		return modificationsBySupplier;
	}

	public void setModificationsBySupplier(int modificationsBySupplier) {
		this.modificationsBySupplier = modificationsBySupplier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrderFormRemark() {
		return orderFormRemark;
	}

	public void setOrderFormRemark(String orderFormRemark) {
		this.orderFormRemark = orderFormRemark;
	}

	public String getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(String paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isPrintPriceOnPO() {
		return printPriceOnPO;
	}

	public void setPrintPriceOnPO(boolean printPriceOnPO) {
		this.printPriceOnPO = printPriceOnPO;
	}

	public int getSendPurchaseOrder() {
		return sendPurchaseOrder;
	}

	public void setSendPurchaseOrder(int sendPurchaseOrder) {
		this.sendPurchaseOrder = sendPurchaseOrder;
	}

	public ShipmentType getShipmentType() {
		return shipmentType;
	}

	public void setShipmentType(ShipmentType shipmentType) {
		this.shipmentType = shipmentType;
	}

	public boolean isSupplierDefined() {
		return supplierDefined;
	}

	public SupplierDocument getSupplierDocument() {
		return supplierDocument;
	}

	public void setSupplierDocument(SupplierDocument supplierDocument) {
		this.supplierDocument = supplierDocument;
	}

	public int getSupplierNumber() {
		return supplierNumber;
	}

	public void setSupplierNumber(int supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

	public int getSupplierType() {
		return supplierType;
	}

	public void setSupplierType(int supplierType) {
		this.supplierType = supplierType;
	}

	public StockRoom getSupplyingStockroom() {
		return supplyingStockroom;
	}

	public void setSupplyingStockroom(StockRoom supplyingStockroom) {
		this.supplyingStockroom = supplyingStockroom;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public void setAllContactPersons(java.util.ArrayList allContactPersons) {
		this.allContactPersons = allContactPersons;
	}

	/**
	 * Stores the caller's list by reference; getAllDelDays returns that same list, or null if null
	 * was set.
	 */
	public void setAllDelDays(ArrayList<SupplierDelDays> allDelDays) {
		this.allDelDays = allDelDays;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setDeliveryDay(SupplierDelDays deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public void setDisplayInactive(boolean displayInactive) {
		this.displayInactive = displayInactive;
	}

	public void setSupplierDefined(boolean supplierDefined) {
		this.supplierDefined = supplierDefined;
	}
}
