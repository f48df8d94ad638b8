/*
 * Holds one message text with its code, description and interface type as a persistent record that
 * also implements IPOChild, carrying a one-character dbFlag besides the plain accessors.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class GarmentDispenserMessage extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Starts as a space rather than the char default; the manager code in this document treats
	 * 'I', 'U' and 'D' as create, store and remove flags, so a space matches none of them.
	 */
	private char dbFlag = ' ';
	private String description;
	private int interfaceType;
	private String message;

	public GarmentDispenserMessage() {
	}

	public GarmentDispenserMessage(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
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

	public void setDescription(String description) {
		this.description = description;
	}

	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getInterfaceType() {
		return interfaceType;
	}

	public String getMessage() {
		return message;
	}
}
