/*
 * Holds the status of an allocation for a distribution point link, and optionally for a stock
 * count schedule link: the allocation date, an origin code, an integer status, the upload time and
 * the web user. Only status and web user can be read back here; the other fields have setters
 * only.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WEBUser;

public class AllocationStatus extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as the given java.util.Date reference with no copy, unlike AllocationTransaction,
	 * which converts its allocation date.
	 */
	private Date allocationDate;
	private DistributionPointLink distributionPointLink;
	private int origin;
	private int status;
	private StockCountScheduleLink stockCountScheduleLink;
	private Date uploadTimestamp;
	private WEBUser webUser;

	public AllocationStatus() {
	}

	public AllocationStatus(long id) {
		super(id);
	}

	public void setAllocationDate(Date allocationDate) {
		this.allocationDate = allocationDate;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStockCountScheduleLink(StockCountScheduleLink stockCountScheduleLink) {
		this.stockCountScheduleLink = stockCountScheduleLink;
	}

	public void setUploadTimestamp(Date uploadTimestamp) {
		this.uploadTimestamp = uploadTimestamp;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
