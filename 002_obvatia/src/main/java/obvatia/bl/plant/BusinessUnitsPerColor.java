/*
 * Child record with a code, a description, a Color and a dbFlag, which starts as a blank
 * character.
 */
package obvatia.bl.plant;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Color;

public class BusinessUnitsPerColor extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private Color color;
	private char dbFlag = ' ';
	private String description;

	/**
	 * Only a no-argument constructor exists, so code, description and color start null and are
	 * filled through the setters.
	 */
	public BusinessUnitsPerColor() {
	}

	public String getCode() {
		return code;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
