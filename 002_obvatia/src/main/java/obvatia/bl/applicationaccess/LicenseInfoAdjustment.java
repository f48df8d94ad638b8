package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * One difference between two licences: what kind of item it is (a module, a number of users...),
 * its name, its value in the current and in the new licence, and a remark.
 */
public class LicenseInfoAdjustment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String name;
	private String currentValue;
	private String newValue;
	private String remark;

	public LicenseInfoAdjustment() {
	}

	public LicenseInfoAdjustment(String type, String name, String currentValue, String newValue, String remark) {
		this.type = type;
		this.name = name;
		this.currentValue = currentValue;
		this.newValue = newValue;
		this.remark = remark;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getCurrentValue() {
		return currentValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getRemark() {
		return remark;
	}
}
