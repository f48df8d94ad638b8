/*
 * Pairs an internal processing business unit with a default flag and a fixed flag;
 * IPlantMgr.getAllInternalBUActivities returns lists of these. The class is Serializable but not
 * persistent, so it carries no ID of its own.
 */
package obvatia.bl.plant;

import java.io.Serializable;

public class InternalBUActivities implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean defaultValue;
	private boolean fixed;
	private BusinessUnit internalProcessingBU;

	public InternalBUActivities() {
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public boolean isFixed() {
		return fixed;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}
}
