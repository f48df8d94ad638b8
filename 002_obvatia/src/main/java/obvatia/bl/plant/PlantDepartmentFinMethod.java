package obvatia.bl.plant;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

/**
 * A finishing method of a plant department (its ID is the finishing method's), with the method's code and descriptions.
 */
public class PlantDepartmentFinMethod extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private char dbFlag = ' ';
	private PlantDepartment plantDepartment;

	public PlantDepartmentFinMethod(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}
}
