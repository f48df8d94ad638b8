/*
 * Size type with a code, a plain description, a usage type number and a raw list of size
 * definitions, on top of the multilingual descriptions from PersistentObjectDesc.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class SizeType extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Untyped ArrayList; the getter and setter pass the same list reference through, so changes
	 * made by the caller show here and null stays null.
	 */
	private ArrayList sizeDefinitions;
	/**
	 * An int whose values this class neither checks nor interprets.
	 */
	private int usageType;

	public SizeType() {
	}

	public SizeType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList getSizeDefinitions() {
		return sizeDefinitions;
	}

	public int getUsageType() {
		return usageType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSizeDefinitions(ArrayList sizeDefinitions) {
		this.sizeDefinitions = sizeDefinitions;
	}

	public void setUsageType(int usageType) {
		this.usageType = usageType;
	}
}
