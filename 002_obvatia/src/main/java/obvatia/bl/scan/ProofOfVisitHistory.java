/*
 * Records one proof-of-visit event: the barcode, the distribution point link and stop it belongs
 * to, whether the code was scanned, and when the visit took place. Every member is a plain
 * accessor.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPointLink;

public class ProofOfVisitHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String barcode;
	private DistributionPointLink distributionPointLink;
	/**
	 * Defaults to false, so a record whose flag is never set counts as not scanned.
	 */
	private boolean scanned;
	private Stop stop;
	private Timestamp visitDateTime;

	public ProofOfVisitHistory() {
	}

	public ProofOfVisitHistory(long id) {
		super(id);
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public boolean isScanned() {
		return scanned;
	}

	public void setScanned(boolean scanned) {
		this.scanned = scanned;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public Timestamp getVisitDateTime() {
		return visitDateTime;
	}

	public void setVisitDateTime(Timestamp visitDateTime) {
		this.visitDateTime = visitDateTime;
	}

}
