/*
 * Serializable holder of a flag's ID and description, filled through setters only.
 */
package obvatia.dto.id;

import java.io.Serializable;

public class ItemDispenseFlagDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private long id;

	public ItemDispenseFlagDTO() {
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(long id) {
		this.id = id;
	}
}
