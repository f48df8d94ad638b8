package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

/**
 * Residual Value Scheme of the customer domain, as its callers use it.
 */
public class ResidualValueScheme extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private int calculationBasis;
	private int calculationWeeks;
	private String code;
	private ArrayList definitions;
	private String description;
	private Object flagDelay;
	private double internalValueMaxWashes;
	private double internalValueMaxWeeks;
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

	public ArrayList getDefinitions() {
		return definitions;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getFlagDelay() {
		return flagDelay;
	}

	public double getInternalValueMaxWashes() {
		return internalValueMaxWashes;
	}

	public double getInternalValueMaxWeeks() {
		return internalValueMaxWeeks;
	}

	public int getMaxResidualValueSchemeRange() {
		return maxResidualValueSchemeRange;
	}

	public ResValSchemeDefinition getProperDefinition(int number) {
		return null; // GENERATED: needs its rule
	}

	public int getReplacementPriceType() {
		return replacementPriceType;
	}

	public ArrayList determineResidualValue(Date date, int number, Date date2, int number2) {
		return null; // GENERATED: needs its rule
	}
}
