package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GeneralUserInstructionExclPlantDep (GENUSERINSTREXCLPLANTDEP): the plant departments a general user
 * instruction does not apply to.
 */
@Repository
public class PDGeneralUserInstructionExclPlantDep extends PDUserInstructionExclPlantDep<GeneralUserInstructionExclPlantDep> implements IPDGeneralUserInstructionExclPlantDep {

	public PDGeneralUserInstructionExclPlantDep() {
		super("GENUSERINSTREXCLPLANTDEP", "GENERALUSERINSTRUCTION_ID");
	}

	@Override
	protected GeneralUserInstructionExclPlantDep newObject() {
		return new GeneralUserInstructionExclPlantDep();
	}
}
