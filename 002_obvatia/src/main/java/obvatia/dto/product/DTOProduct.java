package obvatia.dto.product;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;

/**
 * DTOProduct of the product domain, as its callers use it.
 */
public class DTOProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private DescriptionObject description;
	private boolean pack;
	private boolean model;
	private Object dtoActivity;
	private Object dtoProductGroup;
	private long id;
	private int typeOfMerchandise;

	public DTOProduct(long id, String code, DescriptionObject description, int typeOfMerchandise, boolean pack,
			boolean model) {
		this.id = id;
		this.code = code;
		this.description = description;
		this.typeOfMerchandise = typeOfMerchandise;
		this.pack = pack;
		this.model = model;
	}

	public DTOProduct(long id) {
		this.id = id;
	}

	public void setDTOActivity(Object dtoActivity) {
		this.dtoActivity = dtoActivity;
	}

	public void setDTOProductGroup(Object dtoProductGroup) {
		this.dtoProductGroup = dtoProductGroup;
	}

	public long getID() {
		return id;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}
}
