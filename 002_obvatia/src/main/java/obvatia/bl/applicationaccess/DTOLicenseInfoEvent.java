package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * The key of a licence event: the licence and the sequence number of the event. Two keys are equal
 * when both are.
 */
public class DTOLicenseInfoEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long licenseInfoID;
	private final long sequenceNumber;

	public DTOLicenseInfoEvent(long licenseInfoID, long sequenceNumber) {
		this.licenseInfoID = licenseInfoID;
		this.sequenceNumber = sequenceNumber;
	}

	public long getLicenseInfoID() {
		return licenseInfoID;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DTOLicenseInfoEvent && ((DTOLicenseInfoEvent) obj).licenseInfoID == licenseInfoID
				&& ((DTOLicenseInfoEvent) obj).sequenceNumber == sequenceNumber;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(licenseInfoID) * 31 + Long.hashCode(sequenceNumber);
	}

	@Override
	public String toString() {
		return licenseInfoID + "/" + sequenceNumber;
	}
}
