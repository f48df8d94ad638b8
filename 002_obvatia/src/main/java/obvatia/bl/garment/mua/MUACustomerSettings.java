/*
 * Stores one customer's value for one setting, holding the customer and the setting as numeric IDs
 * and the value as text.
 */
package obvatia.bl.garment.mua;

import obvatia.bl.PersistentObject;

public class MUACustomerSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long muaSettingsId;
	/**
	 * Any text is accepted; nothing here parses it or checks it against a default.
	 */
	private String settingValue;

	public MUACustomerSettings() {
	}

	public long getMuaSettingsId() {
		return muaSettingsId;
	}

	public String getSettingValue() {
		return settingValue;
	}

	public void setMuaSettingsId(long muaSettingsId) {
		this.muaSettingsId = muaSettingsId;
	}

	public void setSettingValue(String settingValue) {
		this.settingValue = settingValue;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
