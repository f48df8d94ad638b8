/*
 * Holds a container type id and description. setID defines the bean property ID, not id.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContainerTypeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String description;

	public ContainerTypeDTO() {
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
