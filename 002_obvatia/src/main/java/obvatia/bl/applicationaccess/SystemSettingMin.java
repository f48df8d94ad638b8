package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.util.MessageQueueThread;

/**
 * What the application server keeps of a system setting in its settings cache: the value in its
 * object type (see SystemSetting.getTypedValue) and whether it is used as default.
 */
public class SystemSettingMin implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Object value;
	protected boolean usedAsDefault;

	protected SystemSettingMin() {
	}

	/**
	 * A value that cannot be read in its type is written to the error log and kept as null.
	 */
	public SystemSettingMin(MessageQueueThread errorLog, SystemSetting ss) {
		usedAsDefault = ss.isUseAsDefault();
		try {
			value = ss.getTypedValue();
		} catch (Exception e) {
			if (errorLog != null)
				errorLog.add("System setting " + ss.getName() + " has the value '" + ss.getValue()
						+ "', which is not of type " + ss.getTypeOfValue() + ": " + e);
			value = null;
		}
	}

	public Object getValue() {
		return value;
	}

	public boolean isUsedAsDefault() {
		return usedAsDefault;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
