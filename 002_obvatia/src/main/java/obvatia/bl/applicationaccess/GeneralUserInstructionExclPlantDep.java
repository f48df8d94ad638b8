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

	/** two rows are the same exclusion when they exclude the same department for the same instruction */
	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((GeneralUserInstructionExclPlantDep) obj).getID() == getID()
				&& departmentID((GeneralUserInstructionExclPlantDep) obj) == departmentID(this);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(departmentID(this));
	}

	private static long departmentID(GeneralUserInstructionExclPlantDep row) {
		return row.plantDepartment == null ? -1 : row.plantDepartment.getID();
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
