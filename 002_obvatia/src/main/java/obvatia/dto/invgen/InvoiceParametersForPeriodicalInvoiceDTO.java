/*
 * Extends the shared invoice parameters with the settings that select and steer a periodical
 * invoice run. These include customer and client number ranges with their all and pwb flags, a
 * cluster with an exclude switch, and from/to date pairs for regular and in-advance periods. They
 * also include cut-off and down payment dates, the invoice business unit and frequency, route and
 * stop objects, and run switches such as simulation, corrections only and credit or revenue
 * invoices. Every field is plain state; no method here checks one against another.
 */
package obvatia.dto.invgen;

import java.util.Date;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Cluster;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceParametersForPeriodicalInvoiceDTO extends InvoiceParametersForGlobalUseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * allClients and allCustomers sit next to the min and max number ranges below. Nothing here
	 * clears a range when an all flag is set, so callers decide which one wins.
	 */
	private boolean allClients;
	private boolean allCustomers;
	private boolean calledFromCreateCorrectionInvoice;
	private boolean closeActivitiesForPeriod;
	private Cluster cluster;
	/**
	 * corectionsOnly and onlyGenerateCorectionInv are two separate flags; each is set and read on
	 * its own, and neither changes the other.
	 */
	private boolean corectionsOnly;
	/**
	 * All date fields are java.sql.Date; their setters accept any java.util.Date and copy it.
	 */
	private java.sql.Date cutOffDate;
	private boolean directInvoiceAllServices;
	private java.sql.Date downPaymentsDate;
	private boolean excludeCustomersInCluster;
	/**
	 * fromDate/toDate and fromDateInAdvance/toDateInAdvance are independent pairs; no check here
	 * ensures that a from date lies before its to date.
	 */
	private java.sql.Date fromDate;
	private java.sql.Date fromDateInAdvance;
	private boolean fromInAdvanceToInArrear;
	private boolean generateCreditInvoice;
	private boolean generateRevenueInvoices;
	private BusinessUnit invoiceBU;
	private InvoiceFrequency invoiceFrequency;
	/**
	 * The number bounds default to 0, so an unset range reads as 0 to 0; no check here keeps min
	 * at or below max.
	 */
	private long maxClientNo;
	private long maxCustomerNo;
	private long minClientNo;
	private long minCustomerNo;
	private boolean onlyGenerateCorectionInv;
	private boolean onlySales;
	private boolean pwbClients;
	private boolean pwbCustomers;
	/**
	 * An int beside the pwbClients and pwbCustomers booleans; its values are not checked here.
	 */
	private int pwbSelection;
	/**
	 * routeControl, routeStop and stop are stored by reference through their setters; this class
	 * offers no getters for them.
	 */
	private RouteControl routeControl;
	private RouteStop routeStop;
	private boolean simulationJob;
	private Stop stop;
	private boolean tgForecastGen;
	private java.sql.Date toDate;
	private java.sql.Date toDateInAdvance;

	public InvoiceParametersForPeriodicalInvoiceDTO() {
	}

	public boolean isAllClients() {
		return allClients;
	}

	public void setAllClients(boolean allClients) {
		this.allClients = allClients;
	}

	public boolean isAllCustomers() {
		return allCustomers;
	}

	public void setAllCustomers(boolean allCustomers) {
		this.allCustomers = allCustomers;
	}


	public boolean isCalledFromCreateCorrectionInvoice() {
		return calledFromCreateCorrectionInvoice;
	}

	public boolean isCloseActivitiesForPeriod() {
		return closeActivitiesForPeriod;
	}

	public void setCloseActivitiesForPeriod(boolean closeActivitiesForPeriod) {
		this.closeActivitiesForPeriod = closeActivitiesForPeriod;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public boolean isCorectionsOnly() {
		return corectionsOnly;
	}

	public void setCorectionsOnly(boolean corectionsOnly) {
		this.corectionsOnly = corectionsOnly;
	}

	public java.sql.Date getCutOffDate() {
		return cutOffDate;
	}

	/**
	 * Copies the millisecond value into a new java.sql.Date, so the caller's Date can change
	 * afterwards without affecting this field; null is kept as null. Every date setter of this
	 * class and its parent follows the same pattern.
	 */
	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate == null ? null : new java.sql.Date(cutOffDate.getTime());
	}


	public boolean isDirectInvoiceAllServices() {
		return directInvoiceAllServices;
	}

	public void setDirectInvoiceAllServices(boolean directInvoiceAllServices) {
		this.directInvoiceAllServices = directInvoiceAllServices;
	}

	public java.sql.Date getDownPaymentsDate() {
		return downPaymentsDate;
	}

	public void setDownPaymentsDate(Date downPaymentsDate) {
		this.downPaymentsDate = downPaymentsDate == null ? null : new java.sql.Date(downPaymentsDate.getTime());
	}

	public boolean isExcludeCustomersInCluster() {
		return excludeCustomersInCluster;
	}

	public void setExcludeCustomersInCluster(boolean excludeCustomersInCluster) {
		this.excludeCustomersInCluster = excludeCustomersInCluster;
	}

	public java.sql.Date getFromDate() {
		return fromDate;
	}

	/**
	 * Pairs with setToDate. For example, passing a Date of 1000000 ms here and 0 ms there is
	 * stored without complaint, so the order of the two dates is the caller's rule.
	 */
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate == null ? null : new java.sql.Date(fromDate.getTime());
	}

	public java.sql.Date getFromDateInAdvance() {
		return fromDateInAdvance;
	}

	public void setFromDateInAdvance(Date fromDateInAdvance) {
		this.fromDateInAdvance = fromDateInAdvance == null ? null : new java.sql.Date(fromDateInAdvance.getTime());
	}

	public boolean isFromInAdvanceToInArrear() {
		return fromInAdvanceToInArrear;
	}

	public boolean isGenerateCreditInvoice() {
		return generateCreditInvoice;
	}

	public void setGenerateCreditInvoice(boolean generateCreditInvoice) {
		this.generateCreditInvoice = generateCreditInvoice;
	}

	public boolean isGenerateRevenueInvoices() {
		return generateRevenueInvoices;
	}

	public void setGenerateRevenueInvoices(boolean generateRevenueInvoices) {
		this.generateRevenueInvoices = generateRevenueInvoices;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public long getMaxClientNo() {
		return maxClientNo;
	}

	public void setMaxClientNo(long maxClientNo) {
		this.maxClientNo = maxClientNo;
	}

	public long getMaxCustomerNo() {
		return maxCustomerNo;
	}

	public void setMaxCustomerNo(long maxCustomerNo) {
		this.maxCustomerNo = maxCustomerNo;
	}

	public long getMinClientNo() {
		return minClientNo;
	}

	public void setMinClientNo(long minClientNo) {
		this.minClientNo = minClientNo;
	}

	public long getMinCustomerNo() {
		return minCustomerNo;
	}

	public void setMinCustomerNo(long minCustomerNo) {
		this.minCustomerNo = minCustomerNo;
	}

	public boolean isOnlyGenerateCorectionInv() {
		return onlyGenerateCorectionInv;
	}

	public void setOnlyGenerateCorectionInv(boolean onlyGenerateCorectionInv) {
		this.onlyGenerateCorectionInv = onlyGenerateCorectionInv;
	}

	public boolean isOnlySales() {
		return onlySales;
	}

	public void setOnlySales(boolean onlySales) {
		this.onlySales = onlySales;
	}


	public boolean isPwbClients() {
		return pwbClients;
	}

	public void setPwbClients(boolean pwbClients) {
		this.pwbClients = pwbClients;
	}

	public boolean isPwbCustomers() {
		return pwbCustomers;
	}

	public void setPwbCustomers(boolean pwbCustomers) {
		this.pwbCustomers = pwbCustomers;
	}

	public int getPwbSelection() {
		return pwbSelection;
	}

	public void setPwbSelection(int pwbSelection) {
		this.pwbSelection = pwbSelection;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}


	/**
	 * Only a flag; whatever a simulation run does differently is decided by the code that reads
	 * it.
	 */
	public boolean isSimulationJob() {
		return simulationJob;
	}

	public void setSimulationJob(boolean simulationJob) {
		this.simulationJob = simulationJob;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public boolean isTgForecastGen() {
		return tgForecastGen;
	}

	public java.sql.Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate == null ? null : new java.sql.Date(toDate.getTime());
	}

	public java.sql.Date getToDateInAdvance() {
		return toDateInAdvance;
	}

	public void setToDateInAdvance(Date toDateInAdvance) {
		this.toDateInAdvance = toDateInAdvance == null ? null : new java.sql.Date(toDateInAdvance.getTime());
	}
}
