package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * ARBalance of the billing domain, as its callers use it.
 */
public class ARBalance extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Date endDate;

	public ARBalance(long id, boolean flag) {
		super(id);
	}

	public ARBalance(long id) {
		super(id);
	}

	/** the business unit whose financial period this closes */
	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
