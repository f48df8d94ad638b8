/*
 * Carries a wearer's number, name and search name together with a distribution point under a
 * persistent id. The only constructor takes that id. The other fields start at 0 or null until
 * their setters run, and each setter stores its value without a check.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

public class WearerEmploymentLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	private String wearerName;
	private long wearerNumber;
	private String wearerSearchName;

	public WearerEmploymentLink(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getWearerSearchName() {
		return wearerSearchName;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setWearerSearchName(String wearerSearchName) {
		this.wearerSearchName = wearerSearchName;
	}
}
