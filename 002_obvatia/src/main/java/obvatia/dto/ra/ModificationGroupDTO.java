/*
 * Carries one modification group as an ID and a description, in the same shape as ModificationDTO
 * and filled through setters.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ModificationGroupDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private long id;

	public ModificationGroupDTO() {
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(long id) {
		this.id = id;
	}
}
