package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * The last connection status reported for a UHF reader configuration, with who reported it and
 * when (system user and timestamp of the persistent object).
 */
public class UHFReaderStatus extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long uhfReaderConfigurationID;
	private int status;

	public UHFReaderStatus() {
	}

	public long getUhfReaderConfigurationID() {
		return uhfReaderConfigurationID;
	}

	public void setUhfReaderConfigurationID(long uhfReaderConfigurationID) {
		this.uhfReaderConfigurationID = uhfReaderConfigurationID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
