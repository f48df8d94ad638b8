package obvatia.bl.plant;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Plant Department Fin Method of the plant domain, as its callers use it.
 */
public class PlantDepartmentFinMethod extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allDescriptions;
	private String code;
	private char dbFlag = ' ';
	private PlantDepartment plantDepartment;

	public PlantDepartmentFinMethod(long id) {
		super(id);
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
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
