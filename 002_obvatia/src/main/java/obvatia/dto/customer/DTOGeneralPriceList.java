package obvatia.dto.customer;

import java.io.Serializable;

/**
 * DTOGeneral Price List of the customer domain, as its callers use it.
 */
public class DTOGeneralPriceList implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	public DTOGeneralPriceList() {
	}

	public long getID() {
		return id;
	}
}
