package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Res Val Scheme Definition of the customer domain, as its callers use it.
 */
public class ResValSchemeDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object definitionType;
	private int endPercentage;
	private double fixedPercentage;
	private int rangeEnd;
	private int rangeStart;
	private int startPercentage;

	public ResValSchemeDefinition() {
	}

	public double getCalculatedValue(int number) {
		return 0; // GENERATED: needs its rule
	}

	public Object getDefinitionType() {
		return definitionType;
	}

	public int getEndPercentage() {
		return endPercentage;
	}

	public double getFixedPercentage() {
		return fixedPercentage;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public int getStartPercentage() {
		return startPercentage;
	}
}
