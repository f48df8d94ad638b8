package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Value object of a scan flag: the flag's ID, the response and whether the flag counts in the
 * completeness check.
 */
public class ScanFlagVO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String flagResponse;
	private boolean includeInCompletnessCheck;

	public ScanFlagVO() {
	}

	public ScanFlagVO(long flagID, String flagResponse, boolean includeInCompletnessCheck) {
		super(flagID);
		this.flagResponse = flagResponse;
		this.includeInCompletnessCheck = includeInCompletnessCheck;
	}

	public String getFlagResponse() {
		return flagResponse;
	}

	public boolean isIncludeInCompletnessCheck() {
		return includeInCompletnessCheck;
	}

	/**
	 * The value object of an element of a scan flag list: the element itself, or the value object of
	 * a ScanFlag; null for anything else.
	 */
	public static ScanFlagVO extractVO(Object value) {
		if (value instanceof ScanFlagVO) {
			return (ScanFlagVO) value;
		}
		if (value instanceof ScanFlag) {
			return ((ScanFlag) value).createVO();
		}
		return null;
	}
}
