/*
 * Holds the inputs for invoicing one customer: the customer with its address, cluster, default
 * cost center and payment terms, the route, stop and route control, the delivery notes, the
 * period, the business unit and invoice type, and flags that steer which lines are made. Values
 * are only stored and returned, and no setter validates or derives anything. The date setters
 * store java.sql.Date copies. The invoice entities object is created on first read, so its getter
 * never returns null.
 */
package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceParametersForCustomerDTO implements Serializable {

	/**
	 * Explicit stream version; keep it unchanged unless older serialized forms should stop being
	 * readable, since a different value makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private Address address;
	/**
	 * These boolean flags start false, unlike the two line flags below, which start true.
	 */
	private boolean alwaysAttachTaxes;
	private boolean checkFreeOfCharge;
	private Cluster cluster;
	// minimum amount and special charge lines are made unless a generator turns them off
	private boolean createMinInvAmountLines = true;
	private boolean createSpecialChargeLines = true;
	private Customer customer;
	private boolean customerChanged;
	private CostCenter defaultCostCenter;
	private Object deliveryDates;
	/**
	 * The delivery notes come in two forms: the loaded packing notes, and an untyped list of IDs
	 * whose element type the code that writes it and the code that reads it must agree on.
	 */
	private ArrayList<PackingNote> deliveryNotes;
	private ArrayList deliveryNotesIDs;
	private boolean direct;
	private java.sql.Date endDate;
	private boolean excludeSPforSplitByReference;
	private String extraName1;
	private String extraName2;
	private BusinessUnit invoiceBU;
	private int invoiceType;
	private int noOfDeliveries;
	private PaymentTerms paymentTerms;
	private Route route;
	private RouteControl routeControl;
	private RouteStop routeStop;
	private boolean sampleInvoice;
	private java.sql.Date startDate;
	private Stop stop;
	/**
	 * Starts null and is made by its getter on first read.
	 */
	private ILR_InvoiceEntities iLR_InvoiceEntities;

	public InvoiceParametersForCustomerDTO() {
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setAlwaysAttachTaxes(boolean alwaysAttachTaxes) {
		this.alwaysAttachTaxes = alwaysAttachTaxes;
	}

	public void setCheckFreeOfCharge(boolean checkFreeOfCharge) {
		this.checkFreeOfCharge = checkFreeOfCharge;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public boolean isCreateMinInvAmountLines() {
		return createMinInvAmountLines;
	}

	public boolean isAlwaysAttachTaxes() {
		return alwaysAttachTaxes;
	}

	public boolean isCreateSpecialChargeLines() {
		return createSpecialChargeLines;
	}

	public boolean isExcludeSPforSplitByReference() {
		return excludeSPforSplitByReference;
	}

	public void setCreateSpecialChargeLines(boolean createSpecialChargeLines) {
		// Setting false turns the special charge lines off for this object; it stays off until set
		// true again.
		this.createSpecialChargeLines = createSpecialChargeLines;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerChanged() {
		return customerChanged;
	}

	public void setCustomerChanged(boolean customerChanged) {
		this.customerChanged = customerChanged;
	}

	public CostCenter getDefaultCostCenter() {
		return defaultCostCenter;
	}

	public void setDefaultCostCenter(CostCenter defaultCostCenter) {
		this.defaultCostCenter = defaultCostCenter;
	}

	public Object getDeliveryDates() {
		return deliveryDates;
	}

	public ArrayList<PackingNote> getDeliveryNotes() {
		return deliveryNotes;
	}

	public void setDeliveryNotes(ArrayList<PackingNote> deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public ArrayList getDeliveryNotesIDs() {
		return deliveryNotesIDs;
	}

	public void setDeliveryNotesIDs(ArrayList deliveryNotesIDs) {
		this.deliveryNotesIDs = deliveryNotesIDs;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		// Copies the milliseconds of any java.util.Date into a new java.sql.Date, so the caller's
		// object can change afterwards without affecting this one; the time of day is kept, and
		// null clears the date.
		this.endDate = endDate == null ? null : new java.sql.Date(endDate.getTime());
	}

	public void setExcludeSPforSplitByReference(boolean excludeSPforSplitByReference) {
		this.excludeSPforSplitByReference = excludeSPforSplitByReference;
	}

	public String getExtraName1() {
		return extraName1;
	}

	public String getExtraName2() {
		return extraName2;
	}

	public void setExtraName1(String extraName1) {
		this.extraName1 = extraName1;
	}

	public void setExtraName2(String extraName2) {
		this.extraName2 = extraName2;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public void setNoOfDeliveries(int noOfDeliveries) {
		this.noOfDeliveries = noOfDeliveries;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public boolean isSampleInvoice() {
		return sampleInvoice;
	}

	public void setSampleInvoice(boolean sampleInvoice) {
		this.sampleInvoice = sampleInvoice;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	/** @return the status quo values of this customer's run, created on first use */
	public ILR_InvoiceEntities getiLR_InvoiceEntities() {
		if (iLR_InvoiceEntities == null)
			iLR_InvoiceEntities = new ILR_InvoiceEntities();
		return iLR_InvoiceEntities;
	}
}
