/*
 * Holds one norm quantity for a plant department on a given day, keyed by the department's ID
 * rather than by an object reference. It is serializable and carries a one-character database flag
 * that starts blank and is only stored and returned here.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.Day;

public class OptimaNorm implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private Day day;
	private char dbFlag = ' ';
	private long normQuantity;
	private long plantDepartmentID;

	public OptimaNorm() {
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public long getNormQuantity() {
		return normQuantity;
	}

	public void setNormQuantity(long normQuantity) {
		this.normQuantity = normQuantity;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}
}
