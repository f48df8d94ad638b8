/*
 * Describes a distribution point by ID and description and links it to a customer through
 * customerId; only the ID can be read back here. ItemDispenseWebUserDTO collects these objects in
 * its distribution point list.
 */
package obvatia.dto.id;

import java.io.Serializable;

public class ItemDispenseDistributionPointDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerId;
	private String description;
	private long id;

	public ItemDispenseDistributionPointDTO() {
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
