package obvatia.dto;

import java.io.Serializable;

/**
 * DTOCode of the dto domain, as its callers use it.
 */
public class DTOCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private long id;

	public DTOCode(String text) {
	}

	public DTOCode(long id, String text, String text2) {
		this.id = id;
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

	public void setDescription(String description) {
		this.description = description;
	}

	public long getID() {
		return id;
	}
}
