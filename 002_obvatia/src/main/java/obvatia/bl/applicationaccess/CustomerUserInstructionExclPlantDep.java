package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * Customer User Instruction Excl Plant Dep of the applicationaccess domain, as its callers use it.
 */
public class CustomerUserInstructionExclPlantDep implements Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerUserInstructionExclPlantDep(long id, long id2) {
	}
}
