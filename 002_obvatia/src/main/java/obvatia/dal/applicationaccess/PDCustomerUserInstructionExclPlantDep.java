package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.CustomerUserInstructionExclPlantDep;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerUserInstructionExclPlantDep (CUSTUSERINSTREXCLPLANTDEP): the plant departments a customer's user
 * instruction does not apply to.
 */
@Repository
public class PDCustomerUserInstructionExclPlantDep extends PDUserInstructionExclPlantDep<CustomerUserInstructionExclPlantDep> implements IPDCustomerUserInstructionExclPlantDep {

	public PDCustomerUserInstructionExclPlantDep() {
		super("CUSTUSERINSTREXCLPLANTDEP", "CUSTOMERUSERINSTRUCTION_ID");
	}

	@Override
	protected CustomerUserInstructionExclPlantDep newObject() {
		return new CustomerUserInstructionExclPlantDep();
	}
}
