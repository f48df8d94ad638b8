package obvatia.dto;

import obvatia.bl.DescriptionObject;

/**
 * A finishing method read in one go: its ID, code and description, and its colour.
 */
public class DTOFinishingMethodCodeDesc extends DTOCodeDesc {

	private static final long serialVersionUID = 1L;

	private String color;

	public DTOFinishingMethodCodeDesc(long id, String code, DescriptionObject description, String color) {
		super(id, code, description);
		this.color = color;
	}

	public String getColor() {
		return color;
	}
}
