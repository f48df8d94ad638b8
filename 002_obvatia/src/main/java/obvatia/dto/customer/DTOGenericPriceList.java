package obvatia.dto.customer;

import java.io.Serializable;

/**
 * DTOGeneric Price List of the customer domain, as its callers use it.
 */
public class DTOGenericPriceList implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOGenericPriceList(long id) {
	}
}
