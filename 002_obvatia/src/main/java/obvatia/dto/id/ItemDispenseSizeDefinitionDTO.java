/*
 * Holds a size definition as ID, code and description, each set separately and none checked.
 */
package obvatia.dto.id;

import java.io.Serializable;

public class ItemDispenseSizeDefinitionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private long id;

	public ItemDispenseSizeDefinitionDTO() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(long id) {
		this.id = id;
	}
}
