package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Distribution Point DTO of the ra domain, as its callers use it.
 */
public class DistributionPointDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long customerID;

	public DistributionPointDTO() {
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}
}
