/*
 * A tax group: code, description, export code, country, active flag and turnover groups, plus a
 * current and an old tax rate with the date from which the current rate applies. getActiveTaxRate
 * chooses between the two rates by that date, and two groups count as equal when their IDs match.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;

public class TaxGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private Country country;
	private String description;
	private String exportCode;
	private TurnoverGroup notAllocatableTurnoverGroup;
	private double oldTaxRate;
	private java.sql.Date startDateTaxRate;
	private double taxRate;
	private TurnoverGroup turnoverGroup;

	public TaxGroup() {
	}

	public TaxGroup(long id) {
		super(id);
	}

	/**
	 * Equal by ID, the "no tax group" (-1) that a country's row holds where none is defined included: the product's tax
	 * group field looks for it among the rows.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof TaxGroup && ((TaxGroup) obj).getID() == getID();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Example: oldTaxRate 19, taxRate 21 and a start date set; a date one day before the start
	 * gives 19, while the start instant itself or any later date gives 21, because before is
	 * strict. A null date or a null start date gives 21.
	 */
	public double getActiveTaxRate(Date date) {
		// the new rate counts from its start date on, the old one before it
		if (date != null && getStartDateTaxRate() != null && date.before(getStartDateTaxRate())) {
			return getOldTaxRate();
		}
		return getTaxRate();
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExportCode() {
		return exportCode;
	}

	public void setExportCode(String exportCode) {
		this.exportCode = exportCode;
	}

	public TurnoverGroup getNotAllocatableTurnoverGroup() {
		return notAllocatableTurnoverGroup;
	}

	public void setNotAllocatableTurnoverGroup(TurnoverGroup notAllocatableTurnoverGroup) {
		this.notAllocatableTurnoverGroup = notAllocatableTurnoverGroup;
	}

	public double getOldTaxRate() {
		return oldTaxRate;
	}

	public void setOldTaxRate(double oldTaxRate) {
		this.oldTaxRate = oldTaxRate;
	}

	/**
	 * Returns the stored object itself, not a copy.
	 */
	public java.sql.Date getStartDateTaxRate() {
		return startDateTaxRate;
	}

	public void setStartDateTaxRate(Date startDateTaxRate) {
		// Stores a new java.sql.Date built from the millisecond value, so later changes to the
		// caller's Date object do not reach this group; null clears the start date.
		this.startDateTaxRate = startDateTaxRate == null ? null : new java.sql.Date(startDateTaxRate.getTime());
	}

	public double getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}
}
