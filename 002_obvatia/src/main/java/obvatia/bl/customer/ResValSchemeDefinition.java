package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * One line of a residual value scheme: for an age (weeks in circulation or washes, as the scheme
 * counts) from rangeStart to rangeEnd, the residual value percentage is either fixed
 * (definition type 1) or runs in a straight line from startPercentage at rangeStart to
 * endPercentage at rangeEnd.
 */
public class ResValSchemeDefinition extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/** definition type of a line with one fixed percentage over its range */
	static final int FIXED = 1;

	private int definitionType;
	private int rangeStart;
	private int rangeEnd;
	private int startPercentage;
	private int endPercentage;
	private double fixedPercentage;
	private char dbFlag = ' ';

	public ResValSchemeDefinition() {
	}

	/** true when the age lies in this line's range (both ends included) */
	boolean covers(int age) {
		return age >= rangeStart && age <= rangeEnd;
	}

	/** @return the residual value percentage for the age */
	public double getCalculatedValue(int age) {
		if (definitionType == FIXED || rangeEnd == rangeStart)
			return definitionType == FIXED ? fixedPercentage : startPercentage;
		return startPercentage + (double) (endPercentage - startPercentage) * (age - rangeStart) / (rangeEnd - rangeStart);
	}

	public int getDefinitionType() {
		return definitionType;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	public int getStartPercentage() {
		return startPercentage;
	}

	public int getEndPercentage() {
		return endPercentage;
	}

	public double getFixedPercentage() {
		return fixedPercentage;
	}

	public void setDefinitionType(int definitionType) {
		this.definitionType = definitionType;
	}

	public void setRangeStart(int rangeStart) {
		this.rangeStart = rangeStart;
	}

	public void setRangeEnd(int rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	public void setStartPercentage(int startPercentage) {
		this.startPercentage = startPercentage;
	}

	public void setEndPercentage(int endPercentage) {
		this.endPercentage = endPercentage;
	}

	public void setFixedPercentage(double fixedPercentage) {
		this.fixedPercentage = fixedPercentage;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
