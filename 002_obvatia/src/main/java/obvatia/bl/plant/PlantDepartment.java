/*
 * Holds a department of a plant: its code, description, default flag, a useOnInternetWO flag, and
 * lists of finishing methods and optima norms. The department links to its parent through the
 * plant field. Like PlantDepartmentFinMethod, it implements IPOChild and carries a dbFlag
 * character.
 */
package obvatia.bl.plant;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;

public class PlantDepartment extends PersistentObject implements IPOChild, IPOCodeDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start null and change only through their setters. Unlike
	 * Plant.addPlantDepartment, there is no add method that creates a list on first use, so
	 * readers of getAllFinishingMethods or getAllOptimaNorms must allow for null.
	 */
	private ArrayList allFinishingMethods;
	private ArrayList allOptimaNorms;
	private String code;
	/**
	 * Starts as a space character, the same default that PlantDepartmentFinMethod gives its
	 * dbFlag; setDbFlag stores any character as given.
	 */
	private char dbFlag = ' ';
	private boolean defaultValue;
	private String description;
	private Plant plant;
	private boolean useOnInternetWO;

	public PlantDepartment() {
	}

	public PlantDepartment(long id) {
		super(id);
	}

	public ArrayList getAllFinishingMethods() {
		return allFinishingMethods;
	}

	public ArrayList getAllOptimaNorms() {
		return allOptimaNorms;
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

	public boolean isDefault() {
		return defaultValue;
	}

	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public boolean isUseOnInternetWO() {
		return useOnInternetWO;
	}

	public void setUseOnInternetWO(boolean useOnInternetWO) {
		this.useOnInternetWO = useOnInternetWO;
	}

	public void setAllFinishingMethods(ArrayList allFinishingMethods) {
		this.allFinishingMethods = allFinishingMethods;
	}

	public void setAllOptimaNorms(ArrayList allOptimaNorms) {
		this.allOptimaNorms = allOptimaNorms;
	}
}
