package obvatia.bl.applicationaccess;

/**
 * A plant department for which a customer's user instruction does not apply.
 */
public class CustomerUserInstructionExclPlantDep extends GeneralUserInstructionExclPlantDep {

	private static final long serialVersionUID = 1L;

	private long customerID;

	public CustomerUserInstructionExclPlantDep() {
	}

	public CustomerUserInstructionExclPlantDep(long id, long customerID) {
		super(id);
		this.customerID = customerID;
	}

	public long getCustomerID() {
		return customerID;
	}
}
