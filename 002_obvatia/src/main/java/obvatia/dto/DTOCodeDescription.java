package obvatia.dto;

import java.io.Serializable;

/**
 * DTOCode Description of the dto domain, as its callers use it.
 */
public class DTOCodeDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	public DTOCodeDescription(long id, String text, String text2, String text3) {
		this.id = id;
	}

	public long getID() {
		return id;
	}
}
