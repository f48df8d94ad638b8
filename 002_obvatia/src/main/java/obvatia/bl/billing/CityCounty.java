/*
 * Holds a city or county with its state, tax authority code, turnover group, type and a list of
 * tax rates keyed by tax type. getTaxRate scans the list for a type, and setTaxRate swaps the
 * entry of a type. getActiveTaxRateValue chooses the old or new value of a rate by comparing a
 * date with the rate's start date.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class CityCounty extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank character until a caller sets it.
	 */
	private char dbFlag = ' ';

	/**
	 * The list starts empty, but setAllTaxRates can replace it with null, which is why the
	 * tax-rate methods check for null.
	 */
	private java.util.ArrayList<CityCountyTaxRate> allTaxRates = new java.util.ArrayList<>();

	private String name;
	private States states;
	private String taxAuthorityCode;
	private TurnoverGroup turnoverGroup;
	private int type;

	public CityCounty() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStates(States states) {
		this.states = states;
	}

	public String getTaxAuthorityCode() {
		return taxAuthorityCode;
	}

	public void setTaxAuthorityCode(String taxAuthorityCode) {
		this.taxAuthorityCode = taxAuthorityCode;
	}

	public CityCountyTaxRate getTaxRate(int taxType) {
		// the rate of the tax type (1 sales, 2 rent, 3 miscellaneous)
		if (getAllTaxRates() != null) {
			// Returns the first entry whose tax type matches; later entries of the same type are
			// never reached.
			for (Object o : getAllTaxRates()) {
				if (((CityCountyTaxRate) o).getTaxType() == taxType) {
					return (CityCountyTaxRate) o;
				}
			}
		}
		return null;
	}

	public void setTaxRate(int taxType, CityCountyTaxRate cityCountyTaxRate) {
		if (getAllTaxRates() == null) {
			setAllTaxRates(new java.util.ArrayList<CityCountyTaxRate>());
		}
		// Only the first entry of the type is removed, and passing null leaves the type with no
		// rate.
		CityCountyTaxRate old = getTaxRate(taxType);
		if (old != null) {
			getAllTaxRates().remove(old);
		}
		if (cityCountyTaxRate != null) {
			// The key overrides whatever tax type the rate carried before.
			cityCountyTaxRate.setTaxType(taxType);
			getAllTaxRates().add(cityCountyTaxRate);
		}
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getActiveTaxRateValue(int taxType, java.util.Date date) {
		// the new rate counts from its start date on, the old one before it; no rate is 0
		CityCountyTaxRate rate = getTaxRate(taxType);
		if (rate == null) {
			return 0;
		}
		// before() is strict: a date one day before the start date gives the old rate, and a date
		// equal to it gives the new rate. A null date or a null start date also gives the new
		// rate.
		if (date != null && rate.getStartDateTaxRate() != null && date.before(rate.getStartDateTaxRate())) {
			return rate.getOldTaxRate();
		}
		return rate.getNewTaxRate();
	}

	public java.util.ArrayList<CityCountyTaxRate> getAllTaxRates() {
		return allTaxRates;
	}

	public void setAllTaxRates(java.util.ArrayList<CityCountyTaxRate> allTaxRates) {
		this.allTaxRates = allTaxRates;
	}

	public States getStates() {
		return states;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
