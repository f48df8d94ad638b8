/*
 * Holds one weight threshold of a machine compartment, a lower limit as a double paired with a
 * colour string, plus a reference to the compartment it belongs to and a blank-defaulted dbFlag.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

public class MachineCompartmentLimit extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/** the colour as a hex value, e.g. ff0000 */
	private String color;
	private MachineCompartment compartment;
	private char dbFlag = ' ';
	/**
	 * Defaults to 0.0 and is stored as given, with no check against the compartment's integer
	 * maxLoad or the other limits in its list.
	 */
	private double lowerWeightLimit;

	public MachineCompartmentLimit() {
	}

	public MachineCompartmentLimit(long id) {
		super(id);
	}

	public String getColor() {
		return color;
	}

	public void setCompartment(MachineCompartment compartment) {
		this.compartment = compartment;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getLowerWeightLimit() {
		return lowerWeightLimit;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setLowerWeightLimit(double lowerWeightLimit) {
		this.lowerWeightLimit = lowerWeightLimit;
	}
}
