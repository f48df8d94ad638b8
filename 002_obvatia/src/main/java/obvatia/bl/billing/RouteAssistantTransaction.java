/*
 * Holds one route assistant transaction as a persistent record. It names the customer link,
 * product, size, finishing method, stop, route control and business unit it concerns, along with
 * its quantities, price, import and process times and users, and status and type codes. It also
 * carries an optional temporary delivery stop window. No method derives one field from another, so
 * callers set each value they need, and RouteControl keeps a list of these objects.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class RouteAssistantTransaction extends PersistentObject implements IPOChild {

	/**
	 * Fixed at 1 so Java serialization accepts streams written by any build that keeps this value;
	 * changing it makes earlier serialized forms fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private int billingMethod;
	private BusinessUnit businessUnit;
	private SysUserProfile cancelledByUser;
	private int circQuantity;
	private CustomerLink customerLink;
	private Date dateActive;
	private DeliveryScheme deliveryScheme;
	private String errorMessage;
	private FinishingMethod finishingMethod;
	/**
	 * fixedQuantity, minPercentage and quitDate are typed Object, so their setters take any value
	 * with no type check and whoever reads them must cast.
	 */
	private Object fixedQuantity;
	private java.util.Date importTimestamp;
	private Object minPercentage;
	private int newStopNumber;
	private ProductListPerCustomer plpc;
	/**
	 * A boxed Double, so null can be stored and stays distinct from 0.0.
	 */
	private Double price;
	private java.util.Date processTimestamp;
	private SysUserProfile processedByUser;
	private Product product;
	private Object quitDate;
	private RentalQuantityAdjustment rentalQtyAdjustment;
	private RouteControl routeControl;
	private StandardDeliveryLine sdl;
	private SizeDefinition sizeDefinition;
	/**
	 * status and transactionType start at 0 until set; this class does not check their values
	 * against any list of codes.
	 */
	private int status;
	private Stop stop;
	/**
	 * The temporary delivery stop dates are stored as the references given, unlike dateActive,
	 * which is copied; a caller that later changes its Date object changes the value held here.
	 */
	private java.util.Date tempDelStopEndDate;
	private boolean tempDelStopRent;
	private java.util.Date tempDelStopStartDate;
	private int transactionType;
	/**
	 * Starts as a space character, so getDbFlag returns ' ' until setDbFlag is called; the class
	 * gives no meaning to any value.
	 */
	private char dbFlag = ' ';

	public RouteAssistantTransaction() {
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setCancelledByUser(SysUserProfile cancelledByUser) {
		this.cancelledByUser = cancelledByUser;
	}

	public int getCircQuantity() {
		return circQuantity;
	}

	public void setCircQuantity(int circQuantity) {
		this.circQuantity = circQuantity;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	/**
	 * Returns the stored java.sql.Date itself, not a copy, so calling setTime on the result
	 * changes this transaction's date.
	 */
	public Date getDateActive() {
		return dateActive;
	}

	/**
	 * Accepts any java.util.Date and stores a new java.sql.Date built from its milliseconds, so a
	 * later change to the caller's object does not reach this field. For example, a value whose
	 * getTime() is 5000 is stored as a java.sql.Date holding 5000; null clears the field.
	 */
	public void setDateActive(java.util.Date dateActive) {
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFixedQuantity(Object fixedQuantity) {
		this.fixedQuantity = fixedQuantity;
	}

	public void setImportTimestamp(java.util.Date importTimestamp) {
		this.importTimestamp = importTimestamp;
	}

	public void setMinPercentage(Object minPercentage) {
		this.minPercentage = minPercentage;
	}

	public int getNewStopNumber() {
		return newStopNumber;
	}

	public void setNewStopNumber(int newStopNumber) {
		this.newStopNumber = newStopNumber;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setProcessTimestamp(java.util.Date processTimestamp) {
		this.processTimestamp = processTimestamp;
	}

	public void setProcessedByUser(SysUserProfile processedByUser) {
		this.processedByUser = processedByUser;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQuitDate(Object quitDate) {
		this.quitDate = quitDate;
	}

	public RentalQuantityAdjustment getRentalQtyAdjustment() {
		return rentalQtyAdjustment;
	}

	public void setRentalQtyAdjustment(RentalQuantityAdjustment rentalQtyAdjustment) {
		this.rentalQtyAdjustment = rentalQtyAdjustment;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public StandardDeliveryLine getSdl() {
		return sdl;
	}

	public void setSdl(StandardDeliveryLine sdl) {
		this.sdl = sdl;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public java.util.Date getTempDelStopEndDate() {
		return tempDelStopEndDate;
	}

	/**
	 * Start and end are set separately and no order between them is checked, so an end before the
	 * start is stored as given.
	 */
	public void setTempDelStopEndDate(java.util.Date tempDelStopEndDate) {
		this.tempDelStopEndDate = tempDelStopEndDate;
	}

	public boolean isTempDelStopRent() {
		return tempDelStopRent;
	}

	public void setTempDelStopRent(boolean tempDelStopRent) {
		this.tempDelStopRent = tempDelStopRent;
	}

	public java.util.Date getTempDelStopStartDate() {
		return tempDelStopStartDate;
	}

	public void setTempDelStopStartDate(java.util.Date tempDelStopStartDate) {
		this.tempDelStopStartDate = tempDelStopStartDate;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
