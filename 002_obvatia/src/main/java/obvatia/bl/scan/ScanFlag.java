package obvatia.bl.scan;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.Flag;

/**
 * A flag as it was answered on one scan: the flag (same ID), its code and the response ("Y"/"N").
 */
public class ScanFlag extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String flagResponse;
	private boolean includeInCompletnessCheck;

	public ScanFlag(long id) {
		super(id);
	}

	/** The scan flag of the given flag with the given response. */
	public ScanFlag(Flag flag, String flagResponse) {
		super(flag.getID());
		this.code = flag.getCode();
		this.includeInCompletnessCheck = flag.isIncludeInCompletnessCheck();
		this.flagResponse = flagResponse;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFlagResponse(String flagResponse) {
		this.flagResponse = flagResponse;
	}

	/** The value object that travels in scan flag lists. */
	public ScanFlagVO createVO() {
		return new ScanFlagVO(getID(), flagResponse, includeInCompletnessCheck);
	}
}
