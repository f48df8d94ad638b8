/*
 * A soil ticket header: a SoilHeader subtype tying one ticket number to a customer, an employee, a
 * stop, a route control and a route stop number. It also carries its own ticket lines and dates
 * for count, export, import and invoice. It declares its own countDate and processBusinessUnit,
 * whose getters override SoilHeader's. It keeps its lines in allSoilTicketsLines, apart from the
 * inherited allSoilLines.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

public class SoilTicket extends SoilHeader {

	private static final long serialVersionUID = 1L;

	/**
	 * Separate from SoilHeader's allSoilLines: setAllSoilTicketsLines leaves getAllSoilLines
	 * unchanged, and the list is stored by reference, not copied.
	 */
	private ArrayList allSoilTicketsLines;
	/**
	 * Each java.sql.Date field here is set from a java.util.Date whose millisecond value is copied
	 * into a new java.sql.Date, so later changes to the caller's object do not reach it; null
	 * clears the field.
	 */
	private java.sql.Date countDate;
	private Customer customer;
	private Employee employee;
	private java.sql.Date exportDate;
	private java.sql.Date importDate;
	private java.sql.Date invoiceDate;
	/**
	 * Defaults to 0 until setInvoiceNumber runs, as soilTicketNumber does until its setter runs.
	 */
	private long invoiceNumber;
	private int noSoilTicketsFromRS;
	private BusinessUnit processBusinessUnit;
	/**
	 * False on a new ticket until setProcessed(true) is called.
	 */
	private boolean processed;
	private RouteControl routeControl;
	private int routeStopNumber;
	private long soilTicketNumber;
	private Stop stop;

	public SoilTicket() {
	}

	/**
	 * Sets the id through the inherited setID after SoilHeader's constructor has run, whereas
	 * SpecialCharge passes its id to a superclass constructor.
	 */
	public SoilTicket(long id) {
		setID(id);
	}

	public ArrayList getAllSoilTicketsLines() {
		return allSoilTicketsLines;
	}

	public void setAllSoilTicketsLines(ArrayList allSoilTicketsLines) {
		this.allSoilTicketsLines = allSoilTicketsLines;
	}

	public java.sql.Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate == null ? null : new java.sql.Date(countDate.getTime());
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public java.sql.Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate == null ? null : new java.sql.Date(exportDate.getTime());
	}

	public java.sql.Date getImportDate() {
		return importDate;
	}

	public void setImportDate(Date importDate) {
		this.importDate = importDate == null ? null : new java.sql.Date(importDate.getTime());
	}

	public java.sql.Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime());
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public int getNoSoilTicketsFromRS() {
		return noSoilTicketsFromRS;
	}

	public void setNoSoilTicketsFromRS(int noSoilTicketsFromRS) {
		this.noSoilTicketsFromRS = noSoilTicketsFromRS;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public int getRouteStopNumber() {
		return routeStopNumber;
	}

	public void setRouteStopNumber(int routeStopNumber) {
		this.routeStopNumber = routeStopNumber;
	}

	public long getSoilTicketNumber() {
		return soilTicketNumber;
	}

	public void setSoilTicketNumber(long soilTicketNumber) {
		this.soilTicketNumber = soilTicketNumber;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
}
