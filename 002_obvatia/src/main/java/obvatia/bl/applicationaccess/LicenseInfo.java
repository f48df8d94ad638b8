package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.sql.Timestamp;

/**
 * A licence file stored in the database (table LICENSEINFO): the file's bytes as uploaded, its
 * file name, a remark and when it was stored. The bytes are kept as they are; only the licence
 * check reads them.
 */
public class LicenseInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private byte[] license;
	private String licenseFilename;
	private String remark;
	private Timestamp creationTimestamp;
	private boolean latestLicense;

	public LicenseInfo() {
	}

	public LicenseInfo(long id) {
		super(id);
	}

	public byte[] getLicense() {
		return license;
	}

	public void setLicense(byte[] license) {
		this.license = license;
	}

	public String getLicenseFilename() {
		return licenseFilename;
	}

	public void setLicenseFilename(String licenseFilename) {
		this.licenseFilename = licenseFilename;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setLatestLicense(boolean latestLicense) {
		this.latestLicense = latestLicense;
	}
}
