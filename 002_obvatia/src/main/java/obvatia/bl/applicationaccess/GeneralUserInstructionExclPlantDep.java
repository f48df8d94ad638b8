package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;

/**
 * A plant department for which a general user instruction does not apply.
 */
public class GeneralUserInstructionExclPlantDep extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private PlantDepartment plantDepartment;
	private char dbFlag = ' ';

	public GeneralUserInstructionExclPlantDep() {
	}

	public GeneralUserInstructionExclPlantDep(long id) {
		super(id);
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
