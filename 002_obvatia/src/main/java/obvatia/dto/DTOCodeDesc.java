package obvatia.dto;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;

/**
 * DTOCode Desc of the dto domain, as its callers use it.
 */
public class DTOCodeDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private long id;

	public DTOCodeDesc(long id, String text) {
		this.id = id;
	}

	public DTOCodeDesc(long id, String text, String text2) {
		this.id = id;
	}

	public DTOCodeDesc(long id, String text, DescriptionObject descriptionObject) {
		this.id = id;
	}

	public DTOCodeDesc(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public long getID() {
		return id;
	}
}
