/*
 * Serializable holder of a customer ID and name, both filled through setters.
 */
package obvatia.dto.id;

import java.io.Serializable;

public class ItemDispenseCustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;

	public ItemDispenseCustomerDTO() {
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
