/*
 * Describes a residual value scheme and computes from it how much of an item's value is left.
 * determineResidualValue turns dates and prior days, or a wash count, into an age.
 * getProperDefinition then finds the first line whose range covers that age, and that line's
 * percentage is returned beside the age.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class ResidualValueScheme extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private int calculationBasis;
	private int calculationWeeks;
	private String code;
	private ArrayList definitions;
	private String description;
	private int flagDelay;
	private int internalValueMaxWashes;
	private int internalValueMaxWeeks;
	private int maxResidualValueSchemeRange;
	private int replacementPriceType;

	public ResidualValueScheme() {
	}

	public ResidualValueScheme(long id) {
		super(id);
	}

	public int getCalculationBasis() {
		return calculationBasis;
	}

	public void setCalculationBasis(int calculationBasis) {
		this.calculationBasis = calculationBasis;
	}

	public int getCalculationWeeks() {
		return calculationWeeks;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in the scheme. Its
	 * elements must be ResValSchemeDefinition objects, or getProperDefinition fails with a
	 * ClassCastException.
	 */
	public ArrayList getDefinitions() {
		return definitions;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFlagDelay() {
		return flagDelay;
	}

	public int getInternalValueMaxWashes() {
		return internalValueMaxWashes;
	}

	public int getInternalValueMaxWeeks() {
		return internalValueMaxWeeks;
	}

	public int getMaxResidualValueSchemeRange() {
		return maxResidualValueSchemeRange;
	}

	public ResValSchemeDefinition getProperDefinition(int age) {
		// the line whose range holds the age, or null
		if (definitions == null)
			return null;
		// Lines are tried in list order, so when ranges overlap the earlier line wins.
		for (Object o : definitions) {
			ResValSchemeDefinition definition = (ResValSchemeDefinition) o;
			if (definition.covers(age))
				return definition;
		}
		return null;
	}

	public int getReplacementPriceType() {
		return replacementPriceType;
	}

	public ArrayList determineResidualValue(Date date, int daysInCircPrevIssue, Date otherDate, int washes) {
		// the age counts weeks in circulation (calculation basis 1: the earlier days in
		// circulation plus the days between the two dates, in weeks rounded up) or washes
		int age;
		if (calculationBasis == 1) {
			// Math.abs makes a negative prior count add rather than subtract, and it makes the
			// order of the two dates irrelevant. The millisecond gap is cut to whole days, so 5.9
			// days count as 5.
			long days = Math.abs((long) daysInCircPrevIssue);
			if (date != null && otherDate != null)
				days += Math.abs(otherDate.getTime() - date.getTime()) / (24L * 60 * 60 * 1000);
			// Example: 10 prior days plus dates 5 days apart give 15 days, and 15 / 7.0 is about
			// 2.14, rounded up to age 3. A line from 0 to 10 running from 100 to 50 percent then
			// yields 100 - 50 * 3 / 10 = 85.
			age = (int) Math.ceil(days / 7.0);
		} else {
			age = washes;
		}
		// an age of 0, or one inside the scheme with no matching line, keeps the full value; an
		// age beyond a positive maximum range has none left
		double percentage = 100.0;
		// Age 0 skips the lookup, so a line whose range starts at 0 is never used for it.
		if (age != 0) {
			ResValSchemeDefinition definition = getProperDefinition(age);
			if (definition != null)
				percentage = definition.getCalculatedValue(age);
			else if (maxResidualValueSchemeRange > 0 && age > maxResidualValueSchemeRange)
				percentage = 0.0;
		}
		// Element 0 holds the age as an Integer and element 1 the percentage as a Double.
		ArrayList result = new ArrayList();
		result.add(Integer.valueOf(age));
		result.add(Double.valueOf(percentage));
		return result;
	}

	public void setCalculationWeeks(int calculationWeeks) {
		this.calculationWeeks = calculationWeeks;
	}

	public void setDefinitions(ArrayList definitions) {
		this.definitions = definitions;
	}

	public void setReplacementPriceType(int replacementPriceType) {
		this.replacementPriceType = replacementPriceType;
	}

	public void setFlagDelay(int flagDelay) {
		this.flagDelay = flagDelay;
	}

	public void setInternalValueMaxWashes(int internalValueMaxWashes) {
		this.internalValueMaxWashes = internalValueMaxWashes;
	}

	public void setInternalValueMaxWeeks(int internalValueMaxWeeks) {
		this.internalValueMaxWeeks = internalValueMaxWeeks;
	}
}
