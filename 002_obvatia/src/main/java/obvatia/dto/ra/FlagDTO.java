/*
 * Holds a flag's id, type and description for the handheld. flagType is a bare int code that is
 * not checked.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class FlagDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String flagDescription;
	private int flagType;
	private long id;

	public FlagDTO() {
	}

	public void setFlagDescription(String flagDescription) {
		this.flagDescription = flagDescription;
	}

	public void setFlagType(int flagType) {
		this.flagType = flagType;
	}

	public void setId(long id) {
		this.id = id;
	}
}
