/*
 * Carries a product's ID, code, single description, merchandise type, pack and model flags, and
 * activity, product group and colour as DTOCodeDesc values in a serializable object.
 */
package obvatia.dto.product;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.dto.DTOCodeDesc;

public class DTOProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private DescriptionObject description;
	private boolean pack;
	private boolean model;
	/**
	 * Activity and product group are stored as Object but read back as DTOCodeDesc, so the setters
	 * must be given a DTOCodeDesc or null, and anything else makes the getter throw
	 * ClassCastException.
	 */
	private Object dtoActivity;
	private Object dtoProductGroup;
	private long id;
	private int typeOfMerchandise;
	private DTOCodeDesc dtoColor;

	/**
	 * Sets the ID, code, description, merchandise type and both flags, and leaves activity,
	 * product group and colour null.
	 */
	public DTOProduct(long id, String code, DescriptionObject description, int typeOfMerchandise, boolean pack,
			boolean model) {
		this.id = id;
		this.code = code;
		this.description = description;
		this.typeOfMerchandise = typeOfMerchandise;
		this.pack = pack;
		this.model = model;
	}

	/**
	 * Leaves code and description null, typeOfMerchandise 0 and both flags false, so
	 * getDescription returns null until addDescription runs.
	 */
	public DTOProduct(long id) {
		this.id = id;
	}

	public void setDTOActivity(Object dtoActivity) {
		this.dtoActivity = dtoActivity;
	}

	public void setDTOProductGroup(Object dtoProductGroup) {
		this.dtoProductGroup = dtoProductGroup;
	}

	public DTOCodeDesc getDTOActivity() {
		return (DTOCodeDesc) dtoActivity;
	}

	public DTOCodeDesc getDTOProductGroup() {
		return (DTOCodeDesc) dtoProductGroup;
	}

	public DTOCodeDesc getDTOColor() {
		return dtoColor;
	}

	public long getID() {
		return id;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setDTOColor(DTOCodeDesc dtoColor) {
		this.dtoColor = dtoColor;
	}

	public String getCode() {
		return code;
	}

	/** @return the text of the one description the DTO holds, or null */
	public String getDescription() {
		return description == null ? null : description.getDescription();
	}

	public boolean isModel() {
		return model;
	}

	public boolean isPack() {
		return pack;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public void setModel(boolean model) {
		this.model = model;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	/** The DTO holds one description, the one in the session's language: it takes the given one. */
	public void addDescription(DescriptionObject description) {
		this.description = description;
	}
}
