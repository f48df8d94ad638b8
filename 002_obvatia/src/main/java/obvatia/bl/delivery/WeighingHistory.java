/*
 * Records one weighing of clean and soiled weight for a customer, department, distribution point
 * and weighing category. It also holds the business units that invoice and process the weighing
 * and the date it happened. All members are plain accessors with no logic between them.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategoryLink;

public class WeighingHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double cleanWeight;
	private CustomerLink customerLink;
	private int dayNumber;
	private DepartmentLink departmentLink;
	private DistributionPointLink distributionPointLink;
	/**
	 * Two separate references, so the invoicing and processing units may be the same object or
	 * different ones; nothing here keeps them in step.
	 */
	private BusinessUnit invoiceBusinessUnit;
	private BusinessUnit processBusinessUnit;
	/**
	 * cleanWeight and soilWeight are independent doubles that start at 0.0, and no total or ratio
	 * of the two is computed.
	 */
	private double soilWeight;
	private int week;
	private WeighingCategoryLink weighingCategoryLink;
	/**
	 * year, week and dayNumber are set on their own and are not derived from weighingDate. Setting
	 * a date leaves them unchanged, so the two can disagree.
	 */
	private Date weighingDate;
	private int year;

	public WeighingHistory() {
	}

	/**
	 * Takes an int id, unlike the long id constructors of the other classes here.
	 */
	public WeighingHistory(int id) {
		super(id);
	}

	public double getCleanWeight() {
		return cleanWeight;
	}

	public void setCleanWeight(double cleanWeight) {
		this.cleanWeight = cleanWeight;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public int getWeek() {
		return week;
	}

	public WeighingCategoryLink getWeighingCategoryLink() {
		return weighingCategoryLink;
	}

	public int getYear() {
		return year;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public double getSoilWeight() {
		return soilWeight;
	}

	public void setSoilWeight(double soilWeight) {
		this.soilWeight = soilWeight;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setWeighingCategoryLink(WeighingCategoryLink weighingCategoryLink) {
		this.weighingCategoryLink = weighingCategoryLink;
	}

	public Date getWeighingDate() {
		return weighingDate;
	}

	public void setWeighingDate(Date weighingDate) {
		this.weighingDate = weighingDate;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
