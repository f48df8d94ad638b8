/*
 * Stores a dated comment on a contract's billing: a description, start and end dates, an int type
 * code and a Contract reference. The only constructor takes an id and passes it to
 * PersistentObject, so every instance is created with an id.
 */
package obvatia.bl.contract;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class ContractBillingComments extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Contract contract;
	private String description;
	/**
	 * These are java.util.Date rather than the java.sql.Date used by ContractAmendment, and no
	 * check keeps endDate after startDate.
	 */
	private Date endDate;
	private Date startDate;
	private int type;

	public ContractBillingComments(long id) {
		super(id);
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public Contract getContract() {
		return contract;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
