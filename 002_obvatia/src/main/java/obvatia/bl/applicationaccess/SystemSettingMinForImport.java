package obvatia.bl.applicationaccess;

/**
 * A cached system setting read from a settings export file (see SystemSettingDebugProcessing),
 * whose value and default flag are set one by one.
 */
public class SystemSettingMinForImport extends SystemSettingMin {

	private static final long serialVersionUID = 1L;

	public SystemSettingMinForImport() {
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.usedAsDefault = useAsDefault;
	}
}
