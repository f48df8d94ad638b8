/*
 * Persistent chain record with a code, a name and two percentages used in internal calculations,
 * all through plain accessors.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Chain extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Both percentages are stored as doubles exactly as set, 0.0 by default; the code fixes
	 * neither a scale nor a range, so whether 5 or 0.05 means five percent is left to the callers.
	 */
	private double internalCalcPercentageCog;
	private double internalCalcPercentageLog;
	private String name;

	public Chain() {
	}

	public Chain(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getInternalCalcPercentageCog() {
		return internalCalcPercentageCog;
	}

	public void setInternalCalcPercentageCog(double internalCalcPercentageCog) {
		this.internalCalcPercentageCog = internalCalcPercentageCog;
	}

	public double getInternalCalcPercentageLog() {
		return internalCalcPercentageLog;
	}

	public void setInternalCalcPercentageLog(double internalCalcPercentageLog) {
		this.internalCalcPercentageLog = internalCalcPercentageLog;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
