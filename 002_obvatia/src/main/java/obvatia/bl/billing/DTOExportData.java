/*
 * Serializable bundle of one raw list of records, nine raw maps and a CSV separator string. Every
 * setter keeps the caller's collection itself and every getter returns it, so a change made on
 * either side shows on both.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DTOExportData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw HashMap: keys and values are unchecked at compile time, so readers must cast what they
	 * get, and a wrong cast fails at run time with ClassCastException.
	 */
	private HashMap activities;
	/**
	 * Null until setAllRecords is called.
	 */
	private ArrayList allRecords;
	private HashMap bus;
	private String csvFileSeparator;
	private HashMap custs;
	private HashMap invoiceFreqs;
	private HashMap invoiceLineTypes;
	private HashMap productGroups;
	private HashMap regions;
	private HashMap turnoverGroups;
	private HashMap weighingCategories;

	public DTOExportData() {
	}

	public HashMap getActivities() {
		return activities;
	}

	public void setActivities(HashMap activities) {
		this.activities = activities;
	}

	public ArrayList getAllRecords() {
		return allRecords;
	}

	public void setAllRecords(ArrayList allRecords) {
		this.allRecords = allRecords;
	}

	public HashMap getBus() {
		return bus;
	}

	public void setBus(HashMap bus) {
		this.bus = bus;
	}

	/**
	 * The separator is stored as given; null or empty values are not rejected here.
	 */
	public void setCsvFileSeparator(String csvFileSeparator) {
		this.csvFileSeparator = csvFileSeparator;
	}

	public HashMap getCusts() {
		return custs;
	}

	public void setCusts(HashMap custs) {
		this.custs = custs;
	}

	public HashMap getInvoiceFreqs() {
		return invoiceFreqs;
	}

	public void setInvoiceFreqs(HashMap invoiceFreqs) {
		this.invoiceFreqs = invoiceFreqs;
	}

	public HashMap getInvoiceLineTypes() {
		return invoiceLineTypes;
	}

	public void setInvoiceLineTypes(HashMap invoiceLineTypes) {
		this.invoiceLineTypes = invoiceLineTypes;
	}

	public HashMap getProductGroups() {
		return productGroups;
	}

	public void setProductGroups(HashMap productGroups) {
		this.productGroups = productGroups;
	}

	public HashMap getRegions() {
		return regions;
	}

	public void setRegions(HashMap regions) {
		this.regions = regions;
	}

	public HashMap getTurnoverGroups() {
		return turnoverGroups;
	}

	public void setTurnoverGroups(HashMap turnoverGroups) {
		this.turnoverGroups = turnoverGroups;
	}

	public HashMap getWeighingCategories() {
		return weighingCategories;
	}

	public void setWeighingCategories(HashMap weighingCategories) {
		this.weighingCategories = weighingCategories;
	}
}
