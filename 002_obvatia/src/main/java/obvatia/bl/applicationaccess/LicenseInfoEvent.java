/*
 * Holds one licence event as plain data: the stored LicenseInfo it refers to, the application
 * server it belongs to, when it was activated and its sequence number. It only keeps what callers
 * set, and no method here checks, orders or derives any of these values.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class LicenseInfoEvent extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank character; the getter and setter only store and return it, so any other
	 * character and its meaning come from callers.
	 */
	private char dbFlag = ' ';
	private Timestamp activationTimestamp;
	private ApplicationServer applicationServer;
	private boolean latestLicenseInfoEvent;
	private LicenseInfo licenseInfo;
	/**
	 * A primitive long, so it reads 0 until set and cannot tell an unset number from a real 0.
	 */
	private long sequenceNumber;

	public LicenseInfoEvent() {
	}

	public LicenseInfoEvent(long id) {
		super(id);
	}

	public Timestamp getActivationTimestamp() {
		return activationTimestamp;
	}

	public void setActivationTimestamp(Timestamp activationTimestamp) {
		this.activationTimestamp = activationTimestamp;
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}

	public void setLatestLicenseInfoEvent(boolean latestLicenseInfoEvent) {
		this.latestLicenseInfoEvent = latestLicenseInfoEvent;
	}

	public LicenseInfo getLicenseInfo() {
		return licenseInfo;
	}

	public void setLicenseInfo(LicenseInfo licenseInfo) {
		this.licenseInfo = licenseInfo;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
