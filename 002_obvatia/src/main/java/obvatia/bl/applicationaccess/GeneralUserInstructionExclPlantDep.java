package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * General User Instruction Excl Plant Dep of the applicationaccess domain, as its callers use it.
 */
public class GeneralUserInstructionExclPlantDep extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public GeneralUserInstructionExclPlantDep(long id) {
		super(id);
	}
}
