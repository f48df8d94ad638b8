/*
 * One record of overuse for a product list per distribution point in a given week and year, with
 * the delivered, contract, comparison and overuse quantities and the delivery context they came
 * from. It is a serializable value holder filled through setters, with no logic of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.plant.Employee;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.delivery.PackingNoteLine;

public class OveruseHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private Employee serviceEmployee;

	/**
	 * Comparison quantity, creation timestamp, delivery date, e-mail document, overuse type,
	 * packing note line and service employee have setters but no getters in this class.
	 */
	private int comparisonQty;
	private int contractQty;
	/**
	 * java.util.Date fields keep the same objects the caller passes, so later changes to those
	 * objects show here.
	 */
	private Date creationTimestamp;
	private int deliveredQty;
	private Date deliveryDate;
	private EmailDocument emailDocument;
	/**
	 * Kept as given: the class does not derive it from the delivered, contract or comparison
	 * quantities, so the caller has to keep them consistent.
	 */
	private int overuseQty;
	private int overuseType;
	private ProductListPerDistributionPoint plpd;
	private PackingNoteLine packingNoteLine;
	private int week;
	private int year;

	public OveruseHistory() {
	}

	public void setComparisonQty(int comparisonQty) {
		this.comparisonQty = comparisonQty;
	}

	public int getContractQty() {
		return contractQty;
	}

	public void setContractQty(int contractQty) {
		this.contractQty = contractQty;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setEmailDocument(EmailDocument emailDocument) {
		this.emailDocument = emailDocument;
	}

	public int getOveruseQty() {
		return overuseQty;
	}

	public void setOveruseQty(int overuseQty) {
		this.overuseQty = overuseQty;
	}

	public void setOveruseType(int overuseType) {
		this.overuseType = overuseType;
	}

	public ProductListPerDistributionPoint getPLPD() {
		return plpd;
	}

	public void setPLPD(ProductListPerDistributionPoint plpd) {
		this.plpd = plpd;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setServiceEmployee(Employee serviceEmployee) {
		this.serviceEmployee = serviceEmployee;
	}
}
