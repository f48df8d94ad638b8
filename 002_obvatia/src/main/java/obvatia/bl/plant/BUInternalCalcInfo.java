/*
 * Persistent set of internal calculation settings for a BusinessUnit: a processing BusinessUnit
 * and an invoice BusinessUnit, rent and wash CostPriceLists, and double percentages and factors
 * split into Cog, Log and Res parts. The class only stores these values; no percentage is summed,
 * checked against 100 or applied here, so nothing in it keeps them consistent.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class BUInternalCalcInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	/**
	 * Three BusinessUnit references are held, and they may point to the same unit because no
	 * distinctness is enforced.
	 */
	private BusinessUnit internalProcessingBU;
	private BusinessUnit invoiceBusinessUnit;
	private CostPriceList rentCostPriceList;
	/**
	 * Percentage stored as a double; this class does not fix whether 10 means ten percent or 0.10.
	 */
	private double rentInternalCalcPercentage;
	/**
	 * Factor defaults to 0.0, so a product taken with it before it is set comes out as 0.
	 */
	private double rentPriceFactor;
	/**
	 * The split percentages come as a Cog and Log pair, while the wash percentages below add a Res
	 * part; the class does not require any pair or triple to add up to a total.
	 */
	private double splitInternCalcPercentCog;
	private double splitInternCalcPercentLog;
	private CostPriceList washCostPriceList;
	private double washInternCalcPercentCog;
	private double washInternCalcPercentLog;
	/**
	 * Like every numeric field here, defaults to 0.0 until set.
	 */
	private double washInternCalcPercentRes;

	public BUInternalCalcInfo() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public CostPriceList getRentCostPriceList() {
		return rentCostPriceList;
	}

	public void setRentCostPriceList(CostPriceList rentCostPriceList) {
		this.rentCostPriceList = rentCostPriceList;
	}

	public double getRentInternalCalcPercentage() {
		return rentInternalCalcPercentage;
	}

	public double getRentPriceFactor() {
		return rentPriceFactor;
	}

	public double getSplitInternCalcPercentCog() {
		return splitInternCalcPercentCog;
	}

	public double getSplitInternCalcPercentLog() {
		return splitInternCalcPercentLog;
	}

	public CostPriceList getWashCostPriceList() {
		return washCostPriceList;
	}

	public void setWashCostPriceList(CostPriceList washCostPriceList) {
		this.washCostPriceList = washCostPriceList;
	}

	public double getWashInternCalcPercentCog() {
		return washInternCalcPercentCog;
	}

	public double getWashInternCalcPercentLog() {
		return washInternCalcPercentLog;
	}

	public double getWashInternCalcPercentRes() {
		return washInternCalcPercentRes;
	}

	public void setRentInternalCalcPercentage(double rentInternalCalcPercentage) {
		this.rentInternalCalcPercentage = rentInternalCalcPercentage;
	}

	public void setRentPriceFactor(double rentPriceFactor) {
		this.rentPriceFactor = rentPriceFactor;
	}

	public void setSplitInternCalcPercentCog(double splitInternCalcPercentCog) {
		this.splitInternCalcPercentCog = splitInternCalcPercentCog;
	}

	public void setSplitInternCalcPercentLog(double splitInternCalcPercentLog) {
		this.splitInternCalcPercentLog = splitInternCalcPercentLog;
	}

	public void setWashInternCalcPercentCog(double washInternCalcPercentCog) {
		this.washInternCalcPercentCog = washInternCalcPercentCog;
	}

	public void setWashInternCalcPercentLog(double washInternCalcPercentLog) {
		this.washInternCalcPercentLog = washInternCalcPercentLog;
	}

	public void setWashInternCalcPercentRes(double washInternCalcPercentRes) {
		this.washInternCalcPercentRes = washInternCalcPercentRes;
	}
}
