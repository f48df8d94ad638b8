package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * ARBalance of the billing domain, as its callers use it.
 */
public class ARBalance extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date endDate;

	public ARBalance(long id, boolean flag) {
	}

	public ARBalance(long id) {
		super(id);
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
