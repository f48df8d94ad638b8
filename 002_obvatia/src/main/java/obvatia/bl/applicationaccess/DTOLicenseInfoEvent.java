package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * DTOLicense Info Event of the applicationaccess domain, as its callers use it.
 */
public class DTOLicenseInfoEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private long licenseInfoID;
	private Object sequenceNumber;

	public DTOLicenseInfoEvent(long licenseInfoID, long id2) {
		this.licenseInfoID = licenseInfoID;
	}

	public long getLicenseInfoID() {
		return licenseInfoID;
	}

	public Object getSequenceNumber() {
		return sequenceNumber;
	}
}
