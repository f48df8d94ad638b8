package obvatia.dal.contract;

import obvatia.bl.contract.ContractAmendmentType;
import obvatia.dal.PDCodeDescription;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the types of contract amendments (table CONTRACTAMENDMENTTYPE): code and description.
 */
@Repository
public class PDContractAmendmentType extends PDCodeDescription<ContractAmendmentType> implements IPDContractAmendmentType {

	public PDContractAmendmentType() {
		super("CONTRACTAMENDMENTTYPE");
	}

	@Override
	protected ContractAmendmentType newObject() {
		return new ContractAmendmentType();
	}
}
