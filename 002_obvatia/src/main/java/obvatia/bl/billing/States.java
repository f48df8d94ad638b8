/*
 * A state of a country with its tax setup: its cities, counties and tax groups, its country and
 * turnover group, and tax rate entries keyed by tax type. Each entry holds an old and a new rate
 * divided by a start date. setTaxRate replaces any entry of the same type, and
 * getActiveTaxRateValue picks the rate that applies on a given date.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;

public class States extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList allCities;
	private ArrayList allCounties;
	private ArrayList allTaxGroups;
	private ArrayList<StatesTaxRate> allTaxRates;
	private String code;
	private Country country;
	private String name;
	private boolean splitTaxOnInvoice;
	private String taxAuthorityCode;
	private TurnoverGroup turnoverGroup;

	public States() {
	}

	public States(long id) {
		super(id);
	}

	/**
	 * With start date S, old rate 7.5 and new rate 8.0, any date before S gives 7.5. S itself, a
	 * later date, a null date or an entry without a start date gives 8.0, because only a date
	 * strictly before S falls back to the old rate.
	 */
	public double getActiveTaxRateValue(int taxType, Date date) {
		// the new rate counts from its start date on, the old one before it; no rate is 0
		StatesTaxRate rate = getTaxRate(taxType);
		if (rate == null) {
			return 0;
		}
		if (date != null && rate.getStartDateTaxRate() != null && date.before(rate.getStartDateTaxRate())) {
			return rate.getOldTaxRate();
		}
		return rate.getNewTaxRate();
	}

	public ArrayList getAllCities() {
		return allCities;
	}

	public void setAllCities(ArrayList allCities) {
		this.allCities = allCities;
	}

	public ArrayList getAllCounties() {
		return allCounties;
	}

	public void setAllCounties(ArrayList allCounties) {
		this.allCounties = allCounties;
	}

	public ArrayList getAllTaxGroups() {
		return allTaxGroups;
	}

	public void setAllTaxGroups(ArrayList allTaxGroups) {
		this.allTaxGroups = allTaxGroups;
	}

	public ArrayList<StatesTaxRate> getAllTaxRates() {
		return allTaxRates;
	}

	public void setAllTaxRates(ArrayList<StatesTaxRate> allTaxRates) {
		this.allTaxRates = allTaxRates;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSplitTaxOnInvoice() {
		return splitTaxOnInvoice;
	}

	public void setSplitTaxOnInvoice(boolean splitTaxOnInvoice) {
		this.splitTaxOnInvoice = splitTaxOnInvoice;
	}

	public String getTaxAuthorityCode() {
		return taxAuthorityCode;
	}

	public void setTaxAuthorityCode(String taxAuthorityCode) {
		this.taxAuthorityCode = taxAuthorityCode;
	}

	/**
	 * A linear scan that returns the first entry whose type matches. A null list or no match gives
	 * null, so callers must check before reading the rates.
	 */
	public StatesTaxRate getTaxRate(int taxType) {
		// the rate of the tax type (1 sales, 2 rent, 3 miscellaneous)
		if (getAllTaxRates() != null) {
			for (Object o : getAllTaxRates()) {
				if (((StatesTaxRate) o).getTaxType() == taxType) {
					return (StatesTaxRate) o;
				}
			}
		}
		return null;
	}

	/**
	 * Creates the list on first use and removes the current entry of the type. It then adds the
	 * given entry with its type overwritten to taxType, so the entry's own type never decides
	 * where it goes. Passing null only removes that type's rate.
	 */
	public void setTaxRate(int taxType, StatesTaxRate statesTaxRate) {
		if (getAllTaxRates() == null) {
			setAllTaxRates(new java.util.ArrayList<StatesTaxRate>());
		}
		StatesTaxRate old = getTaxRate(taxType);
		if (old != null) {
			getAllTaxRates().remove(old);
		}
		if (statesTaxRate != null) {
			statesTaxRate.setTaxType(taxType);
			getAllTaxRates().add(statesTaxRate);
		}
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}
}
